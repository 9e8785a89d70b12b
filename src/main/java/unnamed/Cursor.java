package unnamed;

/**
 * The camera: the part of the 240 x 300 level shown on screen. In mode 0 it follows the ball; in
 * mode 1 (free camera) it stays where moveTo put it.
 */
public final class Cursor {

	private static final Cursor instance = new Cursor();

	int x;
	int y;
	private int width;
	private int height;
	private int mode;

	public static Cursor getInstance() {
		return instance;
	}

	/**
	 * The size of the view on screen.
	 */
	public final void place(final int w, final int h) {
		width = w;
		height = h;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(final int m) {
		mode = m;
	}

	public final void moveTo(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Centres a following camera on the ball, kept inside the level, and sets the view window.
	 */
	public final void refresh() {
		final TileMap map = TileMap.getInstance();
		if (mode == 0) {
			final int half = Ball.getInstance().ballSize / 2;
			// Clamped to 0 through level width minus view width; a view as wide as the 240-pixel
			// level keeps x at 0.
			x = Math.max(0, Math.min((int) Ball.getBallX() + half - width / 2, map.mapWidth * 10 - width));
			y = Math.max(0, Math.min((int) Ball.getBallY() + half - height / 2, map.mapHeight * 10 - height));
		}
		// Set in both modes, so a position given by moveTo in free camera shows on the next
		// refresh.
		map.layerManager.setViewWindow(x, y, width, height);
	}
}
