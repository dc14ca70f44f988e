package com.ixsavio.chronocomp.lib.audio;

public abstract interface LevelListener {
	public abstract void onPlaybackLevel(int paramInt);

	public abstract void onCaptureLevel(int paramInt);
}
