package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The play rules: the map built from the level images, what the ball does on meeting each kind,
 * the miss limit, the score, the aim bounds and the level change.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	/**
	 * One entry per colour kind, read from the single 27-pixel row of the palette image; the index
	 * p is the kind the level tests match on.
	 */
	static int[] palette = new int[27];

	@BeforeClass
	public static void startGame() throws Exception {
		start();
		choose("SG:start");
		showing(SoundPromptCanvas.class);
		key(NUM0 + 9);
		showing(InfoScreen.class);
		key(NUM0);
		showing(GameConfig.class);
		// the pause menu stops the game loop; the ball's own thread goes on
		key(NUM0 + 9);
		showing("P0");
		// Read once, after the game is paused, with a scanline of 27 for the one row.
		Image.createImage("/levels/yeni-oyun-bg-renk.png").getRGB(palette, 0, 27, 0, 0, 27, 1);
	}

	/**
	 * A level image is 24 by 30 pixels, one pixel per map cell in row order, so index 50 is cell
	 * (2, 2).
	 */
	static int[] level(final int n) throws Exception {
		final int[] rgb = new int[24 * 30];
		Image.createImage("/levels/level-" + n + ".png").getRGB(rgb, 0, 24, 0, 0, 24, 30);
		return rgb;
	}

	static void load(final int n) throws Exception {
		TileMap.getInstance().unload();
		// The level is set in GameConfig before the map loads it.
		GameConfig.setLevel(n);
		TileMap.getInstance().loadLevel(n);
	}

	/**
	 * Expects a w by h block at (x, y) numbered from first, row by row: w 2, h 2 and first 1 give
	 * 1 2 on the top row and 3 4 below.
	 */
	static void cells(final TiledLayer l, final int x, final int y, final int first, final int w, final int h) {
		for (int i = 0; i < w * h; i++) {
			assertEquals(first + i, l.getCell(x + i % w, y + i / w));
		}
	}

	@Test
	public void a_everyKindOfTheLevelsBuildsItsShape() throws Exception {
		final boolean[] seen = new boolean[27];
		for (int n = 1; n <= 20; n++) {
			load(n);
			final TileMap m = TileMap.getInstance();
			final int[] rgb = level(n);
			int items = 0;
			for (int i = 0; i < rgb.length; i++) {
				final int x = i % 24, y = i / 24;
				for (int p = 0; p < 27; p++) {
					// Only the low 24 bits are compared, so the alpha of either image does not
					// matter.
					if ((rgb[i] & 0xffffff) != (palette[p] & 0xffffff)) {
						continue;
					}
					seen[p] = true;
					if (p == 0) cells(m.floorLayer, x, y, 1, 2, 2);
					else if (p == 1) cells(m.brickLayer, x, y, 5, 2, 2);
					else if (p < 10) cells(m.wallLayer, x, y, p + 7, 1, 1);
					else if (p == 10) cells(m.spikeLayer, x, y, 17, 1, 5);
					else if (p < 20) cells(m.trapLayer, x, y, p + 11, 1, 1);
					else if (p < 24) assertEquals(new int[] {1, 0, 2, 3}[p - 20], SpriteBank.getInstance().items[items++].type);
					else if (p == 24) cells(m.boxLayer, x, y, 31, 2, 2);
					else if (p == 25) cells(m.bigBrickLayer, x, y, 5, 2, 2);
					else cells(m.spikeLayer, x, y, 35, 1, 5);
				}
			}
			// Every item pixel of the level makes exactly one moving item.
			assertEquals(items, m.dynamicCount);
		}
		// Every palette colour must occur in at least one of the 20 levels.
		for (int p = 0; p < 27; p++) {
			assertTrue("palette colour " + p + " is used", seen[p]);
		}
	}

	/**
	 * Loads the first level with colour p whose cells at the given offsets lie in the map and are
	 * empty, with the ball paused, and returns the colour's cell.
	 */
	static int[] loadWith(final int p, final int[][] empty) throws Exception {
		for (int n = 1; n <= 20; n++) {
			final int[] rgb = level(n);
			for (int i = 0; i < rgb.length; i++) {
				final int x = i % 24, y = i / 24;
				boolean room = (rgb[i] & 0xffffff) == (palette[p] & 0xffffff);
				for (int j = 0; j < empty.length && room; j++) {
					final int ex = x + empty[j][0], ey = y + empty[j][1];
					// An empty cell is pure black. No lower edge is checked, as the offsets used
					// never point below the cell.
					room = ex >= 0 && ex < 24 && ey >= 0 && (rgb[ey * 24 + ex] & 0xffffff) == 0;
				}
				if (room) {
					// The ball is paused before the map is replaced under it.
					Ball.pause();
					load(n);
					Ball.getInstance().resetState(false);
					return new int[] {x, y};
				}
			}
		}
		throw new AssertionError("no level has colour " + p + " with room around it");
	}

	/** Loads the first level with colour p where the ball has room on its left, and sets the ball there. */
	static int[] shootAt(final int p) throws Exception {
		// Three cells to the left on the cell's own row and the row above must be empty.
		final int[] at = loadWith(p, new int[][] {{-1, 0}, {-2, 0}, {-3, 0}, {-1, -1}, {-2, -1}, {-3, -1}});
		Ball.getInstance().setAngle(0);
		// With 10 pixels to a cell, cell x 5 puts the ball at 38, 12 pixels short of the cell's
		// left edge at 50; angle 0 sends it toward the cell.
		Ball.getInstance().setBallX(at[0] * 10 - 12);
		Ball.getInstance().setBallY(at[1] * 10 + 1);
		Ball.setActive(true);
		return at;
	}

	static Field velocity(final String name) throws Exception {
		final Field f = Ball.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static double dx() throws Exception {
		// The null receiver works only because the velocity fields are static.
		return velocity("dx").getDouble(null);
	}

	/** Loads the first level with colour p under three empty rows, and drops the ball straight onto it. */
	static int[] dropOn(final int p) throws Exception {
		SpriteAnimator.animating = false;
		// The three rows above must be empty, from one cell left to one cell right.
		final int[] at = loadWith(p, new int[][] {{-1, -1}, {0, -1}, {1, -1}, {-1, -2}, {0, -2}, {1, -2}, {-1, -3}, {0, -3}, {1, -3}});
		Ball.getInstance().setBallX(at[0] * 10 + 6);
		Ball.getInstance().setBallY(at[1] * 10 - 11);
		velocity("dx").setDouble(null, 0);
		// The ball starts 11 pixels above the cell's top and falls straight down at 2 pixels a
		// step.
		velocity("dy").setDouble(null, 2);
		Ball.setActive(true);
		return at;
	}

	static final Condition missed = new Condition() {
		public boolean holds() {
			// A bounce counts as a miss.
			return Ball.getInstance().getMissCount() > 0;
		}
	};

	static final Condition died = new Condition() {
		public boolean holds() {
			// A death puts the ball back at x 0 and inactive.
			return Ball.getInstance().getDeaths() > 0 && !Ball.isActive() && Ball.getBallX() == 0;
		}
	};

	@Test
	public void b_wallsAndTrapsBounceTheBall() throws Exception {
		shootAt(2);
		waitFor(missed);
		assertTrue(dx() < 0);
		shootAt(11);
		waitFor(missed);
		assertTrue(dx() < 0);
	}

	@Test
	public void c_blueTilesVanishAndCount() throws Exception {
		final int[] at = shootAt(0);
		waitFor(new Condition() {
			public boolean holds() {
				return Ball.getInstance().getBlueHits() == 1;
			}
		});
		// Both corners of the 2 by 2 blue tile are cleared, and the hit counts as no miss.
		assertEquals(0, TileMap.getInstance().floorLayer.getCell(at[0], at[1]));
		assertEquals(0, TileMap.getInstance().floorLayer.getCell(at[0] + 1, at[1] + 1));
		assertEquals(0, Ball.getInstance().getMissCount());
	}

	@Test
	public void d_plantsAndBoxesKillTheBall() throws Exception {
		shootAt(1);
		waitFor(died);
		assertTrue(Ball.getInstance().greenHit);
		shootAt(24);
		waitFor(died);
	}

	@Test
	public void e_reflectorsSendTheBallOff() throws Exception {
		shootAt(25);
		waitFor(missed);
		assertEquals(0, Ball.getInstance().getDeaths());
		// dropped on a reflector the ball goes back up; only angle 9, |dy| .89 * 2.8, sends it down
		double dy;
		do {
			dropOn(25);
			waitFor(missed);
			dy = velocity("dy").getDouble(null);
		} while (Math.abs(dy) == .89 * 2.8);
		assertTrue(dy < 0);
	}

	@Test
	public void f_movingItemsBounceOrKill() throws Exception {
		for (int p = 21; p <= 22; p++) {
			shootAt(p);
			Ball.pause();
			for (int i = 0; i < TileMap.getInstance().dynamicCount; i++) {
				final AnimatedSprite item = SpriteBank.getInstance().items[i];
				// Kind 21 is item type 0 and kind 22 is type 2; the ball goes onto the last such
				// item.
				if (item.type == (p == 21 ? 0 : 2)) {
					Ball.getInstance().setBallX(item.sprite.getX() + 6);
					Ball.getInstance().setBallY(item.sprite.getY() + 6);
				}
			}
			Ball.setActive(true);
			waitFor(p == 21 ? missed : died);
		}
		// dropped on an item that moves up and down, the ball leaves it after one hit
		final int top = dropOn(20)[1] * 10;
		waitFor(new Condition() {
			public boolean holds() {
				// More than two cells above the item's row.
				return Ball.getBallY() < top - 20;
			}
		});
		assertEquals(1, Ball.getInstance().getMissCount());
	}

	@Test
	public void g_theTwentyFirstMissInARowRespawns() throws Exception {
		Ball.pause();
		Ball.getInstance().resetState(false);
		Ball.getInstance().setBallX(100);
		final Method hit = Ball.class.getDeclaredMethod("registerHit", boolean.class);
		hit.setAccessible(true);
		for (int i = 0; i < 20; i++) {
			hit.invoke(Ball.getInstance(), Boolean.FALSE);
		}
		assertEquals(100, Ball.getBallX(), 0);
		// The 21st miss in a row is the one that respawns.
		hit.invoke(Ball.getInstance(), Boolean.FALSE);
		assertEquals(0, Ball.getBallX(), 0);
		// misses, blue hits and the level make the score, never below 0
		hit.invoke(Ball.getInstance(), Boolean.TRUE);
		hit.invoke(Ball.getInstance(), Boolean.TRUE);
		GameConfig.setLevel(5);
		// Expects 943. The 21 misses still count after the respawn, 7 each.
		assertEquals(1000 - 10 - 21 * 7 + 100, Ball.getInstance().computeScore());
		for (int i = 0; i < 200; i++) {
			hit.invoke(Ball.getInstance(), Boolean.FALSE);
		}
		// 221 misses cost 1547, more than 1000, and the score stops at 0.
		assertEquals(0, Ball.getInstance().computeScore());
	}

	@Test
	public void h_aimStaysWithinTenSteps() throws Exception {
		load(1);
		Ball.getInstance().resetState(false);
		choose("RG:none");
		showing(GameConfig.class);
		Ball.setAimStep(10);
		key(RIGHT);
		// A step past the limit leaves the aim where it was.
		assertEquals(10, Ball.getAimStep());
		Ball.setAimStep(-10);
		key(LEFT);
		assertEquals(-10, Ball.getAimStep());
	}

	/**
	 * Tests run in name order, and this one builds on what the earlier ones leave: h_ loads level
	 * 1, so finishing it gives level 2.
	 */
	@Test
	public void i_aLevelDoneAddsItsScoreAndASkipDoesNot() throws Exception {
		final int before = GameConfig.totalScore;
		GameConfig.levelAdvance = true;
		showing(InfoScreen.class);
		assertEquals(2, GameConfig.getLevel());
		assertEquals(before + 100 + Ball.getInstance().computeScore(), GameConfig.totalScore);
		// a level that fails to load keeps the summary, and a later key still goes on
		GameConfig.setLevel(99);
		key(NUM0);
		assertTrue(current() instanceof InfoScreen);
		GameConfig.setLevel(2);
		key(NUM0);
		showing(GameConfig.class);
		// the plant hit of d_ hides the ball for the 13 frames of its animation
		waitFor(new Condition() { public boolean holds() { return Ball.getInstance().ballSprite.isVisible(); } });
		final int after = GameConfig.totalScore;
		key(NUM0 + 9);
		showing("P0");
		choose("RG:lastlevel");
		showing(GameConfig.class);
		assertEquals(3, GameConfig.getLevel());
		// The skip moves on a level without adding to the total.
		assertEquals(after, GameConfig.totalScore);
	}
}
