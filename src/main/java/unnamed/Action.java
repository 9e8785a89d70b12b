package unnamed;

/**
 * An image of a menu screen, from the "mi" cache, and where it is drawn.
 */
public final class Action {

	private final String image;
	/**
	 * x and y place the image's top-left corner on the canvas, in pixels.
	 */
	private final int x;
	private final int y;

	public Action(final String image, final int x, final int y) {
		this.image = image;
		this.x = x;
		this.y = y;
	}

	public final String getImage() {
		return image;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}
