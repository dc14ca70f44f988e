package com.ixsavio.lib.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Reads an image to learn its size in pixels.
 */
public class ImageLoader {

	private BufferedImage image;

	public boolean load(File file) throws IOException {
		image = ImageIO.read(file);
		return isLoaded();
	}

	public boolean load(InputStream in) throws IOException {
		image = ImageIO.read(in);
		return isLoaded();
	}

	public boolean isLoaded() {
		return image != null;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
