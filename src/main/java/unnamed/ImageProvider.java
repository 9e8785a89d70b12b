package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A font: turns a line of text into an image, transparent where no glyph pixel is.
 */
public interface ImageProvider {
	/**
	 * Callers draw the result as it is and use its height as the line height.
	 */
	Image renderText(String text);
}
