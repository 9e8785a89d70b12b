/*
 * Shows one of three full-screen text panels over the current tile map and background: key help
 * before play, a level summary, or a game-over summary. The constructor renders every text line to
 * an image once through the shared GameStore, using shorter wordings when the screen is narrower
 * than 240 pixels. paint only lays these images out. A key or touch moves on: from help it shows
 * the game screen, from the summary it loads GameConfig.level, and after game over it opens the
 * pause menu and clears the running flags. Static flags in GameMidlet, GameConfig and
 * SpriteAnimator carry state between this screen and the game.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennolix.jbf.GameCanvasBase;
import com.rennolix.jbf.GameStore;
import com.rennolix.jbf.AppMessage;

public final class InfoScreen extends GameCanvasBase {

	private Image gameOverImage;
	private Image hintText;
	private Image startText;
	private Image downText;
	private Image upText;
	private Image cameraBallText;
	private Image cameraFreeText;
	private Image rotateCcwText;
	private Image rotateCwText;
	private Image fireText;
	private Image unableText;

	// 0: controls help, 1: level completed, 2: game over
	private int   mode;
	/**
	 * Still 0 when the constructor computes it, so it ends up as the clock's elapsed seconds at
	 * the moment the summary is built.
	 */
	private int   elapsedSeconds;

	/**
	 * Used by advance to get the Display and by game-over input to open the pause menu.
	 */
	private GameMidlet midlet;

	long buildTime;

	/**
	 * buildTime first holds the start time and ends as the time taken to build the screen.
	 */
	public InfoScreen(GameMidlet midlet, int mode) {
		buildTime = System.currentTimeMillis();
		
		setFullScreenMode(true);
		this.midlet = midlet;
		this.mode = mode;
		// Mode 0 renders control help and sets the active, animating and running flags before play
		// begins.
		if (this.mode == 0) {
			if(GameConfig.screenWidth<240){
			fireText      = GameStore.getInstance().getTextImage("[Fire]/[5]= Launch Ball", "font-oyun");
			upText        = GameStore.getInstance().getTextImage("[Up]/[2]= Move Up",         "font-oyun");
			downText      = GameStore.getInstance().getTextImage("[Down]/[8]= Move Down",     "font-oyun");
			rotateCwText  = GameStore.getInstance().getTextImage("[Right]/[6]= Rotate CW",    "font-oyun");
			rotateCcwText = GameStore.getInstance().getTextImage("[Left]/[4]= Rotate CCW",   "font-oyun");
			cameraFreeText = GameStore.getInstance().getTextImage("[3]= Free Camera",    "font-oyun");
			this.cameraBallText  = GameStore.getInstance().getTextImage("[1]= Ball Camera",  "font-oyun");
			hintText      = GameStore.getInstance().getTextImage("Hint-You can skip level",      "font-oyun");
			startText     = GameStore.getInstance().getTextImage("PRESS A KEY TO START",    "font-oyun");
			}
			else{	
			fireText      = GameStore.getInstance().getTextImage("[Fire] OR [5] = Launch Ball to reach exit" ,    "font-oyun");
			upText        = GameStore.getInstance().getTextImage("[Up] OR [2] = Move Upwards",         "font-oyun");
			downText      = GameStore.getInstance().getTextImage("[Down] OR [8] = Move Downwards",     "font-oyun");
			rotateCwText  = GameStore.getInstance().getTextImage("[Right] OR [6] = Rotate CW",    "font-oyun");
			rotateCcwText = GameStore.getInstance().getTextImage("[Left] OR [4] = Rotate CCW",    "font-oyun");
			cameraFreeText = GameStore.getInstance().getTextImage("[3] = Free Camera",    "font-oyun");
			cameraBallText  = GameStore.getInstance().getTextImage("[1] = Ball Camera",   "font-oyun");
			hintText      = GameStore.getInstance().getTextImage("Hint - You can skip the level", 	"font-oyun");
			unableText   = GameStore.getInstance().getTextImage("if you are unable to pass",      "font-oyun");
			startText     = GameStore.getInstance().getTextImage("PRESS A KEY TO START",    "font-oyun");
			}
			GameMidlet.gameActive      = true;
			SpriteAnimator.animating = true;
			GameConfig.gameRunning   = true;
		} else if (this.mode == 1 || this.mode == 2) {
			// The subtraction takes nothing away because the field is still 0 here. Since every
			// key or touch resets the clock, this counts the seconds since the last input on the
			// previous screen.
			elapsedSeconds = (GameMidlet.clock.getElapsedSeconds() - elapsedSeconds);

			if(GameConfig.screenWidth<240){
			fireText       = GameStore.getInstance().getTextImage("Reflections= " + Ball.getInstance().getMissCount(),                       "font-oyun");
			// The summary shows GameConfig.level - 1, while advance loads GameConfig.level itself,
			// so the counter already names the next level here. For example, a value of 4 reads
			// "Level 3 Completed", and the next key loads level 4.
			upText         = GameStore.getInstance().getTextImage("Level " + (GameConfig.level - 1) + " Completed",                              "font-oyun");
			downText   = GameStore.getInstance().getTextImage("Time= " + elapsedSeconds + " sec",                                                   "font-oyun");
			rotateCwText   = GameStore.getInstance().getTextImage("Level Score= " + Ball.getInstance().computeScore(),                         "font-oyun");
			rotateCcwText  = GameStore.getInstance().getTextImage("Total Score= " + GameConfig.totalScore,   "font-oyun");
			cameraFreeText = GameStore.getInstance().getTextImage("Coconuts Destroyed= " + Ball.getInstance().getBlueHits(),                "font-oyun");
			cameraBallText = GameStore.getInstance().getTextImage("Balls Lost= " + Ball.getInstance().getDeaths(),                         "font-oyun");
			startText      = GameStore.getInstance().getTextImage("Press a Key to Continue",                                                  "font-oyun");
			}
			else{
				fireText       = GameStore.getInstance().getTextImage("Reflections = " + Ball.getInstance().getMissCount(),                       "font-oyun");
				upText         = GameStore.getInstance().getTextImage("Level " + (GameConfig.level - 1) + " Completed",                              "font-oyun");
				downText   = GameStore.getInstance().getTextImage("Time = " + elapsedSeconds + " sec",                                                   "font-oyun");
				rotateCwText   = GameStore.getInstance().getTextImage("Level Score = " + Ball.getInstance().computeScore(),                         "font-oyun");
				rotateCcwText  = GameStore.getInstance().getTextImage("Total Score = " + GameConfig.totalScore,   "font-oyun");
				cameraFreeText = GameStore.getInstance().getTextImage("Coconuts Destroyed = " + Ball.getInstance().getBlueHits(),                "font-oyun");
				cameraBallText = GameStore.getInstance().getTextImage("Balls Lost = " + Ball.getInstance().getDeaths(),                         "font-oyun");
				startText      = GameStore.getInstance().getTextImage(" Press Any Key To Continue ",                                                  "font-oyun");
			}
			
			Ball.getInstance().exitRequested = false;
			if (this.mode == 2){
				try {
					// Loaded only in mode 2, and paint draws it only in that mode.
					gameOverImage = Image.createImage("/levels/gameover.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The same message, naming this screen, is also posted after every paint and at the start
		// of advance.
		GameStore.getInstance().postMessage(new AppMessage(this,"clearti"));
		buildTime = System.currentTimeMillis()-buildTime;
	}

	/**
	 * x and y are the text origin. Narrow screens move it to (5, 15), and dw and dh pull the
	 * summary block 10 left and 25 up. For example, at width 176 in mode 1, upText lands at offset
	 * + 5 + 8 - 10 = offset + 3 and y = 15 + 20 - 25 = 10.
	 */
	public final void paint(Graphics g){
		int x = 25;
		int y = 50;
		int dh = 0;
		int dw = 0;
		if(GameConfig.screenWidth<240){
			x  = 5;
			y  = 15;
			dw = -10;
			dh = -25;
		}
		
		// The map and the background are painted first so that the text images end up on top of
		// them.
		TileMap.getInstance().gridLayer.paint(g);
		g.drawImage(SpriteBank.getInstance().getBackgroundImage(), GameConfig.offset, 10, 0);

		// On screen, the rows run 15 pixels apart from y + 15 to y + 120: fire, up, down, rotate
		// CW, rotate CCW, free camera, ball camera, hint.
		if (mode == 0) {
			g.drawImage(fireText,      GameConfig.offset + x,       y + 15,  Graphics.TOP | Graphics.LEFT);
			g.drawImage(upText,        GameConfig.offset + x,       y + 30,  Graphics.TOP | Graphics.LEFT);
			g.drawImage(downText,      GameConfig.offset + x,       y + 45,  Graphics.TOP | Graphics.LEFT);
			g.drawImage(cameraFreeText,GameConfig.offset + x,       y + 90,  Graphics.TOP | Graphics.LEFT);
			g.drawImage(rotateCwText,  GameConfig.offset + x,       y + 60,  Graphics.TOP | Graphics.LEFT);
			g.drawImage(rotateCcwText, GameConfig.offset + x,       y + 75,  Graphics.TOP | Graphics.LEFT);
			g.drawImage(cameraBallText,GameConfig.offset + x,       y + 105, Graphics.TOP | Graphics.LEFT);
			g.drawImage(hintText,      GameConfig.offset + x,                 y + 120, Graphics.TOP | Graphics.LEFT);
			// At width 160 or less, the prompt sits at x + 9 and y + 135. From 161 to 239 it sits
			// at x + 15 and y + 145. At 240 and wider, unableText takes y + 135 and the prompt
			// moves to x + 18 and y + 175.
			if(GameConfig.screenWidth<240){
				if(GameConfig.screenWidth<=160){
				g.drawImage(startText,     GameConfig.offset + x + 9,             y + 135, Graphics.TOP | Graphics.LEFT);
				}
				else{
				g.drawImage(startText,     GameConfig.offset + x + 15,             y + 145, Graphics.TOP | Graphics.LEFT);
				}
			}else{
				g.drawImage(unableText,  GameConfig.offset + x,       y + 135,  Graphics.TOP | Graphics.LEFT);
				g.drawImage(startText,     GameConfig.offset + x + 18,             y + 175, Graphics.TOP | Graphics.LEFT);
			}
		} else if(mode == 1 || mode == 2) {
			// paint changes game state as well as drawing: each game-over repaint clears
			// gameRunning, and each level-completed repaint calls resetState(true) on the ball.
			if (mode == 2){
				g.drawImage(gameOverImage, GameConfig.offset + x + 20 + dw, y + 10 + dh, Graphics.TOP | Graphics.LEFT);
				// the rest of the text moves below the game over image
				dh = 15;
				GameConfig.gameRunning = false;
				
			} else {
				Ball.getInstance().resetState(true);
			}
			// The fields keep their help-screen names but hold summary lines here; for example,
			// fireText is the reflections count and rotateCwText is the level score. On a narrow
			// game-over screen, dh is already 15, so this row sits at 15 + 20 + 15 = 50.
			g.drawImage(upText,        GameConfig.offset + x + 8 + dw, y + 20 + dh, Graphics.TOP | Graphics.LEFT);
			g.drawImage(downText,      GameConfig.offset + x + 13 + dw, y + 45 + dh, Graphics.TOP | Graphics.LEFT);
			g.drawImage(fireText,      GameConfig.offset + x + 13 + dw, y + 60 + dh, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cameraFreeText,GameConfig.offset + x + 13 + dw, y + 75 + dh, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cameraBallText,GameConfig.offset + x + 13 + dw, y + 90 + dh, Graphics.TOP | Graphics.LEFT);
			g.drawImage(rotateCwText,  GameConfig.offset + x + 13 + dw, y + 115 + dh, Graphics.TOP | Graphics.LEFT);
			g.drawImage(rotateCcwText, GameConfig.offset + x + 13 + dw, y + 130 + dh, Graphics.TOP | Graphics.LEFT);
			g.drawImage(startText,     GameConfig.offset + x + 8 + dw, y + 155 + dh, Graphics.TOP | Graphics.LEFT);
		}
		// The collector runs after every paint, so frequent repaints pay for it each time.
		GameStore.getInstance().postMessage(new AppMessage(this,"clearti"));
		Runtime.getRuntime().gc();
	}


	/**
	 * Unloads the current map and loads the level number held in GameConfig. An IOException is
	 * only printed, and the loaded flag alone decides whether play resumes.
	 */
	private void advance() {
		GameStore.getInstance().postMessage(new AppMessage(this,"clearti"));
		TileMap.getInstance().unload();
		try {
			TileMap.getInstance().loadLevel(GameConfig.level);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Waits the map's loadTime plus 30 ms before loaded is read.
			Thread.sleep(TileMap.loadTime+30L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (TileMap.getInstance().loaded) {
			GameMidlet.display = Display.getDisplay(midlet);
			GameMidlet.display.setCurrent(GameMidlet.gameScreen);
			GameConfig.gameRunning = true;
			// Drops the midlet reference once the level shows; a failed load keeps it for the
			// next key.
			midlet = null;
		}
	}


	/**
	 * Every key counts, whatever its code. Mode 0 switches to 1, so the same screen object would
	 * advance levels if it were shown again.
	 */
	protected final void keyPressed(int keyCode) {

		if (mode == 0) {
			GameMidlet.display.setCurrent(GameMidlet.gameScreen);
			mode           = 1;
			GameConfig.gameRunning = true;
		} else if (mode == 1) {
			advance();
		} else {
			// Game over: the pause menu opens through the midlet, "TOP:T0" is posted, and
			// gameActive and gameRunning are both cleared.
			midlet.openPauseMenu();
			GameStore.getInstance().postMessage(new AppMessage(this,"TOP:T0"));
			resetFlags();
		}
		// Runs in every branch, so the next summary's time counts from this input.
		GameMidlet.clock.reset();
	}

	/**
	 * Mirrors keyPressed branch for branch and ignores the touch coordinates; the two handlers
	 * must be changed together.
	 */
	protected final void pointerPressed(int aX, int aY){

		if (mode == 0) {
			GameMidlet.display.setCurrent(GameMidlet.gameScreen);
			mode           = 1;
			GameConfig.gameRunning = true;
		} else if (mode == 1) {
			advance();
		} else {
			midlet.openPauseMenu();
			GameStore.getInstance().postMessage(new AppMessage(this,"TOP:T0"));
			resetFlags();
		}
		GameMidlet.clock.reset();

	}

	private static void resetFlags(){
		GameMidlet.gameActive = false;
		GameConfig.gameRunning   = false;

	}


	/**
	 * Paints straight into the Graphics from getGraphics rather than waiting for a system repaint.
	 */
	public final void run(){
		paint(getGraphics());
	}
}
