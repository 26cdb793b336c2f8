/*
 * Draws and drives four screens on one canvas, chosen by currentScreen: 0 the main menu, 1 the
 * list of rule topics, 2 the wrapped text of one topic and 3 the about panel. A yes/no dialog is
 * drawn over whichever screen is current while confirmVisible is true. Key presses move cursors or
 * switch screens locally; main-menu choices and the dialog's Yes go to the Blackjack object, which
 * picks the next screen. Painting needs the images from loadImages plus the game's background and
 * fonts, so the game loads them before showing this canvas and frees them through releaseImages.
 * Resume Game is skipped by cursor movement while resumeLocked is true.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
    public Image rulesBackground = null;
    public Image scrollImage;
    public Image menuBackground;
    public Image panelImage = null;
    private Blackjack game = null;
    public int selectedItem = 0;
    /**
     * True hides Resume Game from navigation. It is set through setResumeEnabled, which stores the
     * opposite.
     */
    public boolean resumeLocked = true;
    private int currentScreen = 0;
    /**
     * topicIndex is the cursor in ruleTopics on screen 1. ruleIndex is the topic shown on screen
     * 2, and scrollOffset is the first wrapped line shown there.
     */
    private int ruleIndex = 0, topicIndex = 0, scrollOffset = 0;
    /**
     * Set by paint on the rule-text screen when lines remain below the last one drawn; keyPressed
     * lets DOWN scroll only while it is true, so it reflects the latest paint.
     */
    private boolean moreText = false;
    /**
     * Index i names ruleTexts[i]; keyPressed wraps topicIndex at the fixed bounds 0 and 5,
     * matching these six entries.
     */
    private String[] ruleTopics = {"Objective", "Hit/Stand", "Doubling", "Splitting", "Insurance", "Rule Variations"};
    private boolean confirmVisible = false;
    private String confirmText = "";
    private String [] confirmLines = null;
    /**
     * Row order must match the cases of Blackjack.onMenuItem, which receives selectedItem
     * directly; row 1 is the one resumeLocked skips.
     */
    private String[] mainMenuItems = {"New Game", "Resume Game", "Settings", "Blackjack Rules", "About", "Exit"};
    /**
     * y of the first main-menu row; the topic list starts 20 px higher. Each row advances by
     * pixelFont.lineHeight plus itemSpacing, so with lineHeight 14 the rows sit at 70, 89, 108 and
     * so on.
     */
    private int menuTop = 70;
    private int itemSpacing = 5;
    /**
     * Parallel to ruleTopics by index; screen 2 wraps the entry at ruleIndex and splits the result
     * on newlines into display lines.
     */
    private String[] ruleTexts = {
        "In Blackjack, your objective is to draw cards ('hit') to get the value of your hand "+
        "closer than the dealer to 21 without exceeding 21 (going 'bust'). To begin you are "
        +"dealt 2 cards, if they add up to 21 you have 'Blackjack' and will automatically win "
        +"(unless the dealer has the same).",
        "After you've have placed your stake you will be dealt 2 cards and the dealer will "
        +"be dealt at least 1 card, but usually 2, one of which is face up.\n\nIf "
        +"you are dealt Blackjack (21) on your first hand you are paid 2.5x your initial stake "
        +"(3 to 2). If you have not been dealt a Blackjack, you have the option to 'STAND' or "
        +"'HIT'.\n\nSTAND is when you don't take any more cards, do this when you feel you have a "
        +"high hand, normally 17 or more, or if the dealer has a low card showing (as the dealer "
        +"has to 'HIT' on 16 and lower hands), which means there is a pretty good chance of him "
        +"going bust if he draws a high card.\n\nYou HIT when you take another card, you may do "
        +"this as many times as you wish as long as your total hand stays under 21. If the card you "
        +"receive when you HIT takes your hand above 21 you BUST and lose your stake.\n\nOnce the "
        +"player has decided what they will do the dealer reveals/draws their 2nd card. The dealer "
        +"has to stand on 17 or above and HIT on hands totalling 16 and less. If the dealer exceeds "
        +"21 after a HIT, they go BUST in the same way you would, and lose. Once the dealer has "
        +"finished, whoever has the hand closest to 21 wins unless it ends in a draw.\n\nIf there is "
        +"a draw you get your money back, this is called a PUSH\n\nNotes:\n# Kings, Queens, and Jacks "
        +"are worth 10.\n# Ace cards are either a 1 or 11.\n# An ace & a 10 value card equals 'natural "
        +"Blackjack' (21), this is the highest hand.",
        "When your inital hand is of a certain value you are offered the option to double. If you choose "
        +"to double your stake is doubled and you are dealt ONE more card, then your turn ends (you are not "
        +"allowed to hit again).\n\nYou are generally allowed to double when your inital hand total is between "
        +"9-11, this varies depending on the Blackjack rules your are playing.\n\n# See the 'Settings' section "
        +"for more information on changing game rules.",
        "When you receive a pair of the same cards you can split. If you choose to do this your cards are "
        +"split into two new hands and another card is dealt for each of these hands. Your stake is doubled, "
        +"one for each hand, these are played independently. The advantage of splitting is that if you lose/bust "
        +"on one hand you may yet win on the other.\n\nTypically you are not allowed to split again or double on "
        +"a split hand, but this depends on the Blackjack rules you are playing.\n\n# See the 'Settings' section "
        +"for more information on changing game rules.",
        "In casinos where the dealer is dealt both cards from the outset and the face up card is an ace you "
        +"can then be offered the option of taking insurance, when this is taken another bet is placed for "
        +"the dealer's face down card to be a value of 10. If the the dealer reveals a 10 the player is paid "
        +"2x the insurance stake. If the player loses, the insurance bet cancels out the loss. However if the "
        +"the dealer does not have Blackjack the insurance bet is lost.\n\nTip - Never take insurance as it "
        +"increases the house advantage by 5.8-7.5%",
        "You can alter the settings of the game to your preference in the 'Settings' section. Press up/down "
        +"on the keypad to select the setting and left/right to change its value. The following can be changed:\n\n"
        +"# No. Decks\nThis lets you change the number of decks used in the "
        +"game. The pack is shuffled when all cards have been drawn (so you can try card-counting if you're feeling brave!)\n\n"
        +"# Dealer Hits Soft 17\nIf set to 'Yes' then the dealer will hit if they have a total of 17 that "
        +"includes an Ace. If set to 'No' they will stand on ALL 17s, this is the default option.\n\n"
        +"# Double Down on\nThis sets the hand totals that you are permitted to double down on. The "
        +"options are 'Any Total', '10 & 11' and '9, 10 & 11'. The default is 'Any Total'.\n\n"
        +"# Double on Split\nIf set to 'Yes' then you will be able to double down after you "
        +"have split two cards. The default is 'Yes'.\n\n"
        +"# Hit on Split Aces\nIf set to 'Yes' then you will be able to draw another card after you have split two Aces. "
        +"If 'No', then each hand will only receive one additional card, this is the default option.\n\n"
        +"# Offer Insurance\nIf set to 'Yes' then the dealer will offer you insurance if they have an Ace card showing. "
        +"If 'No', then insurance will not be offered. The default is 'Yes'.\n\n"
        +"# Show Expert Hints\nSet this to 'No' "
        +"to hide the expert hints when playing the game. The default is 'Yes'."
    };
    public MenuCanvas(Blackjack game){
        this.setFullScreenMode(true);
        this.game = game;     
    }
    /**
     * Every file loads inside one try and panelImage is created last, so a failure at any step
     * leaves panelImage null and isReleased still reports true.
     */
    public final void loadImages()
    {
        try
        {
            Image overlayRight = Image.createImage("/hand_right.png");
            Image overlayLeft = Image.createImage("/hand_left.png");
            rulesBackground = Image.createImage("/blackrules_overlay.png");
            this.scrollImage = Image.createImage("/scroll2.png");
            this.menuBackground = Image.createImage("/winat_overlay.png");
            this.panelImage = Image.createImage("/panel_large_green.png");
        }catch(Exception ex){};
    }
    /**
     * panelImage alone marks whether the whole image set is loaded.
     */
    public final boolean isReleased()
    {
        if (panelImage == null)
            return true;
        else
            return false;
    }
    /**
     * Leaves game.background alone; that image is held by the Blackjack object.
     */
    public final void releaseImages()
    {
        panelImage = null;
        this.menuBackground = null;
        this.scrollImage = null;
        rulesBackground = null;
        System.gc();
    }
    public final void paint(Graphics g){
         // Every screen starts from the game's shared background, so that image must be loaded
         // before this canvas is shown.
         g.drawImage(game.background,0,0,Graphics.TOP | Graphics.LEFT);
         if (currentScreen ==1)
         {
             g.drawImage(rulesBackground,0,0,Graphics.TOP | Graphics.LEFT);
             int y = menuTop - 20;
             for (int i =0; i<ruleTopics.length; i++)
             {
                 if (topicIndex == i) 
                 {
                     // The selected row is drawn twice, first 1 px right and down, to give it a
                     // doubled look; x centres the text using pixelFont's width.
                     game.pixelFont.drawText(g,ruleTopics[i],(getWidth() - (game.pixelFont.textWidth(ruleTopics[i]))) / 2+1,y +1);
                     game.pixelFont.drawText(g,ruleTopics[i],(getWidth() - (game.pixelFont.textWidth(ruleTopics[i]))) / 2,y);    
                 }
                 else
                     game.grayFont.drawText(g,ruleTopics[i],(getWidth() - (game.pixelFont.textWidth(ruleTopics[i]))) / 2,y);
                 y += game.pixelFont.lineHeight + itemSpacing;
             }
             // Soft-key labels are hidden while the dialog is up, because it draws its own Yes and
             // No labels.
             if (!confirmVisible)
             {
                 game.drawLeftLabel(g,"Select");
                 game.drawRightLabel(g,"Back");
             }
         }
         else if (currentScreen ==0)
         {
             g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT);
             int y = menuTop;
             for (int i =0; i<mainMenuItems.length; i++)
             {
                 if (selectedItem == i)
                 {
                     // Same two-pass highlight and centring as the topic list; other rows use
                     // grayFont at the same x.
                     game.pixelFont.drawText(g,mainMenuItems[i],(getWidth() - (game.pixelFont.textWidth(mainMenuItems[i]))) / 2+1,y +1);
                     game.pixelFont.drawText(g,mainMenuItems[i],(getWidth() - (game.pixelFont.textWidth(mainMenuItems[i]))) / 2,y);
                 }
                 else
                 {
                      game.grayFont.drawText(g,mainMenuItems[i],(getWidth() - (game.pixelFont.textWidth(mainMenuItems[i]))) / 2,y);
                 }
                 y += game.pixelFont.lineHeight + itemSpacing;
             }
             if (!confirmVisible)
                 game.drawLeftLabel(g,"Select");
         }
         else if (currentScreen == 2)
         {
             
             g.drawImage(this.rulesBackground,0,0,Graphics.TOP | Graphics.LEFT);
             int y = 0, j = 0, x=0;
             game.pixelFont.drawText(g,ruleTopics[ruleIndex],1 + (getWidth() - (game.pixelFont.textWidth(ruleTopics[ruleIndex]))) / 2,41);    
             game.pixelFont.drawText(g,ruleTopics[ruleIndex],(getWidth() - (game.pixelFont.textWidth(ruleTopics[ruleIndex]))) / 2,40);    
             // Body text starts 1.5 outline lines below the title: with lineHeight 12, y = 40 + 12
             // + 6 = 58.
             y = 40 + ((int)game.outlineFont.lineHeight + ((int)game.outlineFont.lineHeight >> 1));
             moreText = false;
             // Wrapped to the width minus 30 and drawn at x 15, leaving 15 px on each side; the
             // text is rewrapped on every paint.
             Vector rules = TextJoiner.splitToVector("\n",game.outlineFont.wrapText(ruleTexts[ruleIndex],getWidth() - 30));
             for (int i =0; i<rules.size(); i++)
             {
                 // Lines before scrollOffset are skipped, so each scroll step moves one wrapped
                 // line.
                 if (i >= this.scrollOffset)
                 {
                     game.outlineFont.drawText(g,(String)rules.elementAt(i),15,y);
                    
                     y += game.outlineFont.lineHeight;
                     // Stops once the next line would reach y 240. With lineHeight 12 and a start
                     // at 58, 15 lines fit: after 15 lines y is 238, and 238 + 12 reaches 240.
                     // moreText is set only if lines remain after the one just drawn.
                     if (y + (game.outlineFont.lineHeight ) >= 240)
                     {
                         if (i < rules.size() -1)
                             moreText = true;
                         break;
                     }
                 }
             }
             // The scroll marker shows whenever the text can move either way, centred 2 px above
             // the bottom edge.
             if (moreText || scrollOffset > 0)
                 g.drawImage(this.scrollImage,(getWidth() - scrollImage.getWidth())/2,getHeight()-2-scrollImage.getHeight(),Graphics.TOP | Graphics.LEFT);

             game.drawLeftLabel(g,"Back");
         }
         else if (currentScreen == 3)
         {
             g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT);
             // The panel is centred on screen; its text starts 15 px inside and wraps to the panel
             // width minus 30.
             int x = (getWidth()  - panelImage.getWidth()) / 2;
             int y = (getHeight() - panelImage.getHeight()) / 2;
             g.drawImage(panelImage,x,y,Graphics.TOP | Graphics.LEFT);
             x+=15; y+=15;
             Vector lines = TextJoiner.splitToVector("\n",game.pixelFont.wrapText("Win@Blackjack", panelImage.getWidth() - 30));
             for (int i  = 0; i< lines.size(); ++i)
             {
                 game.pixelFont.drawText(g, (String)lines.elementAt(i), x, y);
                 y += game.pixelFont.lineHeight;
             }
             // A 5 px gap separates the title, in pixelFont, from the body, in outlineFont.
             y+= 5;
             lines = TextJoiner.splitToVector("\n",game.outlineFont.wrapText("Example Games Ltd.\nVersion 1.2\n\n" +
            		 "For more information visit www.games.example" +
             		" or contact us on support@games.example",panelImage.getWidth() - 30));
             for (int i  = 0; i< lines.size(); ++i)
             {
                 game.outlineFont.drawText(g, (String)lines.elementAt(i), x, y);
                 y += game.outlineFont.lineHeight;
             }
            game.drawRightLabel(g,"OK");
         }
         if (this.confirmVisible)
         {
             drawConfirm(g);
         }
		
     }
    public final void showNewGameConfirm() {
        confirmVisible = true;
        confirmText = "Are you sure you want to start a new game? (Note. Your current winnings will be lost)";// do this when trying to startGame when game has started
        // Wrapped once, when the dialog opens, to three quarters of the width minus 10: a width of
        // 240 gives 170 px. The lines are kept for every later paint.
        confirmLines = TextJoiner.splitToArray("\n",game.pixelFont.wrapText(confirmText,(getWidth() / 4)*3 - 10));
    } 
    /**
     * Needs panelImage, so the menu images must be loaded while the dialog is visible.
     */
    private void drawConfirm(Graphics g) {

        int x = (getWidth()  - panelImage.getWidth()) / 2;
        // The panel sits 10 px below centre, while the text block is centred on its own: 4 lines
        // of 14 px on a 320 px screen start at y 132.
        int y = (getHeight() - panelImage.getHeight()) / 2 + 10;
        g.drawImage(panelImage,x,y,Graphics.TOP | Graphics.LEFT);
        y = (getHeight() -  confirmLines.length * game.pixelFont.lineHeight) / 2;
        for (int i =0; i< confirmLines.length;++i)
        {
            x = (getWidth() - game.pixelFont.textWidth(confirmLines[i]))  / 2;
            game.pixelFont.drawText(g,confirmLines[i],x,y);
            y+= game.pixelFont.lineHeight;
        }
        game.drawLeftLabel(g,"Yes");
        game.drawRightLabel(g,"No");
        
        
    }
    /**
     * Stores the inverse: setResumeEnabled(true) enables Resume Game.
     */
    public final void setResumeEnabled(boolean enabled) {
        resumeLocked = !enabled;
    }
    public final boolean canResume() {
        if (resumeLocked)
            return false;
        else
            return true;
    }

    public final void showRuleTopics() {
        currentScreen = 1;
        repaint();
        
    }
    private void showMainMenu() {
        currentScreen = 0;
        repaint();
        
    }
    /**
     * Opening a topic always starts at its first line and clears moreText until the next paint
     * measures it.
     */
    private void showRule(int index) {
        currentScreen = 2;
        ruleIndex = index;
        scrollOffset = 0;
        moreText = false;
       
        repaint();
    }

    public final void showAbout() {
        currentScreen = 3;
        repaint();
        
    } 
    public final void keyPressed(int keyCode) {
        // While the dialog is up, only the soft keys act: left confirms and startNewGame resets the
        // game, right cancels. Other keys just repaint.
        if (confirmVisible)
        {
            if (keyCode == Blackjack.SOFT_LEFT_KEY)
            {
                confirmVisible = false;                
                game.startNewGame();
            }
            else if (keyCode == Blackjack.SOFT_RIGHT_KEY)
            {
                confirmVisible = false;
            }
            repaint();
            return;
        }
        // Soft keys are matched by raw code before getGameAction. Left selects or goes back
        // depending on the screen, and right returns from the topics or about screen to the main
        // menu. Right on the main menu and on the rule text falls through to the game-action
        // handling below.
        if (keyCode == Blackjack.SOFT_LEFT_KEY)
        {
            if (currentScreen == 1)
            {
                showRule(topicIndex);
                repaint();
                return;
            }
            if (currentScreen == 2)
            {
                showRuleTopics();
                repaint();
                return;
            }
            if (currentScreen == 0)
            {
                game.onMenuItem(selectedItem);
                return;
            }
            if (currentScreen == 3)
            {
                showMainMenu();
                repaint();
                return;
            }
        }
        else if (keyCode == Blackjack.SOFT_RIGHT_KEY)
        {
            if (currentScreen == 1 || currentScreen == 3)
            {
                showMainMenu();
                repaint();
                return;
            }
        }
        int code = this.getGameAction(keyCode);
        if (currentScreen == 1)
        {
            if (code == Canvas.FIRE){
                showRule(topicIndex);
            }
            else if (code == Canvas.DOWN){
                // Wraps around the six topics: DOWN from 5 goes to 0, and UP from 0 goes to 5.
                topicIndex++;
                if (topicIndex == 6)
                    topicIndex = 0;
            }else if (code == Canvas.UP){
                topicIndex--;
                if (topicIndex == -1)
                    topicIndex = 5;
            }
        }
        else if (currentScreen == 0)
        {
            // While resumeLocked, row 1 is jumped over in both directions: DOWN from 0 lands on 2,
            // and UP from 2 lands on 0. Wrapping happens after the skip, so DOWN from 5 gives 0
            // and UP from 0 gives 5.
            if (code == Canvas.DOWN){
                selectedItem++;
                if (resumeLocked && selectedItem == 1) 
                    selectedItem++;
                if (selectedItem == 6)
                    selectedItem = 0;
            }else if (code == Canvas.UP){
                selectedItem--;
                if (resumeLocked && selectedItem == 1) 
                    selectedItem--;
                if (selectedItem == -1)
                    selectedItem = 5;
            }
            else if (code == Canvas.FIRE){
                game.onMenuItem(selectedItem);
            }
        }
        else if (currentScreen == 2)
        {
            // DOWN scrolls only while the last paint reported more lines; UP stops at the first
            // line.
            if (code == Canvas.DOWN){
                if (moreText)
                    scrollOffset++;
            }else if (code == Canvas.UP){
                if (scrollOffset >0)
                    scrollOffset--;
            }
        }
        // Repaints after any key, even one that changed nothing.
        repaint();
    }
    

}
