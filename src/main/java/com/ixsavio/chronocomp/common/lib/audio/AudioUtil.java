/*
 * Reads and writes mono 16-bit PCM WAVE files with a fixed 44-byte header. WaveFileReader checks
 * the header and leaves its stream positioned at the sample data. readWave then decodes the
 * little-endian samples into doubles and wraps them in a BasicSignal. The save methods turn double
 * or short samples into little-endian 16-bit bytes, scaling doubles down when their peak exceeds
 * 32767, and writeWavFile prepends the header. A length of zero, a negative length or one beyond
 * the array means the whole array.
 */
package com.ixsavio.chronocomp.common.lib.audio;

import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioUtil
{
	/**
	 * Accepts a file only when RIFF is at offset 0, PCM format and one channel are at 0x14,
	 * samples are 16-bit, the data chunk starts right at offset 36, and the bytes left equal the
	 * data size. A short read or any other layout closes the file and throws
	 * UnsupportedAudioFileException. An accepted stream stays open for the caller to read and
	 * close.
	 */
	public static class WaveFileReader implements IAudioFormat
	{
		private InputStream	stream;
		private int			frameLength;
		private int			sampleSizeInBits;
		private int			frameSize;
		protected float		sampleRate;
		protected int		channels	= 1;
		protected boolean	signed		= true;
		protected boolean	bigEndian	= false;

		public WaveFileReader(final File file)
			throws UnsupportedAudioFileException,
				IOException
		{
			FileInputStream is = new FileInputStream(file);

			final ByteBuffer bb = ByteBuffer.allocate(44);

			bb.order(ByteOrder.LITTLE_ENDIAN);

			if (is.read(bb.array(), 0, 44) == 44)
			{
				bb.rewind();

				if (bb.getInt() == 0x46464952) // "RIFF"
				{
					bb.position(0x14);

					if (bb.getShort() == 1 && bb.getShort() == 1)
					{
						sampleRate = bb.getInt();

						bb.position(bb.position() + 6); // skip ByteRate and BlockAllign

						sampleSizeInBits = bb.getShort();

						frameSize = sampleSizeInBits / 8;

						if (sampleSizeInBits == 16 && bb.getInt() == 0x61746164) // "data"
						{
							final int size = bb.getInt();

							// Two bytes per frame, so e.g. 88200 data bytes give 44100 frames.
							frameLength = size / frameSize;

							// This must match exactly, so data followed by trailing chunks, or a
							// truncated file, is rejected.
							if (is.available() == size)
							{
								// The stream now belongs to the reader; clearing the local marks
								// success for the check below.
								stream = is;
								is = null;
							}
						}
					}
				}
			}

			if (is != null)
			{
				is.close();
				throw new UnsupportedAudioFileException();
			}
		}

		public InputStream getInputStream()
		{
			return stream;
		}

		@Override
		public float getSampleRate()
		{
			return sampleRate;
		}

		@Override
		public float getFrameRate()
		{
			// With the default single channel, this equals the sample rate.
			return sampleRate / channels;
		}

		public int getFrameLength()
		{
			return frameLength;
		}

		@Override
		public int getSampleSizeInBits()
		{
			return sampleSizeInBits;
		}

		@Override
		public int getFrameSize()
		{
			return frameSize;
		}

		@Override
		public int getChannels()
		{
			return channels;
		}

		@Override
		public boolean isSigned()
		{
			return signed;
		}

		@Override
		public boolean isBigEndian()
		{
			return bigEndian;
		}
	}

	/**
	 * e.g. with size 100, a length of 0 or 150 gives 100, and 40 gives 40.
	 */
	private static int clampLength(final int size, final int length)
	{
		return (length <= 0 || length > size ? size : length);
	}

	public static byte[] toLittleEndianByteArray(final double[] samples)
	{
		return toLittleEndianByteArray(samples, samples.length);
	}

	/**
	 * The peak is taken over the whole array even when length shortens the output. Values within
	 * ±32767 are kept as they are; otherwise every sample is multiplied by 32767/peak, so a peak
	 * of 65534 halves them all. Each value is rounded with rint, cast to short and stored low byte
	 * first. An empty array gives an empty byte array.
	 */
	public static byte[] toLittleEndianByteArray(final double[] samples, final int length)
	{
		double max = Double.NEGATIVE_INFINITY;
		double min = Double.POSITIVE_INFINITY;

		for (double val : samples)
		{
			if (val > max)
				max = val;

			if (val < min)
				min = val;
		}

		double scale = 32767.0;
		double absMax = Math.max(Math.abs(max), Math.abs(min));

		if (absMax <= scale)
			scale = 1.;
		else
			scale /= absMax;

		final int len = AudioUtil.clampLength(samples.length, length);
		final byte[] bytes = new byte[len * 2];

		for (int i = 0; i < len; i++)
		{
			short val = (short) Math.rint(samples[i] * scale);
			bytes[i * 2] = (byte) val;
			bytes[i * 2 + 1] = (byte) (val >> 8);
		}

		return bytes;
	}

	public static void saveToWavFile(final File file, final long sampleRate, final double[] samples)
		throws IOException
	{
		AudioUtil.saveToWavFile(file, sampleRate, samples, samples.length);
	}

	public static void saveToWavFile(final File file, final long sampleRate, final double[] samples, final int length)
		throws IOException
	{
		// length is passed on as given; writeWavFile clamps it again against the byte count.
		AudioUtil.writeWavFile(file, sampleRate, AudioUtil.toLittleEndianByteArray(samples, length), length);
	}

	public static void saveToWavFile(final File file, final long sampleRate, final short[] samples)
		throws IOException
	{
		AudioUtil.saveToWavFile(file, sampleRate, samples, samples.length);
	}

	public static void saveToWavFile(final File file, final long sampleRate, final short[] samples, final int length)
		throws IOException
	{
		// Unlike the double overload, shorts are written without scaling.
		final int len = AudioUtil.clampLength(samples.length, length);
		final byte[] bytes = new byte[len * 2];

		int pos = 0;
		for (int i = 0; i < len; i++)
		{
			final short val = samples[i];
			bytes[pos++] = (byte) val;
			bytes[pos++] = (byte) (val >> 8);
		}

		AudioUtil.writeWavFile(file, sampleRate, bytes, len);
	}

	/**
	 * When the clamped length is zero, no file is created or written. Sizes follow from 16-bit
	 * mono: e.g. 1000 samples at 8000 Hz give 2000 data bytes, a RIFF size of 2036 and a byte rate
	 * of 16000.
	 */
	private static void writeWavFile(final File file,
									 final long sampleRate,
									 final byte[] bytes,
									 final int length)
		throws IOException
	{
		final int len = AudioUtil.clampLength(bytes.length / 2, length);
		if (len > 0)
		{
			final long dataLen = len * 2; // sample size: 16 bits = 2 bytes

			long totalLen = dataLen + 36;
			long byteRate = (sampleRate << 1); // channel * 16 bit / 8
			long data2Len = dataLen % 2 * 2 + dataLen;

			// Every multi-byte field is stored low byte first, as WAVE requires.
			final byte[] wavHeader = new byte[]
			{
					/* 0 */'R',
					/* 1 */'I',
					/* 2 */'F',
					/* 3 */'F',
					/* 4 */(byte) totalLen,
					/* 5 */(byte) (totalLen >> 8),
					/* 6 */(byte) (totalLen >> 16),
					/* 7 */(byte) (totalLen >> 24),
					/* 8 */'W',
					/* 9 */'A',
					/* 10 */'V',
					/* 11 */'E',
					/* 12 */'f',
					/* 13 */'m',
					/* 14 */'t',
					/* 15 */' ',
					/* 16 */0x10, // Chunk size: 16 for fmt
					/* 17 */0x0,
					/* 18 */0x0,
					/* 19 */0x0,
					/* 20 */0x1, // WAVE_FORMAT_PCM
					/* 21 */0x0,
					/* 22 */0x1, // channels
					/* 23 */0x0,
					/* 24 */(byte) sampleRate, // sample rate
					/* 25 */(byte) (sampleRate >> 8),
					/* 26 */(byte) (sampleRate >> 16),
					/* 27 */(byte) (sampleRate >> 24),
					/* 28 */(byte) byteRate, // byte rate
					/* 29 */(byte) (byteRate >> 8),
					/* 30 */(byte) (byteRate >> 16),
					/* 31 */(byte) (byteRate >> 24),
					/* 32 */0x2, // block allign = 2 byte
					/* 33 */0x0,
					/* 34 */0x10, // 16 bits sample
					/* 35 */0x0,
					/* 36 */'d', // marker ID
					/* 37 */'a',
					/* 38 */'t',
					/* 39 */'a',
					/* 40 */(byte) data2Len, // size of the data chunk
					/* 41 */(byte) (data2Len >> 8),
					/* 42 */(byte) (data2Len >> 16),
					/* 43 */(byte) (data2Len >> 24)
			};

			// A failing close is ignored, so only open and write errors reach the caller.
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(file);
				out.write(wavHeader);
				out.write(bytes);
			}
			finally
			{
				if (out != null)
				try
				{
					out.close();
				}
				catch (IOException e)
				{}
			}
		}
	}

	/**
	 * Rejects files of 2880000 frames or more, closing the stream first.
	 */
	public static Signal readWave(final File file)
		throws UnsupportedAudioFileException, IOException
	{
		final WaveFileReader reader = new WaveFileReader(file);
		final InputStream is = reader.getInputStream();

		final int length = reader.getFrameLength();

		// refuse files with too many frames to be held in memory
		if (length >= 2880000)
		{
			is.close();
			throw new IOException("Wave file too large");
		}

		final double[] samples = new double[length];

		int index = 0;
		int value = 0;
		while (index < length)
		{
			final int bLsb = is.read();
			final int bMsb = is.read();
			// The low byte comes first; the short cast sign-extends, so bytes 0xFF, 0xFF give
			// -1.0. The reader has already checked that enough bytes remain.
			value = bLsb & 0xFF | bMsb << 8 & 0xFF00;

			samples[index++] = (short) (value & 0x00FFFF);
		}

		is.close();
		return new BasicSignal(reader.getSampleRate(), samples);
	}
}
