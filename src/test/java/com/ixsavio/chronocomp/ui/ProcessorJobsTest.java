package com.ixsavio.chronocomp.ui;

import static com.ixsavio.chronocomp.ui.ChronoCompViewTest.*;
import static org.junit.Assert.*;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.audio.AudioUtil;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.chronocomp.standin.StandInProcessorFactory;
import com.ixsavio.chronocomp.standin.StandInSoundCard;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Messages;

/**
 * The jobs that need the signal processor, run behind the licence on its stand-in.
 */
public class ProcessorJobsTest {

    static File wav;

    @BeforeClass
    public static void startWithProcessor() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        // where a licence would have installed the processor
        ProcessorFacade.setProcessorFactory(new StandInProcessorFactory());
        new Thread(() -> Application.launch(ChronoCompApp.class, new String[0])).start();
        waitFor(w -> w instanceof javax.swing.JFrame);
        ChronoCompApp app = Application.getInstance(ChronoCompApp.class);
        view = (ChronoCompView) app.getMainView();
        actions = app.getContext().getActionMap(view);
        wav = new File(home, "watch.wav");
        AudioUtil.saveToWavFile(wav, 8000, synthesizedWatch());
    }

    /** 12 s of an 18000 bph watch at 8 kHz: +5 s/day, 0.8 ms beat error, 270° at 52°. */
    static short[] synthesizedWatch() {
        double[] signal = new double[8000 * 12];
        Random noise = new Random(1);
        for (int i = 0; ; i++) {
            double start = 0.1 + i * 0.2 * (1 - 5 / 86400.0) + (i % 2) * 0.0008, end = start + 0.01226;
            if (end + 0.02 > 12) {
                break;
            }
            for (double[] click : new double[][] {{start, 20000}, {end, 8000}}) {
                for (int k = (int) Math.ceil(click[0] * 8000); k < click[0] * 8000 + 24; k++) {
                    double t = k / 8000.0 - click[0];
                    signal[k] += click[1] * Math.exp(-t / 0.002) * Math.sin(2 * Math.PI * 2500 * t + 0.5);
                }
            }
        }
        short[] samples = new short[signal.length];
        for (int k = 0; k < samples.length; k++) {
            samples[k] = (short) Math.rint(signal[k] + 20 * noise.nextGaussian());
        }
        return samples;
    }

    @Test
    public void wavMeasurementGivesTheWatchFigures() throws Exception {
        SwingUtilities.invokeAndWait(() -> view.positionCombo.setSelectedItem(POSITION.H9));
        SwingUtilities.invokeLater(() -> actions.get("measureWavFile").actionPerformed(null));
        choose(wav);
        File month = new File(home, "ChronoComp/Data").listFiles()[0];
        for (int i = 0; i < 300 && month.list().length == 0; i++) {
            Thread.sleep(100);
        }
        assertWatchFigures(store.getMeasurement(POSITION.H9));
    }

    @Test
    public void measuringAFileThatIsNotAWavSaysSoAndKeepsTheMeasurement() throws Exception {
        File pdf = new File(home, "report.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 not a sound".getBytes());
        addMeasurement(POSITION.H21, 5);
        Timegraph.Measurement before = store.getMeasurement(POSITION.H21);
        SwingUtilities.invokeAndWait(() -> view.positionCombo.setSelectedItem(POSITION.H21));
        SwingUtilities.invokeLater(() -> actions.get("measureWavFile").actionPerformed(null));
        choose(pdf);
        JDialog message = (JDialog) waitFor(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null);
        assertEquals(Messages.getAppMessage("error.unsupportedAudioFileFormat"), find(message, JOptionPane.class).getMessage());
        SwingUtilities.invokeAndWait(message::dispose);
        assertSame(before, store.getMeasurement(POSITION.H21));
    }

    @Test
    public void autoBeatRateOnTheWavSetsTheViewsBeatRate() throws Exception {
        view.setReferenceBeatRate(21600);
        SwingUtilities.invokeLater(() -> new BeatRateAutoDialog(view.getFrame(), wav, view, null).setVisible(true));
        // a microphone run that fails (no capture device), then the file's
        answer(w -> w instanceof BeatRateAutoDialog, d -> {
            find(d, JCheckBox.class).setSelected(false);
            clickButton(d, "Start");
        });
        JDialog message = (JDialog) waitFor(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null);
        SwingUtilities.invokeAndWait(message::dispose);
        answer(w -> w instanceof BeatRateAutoDialog && ((BeatRateAutoDialog) w).jButtonStart.isEnabled(), d -> {
            find(d, JCheckBox.class).setSelected(true);
            clickButton(d, "Start");
        });
        BeatRateAutoDialog dialog = (BeatRateAutoDialog) waitFor(w -> w instanceof BeatRateAutoDialog);
        for (int i = 0; i < 300 && !"18000".equals(dialog.jTextFieldRefBeatRate.getText()); i++) {
            Thread.sleep(100);
        }
        assertEquals("18000", dialog.jTextFieldRefBeatRate.getText());
        java.lang.reflect.Field estimated = BeatRateAutoDialog.class.getDeclaredField("jTextFieldEstimatedRateError");
        estimated.setAccessible(true);
        assertEquals(5.0, Double.parseDouble(((JTextField) estimated.get(dialog)).getText()), 1.0);
        SwingUtilities.invokeAndWait(() -> clickButton(dialog, "Apply"));
        assertEquals(18000, (int) store.getBeatsPerHour());
        assertEquals(18000, view.beatRateCombo.getSelectedItem());
    }

    @Test
    public void microphoneMeasurementGivesTheWatchFiguresAndSavesItsSound() throws Exception {
        view.setReferenceBeatRate(18000);
        java.lang.reflect.Field duration = ChronoCompView.class.getDeclaredField("durationCombo");
        duration.setAccessible(true);
        JComboBox<?> durations = (JComboBox<?>) duration.get(view);
        SwingUtilities.invokeAndWait(() -> {
            view.positionCombo.setSelectedItem(POSITION.H6);
            durations.setSelectedItem(Config.durations[0]);
        });
        File month = new File(home, "ChronoComp/Data/" + new SimpleDateFormat("yyyy-MM").format(new Date()));
        StandInSoundCard.microphone = wav;
        try {
            SwingUtilities.invokeLater(() -> actions.get("startMicrophone").actionPerformed(null));
            for (int i = 0; i < 300 && (month.list() == null || month.list((d, name) -> name.contains("_H6_")).length == 0); i++) {
                Thread.sleep(100);
            }
        } finally {
            StandInSoundCard.microphone = null;
        }
        assertEquals(1, month.list((d, name) -> name.contains("_H6_")).length);
        assertWatchFigures(store.getMeasurement(POSITION.H6));
    }

    @Test
    public void microphoneWithoutCaptureDeviceReportsTheErrorAndStaysUsable() throws Exception {
        SwingUtilities.invokeLater(() -> actions.get("startMicrophone").actionPerformed(null));
        JDialog message = (JDialog) waitFor(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null);
        assertTrue(find(message, JOptionPane.class).getMessage().toString().startsWith("An unknown error"));
        SwingUtilities.invokeAndWait(message::dispose);

        SwingUtilities.invokeLater(() -> new BeatRateAutoDialog(view.getFrame(), null, view, null).setVisible(true));
        answer(w -> w instanceof BeatRateAutoDialog, d -> clickButton(d, "Start"));
        message = (JDialog) waitFor(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null);
        assertTrue(find(message, JOptionPane.class).getMessage().toString().startsWith("An unknown error"));
        SwingUtilities.invokeAndWait(message::dispose);
        SwingUtilities.invokeAndWait(() -> waitForQuietly(BeatRateAutoDialog.class).dispose());
        assertTrue(actions.get("startDemo").isEnabled());
    }

    static java.awt.Window waitForQuietly(Class<?> type) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w.isShowing() && type.isInstance(w)) {
                return w;
            }
        }
        throw new AssertionError();
    }
}
