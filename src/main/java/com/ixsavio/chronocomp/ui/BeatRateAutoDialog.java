/*
 * Runs a modal dialog that measures a beat rate, either from ten seconds of microphone audio or
 * from a chosen audio file, and offers the resulting reference rate to the parent view. The Start
 * handler resets shared state, starts a one-second timer that advances the progress bar, obtains a
 * file signal or a signal producer, and launches run on a new thread. When no file signal exists,
 * run records samples; it then applies the beat rate detector and fills the result fields. The
 * worker and the buttons share the volatile stop and cancel flags, the ok flag and the reference
 * rate, which Apply hands to the view before disposing. When no processor is installed, Start
 * instead animates the bar and shows the demo calibre's beats per hour.
 */
package com.ixsavio.chronocomp.ui;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.BeatRateDetector;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.common.processor.SignalProducer;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.sound.sampled.Mixer;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import unnamed.DemoData;
import unnamed.Messages;

/**
 * Dialog box used to configure the beat rate settings automatically.
 */
public class BeatRateAutoDialog extends javax.swing.JDialog implements ActionListener, Runnable {
    /**
     * Becomes true only once there is a result that Apply may pass on, set either by the worker or
     * by the demo timer; Start and Cancel clear it.
     */
    boolean ok;
    /**
     * Ends the sampling loop in run. The worker writes it when ten seconds have been collected and
     * Cancel writes it on the event thread, which is why it is volatile.
     */
    private volatile boolean stop;
    /**
     * Samples recorded by the worker; cleared on each Start so that runs do not accumulate.
     */
    DoubleList doubleList = new DoubleList();
    double sampleRate;
    /**
     * Target sample count of ten seconds at the producer's rate; 44100 Hz gives 441000. Start
     * resets it to 0, so a file run, which never records, passes the later ok check with 0 <= 0.
     */
    int nbPoints;
    /**
     * Holds the file signal set by Start; when it is null, run records from the microphone and
     * builds the signal itself.
     */
    Signal signal;
    /**
     * Absolute path of the input file; null when the dialog was opened without a file.
     */
    String fileName;
    /**
     * Set by the worker when capture fails, so that the result step reports an error instead of
     * analysing.
     */
    boolean error;
    Mixer.Info mixerInfo;
    private JPanel jPanel1;
    private JLabel jLabelTitle;
    private JTextField jTextFieldMeasuredBeatRate;
    private JLabel jLabelMeasuredBeatRate;
    private JLabel jLabelRefBeatRate;
    JTextField jTextFieldRefBeatRate;
    private JLabel jLabelWait;
    private JPanel jPanel2;
    JButton jButtonStart;
    private JButton jButtonCancel;
    JButton jButtonApply;
    SignalProducer signalProducer;
    private JLabel jLabelEstimatedRateError;
    private JTextField jTextFieldEstimatedRateError;
    private JSeparator jSeparator1;
    ViewInterface view;
    /**
     * Reference rate passed to the view on Apply; null until a run or the demo timer sets it.
     */
    Integer battementDeReference;
    JProgressBar jProgressBarProgress;
    /**
     * Set by Cancel so that the worker, after leaving its loop, leaves the result fields and
     * buttons untouched.
     */
    volatile boolean cancel;
    /**
     * Progress timer. The demo branch of Start replaces it with a faster one, so later stop calls
     * act on whichever timer is current.
     */
    Timer timer;
    JProgressBar jProgressBarSignalNoiseRatio;
    private JLabel jLabelSignalQuality;
    private JCheckBox jCheckBoxFile;

    /**
     * Constructeur.
     *
     * @param parent Frame parent
     * @param file fichier audio en entrée
     * @param view Vue applicative parente
     * @param mixerInfo Mixer audio à utiliser
     */
    public BeatRateAutoDialog(final Frame parent, File file, ViewInterface view, Mixer.Info mixerInfo) {
        // Modal dialog. The components must exist before the file checkbox and the labels below
        // are configured.
        super(parent, true);
        initComponents();
        this.view = view;
        this.mixerInfo = mixerInfo;

        setLocationRelativeTo(parent);

        // With a file, the checkbox shows its name and starts selected, which lets Start read it;
        // without one, the checkbox is hidden and Start always uses the microphone.
        if (file != null) {
            fileName = file.getAbsolutePath();
            jCheckBoxFile.setText(file.getName());
            jCheckBoxFile.setSelected(true);
        } else {
            jCheckBoxFile.setVisible(false);
        }

        jLabelWait.setText(Messages.getAppMessage("label.auto.start"));
        
        // Init progress bar
        timer = new Timer(1000, this);
        timer.setInitialDelay(0);
        
        // Only the reference rate is displayed: the measured-rate and rate-error labels are
        // blanked and their fields hidden, although run still fills those fields.
        jLabelMeasuredBeatRate.setText(" ");
        jLabelEstimatedRateError.setText(" ");
        jTextFieldMeasuredBeatRate.setVisible(false);
        jTextFieldEstimatedRateError.setVisible(false);
    }

    /**
      *
      * Evénement progressBar
      *
      */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Advances the bar one step per tick; when the next value would pass the maximum, the
        // timer stops instead.
        int t = jProgressBarProgress.getValue() + 1;
        if (t > jProgressBarProgress.getMaximum()) {
            timer.stop();
        } else {
            jProgressBarProgress.setValue(t);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////
    /* Runs thread to process data from microphone .*/
    @Override
    public void run() {

        try {
            // A null signal means microphone mode; a file signal set by Start skips recording and
            // goes straight to analysis.
            if (signal == null) {

                sampleRate = signalProducer.getSampleRate();

                nbPoints = (int) (sampleRate * 10);
                signalProducer.start();

                // Reads and drops one second of samples before recording, so the recorded ten
                // seconds begin one second after the producer starts.
                int nb = (int) sampleRate;
                while (nb-- != 0) {
                    signalProducer.nextSample();
                }

                // Lecture des points
                while (!stop) {

                    // Lecture deu point
                    doubleList.add(signalProducer.nextSample());

                    // The loop ends when the target is reached or when Cancel sets stop from the
                    // event thread; after a cancel the list holds fewer than nbPoints samples.
                    stop = nbPoints <= doubleList.size();
                }
                
                // Arrêt du signalProducer
                try {
                    // A failure to halt is ignored, and the samples already read are used anyway.
                    signalProducer.halt();
                } catch (Exception e) {
                }

                // Création du signal
                signal = new BasicSignal(sampleRate, doubleList.getAsArray());
            }
        } catch (Exception e) {
            // Any capture failure sets error and stop and then tries to halt the producer; the
            // failure is reported in the result step below.
            System.out.println(e);
            error = true;
            stop = true;
            // Arrêt du signalProducer
            try {
                signalProducer.halt();
            } catch (Exception e1) {
            }
        }

        // After Cancel the dialog is already disposed, so no result or message is shown; the timer
        // is still stopped at the end.
        if (!cancel) {
            try {
                if (error) {
                    // Routes a capture failure to the shared error display below.
                    throw new Exception();
                }

                BeatRateDetector beatRateDetector = ProcessorFacade.getProcessorFactory().getBeatRateDetector(Config.beatRateOptions);
                double battement = beatRateDetector.getBeatRate(signal);
                // Scales the detector result by 3600 and keeps one decimal: 5.0 gives
                // rint(180000.0) = 180000, and 180000 / 10 = 18000.0.
                float battementInTenthOfBeats = ((int) Math.rint(battement * 36000.0)) / 10F;
                jTextFieldMeasuredBeatRate.setText(String.valueOf(battementInTenthOfBeats));
                
                // The detector picks the reference rate from the measured value, and the cast
                // truncates it to int.
                battementDeReference = (int) beatRateDetector.getBeatsPerHourRef(battementInTenthOfBeats);
                jTextFieldRefBeatRate.setText(battementDeReference + "");
                // Scales the relative gap between the reference and measured rates by 24 × 360000.
                // The int cast truncates toward zero, and dividing by -100 keeps two decimals and
                // flips the sign, so a measurement above the reference gives a positive value.
                // Example: reference 18000 and measured 18001.0 give -1 × 8640000 / 18000 = -480,
                // which becomes 4.8.
                float l_f_error = (battementDeReference - battementInTenthOfBeats) * 24F * 360000.0F / battementDeReference;
                l_f_error = ((int) l_f_error) / (-100F);
                jTextFieldEstimatedRateError.setText(String.valueOf(l_f_error));
                // In microphone mode this is true only when the full ten seconds were read; in
                // file mode both sides are 0, so it is true. A failure in any step above leaves ok
                // false.
                ok = nbPoints <= doubleList.size();

                System.out.println("Battement auto values " + battement + " " + battementInTenthOfBeats);
                jLabelWait.setText(Messages.getAppMessage("label.completed"));
                jProgressBarProgress.setValue(jProgressBarProgress.getMaximum());
                // Shows the detector's signal-to-noise ratio as a percentage, so a ratio of 0.8
                // fills the bar to 80.
                jProgressBarSignalNoiseRatio.setValue((int) (100 * beatRateDetector.getSignalNoiseRatio()));

            } catch (Exception e) {
                // Every failure, including a capture error, sets the three fields to "?" and shows
                // the generic message; the exception text is appended only for an EntException.
                System.out.println(e);
                jTextFieldMeasuredBeatRate.setText("?");
                jTextFieldRefBeatRate.setText("?");
                jTextFieldEstimatedRateError.setText("?");
                String unknownError = Messages.getAppMessage("error.unknown");
                if (e instanceof EntException) {
                    unknownError += ".\n" + e.getMessage();
                }
                JOptionPane.showMessageDialog(getParent(), unknownError);
            }

            // Start becomes available again, and Apply is enabled only if ok was set.
            jButtonStart.setEnabled(true);
            jButtonApply.setEnabled(ok);

        }
        System.out.println("Battement auto thread stopped ");
        // Stops the progress timer on every exit path that is not cancelled; on success the bar
        // has already been set to its maximum.
        timer.stop();
    }

    /////////////////////////////////////////////////////////////////
    // Evenements
    /////////////////////////////////////////////////////////////////
    private void initComponents() {

        // Builds the form with GroupLayout. Label and button texts come from the "ui" bundle, and
        // ResourceBundle.getString throws if a key is missing; fonts and default texts come from
        // the application's resource map for this class.
        jPanel1 = new JPanel();
        jLabelTitle = new JLabel();
        jTextFieldMeasuredBeatRate = new JTextField();
        jLabelMeasuredBeatRate = new JLabel();
        jLabelRefBeatRate = new JLabel();
        jTextFieldRefBeatRate = new JTextField();
        jLabelWait = new JLabel();
        jPanel2 = new JPanel();
        jButtonStart = new JButton();
        jButtonCancel = new JButton();
        jButtonApply = new JButton();
        jLabelEstimatedRateError = new JLabel();
        jTextFieldEstimatedRateError = new JTextField();
        jProgressBarProgress = new JProgressBar();
        jLabelSignalQuality = new JLabel();
        jProgressBarSignalNoiseRatio = new JProgressBar();
        jSeparator1 = new JSeparator();
        jCheckBoxFile = new JCheckBox();

        // Closing the window disposes the dialog without going through the Cancel handler and its
        // flags.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(BeatRateAutoDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        setResizable(false);

        jPanel1.setBorder(BorderFactory.createTitledBorder(""));
        jPanel1.setName("jPanel1"); // NOI18N

        jLabelTitle.setFont(resourceMap.getFont("jLabelTitle.font")); // NOI18N
        jLabelTitle.setHorizontalAlignment(SwingConstants.CENTER);
        ResourceBundle b = ResourceBundle.getBundle("ui");
        jLabelTitle.setText(b.getString("BeatRateAutoDialog.title")); // NOI18N
        jLabelTitle.setName("jLabelTitle"); // NOI18N

        jTextFieldMeasuredBeatRate.setEditable(false);
        jTextFieldMeasuredBeatRate.setText(resourceMap.getString("jTextFieldMeasuredBeatRate.text")); // NOI18N
        jTextFieldMeasuredBeatRate.setFocusable(false);
        jTextFieldMeasuredBeatRate.setName("jTextFieldMeasuredBeatRate"); // NOI18N

        jLabelMeasuredBeatRate.setFont(resourceMap.getFont("jLabelMeasuredBeatRate.font")); // NOI18N
        jLabelMeasuredBeatRate.setText(b.getString("BeatRateAutoDialog.beatRate.measured")); // NOI18N
        jLabelMeasuredBeatRate.setName("jLabelMeasuredBeatRate"); // NOI18N

        jLabelRefBeatRate.setFont(resourceMap.getFont("jLabelRefBeatRate.font")); // NOI18N
        jLabelRefBeatRate.setText(b.getString("BeatRateAutoDialog.beatRate.ref")); // NOI18N
        jLabelRefBeatRate.setName("jLabelRefBeatRate"); // NOI18N

        jTextFieldRefBeatRate.setEditable(false);
        jTextFieldRefBeatRate.setText(resourceMap.getString("jTextFieldRefBeatRate.text")); // NOI18N
        jTextFieldRefBeatRate.setFocusable(false);
        jTextFieldRefBeatRate.setName("jTextFieldRefBeatRate"); // NOI18N

        jLabelWait.setFont(resourceMap.getFont("jLabelWait.font")); // NOI18N
        jLabelWait.setText(b.getString("BeatRateAutoDialog.label.wait")); // NOI18N
        jLabelWait.setName("jLabelWait"); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N

        jButtonStart.setFont(resourceMap.getFont("jButtonStart.font")); // NOI18N
        jButtonStart.setText(b.getString("BeatRateAutoDialog.button.start")); // NOI18N
        jButtonStart.setName("jButtonStart"); // NOI18N
        jButtonStart.addActionListener(new ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonStart);

        jButtonCancel.setFont(resourceMap.getFont("jButtonCancel.font")); // NOI18N
        jButtonCancel.setText(b.getString("BeatRateAutoDialog.button.cancel")); // NOI18N
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonCancel);

        jButtonApply.setFont(resourceMap.getFont("jButtonApply.font")); // NOI18N
        jButtonApply.setText(b.getString("BeatRateAutoDialog.button.apply")); // NOI18N
        // Apply stays disabled until a run or the demo produces a result.
        jButtonApply.setEnabled(false);
        jButtonApply.setName("jButtonApply"); // NOI18N
        jButtonApply.addActionListener(new ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApplyActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonApply);

        jLabelEstimatedRateError.setFont(resourceMap.getFont("jLabelEstimatedRateError.font")); // NOI18N
        jLabelEstimatedRateError.setText(b.getString("BeatRateAutoDialog.beatRate.estimated")); // NOI18N
        jLabelEstimatedRateError.setName("jLabelEstimatedRateError"); // NOI18N

        jTextFieldEstimatedRateError.setEditable(false);
        jTextFieldEstimatedRateError.setText(resourceMap.getString("jTextFieldEstimatedRateError.text")); // NOI18N
        jTextFieldEstimatedRateError.setFocusable(false);
        jTextFieldEstimatedRateError.setName("jTextFieldEstimatedRateError"); // NOI18N

        // Eleven steps match the one-second timer: about one discarded second plus ten recorded
        // ones.
        jProgressBarProgress.setMaximum(11);
        jProgressBarProgress.setName("jProgressBarProgress"); // NOI18N

        jLabelSignalQuality.setText(b.getString("BeatRateAutoDialog.label.signalQuality")); // NOI18N
        jLabelSignalQuality.setName("jLabelSignalQuality"); // NOI18N

        jProgressBarSignalNoiseRatio.setName("jProgressBarSignalNoiseRatio"); // NOI18N

        jSeparator1.setName("jSeparator1"); // NOI18N

        jCheckBoxFile.setText(resourceMap.getString("jCheckBoxFile.text")); // NOI18N
        jCheckBoxFile.setName("jCheckBoxFile"); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);

        jPanel1.setLayout(jPanel1Layout);

        // In these GroupLayout calls, -1 means DEFAULT_SIZE and -2 means PREFERRED_SIZE.
        // Horizontally, a full-width separator sits above a padded column that holds the bars, the
        // title, the label and field grid, the button panel and the left-aligned bottom labels.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jSeparator1, Alignment.TRAILING, -1, 313, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jProgressBarProgress, -1, 289, Short.MAX_VALUE)
                .addComponent(jProgressBarSignalNoiseRatio, -1, 289, Short.MAX_VALUE)
                .addComponent(jLabelTitle, -1, 289, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(jLabelMeasuredBeatRate, -1, -1, Short.MAX_VALUE)
                .addComponent(jLabelRefBeatRate, -1, -1, Short.MAX_VALUE))
                .addComponent(jLabelEstimatedRateError, -1, 196, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED, 35, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING, false)
                .addComponent(jTextFieldEstimatedRateError)
                .addComponent(jTextFieldMeasuredBeatRate)
                .addComponent(jTextFieldRefBeatRate, -1, 58, Short.MAX_VALUE)))
                .addComponent(jPanel2, -1, 295, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jLabelSignalQuality)
                .addComponent(jLabelWait)
                .addComponent(jCheckBoxFile))
                .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap()));

        // Vertical order: title, separator, status label, progress bar, then the reference,
        // measured and error rows on shared baselines, then the signal quality label and bar, the
        // file checkbox and the buttons, with a stretchable gap above the buttons.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitle)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSeparator1, -2, 4, -2)
                .addGap(4, 4, 4)
                .addComponent(jLabelWait)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jProgressBarProgress, -2, -1, -2)
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelRefBeatRate)
                .addComponent(jTextFieldRefBeatRate, -2, -1, -2))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelMeasuredBeatRate)
                .addComponent(jTextFieldMeasuredBeatRate, -2, -1, -2))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelEstimatedRateError)
                .addComponent(jTextFieldEstimatedRateError, -2, -1, -2))
                .addGap(18, 18, 18)
                .addComponent(jLabelSignalQuality)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jProgressBarSignalNoiseRatio, -2, -1, -2)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxFile)
                .addPreferredGap(ComponentPlacement.RELATED, 5, Short.MAX_VALUE)
                .addComponent(jPanel2, -2, -1, -2)
                .addContainerGap()));

        // The content pane only wraps the bordered panel in container gaps, and pack sizes the
        // dialog from the preferred sizes above.
        GroupLayout layout = new GroupLayout(getContentPane());

        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, -1, -1, Short.MAX_VALUE)
                .addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, -1, -1, Short.MAX_VALUE)
                .addContainerGap()));

        pack();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // The flags are set before halting: stop ends the worker's loop and cancel makes it skip
        // the results. The producer is null if Start never reached the microphone branch.
        ok = false;
        cancel = true;
        stop = true;
        if (signalProducer != null) {
            try {
                // Arrêt du signalProducer
                signalProducer.halt();
            } catch (Exception e) {
            }
        }
        dispose();
    }

    private void jButtonApplyActionPerformed(java.awt.event.ActionEvent evt) {
        // Only a completed result is passed on, and Apply closes the dialog either way.
        if (ok) {
            // Mise à jour des paramètres
            if (view != null && battementDeReference != null) {
                view.setReferenceBeatRate(battementDeReference);
            }
        }
        dispose();
    }

    private void jButtonStartActionPerformed(java.awt.event.ActionEvent evt) {
        // With a processor installed, the real measurement runs; otherwise control falls through
        // to the demo branch further down.
        if (ProcessorFacade.isPocessorInstalled()) {
            // Resets all state shared with the worker so that a second Start does not reuse the
            // previous signal, samples or flags.
            ok = false;
            cancel = false;
            error = false;
            signal = null;
            doubleList.clear();
            nbPoints = 0;
            stop = false;
            jButtonStart.setEnabled(false);
            jButtonApply.setEnabled(false);
            jProgressBarProgress.setValue(0);
            jProgressBarSignalNoiseRatio.setValue(0);
            jTextFieldMeasuredBeatRate.setText(null);
            jTextFieldRefBeatRate.setText(null);
            jTextFieldEstimatedRateError.setText(null);

            // The progress timer runs on the event thread while the worker records.
            timer.start();
            jLabelWait.setText(Messages.getAppMessage("label.processing"));
            try {

                // A file is used only when one was given and its checkbox is still ticked; the
                // resulting signal makes run skip recording.
                if (fileName != null && jCheckBoxFile.isSelected()) {
                    signal = ProcessorFacade.getProcessorFactory().getAudioFileSignal(fileName, 21.0, false, null);
                } else {
                    signalProducer = ProcessorFacade.getProcessorFactory().getSignalProducer(Config.getDefaultAudioFormat(), SerializationHelper.toMixerInfo(mixerInfo));
                }
                // Each Start launches one worker thread, and Start stays disabled until that
                // thread re-enables it.
                Thread t = new Thread(this);
                t.start();
            } catch (EntException e) {
                // If the signal or producer cannot be obtained, no thread starts and the dialog
                // returns to its idle state.
                timer.stop();
                jButtonStart.setEnabled(true);
                AppManager.handleError(getParent(), e);
            }
            return;
        }

        // Without processor, the beat rate of the demo calibre is shown
        boolean noDemoCalibre = true;
        try {
            jProgressBarProgress.setValue(0);
            jProgressBarSignalNoiseRatio.setValue(0);
            jTextFieldRefBeatRate.setText(null);
            jButtonStart.setEnabled(false);
            jButtonApply.setEnabled(false);
            jButtonApply.setEnabled(false);
            Calibre calibre = DemoData.load().getChronogram().getCalibre();
            Double beatsPerHour;
            if (calibre != null && (beatsPerHour = calibre.getBeatsPerHour()) != null) {
                noDemoCalibre = false;
                // With a maximum of 100 and a 20 ms timer, the bar fills in about two seconds, and
                // the tick after that shows the result.
                jProgressBarProgress.setMaximum(100);
                // Replaces the field, so the dialog no longer holds its one-second timer.
                timer = new Timer(20, new ActionListener() {

                    public final void actionPerformed(java.awt.event.ActionEvent evt) {
                        int value = jProgressBarProgress.getValue();
                        if (value < 100) {
                            value++;
                            jProgressBarProgress.setValue(value);
                            return;
                        }
                        jProgressBarProgress.setValue(100);
                        // Fixed signal quality value shown for the demo.
                        jProgressBarSignalNoiseRatio.setValue(80);
                        // Fractional beats per hour are truncated, so 21600.7 becomes 21600.
                        int intValue = beatsPerHour.intValue();
                        battementDeReference = intValue;
                        ok = true;
                        jTextFieldRefBeatRate.setText(String.valueOf(intValue));
                        jButtonStart.setEnabled(true);
                        jButtonApply.setEnabled(true);
                        jButtonApply.setEnabled(true);
                        timer.stop();
                    }
                });
                timer.setInitialDelay(0);
                timer.start();
            }
        } catch (EntException e) {
            // A failure to load the demo data is only logged; noDemoCalibre stays true, so the
            // not-installed message appears.
            LogMessage.debug(e);
        }
        if (noDemoCalibre) {
            jButtonStart.setEnabled(true);
            AppManager.showProcessorNotInstalled();
        }
    }
}
