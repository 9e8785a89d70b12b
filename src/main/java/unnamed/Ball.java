/*
 * Moves one shared ball through a tile map on its own thread, bouncing it off the play-area edges,
 * tile layers and moving sprites, and tallying misses, blue hits and deaths into a score.
 * startGame sets the bounds from the map size and starts run. run idles in 100 ms sleeps while
 * active is false. Otherwise it advances the ball once per 30 ms frame. Fatal contacts and the
 * exit park the ball at the start position, clear active and raise restartPending, so another
 * caller must re-enable play before the next frame runs.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import com.rennolix.jbf.GameStore;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Singleton ball that runs the game loop on its own thread; position, velocity, aim step and the
 * active flag are static, so every caller shares one ball state.
 */
public final class Ball implements Runnable {

	/**
	 * Created eagerly when the class loads, so the sprite image is read then; getInstance hands
	 * out this one object.
	 */
	private static Ball instance = new Ball();

	/**
	 * Sub-pixel position; the sprite is placed at the truncated integer values.
	 */
	private static double ballX;
	private static double ballY;
	private double speed;
	private double gravity;

	/**
	 * Horizontal step per frame in pixels, set by setAngle and negated on each bounce.
	 */
	private static double dx;

	/**
	 * Vertical step per frame; positive moves down the screen, toward maxY.
	 */
	private static double dy;

	private int missCount=0;
	/**
	 * Consecutive non-blue bounces; blue hits do not clear it, but resetBall, resetState, a green
	 * or ghost contact and the streak reset in registerHit do.
	 */
	public int missStreak=0;
	private int blueHitCount=0;
	private int deaths=0;
	/**
	 * Holds the unclamped value last computed by computeScore, which may be negative.
	 */
	private static int score=0;
	/**
	 * Largest top-left coordinate the ball may take, the play area less ballSize, set by
	 * setBounds.
	 */
	int maxX;
	int maxY;
	private static boolean active;
	/**
	 * Step in -10..10 that resetBall passes to setAngle each time the ball is placed.
	 */
	private static int aimStep;
	/**
	 * Raised whenever the ball is put back at the start; only setRestartPending clears it.
	 */
	static boolean restartPending;
	boolean exitRequested=false;
	/**
	 * Scratch result of getLayer, overwritten only when a type name matches.
	 */
	private TiledLayer currentLayer;
	Sprite ballSprite;
	boolean greenHit=false;
	int hitFrame;
	/**
	 * Index of the last green or ghost sprite the ball touched, set together with greenHit or
	 * ghostHit.
	 */
	int hitIndex;
	public final int ballSize;

	/**
	 * These four hold the ball's bottom edge, right edge and centre in pixels, taken from the
	 * position at the start of a frame; collideWithTiles divides them by 10 to get a tile column
	 * or row.
	 */
	private int bottomTile;
	private int rightTile;
	private int centerTileX;
	private int centerTileY;

	private Thread gameThread;
	private long sleepTime;
	private long frameStart;

	/**
	 * Set by bounceOff so that, within one collideWithTiles call, a horizontal bounce blocks the
	 * vertical probe.
	 */
	private boolean hitThisFrame;

	boolean ghostHit=false;

	private Ball() {
		restartPending=true;
		aimStep=0;

		Image ballImg = null;
		try {
			ballImg = Image.createImage("/sprites/ball1.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		ballSprite = new Sprite(ballImg);
		// The image width serves as the size on both axes in every edge and tile calculation.
		ballSize = ballImg.getWidth();
		exitRequested=false;
		// Puts the reference pixel at the image centre.
		ballSprite.defineReferencePixel(ballSprite.getX() + (ballSize / 2),
				ballSprite.getY() + (ballSize / 2));
		hitThisFrame=false;
		// At class load ballX and ballY are still 0, so the collision rectangle covers the whole
		// frame.
		ballSprite.defineCollisionRectangle((int) ballX, (int) ballY, ballSprite.getWidth(), ballSprite.getHeight());
	}

	/**
	 * Puts the ball at x 0 and the start height, reapplies the stored aim step, and sets speed 20
	 * and gravity 0. A non-spawn call also zeroes the counters via resetState(false).
	 */
	public final void resetBall(boolean isSpawn) {
		setBallX(0);
		// ballY is assigned directly, so the sprite is repositioned next to pick up the new
		// height.
		ballY=GameMidlet.getStartY();
		ballSprite.setPosition((int) ballX, (int) ballY);
		setAngle(aimStep);
		missStreak=0;
		speed=20.0;
		gravity=0.0;
		if (!isSpawn)
			resetState(false);

	}

	public static void enable() {
		restartPending=true;
		active=true;
	}

	public static void setActive(boolean isActive) {

		active = isActive;
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Map sizes are in 10-pixel tiles, hence the factor. The ball starts inactive, so the new
	 * thread idles until enable or setActive(true).
	 */
	public final void startGame() {
		active = false;
		setBounds(TileMap.getInstance().mapWidth * 10,
				TileMap.getInstance().mapHeight * 10);

		gameThread = new Thread(this);
		gameThread.start();

	}

	public static void pause() {
		active = false;
	}

	/**
	 * Bounds apply to the top-left corner; e.g. a 300 px wide map with an 8 px ball gives maxX
	 * 292.
	 */
	public final void setBounds(int maxX, int maxY) {
		this.maxX = maxX - ballSize;
		this.maxY = maxY - ballSize;
	}

	/**
	 * The streak is checked before the current hit is counted. The reset fires on the call after
	 * the twentieth consecutive non-blue bounce, whatever its kind, and a non-blue call then
	 * starts the new streak at 1.
	 */
	private void registerHit(boolean isBlue) {
		if (missStreak==20) {
			missStreak=0;
			active=false;
			Runtime.getRuntime().gc();
			setBallX(0);
			setBallY(GameMidlet.getStartY());
			ballSprite.setPosition((int) ballX, (int) ballY);
			restartPending=true;
		}
		if (!isBlue){
			missCount++;
			missStreak++;
		}
		else
			blueHitCount++;
	}

	public final int getMissCount() {
		return missCount;
	}

	public final int getBlueHits(){
		return blueHitCount;
	}

	public final int getDeaths() {
		return deaths;
	}

	/**
	 * A full reset also restarts the game clock and the starting points.
	 */
	public final void resetState(boolean isFullReset) {
		missCount=0;
		blueHitCount=0;
		deaths=0;
		missStreak=0;
		exitRequested=false;
		if (isFullReset) {
			GameMidlet.clock.reset();
			GameMidlet.setInitialPoints();
		}
	}

	/**
	 * Starts from 1000, subtracts twice the level, 7 per miss and 50 per death, and adds 50 per
	 * blue hit. E.g. level 3 with 10 misses, 1 death and 2 blue hits gives 1000-6-70-50+100 = 974.
	 * Only the returned value is clamped at 0.
	 */
	public final int computeScore() {
		score = ((1000 - (GameConfig.level << 1)) - (missCount * 7) - (deaths * 50) + blueHitCount * 50);
		return score <= 0 ? 0 : score;
	}



	/**
	 * Blue blocks span 2x2 tiles, and the struck cell's value 1-4 says which corner it is. The
	 * other three cells lie right and below (1), left and below (2), right and above (3) or left
	 * and above (4). Any other value clears only the struck cell.
	 */
	private void clearBlueBlock(int tileX, int tileY, int value, int pos) {
		getLayer("blue").setCell(tileX, tileY, 0);

		if (pos==1) {
			getLayer("blue").setCell((tileX + 1), tileY, 0);
			getLayer("blue").setCell((tileX), (tileY+1), 0);
			getLayer("blue").setCell((tileX+1), (tileY+1), 0);
		}
		else if (pos==2) {
			getLayer("blue").setCell((tileX-1), tileY, 0);
			getLayer("blue").setCell((tileX), (tileY+1), 0);
			getLayer("blue").setCell((tileX-1), (tileY+1), 0);
		}
		else if (pos==3) {
			getLayer("blue").setCell((tileX+1), tileY, 0);
			getLayer("blue").setCell((tileX), (tileY-1), 0);
			getLayer("blue").setCell((tileX+1), (tileY-1), 0);
		}
		else if  (pos==4) {
			getLayer("blue").setCell((tileX-1), tileY, 0);
			getLayer("blue").setCell((tileX), (tileY-1), 0);
			getLayer("blue").setCell((tileX-1), (tileY-1), 0);
		}
	}

	/**
	 * Backs the ball out by two steps on the chosen axis before reversing it; e.g. ballX 52 with
	 * dx 2.6 becomes 46.8 with dx -2.6. Only the blue layer counts as a blue hit; every other type
	 * adds to the miss streak.
	 */
	private void bounceOff(boolean xAxis, String tileType)							// BOUNCE DIRECTION XY ON COLLISION WITH TILE
	{
		if (xAxis) {
			ballX -= (2*dx);
			dx = -dx;
			hitThisFrame=true;

		} else if (!xAxis) {
			ballY -= (2*dy);
			dy = -dy;
			hitThisFrame=true;
		}

		if (tileType.equals("blue"))
			registerHit(true);

		else
			registerHit(false);
	}

	/**
	 * Tile index ranges: red 9-16, pipe 22-30, blue 1-4, and 1-30 for any other type. One
	 * horizontal probe runs, then one vertical probe. Moving right tests the cell at the right
	 * edge, moving left the cell one tile left of it, both on the centre row. A probe outside the
	 * layer makes getCell throw IndexOutOfBoundsException, which run catches.
	 */
	private void collideWithTiles(String type) { // COLLISION WITH BRICK TILES
		int minTile = 1;
		int maxTile = 30;

		if (type.equals("red")) {
			minTile = 9;
			maxTile = 16;
		}

		else if (type.equals("pipe")) {
			minTile = 22;
			maxTile = 30;
		}

		else if (type.equals("blue")){
			minTile=1;
			maxTile=4;
		}
		hitThisFrame=false;
		if ((getLayer(type).getCell((rightTile / 10), (centerTileY / 10)) >= minTile)
				&& (getLayer(type)
						.getCell((rightTile / 10), (centerTileY / 10)) <= maxTile)
						&& dx > 0 && !hitThisFrame) {

			bounceOff(true, type);
			// The corner code is read from the cell before clearBlueBlock zeroes it.
			if (type.equals("blue"))
				clearBlueBlock((rightTile / 10), (centerTileY / 10), 0, getLayer("blue").getCell((rightTile / 10), (centerTileY / 10)));

		}						// RIGHT

		else if ((getLayer(type).getCell(((rightTile - 10) / 10), (centerTileY / 10)) >= minTile)
				&& (getLayer(type)
						.getCell(((rightTile - 10) / 10), (centerTileY / 10)) <= maxTile)
						&& dx < 0 && !hitThisFrame) {

			bounceOff(true, type);
			if (type.equals("blue"))
				clearBlueBlock(((rightTile - 10) / 10), (centerTileY / 10), 0, getLayer("blue").getCell(((rightTile - 10) / 10), (centerTileY / 10)));

		}						// LEFT

		// Falling tests the cell at the bottom edge; rising tests the one a tile above, on the
		// centre column.
		if ((getLayer(type).getCell((centerTileX / 10), ((bottomTile) / 10)) >= minTile)
				&& (getLayer(type).getCell((centerTileX / 10),
						((bottomTile) / 10)) <= maxTile) && dy > 0&& !hitThisFrame) {

			bounceOff(false, type);
			if (type.equals("blue"))
				clearBlueBlock((centerTileX / 10), ((bottomTile) / 10), 0, getLayer("blue").getCell((centerTileX / 10), ((bottomTile) / 10)));

		}						// BOTTOM

		else if ((getLayer(type).getCell((centerTileX / 10),
				((bottomTile - 10) / 10)) >= minTile)
				&& (getLayer(type).getCell((centerTileX / 10),
						((bottomTile - 10) / 10)) <= maxTile) && dy < 0&& !hitThisFrame) {


			bounceOff(false, type);
			// Clears from the row above the bottom edge, the same cell the rising test checked.
			if (type.equals("blue"))
				clearBlueBlock((centerTileX / 10), ((bottomTile) / 10)-1, 0, getLayer("blue").getCell((centerTileX / 10), ((bottomTile) / 10)-1));

		}					// TOP
	}

	public static double getBallX() {
		return ballX;
	}

	public static double getBallY() {
		return ballY;
	}

	public final double getSpeed() {
		return speed;
	}

	public final double getGravity() {
		return gravity;
	}

	public final void setSpeed(double speed) {
		this.speed = speed;
	}

	public final void setGravity(double gravity) {
		this.gravity = gravity;
	}

	/**
	 * Keeps the sprite in step with the static position; setBallY does the same for y.
	 */
	public final void setBallX(double x) {
		ballX = x;
		ballSprite.setPosition((int) ballX, (int) ballY);
	}

	public final void setBallY(double y) {
		ballY = y;
		ballSprite.setPosition((int) ballX, (int) ballY);
	}

	public static int getAimStep() {
		return aimStep;
	}

	/**
	 * Only stores the step; it takes effect at the next resetBall.
	 */
	public static int setAimStep(int step) {
		aimStep = step;
		return aimStep;
	}

	/**
	 * "mov" yields null. An unknown name returns whatever layer was looked up last, since
	 * currentLayer is only overwritten on a match.
	 */
	private TiledLayer getLayer(String type) {
		// GET ACTIVE TILE LAYER
		if (type.equals("red"))
			currentLayer = TileMap.getInstance().wallLayer;
		else if (type.equals("blue"))
			currentLayer = TileMap.getInstance().floorLayer;
		else if (type.equals("green"))
			currentLayer = TileMap.getInstance().brickLayer;
		else if (type.equals("pipe"))
			currentLayer = TileMap.getInstance().trapLayer;
		else if (type.equals("mov"))
			currentLayer = null;
		else if (type.equals("exit"))
			currentLayer = TileMap.getInstance().spikeLayer;
		else if (type.equals("empty"))
			currentLayer = TileMap.getInstance().gridLayer;
		else if (type.equals("ghost"))
			currentLayer = TileMap.getInstance().boxLayer;
		else if (type.equals("random"))
			currentLayer = TileMap.getInstance().bigBrickLayer;

		return currentLayer;
	}

	/**
	 * Aim steps -10..10 map to tabulated cos/sin pairs about 7 degrees apart, scaled to speed
	 * 2.8; e.g. 3 gives dx 2.604, dy 1.008. Negative steps mirror dy. Zero is almost horizontal.
	 * Values outside the range leave dx and dy unchanged.
	 */
	public final void setAngle(int step) {

		double cosine=0, sine=0;


		if (step==0) {
			dx=2.8;
			dy=0.05;
			return;
		}

		if (step > 0 && step <=10 || step < 0 && step >= -10) {
			if (step == 1 || step == -1) {
				cosine=.99;
				sine=.12;
				if (step==-1)
					sine=-.12;
			}
			else if (step == 2 || step == -2) {
				cosine=.97;
				sine=.24;
				if (step==-2)
					sine=-.24;
			}
			else if (step == 3 || step == -3) {
				cosine=.93;
				sine=.36;
				if (step==-3)
					sine=-.36;
			}
			else if (step == 4 || step == -4) {
				cosine=.88;
				sine=.47;
				if (step==-4)
					sine=-.47;
			}
			else if (step == 5 || step == -5) {
				cosine=.82;
				sine=.57;
				if (step==-5)
					sine=-.57;
			}
			else if (step == 6 || step == -6) {
				cosine=.74;
				sine=.67;
				if (step==-6)
					sine=-.67;
			}
			else if (step == 7 || step == -7) {
				cosine=.66;
				sine=.75;
				if (step==-7)
					sine=-.75;
			}
			else if (step == 8 || step == -8) {
				cosine=.56;
				sine=.83;
				if (step==-8)
					sine=-.83;
			}
			else if (step == 9 || step == -9) {
				cosine=.45;
				sine=.89;
				if (step==-9)
					sine=-.89;
			}
			else if (step == 10 || step == -10) {
				cosine=.34;
				sine=.94;
				if (step==-10)
					sine=-.94;
			}
			dx=cosine*2.8;
			dy=sine*2.8;
		}
	}

	public static Ball getInstance() {
		return instance;
	}

	public static void setRestartPending(boolean pending) {
		restartPending=pending;
	}

	/**
	 * Each frame rounds the position, moves the ball, clamps it to the play area, then tests
	 * sprites and layers. Of reflectors, blue, green or ghost, red, pipe and exit, only the first
	 * layer that touches the ball is handled.
	 */
	public final void run() {
		while (GameMidlet.gameActive) {								// GAME LOOP
			// Polls every 100 ms while paused and leaves as soon as the game stops.
			while (!active) {
				if (GameMidlet.gameActive)
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}

				else
					break;
			}

			frameStart = System.currentTimeMillis();

			try {
				if (GameMidlet.gameActive) {
					hitThisFrame=false;
					// Adds 0.005 and truncates to hundredths; e.g. 12.3456 becomes 12.35.
					ballX = ((int) ((ballX+.005)*100))/100.0d;								// ROUND POSITION TO TWO DECIMALS
					ballY = ((int) ((ballY+.005)*100))/100.0d;
					double ballXTemp;

					// A fraction above .50 rounds up, otherwise down; e.g. 12.75 gives 13. These
					// whole-pixel values feed only the tile probes.
					if ((ballX*100 % 100) > 50)									// ROUND TO A WHOLE PIXEL
						ballXTemp =Math.ceil(ballX);
					else
						ballXTemp =Math.floor(ballX);

					double ballYTemp;

					if ((ballY*100 % 100) > 50)									// ROUND TO A WHOLE PIXEL
						ballYTemp = Math.ceil(ballY);
					else
						ballYTemp = Math.floor(ballY);

					// A hidden sprite does not move, but the bounds and collision checks below
					// still run.
					if (ballSprite.isVisible()) {
						ballX += dx;											// BALL UPDATE
						ballY += dy;
						ballSprite.setPosition((int) ballX, (int) ballY); 	// BALL MOVEMENT UPDATE
					}

					// Edges come from the position before this frame's step.
					bottomTile = (int) (Math.ceil(ballYTemp) + ballSize);
					rightTile = (int) (Math.ceil(ballXTemp) + ballSize);
					centerTileX = (int) (ballXTemp + ballSize / 2);
					centerTileY = (int) (ballYTemp + ballSize / 2);

					// Edge bounces count as misses. The clamp changes ballX but leaves the sprite
					// where it was until the next move.
					if (ballX <= 0) // WALL COLLISION DETECTED( (Y AXIS) LEFT)
					{
						ballX = 0;
						dx = -dx;
						registerHit(false);
					} else if (ballX >= maxX) // ELSE RIGHT SIDE CHECK
					{
						ballX = maxX;
						dx = -dx;
						registerHit(false);
					}

					// The top uses <= and the bottom >, so a ball exactly at maxY does not bounce.
					if (ballY <= 0) {
						ballY = 0;
						dy = -dy;
						registerHit(false);
					} else if (ballY > maxY) {
						ballY = maxY;
						dy = -dy;
						registerHit(false);
					}

					// Types 0 and 1 bounce the ball and count a miss; type 0 tests the vertical
					// faces first, type 1 the horizontal ones, and hit stops the other axis. Types
					// 2 and 3 cost a death.
					for (int i = 0; i < TileMap.getInstance().dynamicCount; i++)   {// CHECK SPRITE COLLISION  (TRAPS AND BRICKS)
						boolean hit=false;
						if (ballSprite.collidesWith(SpriteBank.getInstance().items[i].sprite, true)) {
							if (SpriteBank.getInstance().items[i].type==0){
								registerHit(false);
								// Two steps back, a rising ball's bottom edge was at or below the
								// sprite's bottom, so it struck from below and is set just under
								// the sprite.
								if ((dy<0) && (((ballY-(dy *2))+ballSize)>=SpriteBank.getInstance().items[i].sprite.getY()+
										SpriteBank.getInstance().items[i].sprite.getHeight())) {
									ballY=SpriteBank.getInstance().items[i].sprite.getY()+
											SpriteBank.getInstance().items[i].sprite.getHeight();
									dy=-dy;
									hit=true;
								}
								else if ((dy>0) && ((ballY-(dy *2))<=SpriteBank.getInstance().items[i].sprite.getY())) {
									ballY=SpriteBank.getInstance().items[i].sprite.getY()-ballSize; dy=-dy;
									hit=true;
								}
								if ((dx<0&&(((ballX-(dx))+ballSize))>=(SpriteBank.getInstance().items[i].sprite.getX()
										+SpriteBank.getInstance().items[i].sprite.getWidth()))&&!hit) {
									ballX=SpriteBank.getInstance().items[i].sprite.getX()+
											SpriteBank.getInstance().items[i].sprite.getWidth(); dx=-dx;
								}
								else if (dx>0&&((ballX-(dx))-ballSize)<=SpriteBank.getInstance().items[i].sprite.getX()&&!hit) {
									ballX=SpriteBank.getInstance().items[i].sprite.getX()-ballSize; dx=-dx;
								}



							}
							else if (SpriteBank.getInstance().items[i].type==1) {
								registerHit(false);
								if ((dx<0) && (((ballX-(dx *2))+ballSize)>=SpriteBank.getInstance().items[i].sprite.getX()+
										SpriteBank.getInstance().items[i].sprite.getWidth())) {
									ballX=SpriteBank.getInstance().items[i].sprite.getX()+
											SpriteBank.getInstance().items[i].sprite.getWidth();
									dx=-dx;
									hit=true;
								}
								else if ((dx>0) && ((ballX-(dx *2))<=SpriteBank.getInstance().items[i].sprite.getX())) {
									ballX=SpriteBank.getInstance().items[i].sprite.getX()-SpriteBank.getInstance().items[i].sprite.getWidth()-dx; dx=-dx;
									hit=true;
								}
								if ((dy<0&&(((ballY-(dy))+ballSize))>=(SpriteBank.getInstance().items[i].sprite.getY()
										+SpriteBank.getInstance().items[i].sprite.getHeight()))&&!hit) {
									ballY=SpriteBank.getInstance().items[i].sprite.getY()+
											SpriteBank.getInstance().items[i].sprite.getHeight()-dy; dy=-dy;
								}
								else if (dy>0&&((ballY-(dy)))<=SpriteBank.getInstance().items[i].sprite.getY()&&!hit) {
									ballY=SpriteBank.getInstance().items[i].sprite.getY()-ballSize; dy=-dy;
								}
							}
							else if (SpriteBank.getInstance().items[i].type==3 ||
									SpriteBank.getInstance().items[i].type==2) {
								// The ball is parked at the start and stays inactive until play is
								// re-enabled.
								deaths++;
								setBallX(0);
								setBallY(GameMidlet.getStartY());
								ballSprite.setPosition((int) ballX, (int) ballY);
								Runtime.getRuntime().gc();
								active = false;
								restartPending=true;
							}
						}
					}

					// Each reflector sprite the ball overlaps picks a new angle from a Random
					// seeded with the current time.
					if (ballSprite.collidesWith(getLayer("random"), true)) {
						// RANDOM ANGLE GENERATION ON COLLISION WITH SLIDER SPRITES
						for (int i=TileMap.getInstance().bigBrickCount-1; i >= 0; i--){

							if (ballSprite.collidesWith(SpriteBank.getInstance().reflecterSprites[i], true)) {
								boolean hit=false;
								Random r = new Random(System.currentTimeMillis());

								// nextInt() can be negative, so the remainder lies in -9..9.
								// Values 0..8 are shifted down by 9, leaving -9..-1 or 9; e.g. 4
								// becomes -5.
								int angle = r.nextInt() % 10;

								if (angle>=0&&angle<9)
									angle-=9;


								// Moving right with the right edge, two steps back, within 20 px
								// of the reflector's left side counts as a side hit. setAngle
								// always gives a positive dx, so this case flips it to go left,
								// while the leftward case below needs no flip.
								if ((ballX-(2*dx))+ballSize<=SpriteBank.getInstance().reflecterSprites[i].getX()+20&&dx>0) {
									setBallX(ballX-(2*dx));
									if (dy>0 )
										setBallY(ballY-(2*dy));
									else
										setBallY(ballY+(2*dy));
									setAngle(angle);
									dx=-1*dx;
									hit=true;
									registerHit(false);
								}
								else if ((ballX-(2*dx))>=SpriteBank.getInstance().reflecterSprites[i].getX()&&dx<0) {
									if (dy>0 )
										setBallY(ballY-(2*dy));
									else
										setBallY(ballY+(2*dy));
									setBallX(ballX+(2*dx));
									setAngle(angle*-1);
									hit=true;
									registerHit(false);

								}

								// A top or bottom hit is tested only when no side hit happened.
								if ((ballY-(dy)+ballSize<=SpriteBank.getInstance().reflecterSprites[i].getY()+20)&&!hit&&dy>0) {
									setBallY(ballY-(2*dy));
									if (dx>0 )
										setBallX(ballX-(2*dx));
									else
										setBallX(ballX+(2*dx));
									setAngle(angle*-1);
									dy=-1*dy;
									registerHit(false);

								}
								else if ((ballY-(2*dy))>=SpriteBank.getInstance().reflecterSprites[i].getY()&&dy<0&&!hit) {
									if (dx>0 )
										setBallX(ballX-(2*dx));
									else
										setBallX(ballX+(2*dx));
									setBallY(ballY+(2*dy));
									setAngle(angle*-1);
									registerHit(false);
								}


							}
						}
					}

					else if (ballSprite.collidesWith(getLayer("blue"), true)) {
						// COLLISION WITH BLUE TILES
						try {
							collideWithTiles("blue");

						} catch (IndexOutOfBoundsException e) {
							System.out.println("AHAAAA INDEX OUT OF BOUNDS");
							// A probe outside the layer bounces horizontally, counted as a blue
							// hit, then retries against the grid layer with the 1-30 range.
							bounceOff(true,"blue");
							collideWithTiles("empty");
						}
					}

					else if (ballSprite.collidesWith(getLayer("green"), false) || ballSprite.collidesWith(getLayer("ghost"), true)) {
						// Green and ghost contacts are fatal. Green is tested by bounding
						// rectangles, ghost pixel by pixel. The last touched sprite's index goes
						// to hitIndex.
						if (ballSprite.collidesWith(getLayer("green"), false)) {

							for (int i=0; i<TileMap.getInstance().brickCount;i++) {
								if (ballSprite.collidesWith(SpriteBank.plantSprites[i], false)) {
									greenHit=true;
									hitIndex=i;
								}
							}
						}
						else if (ballSprite.collidesWith(getLayer("ghost"), true)) {
							for (int i=0; i<TileMap.getInstance().boxCount;i++) {
								if (ballSprite.collidesWith(SpriteBank.pipeSprites[i], true)) {
									ghostHit=true;
									hitIndex=i;
								}
							}
						}


						missStreak=0;
						deaths++;

						Runtime.getRuntime().gc();							// RESET BALL ON FAIL
						setBallX(0);
						setBallY(GameMidlet.getStartY());
						ballSprite.setPosition((int) ballX, (int) ballY);
						active=false;
						restartPending=true;
					}

					else if (ballSprite.collidesWith(getLayer("red"), true)) {
						try {
							collideWithTiles("red");
						} catch (IndexOutOfBoundsException e) {
							System.out.println("AHAAAA INDEX OUT OF BOUNDS");
							collideWithTiles("empty");
						}
					}

					else if (ballSprite.collidesWith(getLayer("pipe"), true)) {
						try {
							collideWithTiles("pipe");
						} catch (IndexOutOfBoundsException e) {
							System.out.println("AHAAAA INDEX OUT OF BOUNDS");
							collideWithTiles("empty");
						}
					}
					else if (ballSprite.collidesWith(getLayer("exit"), true)) {

						// COLLISION WITH EXIT
						Runtime.getRuntime().gc();
						active = false;
						// Reaching the exit stops the animator, flags exitRequested, restores the
						// starting points and parks the ball.
						SpriteAnimator.animating=false;
						exitRequested=true;
						GameMidlet.setInitialPoints();
						setBallX(0);
						setBallY(GameMidlet.getStartY());
						ballSprite.setPosition((int) ballX, (int) ballY);
						restartPending=true;
						// Not raised for level 20, which the game loop would otherwise advance a
						// second time, past the level 21 that ends the game.
						GameConfig.levelAdvance = GameConfig.getLevel() != 20;

						// On the last level the level becomes 21 and the score is saved as the
						// last score.
						if (GameConfig.getLevel() == 20) {
							GameConfig.setLevel(21);
							GameConfig.gameRunning = true;
							System.out.println("   GAME OVER.  ");
							GameStore.getInstance().gameSettings.putAndSave("score:mylast", Integer.toString(GameConfig.score));

							// If the stored top score is missing or unparseable, the exception
							// path stores this score as the top.
							try {		// if exists
								if (Integer.parseInt(GameStore.getInstance().gameSettings
										.get("score:mytop")) < GameConfig.score)
									GameStore.getInstance().gameSettings.putAndSave("score:mytop", Integer.toString(GameConfig.score));
							} catch (Exception e) // if not, store
							{
								GameStore.getInstance().gameSettings.putAndSave("score:mytop", Integer.toString(GameConfig.score));
							}

						}
					}
				}
			}

			catch (Exception ex) {
				// An exception inside a frame is printed, and the loop goes on to the next frame.
				ex.printStackTrace();
			}

			try {
				// wait out the rest of a 30 ms frame
				sleepTime = 30L - System.currentTimeMillis() + frameStart;
				// A frame of 30 ms or longer sleeps 0; e.g. a 12 ms frame sleeps 18 ms.
				Thread.sleep((sleepTime < 0) ? 0 : sleepTime);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
