/*
 * Plays through the game in the order a player would, on one MicroEmulator instance started once
 * for the whole class. The test names sort in play order, and each test starts where the one
 * before it stopped, so a failure can leave the next tests on the wrong screen. For example, job04
 * leaves a game in play for job05 to aim in, and job11 ends on the top-score screen that job12
 * reads.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.rennolix.jbf.GameStore;
import com.rennolix.jbf.SettingsStore;

/**
 * One test a job of JOBS.md, in the order a player meets them, on the game as MicroEmulator runs
 * it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	@BeforeClass
	public static void startHost() throws Exception {
		start();
		// The server answers the version check with "1.1", which job13 later finds in the download
		// link.
		startStub("1.1", "http://127.0.0.1:8480/info");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		stopStub();
	}

	/**
	 * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
	 */
	static Object field(final Object o, final String name) throws Exception {
		final Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void job01HostPauseBeforeAGame() throws Exception {
		// "job01H" sorts before "job01S" because 'H' comes before 'S', so this test runs first.
		showing("M0");
		// no game exists yet, so the host's pause saves nothing for CONTINUE
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		showing("M0");
		assertNull(GameStore.getInstance().gameSettings.get("lastlevel"));
	}

	@Test
	public void job01Start() {
		assertNotNull(GameStore.getInstance().getImage("si:/res/intro.png"));
		assertEquals("1001", GameStore.getInstance().getAppConfig().getGameId());
		showing("M0");
		assertEquals("NEW GAME", selected().getText());
	}

	@Test
	public void job02Menu() {
		// DOWN and then UP must bring the mark back to the first rule.
		key(DOWN);
		assertEquals(1, screen().getIndex());
		key(UP);
		assertEquals(0, screen().getIndex());
		choose("VN:M2");
		showing("M2");
		choose("VN:M0");
		showing("M0");
		// rows start at 92 and are 19 high: SETTINGS is the second
		tap(120, 120);
		showing("M2");
		mark("VN:M0");
		// The left soft key runs the marked rule just as FIRE does.
		key(SOFT1);
		showing("M0");
	}

	@Test
	public void job03Settings() {
		choose("VN:M2");
		showing("M2");
		mark("SET:volume");
		// Four steps right must land on MEDIUM.
		for (int i = 0; i < 4; i++) {
			key(RIGHT);
		}
		assertEquals("MEDIUM", selected().current());
		// A new SettingsStore reads what was saved, not just the rule's value in memory.
		assertEquals("MEDIUM", new SettingsStore("MENU_SETTINGS").get("M2-volume"));
		choose("VN:M0");
	}

	@Test
	public void job04NewGame() throws Exception {
		showing("M0");
		choose("SG:start");
		showing(SoundPromptCanvas.class);
		// Digit 7 at the sound prompt should turn music on at volume 66.
		key(NUM0 + 7);
		showing(InfoScreen.class);
		assertEquals(Boolean.TRUE, field(MusicPlayer.getInstance(), "enabled"));
		assertEquals(new Integer(66), field(MusicPlayer.getInstance(), "volume"));
		key(NUM0);
		showing(GameConfig.class);
	}

	@Test
	public void job05AimAndLaunch() {
		key(RIGHT);
		waitFor(new Condition() { public boolean holds() { return Ball.getAimStep() > 0; } });
		// Gravity must follow the aim step, for example sin(7°) × 20 ≈ 2.437 at step 1.
		assertEquals(Math.sin(Math.toRadians(7 * Ball.getAimStep())) * 20, Ball.getInstance().getGravity(), 1e-9);
		key(DOWN);
		waitFor(new Condition() { public boolean holds() { return Ball.getBallY() > 160; } });
		// The start height moves from 160 in steps of 4.
		assertEquals(0, (Ball.getBallY() - 160) % 4, 0);
		final double y = Ball.getBallY();
		key(NUM0 + 5);
		waitFor(flying);
		key(NUM0 + 5);
		waitFor(waiting);
		// Ending a flight with a second 5 returns the ball to x 0.
		assertEquals(0, Ball.getBallX(), 0);
		// by touch: a drag down the left strip moves the start point, a double tap launches
		display().pointerPressed(40, 100);
		display().pointerDragged(40, 110);
		// A drag of 10 pixels moves the start point 2 pixels down.
		waitFor(new Condition() { public boolean holds() { return Ball.getBallY() == y + 2; } });
		tap(150, 100);
		tap(150, 100);
		waitFor(flying);
		key(NUM0 + 5);
		waitFor(waiting);
	}

	/**
	 * Shared by several tests to wait for a launch and for the ball to come to rest.
	 */
	static final Condition flying = new Condition() {
		public boolean holds() {
			return Ball.isActive();
		}
	};

	static final Condition waiting = new Condition() {
		public boolean holds() {
			return !Ball.isActive();
		}
	};

	@Test
	public void job06Camera() {
		// Digit 3 switches to the free camera, which DOWN then moves, and digit 1 switches back.
		key(NUM0 + 3);
		assertEquals(1, Cursor.getInstance().getMode());
		final int y = Cursor.getInstance().y;
		key(DOWN);
		waitFor(new Condition() { public boolean holds() { return Cursor.getInstance().y > y; } });
		key(NUM0 + 1);
		assertEquals(0, Cursor.getInstance().getMode());
		// A tap on the top strip toggles the camera mode each time.
		tap(120, 5);
		assertEquals(1, Cursor.getInstance().getMode());
		tap(120, 5);
		assertEquals(0, Cursor.getInstance().getMode());
	}

	@Test
	public void job07Play() {
		// An aim of step -5 or below is expected to miss.
		while (Ball.getAimStep() > -5) {
			key(LEFT);
		}
		final int misses = Ball.getInstance().getMissCount();
		key(NUM0 + 5);
		waitFor(flying);
		waitFor(new Condition() { public boolean holds() { return Ball.getInstance().getMissCount() > misses; } });
		key(NUM0 + 5);
		waitFor(waiting);
	}

	@Test
	public void job08LevelComplete() {
		// A straight shot from the start point completes level 1.
		while (Ball.getAimStep() != 0) {
			key(Ball.getAimStep() > 0 ? LEFT : RIGHT);
		}
		key(NUM0 + 5);
		showing(InfoScreen.class);
		assertEquals(2, GameConfig.getLevel());
		key(NUM0);
		showing(GameConfig.class);
		assertTrue(TileMap.getInstance().loaded);
	}

	@Test
	public void job09PauseMenu() throws Exception {
		// Digit 9 opens the pause menu and stores the current level as lastlevel.
		key(NUM0 + 9);
		showing("P0");
		assertEquals("2", GameStore.getInstance().gameSettings.get("lastlevel"));
		// RG:none resumes the same level, RG:lastlevel moves one level on, from 2 to 3 here.
		choose("RG:none");
		showing(GameConfig.class);
		key(SOFT2);
		showing("P0");
		choose("RG:lastlevel");
		showing(GameConfig.class);
		assertEquals(3, GameConfig.getLevel());
		// the host pauses the app: on its resume the same menu canvas shows the pause menu
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		showing("P0");
		choose("RG:none");
		showing(GameConfig.class);
	}

	@Test
	public void job10Continue() {
		key(NUM0 + 9);
		showing("P0");
		choose("MM:");
		showing("M0");
		choose("SG:continue");
		showing(SoundPromptCanvas.class);
		// Digit 9 at the sound prompt is used here, where job04 used 7.
		key(NUM0 + 9);
		showing(InfoScreen.class);
		key(NUM0);
		showing(GameConfig.class);
		assertEquals(3, GameConfig.getLevel());
	}

	@Test
	public void job11GameOver() {
		// Each RG:lastlevel skips one level, stepping from 3 up to 20.
		while (GameConfig.getLevel() < 20) {
			final int level = GameConfig.getLevel();
			key(NUM0 + 9);
			showing("P0");
			choose("RG:lastlevel");
			showing(GameConfig.class);
			assertEquals(level + 1, GameConfig.getLevel());
		}
		// A shot on the last level should end the game, saving the last and top scores.
		key(NUM0 + 5);
		showing(InfoScreen.class);
		assertNotNull(GameStore.getInstance().gameSettings.get("score:mylast"));
		assertNotNull(new SettingsStore("GAME_SETTINGS").get("score:mytop"));
		key(NUM0);
		showing("T0");
	}

	@Test
	public void job12TopScores() throws Exception {
		assertTrue(screen().getText().startsWith(TopLabels.topTitle + ";" + TopLabels.lastScoreLabel));
		choose("SUBMIT:");
		showing(Form.class);
		final Form form = (Form) current();
		((TextField) form.get(0)).setString("ACE");
		final Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		// Displayable's private getCommands is called by reflection to fire the form's first
		// command, as a press on it would.
		display().commandAction((Command) ((Vector) commands.invoke(form)).elementAt(0), form);
		waitFor(new Condition() {
			public boolean holds() {
				return screen().getText().indexOf(";ACE - ") != -1;
			}
		});
		choose("VN:M0");
		showing("M0");
	}

	@Test
	public void job13VersionCheck() {
		choose("CHECK:V0");
		// Compared with ==, so the screen must hold that exact string object.
		waitFor(new Condition() { public boolean holds() { return screen().getText() == Messages.checkSuccessA; } });
		assertEquals(3, screen().getVisibleRules().size());
		choose("GO:download");
		waitForExit();
		// The link carries the version the server reported.
		assertEquals("http://127.0.0.1:8480/download?v=1.1", platform.elementAt(0));
		platform.removeAllElements();
	}

	@Test
	public void job14MoreGames() {
		choose("VN:M0");
		showing("M0");
		choose("MG:");
		waitForExit();
		// The link must carry the game id 1001 that job01Start read from the config.
		assertEquals("http://games.example/?vj=1.0&vc=1.0&vg=1.0&id=1001&p=Game&u=local", platform.elementAt(0));
		platform.removeAllElements();
	}

	@Test
	public void job15Exit() {
		choose("EG:");
		waitForExit();
	}

	private static void waitForExit() {
		// The proxy set up in Host.start records an exit as "destroyed" instead of ending the
		// host.
		waitFor(new Condition() { public boolean holds() { return platform.contains("destroyed"); } });
	}
}
