/*
 * Serves as both the loading wheel and the splash. startAnimation starts a thread that steps
 * currentFrame every frameDelay ms and repaints. When a timeout is set and game is attached, that
 * thread, a key release or a tap hands control back through Blackjack.onSplashDismissed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a single image, or animates the frames of a sprite sheet,
 * centred on a filled background.
 */
public final class SpriteCanvas extends Canvas implements Runnable
{
    private Image image = null;
    private boolean painted = false;
    public Blackjack game = null;
    private int bgColor = 0xffffff; // by default white
    private boolean fillBackground = false;
    private boolean repaintAll = false;
    /**
     * frameDelay is the wait in ms between frames; columns is the number of frames in each sheet
     * row.
     */
    private int frameDelay = 50,  currentFrame = 0,  frameWidth = 0, frameHeight = 0, 
			    columns = 1,  frameCount = 0;
    private Thread animThread;
    private boolean stopped = false;
    private long startTime = 0;
    private int timeoutMs = 0;
    private boolean timerEnabled = false;// allows for splashScreen auto advance.
	
    public SpriteCanvas() { super(); }
    
    /**
     * TYPE 1.
     * Load a single image.
     */
    public SpriteCanvas(String fileName) {loadSprite(fileName, 0, 0); }
    
    /**
     * TYPE 2.
     *Load a sprite sheet PNG <br>
     * loops indfinitely 
     */
    public SpriteCanvas(String sprite,int width, int frames, int background, int rows) 
    {
        loadSpriteSheet(sprite,width,frames,rows); 
        bgColor = background;
    } 

    /**
     * if this is set > 0, splash screen will be dismissed
     * when time elapsed
     */
    public final void setTimeout(int duration)
    {
        timeoutMs = duration;
        if (duration>0)
            this.timerEnabled = true;
    }

    private void loadSprite(String fileName, int width, int frames)
    {
            loadSpriteSheet(fileName, width, frames, 1);
    }

    private void loadSpriteSheet(String spriteSheet, int spriteWidth, int frames, int rows)
    {
            if (rows <=0) rows = 1;
            frameWidth = spriteWidth;
            frameCount = frames;
            // Frames run left to right, then down: 4 frames in 2 rows give 2 columns. A single
            // image has 0 frames and so 0 columns, but paint uses columns only when there is more
            // than one frame.
            columns = frames / rows;
            try 
            {
                image =  Image.createImage(spriteSheet);
            }
            catch(java.io.IOException ex) 
            {
                System.out.println("Cannot load PNG: " + spriteSheet);
            }
            // If the PNG failed to load, image stays null and paint only fills the background.
            if (image != null)
            	frameHeight = image.getHeight() / ( rows );
    }
	
    public final void startAnimation() 
    {
        startTime = System.currentTimeMillis();
        stopped = false;
        animThread = new Thread(this);
        animThread.start();
    }

    private void stopAnimation() 
    {
        stopped = true;
        animThread = null;
    }

    /**
     * read sprite sheet based on frame rate
     */
    public final void run() 
    {
        try {
            // The monitor is held for the whole loop, but wait releases it during each frameDelay
            // pause.
            synchronized (this) {
                try {
                    while (!stopped) {
                        if (timerEnabled)
                        {
                            // With game attached, the dismissal sets stopped, so the continue ends
                            // the loop.
                            if ((System.currentTimeMillis() -startTime) >= timeoutMs)
                            {
                                if (game != null)
                                {
                                    game.onSplashDismissed(this);
                                    stopAnimation();
                                }
                                continue;
                            }
                        }
                        // Wraps after the last frame: with 4 frames the order is 0, 1, 2, 3, 0.
                        currentFrame = currentFrame >= frameCount - 1 ? 0 : currentFrame + 1;
                        repaint();
                        serviceRepaints();
                        // Wait until the scheduled time.
                        wait(frameDelay);
                    }
                } catch (InterruptedException ex) 
                {
                }
            }
        }
        catch(Exception ex){}
    }

    public final void paint(Graphics g) {
        
    	// The full background is filled only on the first paint after the canvas becomes visible;
    	// later frames redraw just the frame area.
    	if (!painted || repaintAll)
        {
    		g.setColor(bgColor);
    		g.fillRect(0,0,getWidth(),getHeight());
    		painted = true;
	
    	}
    	if (image != null)
    	{
    		if (frameCount > 1)
                {
            		int startX = (getWidth() >> 1) - (frameWidth >> 1);
            		int startY = (getHeight() >> 1) - (frameHeight >> 1);
            		// The sheet is shifted so the wanted frame lands in the centred clip: with 54
            		// px frames and 2 columns, frame 3 is column 1, row 1, so the sheet moves 54
            		// px left and one frameHeight up.
            		int offsetX = startX - ((currentFrame % columns) * frameWidth);
            		int offsetY = startY - ((currentFrame / columns) * frameHeight);
            		g.setClip(startX, startY, frameWidth, frameHeight);
            		if (fillBackground)
            		{
            			g.setColor(bgColor);
            			g.fillRect(startX, startY, frameWidth,  frameHeight);
            		}
            		g.drawImage(image, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
    		}
    		else 
    		{
    			int startX = (getWidth() >> 1) - (image.getWidth() >> 1);
    			int startY = (getHeight() >> 1) - (image.getHeight() >> 1);
    			g.drawImage(image, startX, startY, Graphics.TOP | Graphics.LEFT);
    		}
    	}
    }
    /**
     * Clears painted so the next showing refills the background. Once animation has started,
     * hiding also turns off the auto-dismiss timer.
     */
    public final void hideNotify() {
        painted = false;
        if (startTime > 0)
            this.timerEnabled = false;

    }
    /**
     * Only a canvas with game set reacts; Blackjack sets game on the splash only, so the loading
     * canvas ignores keys and taps.
     */
    public final void keyReleased(int keyCode) {
        if (game != null)
            game.onSplashDismissed(this);
    }

    public final void pointerPressed(int x, int y) {
        if (game != null)
            game.onSplashDismissed(this);
    }
    public final void releaseImage()
    {
        if (image != null)
        {
            image = null;
            System.gc();
        }
    }
}
