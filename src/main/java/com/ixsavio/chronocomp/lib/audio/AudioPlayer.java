/*
 * Plays an AudioInputStream on a background thread named "Play", copying bytes from the stream
 * into a SourceDataLine until the stream ends or the thread field is cleared. start() spawns the
 * thread that runs run(). isPlaying() and stop() share the volatile thread field with the playback
 * loop, and getFramesPlayed() turns the bytes run() counted into frames.
 */
package com.ixsavio.chronocomp.lib.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public final class AudioPlayer implements Runnable {
	private SourceDataLine line;
	/**
	 * Setting this to null asks run() to leave its loop; it is volatile so a change made on
	 * another thread reaches the loop.
	 */
	private volatile Thread thread;
	private AudioInputStream stream;
	private Mixer.Info mixerInfo;
	/**
	 * Bytes read from the stream and handed to the line, summed over every run since construction.
	 */
	private long bytesPlayed;
	private int frameSize;

	public AudioPlayer(AudioInputStream stream, Mixer.Info mixerInfo) {
		this.stream = stream;
		this.mixerInfo = mixerInfo;
		if (stream != null) {
			stream.mark(Integer.MAX_VALUE); // where the sound starts: each run() resets to it, not to the mark the WAV reader left on the header
		}
	}

	public final void start() {
		this.thread = new Thread(this);
		this.thread.setName("Play");
		this.thread.start();
	}

	public final void stop() {
		this.thread = null;
		System.out.println("AudioPlay stopped");
	}

	private void stopWithMessage(String message) {
		this.thread = null;
		System.out.println(message);
	}

	public final void run() {
		System.out.println("AudioPlay started");
		if (this.stream == null) {
			stopWithMessage("No loaded audio to play back");
			return;
		}
		try {
			if (this.stream.markSupported()) {
				this.stream.reset();
			}
		} catch (Exception ex) {
			stopWithMessage("Unable to reset the stream\n" + ex);
			return;
		}
		AudioFormat audioFormat = this.stream.getFormat();
		SourceDataLine preferred = null;
		if (this.mixerInfo != null) {
			try {
				preferred = AudioSystem.getSourceDataLine(audioFormat,
						this.mixerInfo);
			} catch (Exception ex) {
			}
		}
		System.out
				.println(audioFormat + "\n" + audioFormat.getEncoding().toString());
		// Uses the default line for the format when no mixer was given or the given mixer could
		// not supply one; errors from getSourceDataLine above are swallowed.
		if (preferred == null) {
			DataLine.Info info = new DataLine.Info(SourceDataLine.class,
					audioFormat);
			if (!AudioSystem.isLineSupported(info)) {
				stopWithMessage("Line matching " + info + " not supported.");
				return;
			}
			try {
				this.line = ((SourceDataLine) AudioSystem.getLine(info));
				this.line.open(audioFormat, 16384);
			} catch (LineUnavailableException ex) {
				stopWithMessage("Unable to open the line: " + ex);
				return;
			}
		} else {
			this.line = preferred;
			try {
				this.line.open(audioFormat, 16384);
			} catch (LineUnavailableException ex) {
				stopWithMessage("Unable to open the line: " + ex);
				return;
			}
		}
		this.frameSize = audioFormat.getFrameSize();
		// A whole number of frames, one eighth of the line buffer: a granted 16384-byte buffer
		// with 4-byte frames gives 16384 / 8 * 4 = 8192 bytes.
		byte[] data = new byte[this.line.getBufferSize() / 8 * this.frameSize];
		this.line.start();
		while (this.thread != null) {
			try {
				int cnt;
				if ((cnt = this.stream.read(data)) == -1) {
					break;
				}
				this.bytesPlayed += cnt;
				while (cnt > 0) {
					cnt -= this.line.write(data, 0, cnt);
				}
			} catch (Exception e) {
				// Clearing thread here ends the loop at its next check.
				stopWithMessage("Error during playback: " + e);
			}
		}
		// Drains only when the stream ran out; after stop() or an error, queued audio is cut off.
		if (this.thread != null) {
			this.line.drain();
		}
		this.line.stop();
		this.line.close();
		this.line = null;
		stop();
		System.out.println("AudioPlay thread stopped");
	}

	public final boolean isPlaying() {
		return this.thread != null;
	}

	/**
	 * For example, 176400 bytes at 4 bytes per frame give 44100 frames; returns 0 until run() has
	 * set frameSize.
	 */
	public final long getFramesPlayed() {
		if (this.frameSize != 0) {
			return this.bytesPlayed / this.frameSize;
		}
		return 0L;
	}
}
