package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A font sheet of 16 x 16 glyph cells laid out by character code: the row is the code's high hex
 * digit and the column its low one. The index file holds the 256 glyph widths in code order, one
 * a line.
 */
public final class HexSheet implements ImageProvider {

	private Image sheet;
	private final int[] widths = new int[256];

	public HexSheet(final String png, final String index) {
		try {
			sheet = Image.createImage(png);
			final InputStream in = getClass().getResourceAsStream(index);
			int code = 0;
			int ch;
			// Digits build the current width and a newline moves to the next code; other bytes
			// such as '\r' are skipped, and lines past the 256th are ignored.
			while ((ch = in.read()) != -1 && code < 256) {
				if (ch >= '0' && ch <= '9') {
					widths[code] = widths[code] * 10 + ch - '0';
				} else if (ch == '\n') {
					code++;
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final Image renderText(final String text) {
		final int cellW = sheet.getWidth() / 16;
		final int cellH = sheet.getHeight() / 16;
		final int[] x = new int[text.length()];
		final int[] y = new int[text.length()];
		final int[] w = new int[text.length()];
		for (int i = 0; i < text.length(); i++) {
			// Only the low byte picks a cell, so a char above 255 draws the glyph of its low byte.
			final int c = text.charAt(i) & 0xff;
			// For example 'A' (0x41) sits in row 4, column 1.
			x[i] = (c & 15) * cellW;
			y[i] = (c >> 4) * cellH;
			w[i] = widths[c];
		}
		return renderGlyphs(sheet, x, y, w, cellH);
	}

	/**
	 * Lays the glyph rectangles of a sheet side by side in one image; pixels the sheet leaves
	 * transparent stay transparent.
	 */
	static Image renderGlyphs(final Image sheet, final int[] x, final int[] y, final int[] w, final int h) {
		int width = 0;
		for (int i = 0; i < w.length; i++) {
			width += w[i];
		}
		// At least one pixel wide, because an empty text would sum to width 0, which
		// createRGBImage rejects.
		width = Math.max(width, 1);
		final int[] rgb = new int[width * h];
		for (int i = 0, left = 0; i < w.length; left += w[i], i++) {
			if (w[i] > 0) {
				// A zero-width glyph takes no room and copies nothing.
				sheet.getRGB(rgb, left, width, x[i], y[i], w[i], h);
			}
		}
		return Image.createRGBImage(rgb, width, h, true);
	}

	/**
	 * The text between the first "<tag>" and the "</tag>" after it, or null when either is
	 * missing.
	 */
	public static String extractValue(final String text, final String tag) {
		final int start = text.indexOf("<" + tag + ">");
		if (start == -1) {
			return null;
		}
		// Skips the opening tag: for tag "name", start plus 6.
		final int from = start + tag.length() + 2;
		final int end = text.indexOf("</" + tag + ">", from);
		return end == -1 ? null : text.substring(from, end);
	}
}
