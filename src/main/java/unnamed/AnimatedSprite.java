package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A moving level item, stepped by SpriteAnimator. Kinds 0 and 2 move across, 1 and 3 up and down;
 * 0 and 1 bounce the ball, 2 and 3 kill it. Its strip, /sprites/item<kind>.png, holds 7 frames of
 * 20 x 20.
 */
public final class AnimatedSprite {

	Sprite sprite;
	int type;
	int state;
	int speed;
	int step = 1;
	int maxX;
	int maxY;
	int[] frames = {0, 1, 2, 3, 4, 5, 6};

	public AnimatedSprite(final int kind, final int x, final int y, final int speed) {
		type = kind;
		state = kind;
		this.speed = speed;
		try {
			// The frame size is fixed at 20 x 20, so the strip must be a whole number of 20-pixel
			// frames.
			sprite = new Sprite(Image.createImage("/sprites/item" + kind + ".png"), 20, 20);
		} catch (IOException e) {
			e.printStackTrace();
		}
		sprite.setPosition(x, y);
		// The map counts 10-pixel tiles, and the item keeps its own 20 pixels inside; a map 24
		// tiles wide gives maxX 220.
		maxX = TileMap.getInstance().mapWidth * 10 - 20;
		maxY = TileMap.getInstance().mapHeight * 10 - 20;
	}

	/**
	 * At an edge: dir -1 is the low one (left or top), 1 the high one; the item turns away.
	 */
	public final void bounce(final int dir) {
		// Keeps the magnitude and points away from the edge: dir 1 with speed 3 or -3 gives -3.
		speed = -dir * Math.abs(speed);
	}

	/**
	 * A horizontal item shows its next frame, step frames on; a vertical one keeps the frame of
	 * its direction.
	 */
	public final void advance(final boolean horizontal, final int step) {
		if (horizontal) {
			// Wraps over the seven frames: frame 5 with step 3 gives frame 1.
			sprite.setFrame(frames[(sprite.getFrame() + step) % frames.length]);
		}
	}
}
