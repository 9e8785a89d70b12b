/*
 * Concrete game MIDlet that fills in the four lifecycle hooks. `onStart` builds the game screen
 * for a new or continued game and starts a one-second clock timer and a 20 ms tick timer.
 * `onPause` records the ball position and saves level, time and score to `gameSettings`, which a
 * later "continue" start reads back. `onMenuAction` carries out the pause-menu choices, and
 * `onExit` cancels both timers and unloads the map. Static fields here hold the ball's start point
 * and game flags shared with other game classes.
 */
package unnamed;

import com.rennolix.jbf.AppMessage;
import com.rennolix.jbf.GameStore;
import com.rennolix.jbf.JBMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Display;

public class GameMidlet extends JBMIDlet
{			
	private static double startX = 0;		
	private static double startY = 0; 
	
	static Display display;
	static GameConfig gameScreen;
	private Timer clockTimer;
	private Timer tickTimer;
	
	static GameClock clock;

	private static TickTask ticker;
	private boolean restoredFromSave = false;

	public static double getStartX() {
		return startX;
	}
	
	public static double getStartY() {
		return startY;
	}
	public static void setStartX(double startX) {
		GameMidlet.startX = startX;
	}
	
	public static void setStartY(double startY) {
		GameMidlet.startY = startY;
	}
	
	/**
	 * (0, 160) is the default start point for a new game or level.
	 */
	public static void setInitialPoints()
	{
		startX = 0;
		startY = 160;
	}
	static boolean levelPassing = false;
	static boolean gameActive = true;
	boolean continuing = false;
	
	public GameMidlet()
	{
		GameMidlet.gameActive = true;
				
		// To set up the method by which we access the display object.
		this.display = Display.getDisplay(this);		
	}

	protected final void onStart(final String message)
	{	
		Runtime.getRuntime().gc();
		setInitialPoints();				
		
		GameMidlet.gameActive = true;
		Ball.getInstance().resetBall(false);		
		
		GameConfig.gameRunning = false;
		clockTimer = new Timer();
		tickTimer = new Timer();
		
		// "start" begins level 1 with the clock at 0. "continue" restores "totalPoints",
		// "lastlevel" and "time" as saved by `onPause`. If any of these keys is absent, `parseInt`
		// receives null and throws `NumberFormatException`.
		if (message.equals("start")) {								
			gameScreen = new GameConfig(this, 1);
			gameCanvas = gameScreen;
			
			GameConfig.gameRunning = true;
			
			clock = new GameClock(0);
			ticker = new TickTask(0);
			new SpriteAnimator();
			Ball.getInstance().startGame();
						
			// The clock runs at once and then every 1000 ms. The ticker runs every 20 ms, which is
			// 50 ticks per second.
			clockTimer.schedule(clock, 0, 1000);
			tickTimer.schedule(ticker, 0, 20);
		}				
		else if (message.equals("continue")) {
			GameConfig.totalScore = Integer.parseInt(GameStore.getInstance().gameSettings.get("totalPoints"));
			GameConfig.setLevel(Integer.parseInt(GameStore.getInstance().gameSettings.get("lastlevel")));
			
			// A saved level of 21 starts over: level 1, score 0 and the clock at 0.
			if (GameConfig.getLevel() == 21) {
				GameConfig.setLevel(1);
				GameConfig.totalScore = 0;
				clock = new GameClock(0);
			} else {	
				clock = new GameClock(Integer.parseInt(GameStore.getInstance().gameSettings.get("time")));
			}
			
			ticker = new TickTask(0);
			
			continuing = true;
			gameScreen = new GameConfig(this, GameConfig.getLevel());
			gameCanvas = gameScreen;
			
			GameConfig.gameRunning = true;			
			new SpriteAnimator();
			Ball.getInstance().startGame();
			
			clockTimer.schedule(clock, 0, 1000);
			tickTimer.schedule(ticker, 0, 20);			
		}				
	}
		
	protected final void onPause()
	{	
		// If the ball is in flight, its position is kept in `startX`/`startY` and
		// `restoredFromSave` is set, so a later "none" can put it back. Otherwise the ball is
		// reset and its saved aim step is reapplied.
		if (Ball.isActive()) {
			restoredFromSave = true;	
			startX = Ball.getBallX();
			startY = Ball.getBallY();
			Ball.pause();
			
			Ball.getInstance().resetBall(true);		
		} else {
			restoredFromSave = false;
			Ball.getInstance().resetBall(false);		
			Ball.getInstance().setAngle(Ball.getAimStep());
		}	
		
		SpriteAnimator.animating = false;
		GameConfig.halt();

		GameStore.getInstance().postMessage(new AppMessage(this, "clearti"));
		// Each `putAndSave` rewrites the whole store, so the three values take three writes.
		GameStore.getInstance().gameSettings.putAndSave("lastlevel", Integer.toString(GameConfig.getLevel()));
		GameStore.getInstance().gameSettings.putAndSave("time", Integer.toString(clock.getTime()));
		GameStore.getInstance().gameSettings.putAndSave("totalPoints", Integer.toString(GameConfig.totalScore));
		
		Runtime.getRuntime().gc();
	}
		
	/**
	 * Handles the menu actions "restart", "none" (plain resume), "restartgame" and "lastlevel";
	 * any other message does nothing.
	 */
	protected final void onMenuAction(final String message)
	{	
		if (message.equals("restart"))
		{		
			GameConfig.halt();
			GameMidlet.setInitialPoints();
			Ball.getInstance().resetBall(false);	
			Ball.setAimStep(0);	
			TileMap.getInstance().refreshFloor();
			
			if (SpriteBank.getInstance().hasItems)
				SpriteAnimator.animating = true;
												
			GameConfig.gameRunning = true;
						
			GameConfig.totalScore = 0;
		} else if (message.equals("none"))
		{
			// Resuming after an in-flight pause places the ball where it stopped and keeps it
			// active. Otherwise the ball waits for a restart.
			if (restoredFromSave) {
				Ball.getInstance().setBallX(getStartX());
				Ball.getInstance().setBallY(getStartY());
				Ball.setRestartPending(false);
				Ball.setActive(true);
			} else {
				Ball.setRestartPending(true);	
				Ball.setActive(false);
			}

			GameConfig.updateAim();
			
			GameConfig.gameRunning = true;			
			
			if (SpriteBank.getInstance().hasItems)
				SpriteAnimator.animating = true;
			
			return;
		}
		else if (message.equals("restartgame"))
		{
			GameConfig.halt();
			GameMidlet.setInitialPoints();
			Ball.getInstance().resetBall(false);
			Ball.getInstance().resetState(true);
			Ball.setAimStep(0);			
			TileMap.getInstance().unload();
			GameConfig.play();
			GameConfig.levelAdvance = false;
			Ball.setRestartPending(true);
			GameConfig.setLevel(1);
			GameConfig.loadLevel(1);
			GameConfig.totalScore = 0;
		}
		else if (message.equals("lastlevel"))
		{
			GameConfig.halt();
			GameMidlet.setInitialPoints();
			Ball.getInstance().resetBall(false);
			Ball.getInstance().resetState(true);
			Ball.setAimStep(0);			
			TileMap.getInstance().unload();
			GameConfig.play();
			GameConfig.levelAdvance = false;
			Ball.setRestartPending(true);
			System.out.println("set level");
			// Advances to the next level. `continuing` and `levelPassing` are true only while that
			// level loads.
			GameConfig.setLevel(GameConfig.getLevel() + 1);
			continuing = true;
			levelPassing = true;
			System.out.println("pass level");
			GameConfig.loadLevel(GameConfig.getLevel());			
			levelPassing = false;
			
			continuing = false;
		}
	}

	protected final void onExit()
	{
		// Both timers exist only after `onStart` has run, so that must happen before this is
		// called.
		clockTimer.cancel();
		tickTimer.cancel();
		Ball.pause();
		GameStore.getInstance().postMessage(new AppMessage(this, "clearti"));
		GameMidlet.gameActive = false;
		Ball.setRestartPending(true);
		MusicPlayer.getInstance().stop();
		Ball.setAimStep(0);
		gameScreen = null;
		TileMap.getInstance().unload();
		Runtime.getRuntime().gc();
	}	
}
