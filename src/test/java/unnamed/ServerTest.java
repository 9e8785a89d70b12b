/*
 * Runs the version check and the score submission against a local server that the host starts with
 * a given latest version, and again with it stopped. Each helper builds the menu screen from the
 * store and runs the job directly, then the test reads the text that the job left.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennolix.jbf.GameStore;

/**
 * The version check and the score submission against the stand-in server, and without one.
 */
public class ServerTest {

	@BeforeClass
	public static void startHost() {
		start();
	}

	@AfterClass
	public static void stop() throws Exception {
		stopStub();
	}

	/**
	 * Calling run on this thread means the reply is in place when the method returns.
	 */
	static MenuItem check() {
		final MenuItem v = GameStore.getInstance().getMenuScreen("V0");
		new Messages(v).run();
		return v;
	}

	/**
	 * Name and score go into the shared settings before the job reads them.
	 */
	static MenuItem submit(final String name, final String score) {
		GameStore.getInstance().gameSettings.put("score:myname", name);
		GameStore.getInstance().gameSettings.put("score:mytop", score);
		final MenuItem t = GameStore.getInstance().getMenuScreen("T0");
		new TopLabels(t).run();
		return t;
	}

	@Test
	public void versionAnswersFollowTheLatestVersion() throws Exception {
		// An equal version gives the no-update text. A newer one gives the update text with two
		// rules and keeps the download link. With no server there is the error text and one rule.
		startStub("1.0");
		assertEquals(Messages.checkSuccessN, check().getText());
		startStub("1.2");
		final MenuItem v = check();
		assertEquals(Messages.checkSuccessY, v.getText());
		assertEquals(2, v.getVisibleRules().size());
		assertEquals("http://127.0.0.1:8480/download?v=1.2", Messages.updateVersion);
		stopStub();
		assertEquals(Messages.checkError, check().getText());
		assertEquals(1, check().getVisibleRules().size());
	}

	@Test
	public void scoresWithoutAServerLeaveTheErrorText() throws Exception {
		stopStub();
		assertEquals(TopLabels.errorText, submit("AL", "50").getText());
	}
}
