package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns the device's key codes into the codes the game tests: left soft key -201, right soft key
 * -202, digit n 200 + n, FIRE 225. Other keys pass through unchanged.
 */
public final class KeyMapper {

	private static final KeyMapper instance = new KeyMapper();

	private Canvas canvas;

	public static KeyMapper getInstance() {
		return instance;
	}

	/**
	 * The canvas whose game actions tell which key is FIRE.
	 */
	public final void register(final Canvas c) {
		canvas = c;
	}

	public final int translate(final int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return 200 + keyCode - Canvas.KEY_NUM0;
		}
		// -6 and -7 are taken as the left and right soft keys; other soft-key codes pass through
		// unchanged.
		if (keyCode == -6) {
			return -201;
		}
		if (keyCode == -7) {
			return -202;
		}
		// Until a canvas is registered, no key maps to FIRE.
		if (canvas != null && canvas.getGameAction(keyCode) == Canvas.FIRE) {
			return 225;
		}
		return keyCode;
	}
}
