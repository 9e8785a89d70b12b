package unnamed;

import com.rennolix.jbf.GameStore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A canvas which prompts the user whether he/she wants to enable the sounds.
 * If the user says yes the sounds in the application are enabled and no otherwise.
 * The user can make the choice using the mapped keys or by tapping
 * the bottom corners of the screen.
 * 
 */
public final class SoundPromptCanvas extends Canvas implements Runnable {

    private MIDlet midlet; 
    private Displayable previousScreen;
    private volatile boolean answered = false;
    private Thread waitThread;
    private byte choice;

    private Image promptImage;
    private Image yesImage,noImage;
    
    public SoundPromptCanvas(final MIDlet midlet) {
        this.midlet = midlet;
        // The screen shown before this one comes back once an answer is given.
        previousScreen = Display.getDisplay(midlet).getCurrent();
        setFullScreenMode(true);
        promptImage = GameStore.getInstance().getTextImage("ENABLE SOUNDS?", "font-oyun");
        yesImage = GameStore.getInstance().getTextImage("YES", "font-oyun");
        noImage = GameStore.getInstance().getTextImage("NO", "font-oyun");
    }

    /**
     * Returns 0 if user does not want sounds and 1 otherwise.
     * @return 0 if user does not want sounds and 1 otherwise
     */
    public final byte getChoice() {
        return choice;
    }
    
    /**
     * Displays the canvas and waits for the user to choose an option.
     */
    public final void show() {
        // Blocks the caller until the user answers, because waitForAnswer joins the polling
        // thread.
        Display.getDisplay(midlet).setCurrent(this); 
        repaint();
        waitThread = new Thread(this);
        waitThread.start();
        waitForAnswer();
    }
    
    public final void waitForAnswer() {
		try {
			waitThread.join();
		}
		catch(InterruptedException ex) {
			ex.printStackTrace();
		}
    }

    /**
     * Mapped codes -202 or 209 select 0, meaning no sound. Codes -201 or 207 select 1, meaning
     * sound. Any other key is ignored.
     */
    protected final void keyPressed(final int keyCode) {
    	final int gameKey = KeyMapper.getInstance().translate(keyCode);
    	switch(gameKey) {
    		case -202:
    		case 209: {
    			choice = 0;
    			answered = true;
    		}break;
    		case -201:    	
    		case 207: {
    			choice = 1;
    			answered = true;
    			break;
    		}
    	}
    }

    /**
     * Taps inside a 50-pixel square at the bottom left choose yes, and at the bottom right no.
     * These are the corners where the YES and NO images are drawn.
     */
    protected final void pointerPressed(final int x, final int y) {
    	if(x < 50 && y > getHeight() - 50) {
    		choice = 1;
			answered = true;
    	}
    	else if(x > getWidth() - 50 && y > getHeight() - 50) {
    		choice = 0;
			answered = true;
    	}
    }

    protected final void paint(final Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(promptImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(yesImage, 0,getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(noImage, getWidth(),getHeight(), Graphics.BOTTOM | Graphics.RIGHT);        
    }

    /**
     * Polls every 50 ms until an answer is set, then restores the previous screen, which also ends
     * show().
     */
    public final void run() {
        while(!answered) {
            try {
				Thread.sleep(50);
			}
			catch(InterruptedException ex) {
				ex.printStackTrace();
			}
        }
        Display.getDisplay(midlet).setCurrent(previousScreen);
    }
}
