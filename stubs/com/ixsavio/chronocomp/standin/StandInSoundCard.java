/*
 * TEST STAND-IN of a sound card - for tests only.
 *
 * The program uses the machine's sound device through javax.sound.sampled; on Linux (ALSA) Java
 * Sound shows a card as a data mixer "NAME [plughw:N,0]" and a port mixer "Port NAME [hw:N]",
 * which MixerManager pairs into one SoundCard. This plain stand-in is a MixerProvider, registered
 * by stubs/META-INF/services/javax.sound.sampled.spi.MixerProvider on the test classpath only
 * (never in the program's jar), with those two mixers for card 0:
 * - the port mixer: one output port, Master, with Volume, Balance and Mute controls (their state
 *   in the static volume, balance and mute);
 * - the data mixer: a playback line (SourceDataLine) that keeps the bytes written to it in
 *   speaker, and a capture line (TargetDataLine) that plays the WAV file the test names in
 *   microphone, converted to the format it is opened in (as plughw converts), in real time at that
 *   format's rate, then silence. With no file named its open() throws LineUnavailableException,
 *   as with no capture device.
 * Members the program never calls throw UnsupportedOperationException.
 */
package com.ixsavio.chronocomp.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

public class StandInSoundCard extends MixerProvider
{
    /** The WAV file the capture line plays; null: no capture device. */
    public static volatile File microphone;
    /** What the playback line was given. */
    public static final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
    /** The Master port's controls. */
    public static final FloatControl volume = new FloatControl(FloatControl.Type.VOLUME, 0, 1, 1 / 65536f, -1, 0.75f, "") { };
    public static final FloatControl balance = new FloatControl(FloatControl.Type.BALANCE, -1, 1, 1 / 64f, -1, 0, "") { };
    public static final BooleanControl mute = new BooleanControl(BooleanControl.Type.MUTE, false) { };

    /** 16-bit signed little-endian PCM, any rate and channels. */
    private static final AudioFormat PCM = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
            16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
    private static final Line.Info PLAYBACK = new DataLine.Info(SourceDataLine.class, PCM),
            CAPTURE = new DataLine.Info(TargetDataLine.class, PCM), MASTER = new Port.Info(Port.class, "Master", false);
    // the data mixer first, as Java Sound lists ALSA's devices before their ports
    private static final Card[] CARDS = {
            new Card("Stand-in card [plughw:0,0]", new Line.Info[] {PLAYBACK}, new Line.Info[] {CAPTURE}),
            new Card("Port Stand-in card [hw:0]", new Line.Info[0], new Line.Info[] {MASTER})};

    @Override
    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] {CARDS[0].getMixerInfo(), CARDS[1].getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info)
    {
        for (Card card : CARDS) {
            if (card.getMixerInfo().equals(info)) {
                return card;
            }
        }
        throw new IllegalArgumentException("Not a mixer of the stand-in card: " + info);
    }

    /** What lines and mixers share: their info and open state; no controls, no listeners. */
    private abstract static class Unit implements Line
    {
        private final Line.Info info;
        volatile boolean open;

        Unit(Line.Info info)
        {
            this.info = info;
        }

        @Override
        public Line.Info getLineInfo()
        {
            return info;
        }

        @Override
        public void open() throws LineUnavailableException
        {
            open = true;
        }

        @Override
        public void close()
        {
            open = false;
        }

        @Override
        public boolean isOpen()
        {
            return open;
        }

        @Override
        public Control[] getControls()
        {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type control)
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public Control getControl(Control.Type control)
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public void addLineListener(LineListener listener)
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public void removeLineListener(LineListener listener)
        {
            throw new UnsupportedOperationException("stand-in");
        }
    }

    private static final class Card extends Unit implements Mixer
    {
        private final Mixer.Info mixerInfo;
        private final Line.Info[] sources, targets;

        Card(String name, Line.Info[] sources, Line.Info[] targets)
        {
            super(new Line.Info(Mixer.class));
            mixerInfo = new Mixer.Info(name, "ChronoComp tests", "Stand-in of a sound card", "1.0") { };
            this.sources = sources;
            this.targets = targets;
        }

        @Override
        public Mixer.Info getMixerInfo()
        {
            return mixerInfo;
        }

        @Override
        public Line.Info[] getSourceLineInfo()
        {
            return sources.clone();
        }

        @Override
        public Line.Info[] getTargetLineInfo()
        {
            return targets.clone();
        }

        private Line.Info supported(Line.Info info)
        {
            for (Line.Info[] lines : new Line.Info[][] {sources, targets}) {
                for (Line.Info line : lines) {
                    if (info.matches(line)) {
                        return line;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean isLineSupported(Line.Info info)
        {
            return supported(info) != null;
        }

        @Override
        public Line getLine(Line.Info info)
        {
            Line.Info line = supported(info);
            if (line == null) {
                throw new IllegalArgumentException("Not a line of the stand-in card: " + info);
            }
            return line == MASTER ? new Master() : line == PLAYBACK ? new Speaker() : new Microphone();
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info)
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info info)
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public int getMaxLines(Line.Info info)
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public Line[] getSourceLines()
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public Line[] getTargetLines()
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync)
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public void unsynchronize(Line[] lines)
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
        {
            throw new UnsupportedOperationException("stand-in");
        }
    }

    private static final class Master extends Unit implements Port
    {
        Master()
        {
            super(MASTER);
        }

        @Override
        public Control[] getControls()
        {
            return new Control[] {volume, balance, mute};
        }
    }

    /** What the two data lines share: format, buffer size and started state. */
    private abstract static class Stream extends Unit implements DataLine
    {
        AudioFormat format;
        private int bufferSize;
        volatile boolean running;

        Stream(Line.Info info)
        {
            super(info);
        }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException
        {
            this.format = format;
            this.bufferSize = bufferSize;
            open = true;
        }

        public void open(AudioFormat format) throws LineUnavailableException
        {
            open(format, (int) format.getFrameRate() / 2 * format.getFrameSize());
        }

        @Override
        public void start()
        {
            running = true;
        }

        @Override
        public void stop()
        {
            running = false;
        }

        @Override
        public boolean isRunning()
        {
            return running;
        }

        @Override
        public AudioFormat getFormat()
        {
            return format;
        }

        @Override
        public int getBufferSize()
        {
            return bufferSize;
        }

        /** Nothing waits in a buffer: what is written is taken at once. */
        @Override
        public void drain()
        {
        }

        @Override
        public void flush()
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public boolean isActive()
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public int available()
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public int getFramePosition()
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public long getLongFramePosition()
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public long getMicrosecondPosition()
        {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public float getLevel()
        {
            throw new UnsupportedOperationException("stand-in");
        }
    }

    private static final class Speaker extends Stream implements SourceDataLine
    {
        Speaker()
        {
            super(PLAYBACK);
        }

        @Override
        public int write(byte[] b, int off, int len)
        {
            speaker.write(b, off, len);
            return len;
        }
    }

    private static final class Microphone extends Stream implements TargetDataLine
    {
        private AudioInputStream sound;     // the WAV file as 16-bit PCM of the line's channels, at its own rate
        private double step, at;            // WAV frames a line frame; place between window[1] and window[2]
        private double[][] window;          // four WAV frames, per channel
        private byte[] frame;
        private long origin, frames;        // when frame 0 came in (System.nanoTime()), frames delivered

        Microphone()
        {
            super(CAPTURE);
        }

        @Override
        public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException
        {
            File wav = microphone;
            if (wav == null) {
                throw new LineUnavailableException("No capture device");
            }
            try {
                AudioInputStream in = AudioSystem.getAudioInputStream(wav);
                float rate = in.getFormat().getSampleRate();
                sound = AudioSystem.getAudioInputStream(new AudioFormat(rate, 16, format.getChannels(), true, false), in);
                step = (double) rate / format.getSampleRate();
            } catch (UnsupportedAudioFileException | IOException | IllegalArgumentException e) {
                throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
            }
            window = new double[4][format.getChannels()];
            frame = new byte[2 * format.getChannels()];
            at = 3;
            super.open(format, bufferSize);
        }

        @Override
        public void start()
        {
            origin = System.nanoTime() - (long) (frames * 1e9 / format.getFrameRate());
            super.start();
        }

        /**
         * Blocks until len bytes have come in at the format's rate; 0 once stopped or closed. The
         * rate is converted by cubic (Catmull-Rom) interpolation: javax's own converter drifts by
         * some 5e-5 and a linear one leaves corners in the clicks.
         */
        @Override
        public int read(byte[] b, int off, int len)
        {
            len -= len % format.getFrameSize();
            long due = origin + (long) ((frames + len / format.getFrameSize()) * 1e9 / format.getFrameRate());
            for (long wait; running && (wait = due - System.nanoTime()) > 0; ) {
                try {
                    Thread.sleep(Math.min(wait / 1000000 + 1, 50));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            synchronized (this) {
                if (!running || sound == null) {
                    return 0;
                }
                for (int i = off; i < off + len; i += frame.length, at += step) {
                    for (; at >= 1; at--) {
                        double[] t = window[0];
                        System.arraycopy(window, 1, window, 0, 3);
                        window[3] = nextFrame(t);
                    }
                    for (int c = 0; c < frame.length / 2; c++) {
                        double p0 = window[0][c], p1 = window[1][c], p2 = window[2][c], p3 = window[3][c];
                        int v = (int) Math.max(-32768, Math.min(32767, Math.round(p1 + at / 2
                                * (p2 - p0 + at * (2 * p0 - 5 * p1 + 4 * p2 - p3 + at * (3 * (p1 - p2) + p3 - p0))))));
                        b[i + 2 * c] = (byte) v;
                        b[i + 2 * c + 1] = (byte) (v >> 8);
                    }
                }
            }
            frames += len / format.getFrameSize();
            return len;
        }

        /** The WAV file's next frame, into values; silence after its end. */
        private double[] nextFrame(double[] values)
        {
            try {
                if (sound.readNBytes(frame, 0, frame.length) < frame.length) {
                    Arrays.fill(frame, (byte) 0);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (int c = 0; c < values.length; c++) {
                values[c] = (short) (frame[2 * c] & 0xFF | frame[2 * c + 1] << 8);
            }
            return values;
        }

        @Override
        public synchronized void close()
        {
            try {
                if (sound != null) {
                    sound.close();
                }
            } catch (IOException ignore) {
            }
            sound = null;
            super.close();
        }
    }
}
