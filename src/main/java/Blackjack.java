/*
 * Runs the game's screen flow as a MIDlet. The constructor shows an animated loading canvas and
 * starts a worker thread; a screen whose images have been released is then reached through
 * loadStage, which shows that canvas again, records the target stage and starts a new thread
 * running run. run drops the images of the other canvases, loads those of the target and makes it
 * current, so at most one of the menu, settings and table canvases keeps its images. The first
 * pass builds every canvas, the fonts and the GameState and restores saved totals. The splash then
 * hands over to the menu through onSplashDismissed, menu choices arrive in onMenuItem, and totals
 * are written to record stores on exit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Blackjack extends MIDlet implements Runnable {
    
    private Display display;
    public SettingsCanvas settingsCanvas;
    public MenuCanvas menuScreen;
    
    /**
     * Read from the "expert" record store at start-up and passed to the table canvas's
     * setDudeImage each time the play stage loads; stays 0 when that store is absent or
     * unreadable.
     */
    private int expertSetting = 0;
    /**
     * Holds the bet and running totals; saveStats and loadStats move bet, totalBet and totalWon to
     * and from record stores.
     */
    public GameState wallet = null;
    public TableCanvas playCanvas;
    /**
     * Shared backdrop that MenuCanvas draws first on every paint; the menu stage loads it and the
     * timed stage drops it.
     */
    public Image background = null;
    public TextJoiner outlineFont;
    public TextJoiner pixelFont;
    public TextJoiner grayFont;
    private SpriteCanvas loadingScreen;
    private SpriteCanvas splashScreen;
    /**
     * Raw key codes compared directly with keyCode in MenuCanvas, before any game-action mapping.
     */
    public static int SOFT_LEFT_KEY = -6;
    public static int SOFT_RIGHT_KEY = -7;
    /**
     * Values passed to loadStage and tested in run; any other value makes run return and leaves
     * the loading canvas showing.
     */
    public static int STAGE_INIT = 0, STAGE_MENU = 1, STAGE_PLAY = 2, STAGE_SETTINGS = 4, STAGE_TIMED = 5;
    /**
     * Read by the worker thread in run to choose which screen to build.
     */
    private int stage = STAGE_INIT;
    public Blackjack() {
        display = Display.getDisplay(this);
        // Sheet of 4 frames, each 54 px wide, on white, in 2 rows, so the frames sit in a 2 x 2
        // grid.
        loadingScreen = new SpriteCanvas("/wheel.png", 54, 4, 0xffffff, 2);
        loadingScreen.setFullScreenMode(true);
        loadingScreen.startAnimation();
        display.setCurrent(loadingScreen);
        stage = STAGE_INIT;
        Thread thisThread = new Thread(this);
        thisThread.start();
        
        
    }
    public void run() {
        try{
            // Polls every 50 ms until the display reports the loading canvas as current, so the
            // loading work starts only after that canvas has been set.
            while (display.getCurrent() != loadingScreen) {
                try{ Thread.sleep(50);}catch(Exception ex){}
            }
            if (stage == STAGE_INIT)
            {
                splashScreen = new SpriteCanvas("/splash.png");
                // The 4000 ms are counted from startAnimation, not from when the splash appears;
                // once game is set, a key release or a tap ends it sooner.
                splashScreen.setTimeout(4000);
                splashScreen.startAnimation();
                splashScreen.setFullScreenMode(true);
                splashScreen.game = this;

                loadSettings();
                settingsCanvas = new SettingsCanvas(this);

                outlineFont = new TextJoiner("/fonts/normal_font_outline_2px");
                pixelFont = new TextJoiner("/fonts/mrpixel_2pixel");
                grayFont = new TextJoiner("/fonts/mrpixel_2pixel_gray");
                menuScreen = new MenuCanvas(this);
                // Created before loadStats, which writes straight into its fields; the table
                // canvas receives this same object.
                wallet = new GameState();
                if (loadStats()) {
                    // Enables Resume Game and preselects it.
                    menuScreen.setResumeEnabled(true);
                    menuScreen.selectedItem = 1;
                }
                playCanvas = new TableCanvas(this, wallet);
                display.setCurrent(splashScreen);
                return;
            }
            if (stage == STAGE_MENU)
            {
                // Only the first menu load finds the splash; later menu loads skip this.
                if (splashScreen != null)
                {
                    splashScreen.releaseImage();
                    splashScreen = null;
                    System.gc();
                }
                // Frees the play and settings images, then reloads the background, applies the
                // settings to the table and loads the menu's own images.
                playCanvas.releaseImages();
                settingsCanvas.releaseImages();
                try
                {
                    background = Image.createImage("/default_bg.png");
                }catch(Exception ex){};
                syncTableState();
                menuScreen.loadImages();
                display.setCurrent(menuScreen);
                return;
            }
            if (stage == STAGE_SETTINGS)
            {
                menuScreen.releaseImages();
                playCanvas.releaseImages();
                settingsCanvas.loadImages();
                display.setCurrent(settingsCanvas);
                return;
            }
            if (stage == STAGE_PLAY)
            {
                menuScreen.releaseImages();
                settingsCanvas.releaseImages();
                playCanvas.loadImages();
                playCanvas.setDudeImage(expertSetting);
                display.setCurrent(playCanvas);
                return;
            }
            if (stage == STAGE_TIMED)
            {
                // Drops every canvas's images and the background before building the TimedScreen,
                // sized from the loading canvas.
                background = null;
                settingsCanvas.releaseImages();
                menuScreen.releaseImages();
                playCanvas.releaseImages();
                timedScreen = new TimedScreen(this,5000,loadingScreen.getWidth(),loadingScreen.getHeight());
                timedScreen.start();
                display.setCurrent(timedScreen);
                return;
            }
        }
        catch(Exception ex){
            
        }
    }
    /**
     * Acts only for the splash; it shows the loading canvas and starts a worker for the menu stage
     * without going through loadStage.
     */
    public final void onSplashDismissed(Canvas screen) 
    {
        if (screen == splashScreen) 
        {
            stage = STAGE_MENU;
            display.setCurrent(loadingScreen);
            Thread thisThread = new Thread(this);
            thisThread.start();
            return;
        }
    }
    public TimedScreen timedScreen = null;
    public final void showTimedScreen()
    {
        loadStage(STAGE_TIMED);
    }
    public final void exitGame() 
    {
        saveAndExit();
    }
    public final void syncTableState() {
        // Whenever the game returns to the play menu, just update the table state.
        wallet.applySettings(settingsCanvas.soft17, settingsCanvas.doubleDownRule,
        settingsCanvas.doubleSplit, settingsCanvas.insurance, settingsCanvas.hitAces);
    	wallet.setDecks(settingsCanvas.decks);     
        playCanvas.hintsEnabled = settingsCanvas.hints;
    }
    public final void loadSettings() 
    {
        try{
            if (SettingsStore.recordStoreExists("expert"))
               expertSetting = SettingsStore.readInt(SettingsStore.loadRecord("expert")); 
        }catch(Exception ex){ex.printStackTrace();}
    }
    /**
     * item is the menu row index: 0 new game, 1 resume, 2 settings, 3 rule topics, 4 about, 5
     * timed screen; other values do nothing.
     */
    public final void onMenuItem(int item) 
    {
        switch(item) 
        {
            case 0:
                if (menuScreen.canResume()) 
                {
                    // A game is in progress: ask before starting over.
                    menuScreen.showNewGameConfirm();
                    return;
                }
                // startNewGame resets the table before showing it.
                startNewGame();
                return;
           case 1: // resume game
                showHandScreen();
                return;
            case 2: // settings
                showSettings();
                return;
            case 3: 
                menuScreen.showRuleTopics();
                return;
            case 4: 
                menuScreen.showAbout();
                return;
            case 5: 
                showTimedScreen();
                return;
        }
    }
    public final void loadStage(int nextStage)
    {
        System.out.println("Starting loading stage: "+nextStage);
        display.setCurrent(loadingScreen);
        // Set before start, so the new thread sees the target stage.
        this.stage = nextStage;
        Thread thisThread = new Thread(this);
        thisThread.start();
    }
    public final void openMenu() 
    {
        showMenu(true);
    }
    /**
     * A false unlockBack also moves the cursor off row 1 to row 0, since MenuCanvas skips row 1
     * while it is locked. The loading stage is used only when the menu images have been released.
     */
    public final void showMenu(boolean unlockBack) 
    {
        
        menuScreen.setResumeEnabled(unlockBack);
        if (!unlockBack &&  menuScreen.selectedItem == 1)
            menuScreen.selectedItem =0;
        if (menuScreen.isReleased())
            loadStage(STAGE_MENU);
        else
            display.setCurrent(menuScreen);
    }
    /**
     * isOverlayMissing serves as the sign that the settings images are released.
     */
    public final void showSettings() 
    {
        if (settingsCanvas.isOverlayMissing())
            loadStage(STAGE_SETTINGS);
        else
            display.setCurrent(settingsCanvas);
    }
    public final void showHandScreen() 
    {
        if (playCanvas.imagesReleased())
            loadStage(STAGE_PLAY);
        else
            display.setCurrent(playCanvas);
    }
    /**
     * newGame runs before the table is shown on either path, so a reload through the play stage
     * still opens a fresh game.
     */
    public final void startNewGame() 
    {
        playCanvas.newGame();
        if (playCanvas.imagesReleased())
            loadStage(STAGE_PLAY);
        else
            display.setCurrent(playCanvas);
    }
    public final void saveStats() 
    {
        try{

            SettingsStore.saveInt(wallet.bet,"game_bet");
            SettingsStore.saveInt(wallet.totalBet,"total_bet");
            SettingsStore.saveInt(wallet.totalWon,"total_won");   
        }catch(Exception ex){}
    }
    /**
     * Returns false when the "total_bet" store is absent or any read fails; fields read before a
     * failure keep their new values.
     */
    public final boolean loadStats() 
    {
        try {
            if (!SettingsStore.recordStoreExists("total_bet") ) {
                
                return false;
            }
            else
            {
                wallet.totalBet = SettingsStore.readInt(SettingsStore.loadRecord("total_bet"));
                wallet.totalWon = SettingsStore.readInt(SettingsStore.loadRecord("total_won"));
                wallet.bet = SettingsStore.readInt(SettingsStore.loadRecord("game_bet"));
                // Bankroll is rebuilt from a start of 1000: with totalBet 300, totalWon 250 and
                // bet 20 it is 1000 - 300 + 250 - 20 = 930.
                wallet.bankroll = (1000 - wallet.totalBet + wallet.totalWon - wallet.bet);
                System.out.println("1000 - " + wallet.totalBet + " + " + wallet.totalWon +" - "+wallet.bet);
                System.out.println("= " + wallet.bankroll);
               return true;
            }
        }
        catch(Exception ex) 
        {}
         return false;
    }
    /**
     * A save failure is swallowed inside saveStats, so exit still proceeds.
     */
    public final void saveAndExit() 
    {
        saveStats();
        destroyApp(false);
        notifyDestroyed();
    }
    public void startApp() {
    }

    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) 
    {
    }
    public final void drawLeftLabel(Graphics graphics, String leftOption)
    {
        drawLeftLabels(graphics, null,leftOption,0);
    }
    /**
     * Two rows, left-aligned 4 px in, placed from menuScreen's height. With height 320 and
     * lineHeight 14, line1 sits at y 293 and line2 at 305, before Y_offset. drawLeftLabel uses the
     * lower row for the label of SOFT_LEFT_KEY.
     */
    public final void drawLeftLabels(Graphics graphics, String line1, String line2, int Y_offset)
    {
        int y = ((menuScreen.getHeight()+1) - (pixelFont.lineHeight * 2));
    	if (line1 != null)
            pixelFont.drawText(graphics,line1,4,y+Y_offset);
        y += (pixelFont.lineHeight-2);
        if (line2 != null)
            pixelFont.drawText(graphics,line2,4,y+Y_offset);
    }
    public final void drawRightLabel(Graphics graphics, String rightOption)
    {
        drawRightLabels(graphics, null,rightOption,0);
    }
    /**
     * Same rows as drawLeftLabels, but right-aligned 4 px from the right edge. drawRightLabel labels
     * the action of SOFT_RIGHT_KEY.
     */
    public final void drawRightLabels(Graphics graphics, String line1, String line2, int Y_offset)
    {
        int y = ((menuScreen.getHeight()+1) - (pixelFont.lineHeight * 2));
    	if (line1 != null)
        	pixelFont.drawText(graphics,line1,menuScreen.getWidth() - 4 - pixelFont.textWidth(line1),y+Y_offset);
        y += (pixelFont.lineHeight-2);
        if (line2 != null)
            pixelFont.drawText(graphics,line2,menuScreen.getWidth() - 4 - pixelFont.textWidth(line2),y+Y_offset);
    }
}
