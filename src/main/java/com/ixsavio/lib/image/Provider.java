package com.ixsavio.lib.image;

public final class Provider {

	public static ImageLoader getImageLoader() {
		return new ImageLoader();
	}
}
