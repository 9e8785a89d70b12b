package com.rennolix.jbf;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One image of GameStore's "si" and "mi" caches: loaded from its resource path on demand and
 * released to free memory while a game runs.
 */
public final class ImageEntry {

	private final String path;
	private Image image;

	public ImageEntry(final String path) {
		this.path = path;
	}

	/**
	 * A missing resource is only printed and leaves the image null.
	 */
	public final void load() {
		// Each call creates the image again; after release, getImage gives null until load runs
		// once more.
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void release() {
		image = null;
	}

	public final Image getImage() {
		return image;
	}
}
