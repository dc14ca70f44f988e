package com.ixsavio.chronocomp.ui;

import static com.ixsavio.chronocomp.ui.ChronoCompViewTest.*;
import static org.junit.Assert.*;

import com.ixsavio.chronocomp.common.lib.audio.AudioUtil;
import com.ixsavio.chronocomp.lib.audio.AudioControlFrame;
import com.ixsavio.chronocomp.lib.audio.AudioPlayer;
import com.ixsavio.chronocomp.standin.StandInSoundCard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioSystem;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that need the sound card, on its stand-in (StandInSoundCard): audio settings and listening to a WAV file.
 */
public class SoundCardTest {

    @BeforeClass
    public static void startTheProgram() throws Exception {
        ChronoCompViewTest.start();
    }

    @Test
    public void audioSettingsShowTheCardAndSetItsMasterPort() throws Exception {
        SwingUtilities.invokeLater(() -> actions.get("audioSettings").actionPerformed(null));
        Window frame = waitFor(w -> w instanceof AudioControlFrame);
        Object[] card = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            card[0] = named(frame, "jComboBoxOutputMixer", JComboBox.class).getSelectedItem();
            named(frame, "jSliderOutputMainVolume", JSlider.class).setValue(30);
            named(frame, "jCheckBoxOutputMainMute", JCheckBox.class).doClick();
        });
        assertEquals("Stand-in card", String.valueOf(card[0]));
        assertEquals(0.30, StandInSoundCard.volume.getValue(), 0.01);
        assertTrue(StandInSoundCard.mute.getValue());
    }

    @Test
    public void listeningToAWavFileSendsItsSamplesToTheCard() throws Exception {
        short[] samples = ProcessorJobsTest.synthesizedWatch();
        File wav = new File(home, "listen.wav");
        AudioUtil.saveToWavFile(wav, 8000, samples);
        SwingUtilities.invokeLater(() -> actions.get("playWavFile").actionPerformed(null));
        choose(wav);
        for (int i = 0; i < 100 && StandInSoundCard.speaker.size() < 2 * samples.length; i++) {
            Thread.sleep(100);
        }
        short[] played = new short[StandInSoundCard.speaker.size() / 2];
        ByteBuffer.wrap(StandInSoundCard.speaker.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(played);
        assertArrayEquals(samples, played);

        // a player started again plays the whole file again
        StandInSoundCard.speaker.reset();
        AudioPlayer player = new AudioPlayer(AudioSystem.getAudioInputStream(wav), new StandInSoundCard().getMixerInfo()[0]);
        for (int run = 0; run < 2; run++) {
            player.start();
            for (int i = 0; i < 100 && player.isPlaying(); i++) {
                Thread.sleep(100);
            }
        }
        assertEquals(4 * samples.length, StandInSoundCard.speaker.size());
    }

    static <T> T named(Container c, String name, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = named((Container) child, name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
