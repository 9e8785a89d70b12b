/*
 * Checks the game's helper classes inside the headless host, which is started once for the whole
 * class. The checks cover text splitting, settings that are saved and reloaded, option cycling in
 * rules, menu filtering by stored keys and server replies, key translation, font and frame
 * loading, the cipher round trip and colour matching. Private members are reached through
 * reflection. Some tests write keys into the shared GameStore settings, and those keys stay there
 * for later tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rennolix.jbf.GameStore;
import com.rennolix.jbf.SettingsStore;

/**
 * The rules the jobs rest on, on the game's own classes in the headless host.
 */
public class RulesTest {

	@BeforeClass
	public static void startHost() {
		Host.start();
	}

	/**
	 * Finds the method declared on c with exactly these parameter types, opens it and invokes it
	 * on o (null for a static method). Primitive arguments arrive boxed and are unboxed by invoke.
	 */
	static Object call(final Object o, final Class c, final String name, final Class[] types, final Object[] args) throws Exception {
		final Method m = c.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(o, args);
	}

	@Test
	public void splitKeepsEmptyPieces() {
		// Two separators in a row give an empty middle piece, a trailing separator gives an empty
		// last piece, and text without the separator comes back whole.
		assertArrayEquals(new String[] {"a", "", "b"}, TextUtil.split("a::b", ':'));
		assertArrayEquals(new String[] {"a", ""}, TextUtil.split("a@", '@'));
		assertArrayEquals(new String[] {"abc"}, TextUtil.split("abc", ':'));
	}

	@Test
	public void settingsSurviveARestartWithColonsInKeys() {
		// Only putAndSave writes, yet the second store with the same name reads all three values.
		// So the earlier puts are saved too, and keys holding ':' and non-ASCII values survive the
		// reload.
		final SettingsStore s = new SettingsStore("RULES_TEST");
		s.put("score:top1", "ACE - 10");
		s.put("score:top2", "\u00c7A\u011eRI \u015e\u00dc - 9");
		s.putAndSave("M2-volume", "LOW");
		final SettingsStore again = new SettingsStore("RULES_TEST");
		assertEquals("ACE - 10", again.get("score:top1"));
		assertEquals("\u00c7A\u011eRI \u015e\u00dc - 9", again.get("score:top2"));
		assertEquals("LOW", again.get("M2-volume"));
	}

	@Test
	public void ruleOptionsWrapBothWays() {
		final Rule r = new Rule("SET:volume");
		// With no options, next answers "NA". After three are added, previous from the first wraps
		// to LOW and next from LOW wraps to HIGH. Selecting an unknown option keeps the current
		// one.
		assertEquals("NA", r.next());
		r.addOption("HIGH");
		r.addOption("MEDIUM");
		r.addOption("LOW");
		assertEquals("LOW", r.previous());
		assertEquals("HIGH", r.next());
		r.select("NONE");
		assertEquals("HIGH", r.current());
		r.select("MEDIUM");
		assertEquals("MEDIUM", r.current());
	}

	@Test
	public void menuFiltersByStoreKeyAndServerState() {
		final MenuItem m = new MenuItem("X");
		final Rule keyed = new Rule("SG:continue");
		keyed.setKey("rules-test-key");
		m.addRule(new Rule("SG:start"));
		m.addRule(keyed);
		m.addRule(new Rule("GO:download"));
		m.addRule(new Rule("VN:M0"));
		// With the store key unset, the keyed rule is hidden, so 3 of the 4 rules show. After the
		// key is stored, all 4 show.
		m.filterRules(null);
		assertEquals(3, m.getVisibleRules().size());
		GameStore.getInstance().gameSettings.put("rules-test-key", "1");
		m.filterRules(null);
		assertEquals(4, m.getVisibleRules().size());
		// the selection wraps over the visible rules only
		m.filterRules("check:start");
		// "check:start" leaves one rule, so next wraps to index 0. "check:success:Y" leaves two,
		// so previous from 0 wraps to 1.
		assertEquals(1, m.getVisibleRules().size());
		assertEquals(Messages.checkStart, m.getText());
		assertEquals(0, m.next());
		m.filterRules("check:success:Y");
		assertEquals(2, m.getVisibleRules().size());
		assertEquals(1, m.previous());
		m.filterRules("top:error");
		assertEquals(TopLabels.errorText, m.getText());
		// The stored top score must appear at the end of the success text, after ";;".
		GameStore.getInstance().gameSettings.put("score:top1", "ACE - 10");
		m.filterRules("top:success");
		assertTrue(m.getText().endsWith(";;ACE - 10"));
	}

	@Test
	public void keysMapToTheGameCodes() {
		// The menu must be registered before translating. The number keys and fire map to positive
		// codes, the soft keys to negative codes, and the arrow keys pass through unchanged.
		KeyMapper.getInstance().register(Host.menu);
		assertEquals(207, KeyMapper.getInstance().translate(Host.NUM0 + 7));
		assertEquals(-201, KeyMapper.getInstance().translate(Host.SOFT1));
		assertEquals(-202, KeyMapper.getInstance().translate(Host.SOFT2));
		assertEquals(225, KeyMapper.getInstance().translate(Host.FIRE));
		assertEquals(Host.UP, KeyMapper.getInstance().translate(Host.UP));
	}

	@Test
	public void configAndFontsLoad() throws Exception {
		// An unknown sheet name falls back to the same font object. "AA" is exactly twice the
		// width of "A", and every pixel of a rendered space has alpha 0.
		final GameConfig2 c = new GameConfig2("Game", "local");
		assertEquals("1.0", c.getGameVersion());
		assertTrue(c.getSheet("font-oyun") instanceof HexSheet);
		assertSame(c.getSheet("font-oyun"), c.getSheet("no-such-font"));
		final Image a = c.getSheet("font-oyun").renderText("A");
		assertEquals(2 * a.getWidth(), c.getSheet("font-oyun").renderText("AA").getWidth());
		final Image space = c.getSheet("font-oyun").renderText(" ");
		final int[] rgb = new int[space.getWidth() * space.getHeight()];
		space.getRGB(rgb, 0, space.getWidth(), 0, 0, space.getWidth(), space.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			assertEquals(0, rgb[i] >>> 24);
		}
		// a sprite sheet font draws each character with the frame of that name
		final SpriteSheet frames = new SpriteSheet("/res/font.png", "/frames.txt");
		assertEquals(9, frames.renderText("AxA").getWidth());
		// a frame file longer than one read of its stream
		final StringBuffer big = new StringBuffer();
		for (int i = 0; i < 4000; i++) {
			big.append("f" + i + ":" + i + ":1:2:3:\n");
		}
		// Writes 4000 frame lines into the test classpath, so the loader must read past one
		// buffer. Each line "name:a:b:c:d:" becomes an int array under its name.
		final FileOutputStream out = new FileOutputStream("target/test-classes/big-frames.txt");
		out.write(big.toString().getBytes());
		out.close();
		final Field read = SpriteSheet.class.getDeclaredField("frames");
		read.setAccessible(true);
		final Hashtable table = (Hashtable) read.get(new SpriteSheet("/res/font.png", "/big-frames.txt"));
		assertEquals(4000, table.size());
		assertArrayEquals(new int[] {3999, 1, 2, 3}, (int[]) table.get("f3999"));
	}

	@Test
	public void cipherAndTagsReadBack() {
		// A fresh cipher with the same key decrypts the bytes, so nothing carries over between
		// instances. extractValue returns the first tag's content, or null when the closing tag is
		// missing.
		final KeyedCipher k = new KeyedCipher("key".getBytes());
		final byte[] e = k.encrypt("1001:3:ACE:10".getBytes());
		assertFalse("1001:3:ACE:10".equals(new String(e)));
		assertEquals("1001:3:ACE:10", new String(new KeyedCipher("key".getBytes()).decrypt(e)));
		assertEquals("1.0", HexSheet.extractValue("<a>1.0</a><a>2</a>", "a"));
		assertNull(HexSheet.extractValue("<a>1.0", "a"));
	}

	@Test
	public void coloursMatchWithinNineLevels() throws Exception {
		final Class[] ints = {int.class, int.class};
		// 0x090909 against 0 is within 9 on each channel and matches, while 0x0a0000 is 10 off in
		// red and does not.
		assertEquals(Boolean.TRUE, call(null, TileMap.class, "colorMatches", ints, new Object[] {0x090909, 0}));
		assertEquals(Boolean.FALSE, call(null, TileMap.class, "colorMatches", ints, new Object[] {0x0a0000, 0}));
	}
}
