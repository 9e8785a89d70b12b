/*
 * Runs the play screen. A loop thread idles while gameRunning is false. Otherwise it polls held
 * keys to aim, move the ball or move the free camera, then draws a frame and sleeps so each pass
 * takes at least 70 ms. drawFrame paints the map, the top and bottom bars and the aim line. It
 * also steps the hit animations, advances the level when levelAdvance is set, and hands over to
 * info screen 2 at level 21. Key and pointer callbacks launch or cancel the ball, switch camera
 * mode and drag the aim. update steps the tile sprites on a 130-tick cycle.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.rennolix.jbf.GameCanvasBase;
import com.rennolix.jbf.GameStore;

/**
 * Game screen and main loop. Level, score, run flag and layout offset are static, so the static
 * helpers and other screens share one copy.
 */
public final class GameConfig extends GameCanvasBase implements Runnable {

    /**
     * While false, run idles in 70 ms sleeps and draws nothing. play sets it; halt, a level
     * advance and loadLevel's info-screen path clear it.
     */
    static boolean gameRunning = false;
    /**
     * The screen size is read once in the constructor and used for every bar position. level is
     * the level number drawn in the top bar.
     */
    static int screenWidth, screenHeight, level;
    /**
     * Set outside this class; the next drawFrame with level at most 20 consumes it, raises level
     * and clears it.
     */
    static boolean levelAdvance;
    /**
     * Flipped on every drawFrame, so the free camera label shows on every other frame.
     */
    private boolean blink;
    private Graphics graphics;
    private long sleepTime = 0L;

    /**
     * Time of the first tap of a launch double tap in pointerPressed.
     */
    private long pressTime;
    /**
     * True while pointerPressed waits for the first tap of a double tap.
     */
    private boolean releaseCheck = true;
    /**
     * Last accepted pointer position; pointerDragged compares against it to tell a vertical drag
     * from a horizontal one.
     */
    private int lastX;
    private int lastY;
    static int score = 0;
    /**
     * Digit images indexed by digit value, 0 to 9, used to draw the elapsed seconds one digit at a
     * time.
     */
    private final Image[] smallFonts;
    private static GameMidlet midlet;
    private Image levelLabel, infoBar, camera, menuIcon, clockIcon, hitIcon, cameraModeIcon, blueHitsIcon, cameraInfo, menuLabel, deathsIcon;
    /**
     * Each text string holds the number its matching count image was built from. They start empty,
     * so the first frame always builds every image.
     */
    private String scoreStr = "";
    private String levelText = "";
    private String blueHitsText = "";
    private String missText = "";
    private String deathsText = "";
    private Image levelCount;
    private Image missCount;
    private Image blueHitsCount;
    private Image deathCount;
    private long startTime;
    private int frameCounter = 0;

    /**
     * Registers the key mapping, goes full screen, reads the screen size, loads the bar icons and
     * text images, then sets and loads the starting level. An icon that fails to load is only
     * printed, and its field stays null.
     */
    public GameConfig(GameMidlet midlet, int initialLevel) {
        startTime = System.currentTimeMillis();
        KeyMapper.getInstance().register(this);
        setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // centre the 240 pixel wide playfield on wider screens
        offset = (screenWidth - 240) / 2;
        // A screen narrower than 240 would give a negative offset, so it is clamped. For example,
        // width 176 gives (176 - 240) / 2 = -32, reset to 0, while width 320 gives 40.
        if (screenWidth < 240) {
            offset = 0;
        }

        // Must be set before loadLevel below, which reads the static midlet.
        GameConfig.midlet = midlet;

        try {
            infoBar = Image.createImage("/levels/topbar.png");
            camera = Image.createImage("/icons/cam.png");
            menuIcon = Image.createImage("/icons/menu.png");
            clockIcon = Image.createImage("/icons/saat.png");
            hitIcon = Image.createImage("/icons/bar-icon-hit.png");
            cameraModeIcon = Image.createImage("/icons/bar-icon-b.png");
            blueHitsIcon = Image.createImage("/icons/bar-icon-buz.png");
            deathsIcon = Image.createImage("/icons/bar-icon-mine.png");


        } catch (IOException ex) {
            ex.printStackTrace();
        }

        smallFonts = new Image[10];//create font array
        // Fills all ten slots, so any digit of a non-negative number has an image.
        for (int i = 9; i >= 0; --i) {
            smallFonts[i] = GameStore.getInstance().getTextImage(Integer.toString(i), "font-oyun");
        }
        levelLabel = GameStore.getInstance().getTextImage("Level ", "font-oyun");
        cameraInfo = GameStore.getInstance().getTextImage("Free Camera ", "font-oyun");
        menuLabel = GameStore.getInstance().getTextImage("Menu", "font-oyun");
        levelAdvance = false;
        // Starts in the waiting state, so the aim line is drawn and the ball can be launched.
        Ball.setRestartPending(true);
        setLevel(initialLevel);
        loadLevel(initialLevel);
    }

    /**
     * Resumes the loop. Sprite animation restarts only when the sprite bank holds items.
     */
    public static void play() {
        gameRunning = true;

        if (SpriteBank.getInstance().hasItems) {
            SpriteAnimator.animating = true;
        }
    }

    /**
     * Stops the loop, pauses the ball and marks it for restart, so play resumes from aiming.
     */
    public static void halt() {
        gameRunning = false;
        Ball.pause();
        Ball.setRestartPending(true);
    }

    /**
     * run sets sleepTime before each frame wait; paint clears it before drawing.
     */
    public final void paint(Graphics g) {
        // When showBuffer returns true, paint draws nothing else this time.
        if (showBuffer(g)) {
            return;
        }
        Cursor.getInstance().place(screenWidth, screenHeight - 22);
        sleepTime = 0L;
        // Draws at the start position stored in the midlet, not at the ball sprite's current
        // position.
        drawFrame(g, GameMidlet.getStartX(), GameMidlet.getStartY(), level);
    }
    static int totalScore = 0;
    static int offset;

    /**
     * Draws one full frame and flushes it, and runs per-frame game logic on the way: hit animation
     * steps, level advance and the end-of-game hand-off. run calls it once per loop pass and again
     * after each aim or ball move, so one pass can step the hit animation more than once.
     */
    private void drawFrame(Graphics g, double startX, double startY, int level) {
        TileMap.getInstance().gridLayer.paint(g);

        // x starts 2 px right of the clock icon and grows by each digit's width as the seconds are
        // drawn.
        int x = offset + clockIcon.getWidth() + 2;
       
        if (frameCounter == 100) {
            frameCounter = 0;
        }
        frameCounter++;
        // This check and the three after it fetch a new text image only when the number differs
        // from the cached text, so unchanged counts reuse their image.
        if (!levelText.equals(Integer.toString(level))) {
            levelCount = GameStore.getInstance().getTextImage(Integer.toString(level), "font-oyun");
            levelText = Integer.toString(level);
        }
        if (!missText.equals(Integer.toString(Ball.getInstance().getMissCount()))) {
            missCount = GameStore.getInstance().getTextImage(Integer.toString(Ball.getInstance().getMissCount()), "font-oyun");
            missText = Integer.toString(Ball.getInstance().getMissCount());
        }
        if (!blueHitsText.equals(Integer.toString(Ball.getInstance().getBlueHits()))) {
            blueHitsCount = GameStore.getInstance().getTextImage(Integer.toString(Ball.getInstance().getBlueHits()), "font-oyun");
            blueHitsText = Integer.toString(Ball.getInstance().getBlueHits());
        }
        if (!deathsText.equals(Integer.toString(Ball.getInstance().getDeaths()))) {
            deathCount = GameStore.getInstance().getTextImage(Integer.toString(Ball.getInstance().getDeaths()), "font-oyun");
            deathsText = Integer.toString(Ball.getInstance().getDeaths());
        }

        // The background sits at y 10, below the top bar.
        g.drawImage(SpriteBank.getInstance().getBackgroundImage(), offset, 10, 0);
        // The ball sprite is put at the given coordinates. The loop call passes the sprite's own
        // position, so only the aim and move calls actually move it.
        Ball.getInstance().ballSprite.setPosition((int) startX, (int) startY);

        Cursor.getInstance().refresh();
        
        // Map layers are drawn at the playfield offset, 14 px down.
        TileMap.getInstance().layerManager.paint(g, offset, 14);
        // The same bar image serves as the top bar at y -5 and the bottom bar 14 px above the
        // screen bottom.
        g.drawImage(infoBar, offset, -5, Graphics.TOP | Graphics.LEFT);
        g.drawImage(infoBar, offset, screenHeight - 14, Graphics.TOP | Graphics.LEFT);
        g.drawImage(clockIcon, offset, 0, Graphics.TOP | Graphics.LEFT);

        // Anchored by its right edge, 7 px left of the level number, which is right-anchored at
        // screenWidth - 1 - offset.
        g.drawImage(levelLabel, screenWidth - 7-offset, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(hitIcon, offset, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(blueHitsIcon, offset + 30, screenHeight , Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(deathsIcon, offset + 60, screenHeight , Graphics.BOTTOM | Graphics.LEFT);
        // The number in the top bar is the clock's elapsed seconds. score holds it, separate from
        // totalScore.
        score = GameMidlet.clock.getElapsedSeconds();
        scoreStr = Integer.toString(score);        

        // Each character is parsed back to a digit that indexes smallFonts. For example, 127 draws
        // the images for 1, 2 and 7 from left to right.
        for (int i = 0; i < scoreStr.length(); i++) {
            int num = Integer.parseInt(scoreStr.substring(i, i + 1));
            g.drawImage(smallFonts[num], x, 0, Graphics.TOP | Graphics.LEFT);
            x += smallFonts[num].getWidth();
        }
        scoreStr = Integer.toString(score);
        g.drawImage(levelCount, screenWidth-1-offset, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(missCount, offset + hitIcon.getWidth() + 2, screenHeight , Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(blueHitsCount, offset + blueHitsIcon.getWidth() + 32, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(deathCount, offset + deathsIcon.getWidth() + 62, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(camera, offset + screenWidth / 2 - camera.getWidth() / 2, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(cameraModeIcon, offset+ screenWidth / 2 + 10, 2, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(menuIcon, screenWidth - 27-offset, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(menuLabel, screenWidth-offset, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);


        // A hit animation lasts while hitFrame runs 0..12, which is 13 frames. The sprite frame
        // advances only on even counts, so frames 0..6 are shown, each for two ticks.
        if (Ball.getInstance().hitFrame < 13) {
            // Green hit, only while bricks remain: the ball and the plant at hitIndex are hidden
            // and the explosion there plays.
            if (Ball.getInstance().greenHit && (TileMap.getInstance().brickCount != 0)) {
                Ball.getInstance().ballSprite.setVisible(false);
                SpriteBank.explosionSprites[Ball.getInstance().hitIndex].setVisible(true);
                SpriteBank.plantSprites[Ball.getInstance().hitIndex].setVisible(false);
                if (Ball.getInstance().hitFrame % 2 == 0) {
                    SpriteBank.explosionSprites[Ball.getInstance().hitIndex].setFrame(Ball.getInstance().hitFrame / 2);
                }

                Ball.getInstance().hitFrame++;
            } // Ghost
            else if (Ball.getInstance().ghostHit && (TileMap.getInstance().boxCount != 0)) {
                Ball.getInstance().ballSprite.setVisible(false);
                SpriteBank.pipeSprites[Ball.getInstance().hitIndex].setVisible(false);
                SpriteBank.blockSprites[Ball.getInstance().hitIndex].setVisible(true);
                if (Ball.getInstance().hitFrame % 2 == 0) {
                    SpriteBank.pipeSprites[Ball.getInstance().hitIndex].setVisible(false);
                    SpriteBank.blockSprites[Ball.getInstance().hitIndex].setFrame(Ball.getInstance().hitFrame / 2);
                }
                Ball.getInstance().hitFrame++;
            }
        } else {
            // Reached once hitFrame hits 13. The hit sprite is hidden, the flag is cleared and the
            // ball shows again. A green hit restores the plant. A ghost hit sets arrowInit, so
            // update keeps the pipes hidden until its next 130-tick reset.
            if (Ball.getInstance().greenHit) {
                Ball.getInstance().ballSprite.setVisible(true);
                Ball.getInstance().greenHit = false;
                SpriteBank.explosionSprites[Ball.getInstance().hitIndex].setVisible(false);
                Ball.getInstance().hitFrame = 0;
                SpriteBank.plantSprites[Ball.getInstance().hitIndex].setVisible(true);
            }
            else if (Ball.getInstance().ghostHit) {
                arrowInit=true;
                Ball.getInstance().ghostHit = false;

                SpriteBank.blockSprites[Ball.getInstance().hitIndex].setVisible(false);
            }
            // hitFrame is reset on every pass through this branch, so the next hit starts at frame
            // 0.
            Ball.getInstance().hitFrame = 0;
            Ball.getInstance().ballSprite.setVisible(true);
        }
        // Mode 1 is the free camera, the mode that shows the F bar icon.
        if ((Cursor.getInstance().getMode() == 1) && blink) {
            g.drawImage(cameraInfo, screenWidth, screenHeight - 20, Graphics.BOTTOM | Graphics.RIGHT);
        }


        blink = !blink;

        // In this block, level is the parameter, which is the value before any increment, while
        // GameConfig.level is the static one. Advancing from 5 sets the static level to 6 and
        // loads level 6. Finishing level 20 sets level 21 in Ball instead, and the level 21 branch
        // ends the game.
        if (level <= 20) {

            if (levelAdvance) {

                // Stops the loop's frame work while loadLevel may show the info screen for the
                // next level.
                gameRunning = false;

                GameConfig.level++;
                if (!GameMidlet.levelPassing) {
                    // The 100-point level bonus is added only while GameMidlet.levelPassing is false.
                    totalScore += 100;
                }
                if (level < 20) {
                    loadLevel(GameConfig.level);
                }
                // The new level starts with the angle taken from the current aim step and the ball
                // back at x 0, at the stored start height.
                Ball.getInstance().setAngle(Ball.getAimStep());
                Ball.getInstance().setBallX(0);
                Ball.getInstance().setBallY(GameMidlet.getStartY());
                levelAdvance = false;
            }
            g.setColor(255, 255, 255);
            // The aim line shows only while the ball waits for launch and is visible. It runs from
            // the ball centre to offset + speed across and gravity down, shifted by the cursor.
            // For example, aim step 0 gives speed 20 and gravity 0, a level line ending 20 px
            // right of offset.
            if (Ball.restartPending && Ball.getInstance().ballSprite.isVisible()) {

                g.drawLine(offset+Ball.getInstance().ballSize / 2 - Cursor.getInstance().x,
                        Ball.getInstance().ballSprite.getRefPixelY() + 14 - Cursor.getInstance().y,
                        offset + (int) Ball.getInstance().getSpeed() - Cursor.getInstance().x,
                        (int) (Ball.getInstance().ballSprite.getRefPixelY() + Ball.getInstance().getGravity() + 14 - Cursor.getInstance().y));
            }
        }

        // Level 21 ends play. gameActive is cleared, which ends both loops in run. The map is
        // unloaded and info screen 2 replaces this canvas.
        if (level == 21) {

            gameRunning = true;
            GameMidlet.gameActive = false;
            TileMap.getInstance().unload();
            InfoScreen infoScreen = new InfoScreen(midlet, 2);
            GameMidlet.display.setCurrent(infoScreen);
        }
// Flush all of the above operations to the screen at one time
        flushGraphics();
    }
    private boolean arrowInit=false;
    

    /**
     * Steps tile animations on a 130-tick cycle. For ticks 0 to 64 the box layer and pipe sprites
     * show and animate; for ticks 65 to 129 they are hidden and held at frame 0. A pipe stays
     * hidden while its block sprite is visible, a ghost hit runs or arrowInit is set. Reflector
     * and plant sprites advance one frame on every call.
     */
    public final void update(int count) {
        // count is a local copy, so setting it to 0 only affects this call. The lasting effect is
        // clearing arrowInit at every multiple of 130, for example 260, which then runs as tick 0
        // below.
        if (count % 130 == 0) {
            count = 0;
            arrowInit=false;
        }
        if (count % 130 < 65) {
            TileMap.getInstance().boxLayer.setVisible(true);
            for (int i = TileMap.getInstance().boxCount - 1; i >= 0; i--) {
                // At the start of a cycle the pipes are reset to frame 0 rather than advanced.
                if (count == 0) {

                    if (SpriteBank.blockSprites[i].isVisible() || Ball.getInstance().ghostHit) {
                        SpriteBank.pipeSprites[i].setFrame(0);
                        arrowInit = true;
                        SpriteBank.pipeSprites[i].setVisible(false);
                    } else {
                        SpriteBank.pipeSprites[i].setVisible(true);
                        SpriteBank.pipeSprites[i].setFrame(0);
                    }
                } else {
                    if (SpriteBank.blockSprites[i].isVisible() || Ball.getInstance().ghostHit || arrowInit) {
                        // Hides the whole box layer. arrowInit is also set here, so every pipe
                        // after the first hidden one in this descending pass is hidden too.
                        TileMap.getInstance().boxLayer.setVisible(false);
                        SpriteBank.pipeSprites[i].setFrame(0);
                        arrowInit = true;
                        SpriteBank.pipeSprites[i].setVisible(false);
                    } else {
                        SpriteBank.pipeSprites[i].setVisible(true);
                        SpriteBank.pipeSprites[i].nextFrame();
                    }
                }
            }
        } else {
            TileMap.getInstance().boxLayer.setVisible(false);
            for (int i = TileMap.getInstance().boxCount - 1; i >= 0; i--) {
                SpriteBank.pipeSprites[i].setVisible(false);
                SpriteBank.pipeSprites[i].setFrame(0);
            }
        }
        // Reflector and plant sprites animate on every call, whatever the cycle position.
        for (int i = TileMap.getInstance().bigBrickCount - 1; i >= 0; i--) {
            SpriteBank.getInstance().reflecterSprites[i].nextFrame();
        }
        for (int i = TileMap.getInstance().brickCount - 1; i >= 0; i--) {
            SpriteBank.plantSprites[i].nextFrame();
        }
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int level) {
        GameConfig.level = level;
    }

    /**
     * Adds the ball's computed score to totalScore unless GameMidlet.levelPassing is set. The map
     * is not loaded here for a fresh level other than 1: info screen 1 is shown instead. Level 1
     * and continued games load the map directly, and the continuing flag is cleared even if
     * loading throws.
     */
    public static void loadLevel(int level) {
        if (!GameMidlet.levelPassing) {
            totalScore += Ball.getInstance().computeScore();
        }

        // A new level other than 1 shows info screen 1 instead. The thread first sleeps for the
        // screen's buildTime plus 30 ms, then sets it as current.
        if (level != 1 && !midlet.continuing) {
            gameRunning = false;
            InfoScreen infoScreen = new InfoScreen(midlet, 1);
              try {
                Thread.sleep(infoScreen.buildTime+30L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            GameMidlet.display.setCurrent(infoScreen);

            return;
        }

        if (level == 1 && !midlet.continuing) {
            try {
                TileMap.getInstance().loadLevel(level);
            } catch (IOException ex) {
                ex.printStackTrace();

            }
            midlet.continuing = false;
            return;
        }

        if (midlet.continuing) {
            try {
                TileMap.getInstance().loadLevel(level);
            } catch (IOException ex) {
                ex.printStackTrace();

            }
            midlet.continuing = false;
        }
    }

    /**
     * Turns the aim step into a launch vector of length 20, at 7 degrees per step: speed is
     * 20·cos(7·step°) and gravity is 20·sin(7·step°). The shown callers keep the step within
     * -10..10, so angles span -70 to 70 degrees. For example, step 3 gives 21°, speed about 18.67
     * and gravity about 7.17.
     */
    public static void updateAim() {
        Ball.getInstance().setSpeed(Math.sin(Math.toRadians(90.0) - Math.toRadians(7 * Ball.getAimStep())) * 20);
        Ball.getInstance().setGravity(Math.sin(Math.toRadians(7 * Ball.getAimStep())) * 20);
    }

    /**
     * Swaps the camera mode icon: "B" for aim mode 0, "F" for free camera mode 1. Any other string
     * changes nothing, and a failed load keeps the old image.
     */
    private void changeBarIcon(String icon)
    {
        if(icon.equals("B"))
        {
            try {
                cameraModeIcon=Image.createImage("/icons/bar-icon-b.png");

            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }else if(icon.equals("F"))
        {
              try {
                cameraModeIcon=Image.createImage("/icons/bar-icon-f.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Handle any key pressed events.
     * @param keyCode int that represents the physical key on the keypad.
     */
    protected final void keyPressed(int keyCode) {

        // Once an exit is requested, every key is ignored.
        if (Ball.getInstance().exitRequested) {
            return;
        }
        int gameKey = KeyMapper.getInstance().translate(keyCode);

        // pointerDragged draws with this field, so refreshing it here keeps it current for drags.
        graphics = this.getGraphics();
        // Keys act in two states: ball visible and waiting, or ball visible and in flight. Codes
        // -202 and 209 open the pause menu in both. While the ball is hidden, as during a hit
        // animation, no key does anything.
        if (!Ball.isActive() && Ball.getInstance().ballSprite.isVisible()) { // Ball not launched yet

            switch (gameKey) {
                case -202:
                case 209:
                    midlet.openPauseMenu();
                    break;

                case 201:
                    // Camera mode switches only while the ball waits for restart. 201 goes from
                    // free camera back to aim mode and 203 does the reverse, each updating the bar
                    // icon.
                    if ((Cursor.getInstance().getMode() == 1) && Ball.restartPending) {
                        Cursor.getInstance().setMode(0);
                        changeBarIcon("B");
                    }
                    break;
                case 203:
                    if ((Cursor.getInstance().getMode() == 0) && Ball.restartPending) {
                        Cursor.getInstance().setMode(1);
                        changeBarIcon("F");
                    }

                    break;
                case 205:
                case 225:

                    // Launch the ball

                    Ball.getInstance().setAngle(Ball.getAimStep());
                    // Clearing restartPending also stops the aim line from being drawn.
                    Ball.enable();
                    Ball.setRestartPending(false);
                    break;
                default:


                    break;
            }

        } else if (Ball.isActive() && Ball.getInstance().ballSprite.isVisible()) {
            // Ball is in the air
            switch (gameKey) {
                case -202:
                case 209:
                    midlet.openPauseMenu();
                    break;
                // Pressing launch while the ball is in flight cancels the shot. The miss streak
                // is cleared and the ball returns to x 0 at the stored start height. The 25-point
                // penalty applies only from 1000 up, so this path never takes totalScore below 975.
                case 205:
                case 225:
                    Ball.getInstance().missStreak = 0;
                    if (totalScore >= 1000) {

                        totalScore -= 25;
                    }
                    // The ball is paused and put back at x 0 at the stored start height.
                    // restartPending brings back the aim line and allows a new launch.
                    Ball.pause();
                    Runtime.getRuntime().gc();
                    Ball.getInstance().setBallX(0);
                    Ball.getInstance().setBallY(GameMidlet.getStartY());
                    Ball.getInstance().ballSprite.setPosition((int) Ball.getBallX(), (int) Ball.getBallY());
                    Ball.setRestartPending(true);
                    break;
            }
        }
    }

    /**
     * Acts only in the left 80 px strip, away from the 10 px top and bottom edges, in aim mode and
     * with no exit requested. A vertical move shifts the ball 2 px per event and stores the new
     * start height. A purely horizontal move turns the aim one step. A move that changes both
     * counts as vertical only.
     */
    public final void pointerDragged(int x, int y) {
        if (x < 80 && y > 10 && y < screenHeight - 10 && Cursor.getInstance().getMode() == 0 && !Ball.getInstance().exitRequested) {
            if (lastY != y) {
                if (y > lastY) {
                    // The ball bottom must stay under mapHeight * 10 - 6. For example, mapHeight
                    // 30 and ballSize 10 allow a downward step only while ball y is below 284.
                    if (Ball.getBallY() + Ball.getInstance().ballSize < (TileMap.getInstance().mapHeight * 10) - 6) {
                        Ball.getInstance().setBallY(Ball.getBallY() + 2);
                        GameMidlet.setStartY(Ball.getBallY());
                        drawFrame(graphics, Ball.getBallX(), Ball.getBallY(), getLevel());
                    }

                } else {
                    if (Ball.getBallY() > 2) {
                        Ball.getInstance().setBallY(Ball.getBallY() - 2);
                        GameMidlet.setStartY(Ball.getBallY());
                        drawFrame(graphics, Ball.getBallX(), Ball.getBallY(), getLevel());
                    }
                }
            } else if (lastX != x) {
                // x < lastX + 1 means x <= lastX, and x differs from lastX here, so this branch is
                // a leftward drag. The step bounds keep the aim within -10..10.
                if (x < lastX + 1 && Ball.getAimStep() >= -9 && Ball.getAimStep() <= 10) {
                    Ball.setAimStep(Ball.getAimStep() - 1);
                } else if (x > lastX - 1 && Ball.getAimStep() >= -10 && Ball.getAimStep() <= 9) {
                    Ball.setAimStep(Ball.getAimStep() + 1);
                }
                updateAim();
            }
            // Updated only when a drag passes the guard, so a drag outside the strip leaves the
            // last in-strip position.
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Right of x 80 and below y 20, a double tap launches the ball. In the top 15 px strip, a tap
     * toggles camera mode while the ball waits for restart.
     */
    public final void pointerPressed(int x, int y) {
        if (Ball.getInstance().exitRequested) {
            return;
        }

        lastX = x;
        lastY = y;
        if (y > 20 && y < screenWidth - 10 && x > 80) {

            // a second tap between 10 and 1200 ms after the first launches the ball
            long current = 0L;
            // First tap: pressTime is stored and current stays 0, so the difference is negative
            // and the method returns, with releaseCheck now false. Second tap at, say, 400 ms
            // later launches the ball and resets releaseCheck. Under 10 ms it returns and waits
            // again. Over 1200 ms with the ball not launched, releaseCheck is reset, so the next
            // tap starts over.
            if (releaseCheck) {
                pressTime = System.currentTimeMillis();
            } else {
                current = System.currentTimeMillis();
            }

            releaseCheck = false;
            if (current - pressTime < 10 || current - pressTime > 1200) {

                if (current - pressTime > 1200 && !Ball.isActive()) {

                    releaseCheck = true;
                }
                return;
            }

            Ball.getInstance().setAngle(Ball.getAimStep());
            Ball.enable();
            Ball.setRestartPending(false);
            // A tap launch also forces aim mode 0.
            Cursor.getInstance().setMode(0);

            releaseCheck = true;
        } else {
            if (x > 0 && x < screenWidth && y > 0 && y < 15) {
                if ((Cursor.getInstance().getMode() == 1) && Ball.restartPending) {
                    Cursor.getInstance().setMode(0);
                    changeBarIcon("B");
                    // Returns so that switching from mode 1 to mode 0 does not fall into the check
                    // below and flip straight back.
                    return;
                }
                if ((Cursor.getInstance().getMode() == 0) && Ball.restartPending) {
                    Cursor.getInstance().setMode(1);
                    changeBarIcon("F");
                }
            }
        }
    }

    /** The run method from the Runnable interface. Main game loop.
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // The loop idles until gameRunning is set, while info screen 0 is shown first.
        gameRunning = false;

        graphics = this.getGraphics();

        // Blocks this thread until the sound prompt is answered. Choice 1 turns music on at the
        // stored volume: HIGH 100, MEDIUM 66, LOW 33. Any other stored value leaves the volume
        // unset here.
        SoundPromptCanvas spc = new SoundPromptCanvas(midlet);
        spc.show();
        spc.waitForAnswer();
        if (spc.getChoice() == 1) {
            if (GameStore.getInstance().menuSettings.get("M2-volume").equals("HIGH")) {
                MusicPlayer.getInstance().setVolume(100);
            } else if (GameStore.getInstance().menuSettings.get("M2-volume").equals("MEDIUM")) {
                MusicPlayer.getInstance().setVolume(66);
            } else if (GameStore.getInstance().menuSettings.get("M2-volume").equals("LOW")) {
                MusicPlayer.getInstance().setVolume(33);
            }
            MusicPlayer.getInstance().enable();
            MusicPlayer.getInstance().play();
        }
        
        InfoScreen infoScreen = new InfoScreen(midlet, 0);
        GameMidlet.display.setCurrent(infoScreen);
        if (SpriteBank.getInstance().hasItems) {
            SpriteAnimator.animating = true;
        }

        // running is inherited from the base canvas. Either it or gameActive turning false ends
        // the thread.
        while (this.running && GameMidlet.gameActive) {
            // The code below runs only while gameRunning is true. While it is false, this thread
            // idles in 70 ms steps.
            while (!gameRunning && GameMidlet.gameActive) {
                try {
                    Thread.sleep(70);
                } catch (Exception e) {
                }
            }
            startTime = System.currentTimeMillis(); // get the time we started this frame

            // Held keys are polled only before launch. In aim mode, left and right turn the aim
            // one step and up and down move the ball 4 px. In free camera mode, the arrows move
            // the cursor 10 px within its bounds. Each change redraws at once.
            if (!Ball.isActive()) {
                // Not launched
                int action = this.getKeyStates();
                if (action != 0) {
          // Not launched and key is pressed                  
                    if (!Ball.getInstance().exitRequested) {
                        if ((action & GameCanvas.LEFT_PRESSED) != 0 && (Cursor.getInstance().getMode() == 0)) {
                            if (Ball.getAimStep() >= -9 && Ball.getAimStep() <= 10) {
                                Ball.setAimStep(Ball.getAimStep() - 1);
                            }

                            updateAim();
                        } else if ((action & GameCanvas.RIGHT_PRESSED) != 0 && (Cursor.getInstance().getMode() == 0)) {
                            if (Ball.getAimStep() >= -10 && Ball.getAimStep() <= 9) {
                                Ball.setAimStep(Ball.getAimStep() + 1);
                            }
                            updateAim();
                        }
                        if ((action & GameCanvas.UP_PRESSED) != 0 && (Cursor.getInstance().getMode() == 0)) {
                            if (Ball.getBallY() > 2 && (Cursor.getInstance().getMode() == 0)) {
                                Ball.getInstance().setBallY(Ball.getBallY() - 4);
                                GameMidlet.setStartY(Ball.getBallY());
                                drawFrame(graphics, Ball.getBallX(), Ball.getBallY(), getLevel());
                            }
                        } else if ((action & GameCanvas.DOWN_PRESSED) != 0 && (Cursor.getInstance().getMode() == 0)) {

                            if (Ball.getBallY() + Ball.getInstance().ballSize < (TileMap.getInstance().mapHeight * 10) - 6) {
                                if ((Cursor.getInstance().getMode() == 0)) {
                                    Ball.getInstance().setBallY(Ball.getBallY() + 4);
                                    GameMidlet.setStartY(Ball.getBallY());
                                    drawFrame(graphics, Ball.getBallX(), Ball.getBallY(), getLevel());
                                }


                            }
                        }
                        // Free camera bounds: left stops at x 0, and right is allowed only while x
                        // plus the screen width is at most 230. Down is allowed while y plus the
                        // screen height is at most 324, and up while y is at least 6.
                        if ((action & GameCanvas.LEFT_PRESSED) != 0 && (Cursor.getInstance().getMode() == 1)
                                && Cursor.getInstance().x != 0) {
                            Cursor.getInstance().moveTo(Cursor.getInstance().x - 10, Cursor.getInstance().y);
                        } else if ((action & GameCanvas.RIGHT_PRESSED) != 0 && (Cursor.getInstance().getMode() == 1)
                                && Cursor.getInstance().x + this.getWidth() <= 230) {
                            Cursor.getInstance().moveTo(Cursor.getInstance().x + 10, Cursor.getInstance().y);
                        }
                        if ((action & GameCanvas.UP_PRESSED) != 0 && (Cursor.getInstance().getMode() == 1)
                                && Cursor.getInstance().y >= 6) {
                            Cursor.getInstance().moveTo(Cursor.getInstance().x, Cursor.getInstance().y - 10);
                        } else if ((action & GameCanvas.DOWN_PRESSED) != 0 && (Cursor.getInstance().getMode() == 1)
                                && Cursor.getInstance().y + this.getHeight() <= 324) {
                            Cursor.getInstance().moveTo(Cursor.getInstance().x, Cursor.getInstance().y + 10);
                        }
                        drawFrame(graphics, Ball.getBallX(), Ball.getBallY(), getLevel());

                    }
                }

            }

            // One frame is always drawn per loop pass, at the sprite's own position, so the frame
            // leaves the ball where it is.
            drawFrame(graphics, Ball.getInstance().ballSprite.getX(), Ball.getInstance().ballSprite.getY(), getLevel());

// Pause the thread for waiting next frame
            try {
                // Sleeps for the rest of a 70 ms frame. A frame that took 30 ms sleeps 40 ms; one
                // that took 85 ms gives -15, which is clamped to 0.
                sleepTime = 70L - System.currentTimeMillis() + startTime;
                Thread.sleep(sleepTime < 0 ? 0 : sleepTime);
            } catch (InterruptedException ie) {
            }
        }


    }
}
