/*
 * Describes the layout of PCM audio samples: sample rate, sample width in bits, channel count,
 * sign and byte order. The nested AudioFormat class holds these values, which are fixed at
 * construction since none of them has a setter. Its frame size and frame rate are derived rather
 * than stored: frame size rounds the bit width up to whole bytes and multiplies by the channel
 * count, and frame rate equals the sample rate.
 */
package com.ixsavio.chronocomp.common.processor;

/**
 * Interface AudioFormat
 */
public interface IAudioFormat
{
    float getSampleRate();

    int getSampleSizeInBits();

    int getChannels();

    boolean isSigned();

    boolean isBigEndian();

    int getFrameSize();

    float getFrameRate();

    public static class AudioFormat implements IAudioFormat
    {
        private float sampleRate;
        private final int sampleSizeInBits;
        private final int channels;
        private final boolean signed;
        private final boolean bigEndian;

        public AudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian)
        {
            this.sampleRate = sampleRate;
            this.sampleSizeInBits = sampleSizeInBits;
            this.channels = channels;
            this.signed = signed;
            this.bigEndian = bigEndian;
        }
        
        @Override
        public float getSampleRate()
        {
            return sampleRate;
        }

        @Override
        public int getSampleSizeInBits()
        {
            return sampleSizeInBits;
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

        /**
         * Adding 7 before integer division by 8 rounds up to whole bytes: 16 bits gives (16+7)/8 =
         * 2 bytes and 12 bits also gives 2, so 16-bit mono yields a 2-byte frame and 16-bit stereo
         * a 4-byte frame.
         */
        @Override
        public int getFrameSize()
        {
            int frameSizeToRound = sampleSizeInBits;

            frameSizeToRound += 7;
            frameSizeToRound /= 8;

            return frameSizeToRound * channels;
        }

        /**
         * Frame rate equals sample rate because each frame carries one sample per channel.
         */
        @Override
        public float getFrameRate()
        {
            return sampleRate;
        }

        /**
         * Builds a one-line summary that includes the derived frame size and frame rate.
         */
        @Override
        public String toString()
        {
            StringBuilder res = new StringBuilder();

            res.append("AudioFormat [SampleRate:")
                    .append(getSampleRate())
                    .append(" SampleSizeInBits:")
                    .append(getSampleSizeInBits())
                    .append(" Channels:")
                    .append(getChannels())
                    .append(" FrameSize:")
                    .append(getFrameSize())
                    .append(" FrameRate:")
                    .append(getFrameRate())
                    .append(" Signed:")
                    .append(isSigned())
                    .append(" BigEndian:")
                    .append(isBigEndian())
                    .append(']');

            return res.toString();
        }
    }
}
