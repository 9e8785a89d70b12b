/*
 * Loads a sheet image plus a text table of named rectangles within it, then hands out either one
 * named frame or a line of text built from per-character frames. The constructor parses the table
 * before loading the image, and both steps print and swallow failures. renderText collects each
 * character's x, y and width plus the tallest height and passes them to HexSheet.renderGlyphs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet implements ImageProvider {
	private Hashtable frames;
	private Image           sheet;

	public SpriteSheet(String imagePath, String framePath) {
		frames = new Hashtable();
		parseFrames(framePath);

		try {
			sheet = Image.createImage(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Parses frame coordinates and sizes, one "name:x:y:w:h:" entry per line
	private void parseFrames(String framePath) {
		StringBuffer frameData = new StringBuffer();

		try {
			InputStream stream = this.getClass().getResourceAsStream(framePath);
			byte[]  buffer = new byte[50000];
			int     count;
			// Each chunk of up to 50000 bytes is turned into a String with the platform's default
			// encoding.
			while ((count = stream.read(buffer)) != -1) {
				frameData.append(new String(buffer, 0, count));
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Trimming and then adding one newline means every line, the last included, ends in '\n'
		// and is parsed once. An empty table yields one empty line, where substring(0, -1) throws.
		String parseText = frameData.toString().trim() + '\n';
		while ((parseText.indexOf('\n')) != -1) {
			int lineEnd = parseText.indexOf('\n');
			String line = parseText.substring(0, lineEnd);
			parseText = parseText.substring(lineEnd + 1);
			String name;
			int    x;
			int    y;
			int    w;
			int    h;
			// Every field needs a trailing colon, h included; for example, "A:0:0:8:10:" stores
			// {0, 0, 8, 10} under "A".
			name = line.substring(0, line.indexOf(':'));
			line = line.substring(line.indexOf(':') + 1);
			x    = Integer.parseInt(line.substring(0,      line.indexOf(':')));
			line = line.substring(line.indexOf(':') + 1);
			y    = Integer.parseInt(line.substring(0,      line.indexOf(':')));
			line = line.substring(line.indexOf(':') + 1);
			w    = Integer.parseInt(line.substring(0,      line.indexOf(':')));
			line = line.substring(line.indexOf(':') + 1);
			h    = Integer.parseInt(line.substring(0,      line.indexOf(':')));
			frames.put(name, new int[] { x, y, w, h });
		}
	}

	/**
	 * Each character is drawn with the frame named by it, e.g. "A"; characters without a frame
	 * are left out.
	 */
	public final Image renderText(String text) {
		int[] x = new int[text.length()];
		int[] y = new int[text.length()];
		int[] w = new int[text.length()];
		// Starts at 1, so text with no known characters still gets height 1. Missing characters
		// keep x, y and width at 0.
		int h = 1;
		for (int i = 0; i < text.length(); i++) {
			int[] frameInfo = (int[]) frames.get(text.substring(i, i + 1));
			if (frameInfo != null) {
				x[i] = frameInfo[0];
				y[i] = frameInfo[1];
				w[i] = frameInfo[2];
				h = Math.max(h, frameInfo[3]);
			}
		}
		return HexSheet.renderGlyphs(sheet, x, y, w, h);
	}

	public final Image getFrame(String frameName) {
		int[] frameInfo = (int[]) frames.get(frameName);
		// An unknown name leaves frameInfo null, so the array access throws NullPointerException.
		return Image.createImage(sheet, frameInfo[0], frameInfo[1], frameInfo[2], frameInfo[3], Sprite.TRANS_NONE);
	}
}
