/*
 * Checked exception thrown by WaveFileReader when a file's header or size is rejected.
 */
package com.ixsavio.chronocomp.common.lib.audio;

@SuppressWarnings("serial")
public class UnsupportedAudioFileException extends Exception
{
	public UnsupportedAudioFileException() {

	}

	public UnsupportedAudioFileException(String msg) {
		super(msg);
	}

}
