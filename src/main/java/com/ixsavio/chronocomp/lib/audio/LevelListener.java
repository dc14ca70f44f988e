/*
 * Receives new volume levels, separately for playback and capture ports.
 */
package com.ixsavio.chronocomp.lib.audio;

public interface LevelListener {
	void onPlaybackLevel(int level);

	void onCaptureLevel(int level);
}
