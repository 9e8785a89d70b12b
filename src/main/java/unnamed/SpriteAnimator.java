package unnamed;

/**
 * Runs one animation thread per instance, stepping every dynamic sprite about once per 60ms frame
 * until GameMidlet.gameActive is cleared.
 */
public final class SpriteAnimator implements Runnable {
	private static Thread thread;

	private long frameStart;
	private long frameDelay;
	// The animation only advances while this flag is set.
	static boolean animating;

	public SpriteAnimator() {
		// The flag is static, so creating an animator clears it for every instance.
		animating = false;
		// Start the animating thread.
		(thread = new Thread(this)).start();
	}

	public final void run() {
		AnimatedSprite sprite;

		// Checked again after the wait, so clearing running also ends a pause without another
		// frame.
		while (GameMidlet.gameActive) {
			// Wait until the flag has been set.
			while ((!animating) && (GameMidlet.gameActive))
				try { Thread.sleep(100L); } catch (Exception ex) {};

			frameStart = System.currentTimeMillis();

			// Iterate through each dynamic sprite.
			for (int i = 0; i < TileMap.getInstance().dynamicCount; i++)
				if (SpriteBank.getInstance().items[i] != null) {
					sprite = SpriteBank.getInstance().items[i];

					// Move horizontally.
					if ((sprite.state == 0) || (sprite.state == 2)) {
						// Move the sprite. (with speed)
						sprite.sprite.setPosition(sprite.sprite.getX()+sprite.speed, sprite.sprite.getY());

						// The position is clamped to the edge before bouncing, so a sprite never
						// stays outside 0..maxX.
						if (sprite.sprite.getX() <= 0) {
							// Reset the sprite if it is less than 0, then bounce it.
							sprite.sprite.setPosition(0, sprite.sprite.getY());
							sprite.bounce(-1);
						} else if (sprite.sprite.getX() >= sprite.maxX) {
							// Reset the sprite if it is greater than maxX, then bounce it.
							sprite.sprite.setPosition(sprite.maxX, sprite.sprite.getY());
							sprite.bounce(1);
						} else
							// Step the sprite otherwise.
							sprite.advance(true, sprite.step);
					} else if ((sprite.state == 1) || (sprite.state == 3)) {
						// Pick the frame by direction.
						if (sprite.speed > 0) sprite.sprite.setFrame(sprite.frames[0]);
						else if (sprite.speed < 0) sprite.sprite.setFrame(sprite.frames[6]);

						// Move the sprite. (with speed)
						sprite.sprite.setPosition(sprite.sprite.getX(), sprite.sprite.getY()+sprite.speed);

						// The vertical range starts at 14 rather than 0.
						if (sprite.sprite.getY() <= 14) {
							// Reset the sprite if it is less than 14, then bounce it.
							sprite.sprite.setPosition(sprite.sprite.getX(), 14);
							sprite.bounce(-1);
						} else if (sprite.sprite.getY() >= sprite.maxY) {
							// Reset the sprite if it is greater than maxY, then bounce it.
							sprite.sprite.setPosition(sprite.sprite.getX(), sprite.maxY);
							sprite.bounce(1);
						} else
							// Step the sprite otherwise.
							sprite.advance(false, sprite.step);
					}
				}

			// Sleep for the rest of a 60ms frame.
			try {
				// For example, a frame that took 45ms sleeps 15ms, and one that took 70ms gives
				// -10, which is clamped to 0.
				frameDelay = 60L-System.currentTimeMillis()+frameStart;
				Thread.sleep((frameDelay < 0) ? 0 : frameDelay);
			} catch (InterruptedException ie) {}
		}
	}
}
