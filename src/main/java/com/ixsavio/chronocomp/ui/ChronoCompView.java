package com.ixsavio.chronocomp.ui;

import com.ixsavio.chronocomp.AppVersion;
import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.audio.AudioUtil;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.BeatProducer;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.common.processor.ProcessorFactory;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.chronocomp.lib.audio.AudioControlFrame;
import com.ixsavio.chronocomp.lib.audio.AudioPlayer;
import com.ixsavio.chronocomp.lib.audio.MixerManager;
import com.ixsavio.chronocomp.lib.audio.MixerManager.SoundCard;
import com.ixsavio.chronocomp.lib.jgraph.GraphStyle;
import com.ixsavio.chronocomp.lib.jgraph.JGraph;
import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import unnamed.DemoData;
import unnamed.Messages;
import unnamed.ReportData;
import unnamed.SignedFormat;
import unnamed.TimingFormat;
import unnamed.TransferListener;

/**
 * La fenêtre principale : le calibre, la mesure par position, ses graphes et
 * ses résultats, et les menus qui mènent à chaque tâche.
 */
public class ChronoCompView extends FrameView implements ViewInterface {

    private final AppManager appManager;
    private final Timegraph store = SerializationHelper.getInstance().getStore();
    private final ResourceMap resources = getResourceMap();

    final JComboBox beatRateCombo = new JComboBox();
    private final JSpinner liftAngleSpinner = new JSpinner(new SpinnerNumberModel(52.0, 10.0, 90.0, 1.0));
    final JComboBox positionCombo = new JComboBox(POSITION.values());
    private final JComboBox durationCombo = new JComboBox();
    final JLabel rateLabel = new JLabel(), beatErrorLabel = new JLabel(), amplitudeLabel = new JLabel(),
            averageRateLabel = new JLabel(), rateSpreadLabel = new JLabel(), amplitudeRangeLabel = new JLabel();
    private final JGraph chronogramGraph = new JGraph(), timegraphGraph = new JGraph();
    private final JProgressBar progressBar = new JProgressBar();
    final JTextField customerField = new JTextField(), brandField = new JTextField(), referenceField = new JTextField(),
            modelField = new JTextField(), caliberField = new JTextField(), operatorField = new JTextField();

    private volatile BeatProducer producer;

    public ChronoCompView(SingleFrameApplication app) {
        super(app);
        appManager = new AppManager(getFrame());

        for (int bph : Config.beatRates) {
            beatRateCombo.addItem(bph);
        }
        for (int duration : Config.durations) {
            durationCombo.addItem(duration);
        }
        setReferenceBeatRate((int) store.getBeatsPerHour());
        durationCombo.setSelectedItem(Config.durations[1]);
        beatRateCombo.addActionListener(e -> store.setBeatsPerHour((Integer) beatRateCombo.getSelectedItem()));
        liftAngleSpinner.addChangeListener(e -> store.setLiftAngle((Double) liftAngleSpinner.getValue()));
        positionCombo.addActionListener(e -> showResults((POSITION) positionCombo.getSelectedItem(), null, null));

        JPanel calibre = new JPanel();
        addLabelled(calibre, "beatRate", beatRateCombo);
        addLabelled(calibre, "liftAngle", liftAngleSpinner);
        addLabelled(calibre, "position", positionCombo);
        addLabelled(calibre, "duration", durationCombo);

        // la montre et le client, repris dans l'en-tête du rapport
        JPanel watch = new JPanel(new GridLayout(2, 6));
        for (String name : new String[] {"customer", "brand", "reference", "model", "caliber", "operator"}) {
            watch.add(new JLabel(resources.getString("report." + name + "Label")));
        }
        for (JTextField field : new JTextField[] {customerField, brandField, referenceField, modelField, caliberField, operatorField}) {
            watch.add(field);
        }
        JPanel north = new JPanel(new BorderLayout());
        north.add(calibre, BorderLayout.NORTH);
        north.add(watch, BorderLayout.SOUTH);

        JPanel results = new JPanel(new GridLayout(2, 3));
        addLabelled(results, "rate", rateLabel);
        addLabelled(results, "beatError", beatErrorLabel);
        addLabelled(results, "amplitude", amplitudeLabel);
        addLabelled(results, "averageRate", averageRateLabel);
        addLabelled(results, "rateSpread", rateSpreadLabel);
        addLabelled(results, "amplitudeRange", amplitudeRangeLabel);

        for (JGraph graph : new JGraph[] {chronogramGraph, timegraphGraph}) {
            graph.setBackground(Color.WHITE);
            graph.setXYGraph(true);
        }
        chronogramGraph.setXUnit("s");
        timegraphGraph.setGraphStyle(GraphStyle.DOT);
        timegraphGraph.setSmallPointSize();
        timegraphGraph.setXUnit("s");
        timegraphGraph.setYUnit("ms");
        JPanel graphs = new JPanel(new GridLayout(2, 1));
        graphs.add(chronogramGraph);
        graphs.add(timegraphGraph);

        JPanel main = new JPanel(new BorderLayout());
        main.add(north, BorderLayout.NORTH);
        main.add(graphs, BorderLayout.CENTER);
        main.add(results, BorderLayout.SOUTH);
        main.setPreferredSize(new java.awt.Dimension(800, 600));
        setComponent(main);
        progressBar.setVisible(false);
        setStatusBar(progressBar);

        ActionMap actions = getContext().getActionMap(this);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createMenu("fileMenu", actions, "previewReport", "saveReport", "saveReportToMedia", "openReport", null,
                "archiveData", "deleteMonth", "deleteMonths", "deletePreviousMonths", null,
                "importUpdate", "setUserLogo", "removeUserLogo", null, "quit"));
        menuBar.add(createMenu("measureMenu", actions, "startDemo", "startMicrophone", "measureWavFile", "stopMeasure", null,
                "playWavFile", "autoBeatRate", "positionWeights", "audioSettings"));
        menuBar.add(createMenu("helpMenu", actions, "activate", "about"));
        setMenuBar(menuBar);
        getFrame().setTitle(resources.getString("Application.title"));
    }

    private void addLabelled(JPanel panel, String name, java.awt.Component component) {
        JPanel p = new JPanel();
        p.add(new JLabel(resources.getString(name + ".label")));
        p.add(component);
        panel.add(p);
    }

    private JMenu createMenu(String name, ActionMap actions, String... items) {
        JMenu menu = new JMenu(resources.getString(name + ".text"));
        for (String item : items) {
            if (item == null) {
                menu.addSeparator();
            } else {
                menu.add(actions.get(item));
            }
        }
        return menu;
    }

    @Override
    public void setReferenceBeatRate(int beatsPerHour) {
        store.setBeatsPerHour(beatsPerHour);
        beatRateCombo.setSelectedItem(beatsPerHour);
    }

    /**
     * Les données du rapport : les mesures et les textes du bundle de la vue.
     */
    ReportData createReportData() {
        ReportData rd = new ReportData();
        rd.timegraph = store;
        rd.title = resources.getString("report.title");
        rd.dateLabel = resources.getString("report.dateLabel");
        rd.customerLabel = resources.getString("report.customerLabel");
        rd.brandLabel = resources.getString("report.brandLabel");
        rd.referenceLabel = resources.getString("report.referenceLabel");
        rd.modelLabel = resources.getString("report.modelLabel");
        rd.liftAngleLabel = resources.getString("report.liftAngleLabel");
        rd.caliberLabel = resources.getString("report.caliberLabel");
        rd.beatsPerHourLabel = resources.getString("report.beatsPerHourLabel");
        rd.operatorLabel = resources.getString("report.operatorLabel");
        rd.averageRateLabel = resources.getString("report.averageRateLabel");
        rd.rateErrorLabel = resources.getString("report.rateErrorLabel");
        rd.acqTimeLabel = resources.getString("report.acqTimeLabel");
        rd.variousText = resources.getString("report.variousText");
        rd.notesTitle = resources.getString("report.notesTitle");
        rd.footer = resources.getString("report.footer");
        rd.tableHeaders = resources.getString("report.tableHeaders").split(";");
        rd.customer = customerField.getText();
        rd.brand = brandField.getText();
        rd.reference = referenceField.getText();
        rd.model = modelField.getText();
        rd.caliber = caliberField.getText();
        rd.operator = operatorField.getText();
        return rd;
    }

    // ---- File

    @Action
    public void previewReport() {
        appManager.previewReport(createReportData());
    }

    @Action
    public void saveReport() {
        appManager.saveReport(createReportData());
    }

    @Action
    public void saveReportToMedia() {
        appManager.saveReportToMedia(createReportData());
    }

    @Action
    public void openReport() {
        Calendar month = chooseMonth();
        if (month != null) {
            appManager.openReportForMonth(month.get(Calendar.MONTH), month.get(Calendar.YEAR));
        }
    }

    @Action
    public void archiveData() {
        Calendar month = chooseMonth();
        if (month != null) {
            appManager.archiveData(true, true, month.get(Calendar.MONTH), month.get(Calendar.YEAR), false, new ProgressListener());
        }
    }

    @Action
    public void deleteMonth() {
        deleteData(AppManager.DELETE_MODE.SELECTED_MONTH, chooseMonth());
    }

    @Action
    public void deleteMonths() {
        deleteData(AppManager.DELETE_MODE.SELECTED_MONTHS, Calendar.getInstance());
    }

    @Action
    public void deletePreviousMonths() {
        deleteData(AppManager.DELETE_MODE.PREVIOUS_MONTH, chooseMonth());
    }

    private void deleteData(AppManager.DELETE_MODE mode, Calendar month) {
        if (month != null) {
            appManager.deleteData(true, true, month.get(Calendar.MONTH), month.get(Calendar.YEAR), mode, new ProgressListener());
        }
    }

    private Calendar chooseMonth() {
        Date date = appManager.chooseMonthFromFolder();
        if (date == null) {
            return null;
        }
        Calendar month = Calendar.getInstance();
        month.setTime(date);
        return month;
    }

    @Action
    public void importUpdate() {
        appManager.importUpdate();
    }

    @Action
    public void setUserLogo() {
        appManager.setUserLogo(true);
    }

    @Action
    public void removeUserLogo() {
        appManager.setUserLogo(false);
    }

    // ---- Measure

    @Action
    public void startDemo() {
        try {
            measure(DemoData.load());
        } catch (EntException e) {
            AppManager.handleError(getFrame(), e);
        }
    }

    @Action
    public void startMicrophone() {
        if (!ProcessorFacade.isPocessorInstalled()) {
            AppManager.showDemoModeError();
            return;
        }
        try {
            ProcessorFactory factory = ProcessorFacade.getProcessorFactory();
            measure(factory.getBeatProducer(factory.getSignalProducer(Config.getDefaultAudioFormat(),
                    SerializationHelper.toMixerInfo(findMixer(true))), store.getBeatsPerSecond(), true, 1.0));
        } catch (EntException e) {
            AppManager.handleError(getFrame(), e);
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(getFrame(), Messages.getAppMessage("error.unknown") + ".\n" + e.getMessage());
        }
    }

    @Action
    public void measureWavFile() {
        if (!ProcessorFacade.isPocessorInstalled()) {
            AppManager.showDemoModeError();
            return;
        }
        JFileChooser chooser = appManager.chooseAudioFile(false);
        if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            Config.lastFileName = file.getAbsolutePath();
            try {
                measure(ProcessorFacade.getProcessorFactory().getBeatProducer(file, 1.0, false, null, 1.0));
            } catch (EntException e) {
                AppManager.handleError(getFrame(), e);
            }
        }
    }

    @Action
    public void stopMeasure() {
        BeatProducer running = producer;
        if (running != null) {
            running.halt();
        }
    }

    @Action
    public void playWavFile() {
        JFileChooser chooser = appManager.chooseAudioFile(false);
        if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            try {
                new AudioPlayer(AudioSystem.getAudioInputStream(chooser.getSelectedFile()), findMixer(false)).start();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(getFrame(), Messages.getAppMessage("error.unsupportedAudioFileFormat"));
            }
        }
    }

    @Action
    public void autoBeatRate() {
        File file = Config.lastFileName == null ? null : new File(Config.lastFileName);
        AppManager.showCenteredDialog(new BeatRateAutoDialog(getFrame(), file != null && file.exists() ? file : null, this, findMixer(true)));
    }

    @Action
    public void positionWeights() {
        PonderationBox box = new PonderationBox(getFrame());
        box.restoreSettings();
        AppManager.showCenteredDialog(box);
        if (box.isOk()) {
            showResults((POSITION) positionCombo.getSelectedItem(), null, null);
        }
    }

    @Action
    public void audioSettings() {
        AudioControlFrame frame = AudioControlFrame.open(getFrame().getIconImage());
        frame.setVisible(true);
        frame.startTimer();
    }

    // ---- Help

    @Action
    public void activate() {
        AppManager.showCenteredDialog(new ActivationDlg(getFrame()));
    }

    @Action
    public void about() {
        JOptionPane.showMessageDialog(getFrame(), resources.getString("about.text",
                AppVersion.getFullVersion(), AppManager.getLicenseStatus()));
    }

    /**
     * Le mixer de capture (ou de lecture) de la première carte son qui accepte le format par défaut.
     */
    private static Mixer.Info findMixer(boolean capture) {
        AudioFormat format = SerializationHelper.toAudioFormat(Config.getDefaultAudioFormat());
        MixerManager mixers = MixerManager.getInstance();
        for (Object card : capture ? mixers.getCaptureCards() : mixers.getPlaybackCards()) {
            Mixer.Info info = capture ? ((SoundCard) card).findCaptureMixer(format) : ((SoundCard) card).findPlaybackMixer(format);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * Lance l'acquisition : un thread lit les paires (début, fin) de chaque battement
     * et met à jour la mesure de la position jusqu'à la durée choisie, l'arrêt ou la fin du producteur.
     */
    void measure(final BeatProducer beatProducer) {
        stopMeasure();
        final POSITION position = (POSITION) positionCombo.getSelectedItem();
        final int duration = (Integer) durationCombo.getSelectedItem();
        final Calibre calibre = beatProducer.getChronogram().getCalibre();
        if (calibre != null && calibre.getBeatsPerHour() != null) {
            setReferenceBeatRate(calibre.getBeatsPerHour().intValue());
            liftAngleSpinner.setValue(calibre.getLiftAngle());
        }
        final double period = 1.0 / store.getBeatsPerSecond();
        final DoubleList onTicks = new DoubleList(), offTicks = new DoubleList(), amplitudes = new DoubleList();
        beatProducer.start();
        producer = beatProducer;
        new Thread("Acquisition") {
            @Override
            public void run() {
                double first = Double.NaN;
                try {
                    while (producer == beatProducer) {
                        double start = beatProducer.readDouble(), end = beatProducer.readDouble();
                        if (Double.isNaN(first)) {
                            first = start;
                        }
                        double t = onTicks.size() * period;
                        synchronized (amplitudes) {
                            onTicks.add((t - (start - first)) * 1000);
                            offTicks.add((t - (end - first)) * 1000);
                            amplitudes.add((end - start) * 1000);
                        }
                        if (start - first >= duration) {
                            break;
                        }
                        update(position, onTicks, offTicks, amplitudes, beatProducer);
                    }
                } catch (IOException e) {
                    // le producteur s'est arrêté : fin de la mesure
                }
                beatProducer.halt();
                Timegraph.Measurement measurement = update(position, onTicks, offTicks, amplitudes, beatProducer);
                if (producer == beatProducer) {
                    producer = null;
                }
                if (measurement != null) {
                    save(measurement, position, beatProducer.getChronogram());
                }
            }
        }.start();
    }

    private Timegraph.Measurement update(final POSITION position, final DoubleList onTicks, DoubleList offTicks, DoubleList amplitudes, final BeatProducer beatProducer) {
        if (onTicks.size() < 2) {
            return null;
        }
        // la mesure gardée à la fin de l'acquisition garde son chronogramme (fichier de démo)
        final Timegraph.Measurement measurement = beatProducer.isHalt()
                ? store.addMeasurement(position, onTicks.getAsArray(), offTicks.getAsArray(), amplitudes.getAsArray(), store.getLiftAngle(), beatProducer.getChronogram())
                : store.addListMeasurement(position, onTicks, offTicks, amplitudes);
        final double[] ticks = onTicks.getAsArray();
        SwingUtilities.invokeLater(() -> {
            positionCombo.setSelectedItem(position);
            showResults(position, ticks, beatProducer.getChronogram());
        });
        return measurement;
    }

    /**
     * Garde le son de la mesure (Data/aaaa-MM) et, en mode GENERATE_DEMO, en fait le fichier de démo.
     */
    private void save(Timegraph.Measurement measurement, POSITION position, Chronogram chronogram) {
        File dir = new File(new File(Config.appDir, Config.dataFolderName), new SimpleDateFormat("yyyy-MM").format(new Date()));
        dir.mkdirs();
        File file = new File(dir, String.format("%04d_%s_%tY%<tm%<td_%<tH%<tM%<tS.wav",
                (int) (store.getBeatsPerHour() / 10), position.name(), new Date()));
        try {
            Signal signal = chronogram.getTotalKeptSignal();
            AudioUtil.saveToWavFile(file, (long) signal.getFE(), signal.getValues());
            measurement.setFile(file);
            Config.lastFileName = file.getAbsolutePath();
            if (Config.isEnabled()) {
                DemoData.saveDemo(measurement, store.getCalibre());
            }
        } catch (IOException e) {
            System.out.println(e);
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getFrame(), resources.getString("failed.msg") + "\n" + e.getMessage()));
        }
    }

    /**
     * Affiche les résultats de la position et de l'ensemble, et les graphes de la mesure en cours.
     */
    private void showResults(POSITION position, double[] ticks, Chronogram chronogram) {
        boolean alg = true; // la ligne des débuts de battement, comme le rapport
        Timegraph.Measurement m = store.getMeasurement(position);
        rateLabel.setText(TimingFormat.formatRateError(m, alg, "-"));
        beatErrorLabel.setText(TimingFormat.formatBeatError(m, alg, "-"));
        amplitudeLabel.setText(TimingFormat.formatAmplitude(m, "-"));
        String average = SignedFormat.formatSigned(store.getAverageRate(alg), 1, true);
        averageRateLabel.setText(average == null ? "-" : average);
        rateSpreadLabel.setText(TimingFormat.formatRateError(store, alg, "-"));
        Integer range = store.getAmplitudeRange();
        amplitudeRangeLabel.setText(range == null ? "-" : range.toString());
        if (chronogram != null) {
            Chronogram.Info info = chronogram.getData();
            double[] signal = info.getSignal().getValues();
            chronogramGraph.addGraph("signal", 0, 0.0, 1 / info.getSignal().getFE(), 0.0, signal, signal.length, Color.BLUE);
            chronogramGraph.addGraph("tac", info.getTacPx(), info.getTacPy(), info.getTacPx().length, Color.RED);
            chronogramGraph.repaint();
        }
        if (ticks != null && m != null) {
            int n = ticks.length;
            double[][] x = new double[2][(n + 1) / 2], y = new double[2][(n + 1) / 2];
            for (int i = 0; i < n; i++) {
                x[i % 2][i / 2] = i * m.getPeriodSeconds();
                y[i % 2][i / 2] = ticks[i];
            }
            timegraphGraph.addGraph("tick", x[0], y[0], (n + 1) / 2, Color.RED);
            timegraphGraph.addGraph("tock", x[1], y[1], n / 2, Color.BLUE);
            unnamed.LinearTrend fit = m.getRateResult(alg);
            if (unnamed.LinearTrend.isValid(fit)) {
                timegraphGraph.addGraph("fit", fit.spanFrom(0), fit.getSpan(), 2, Color.BLACK).setStyle(GraphStyle.LINE);
            }
            timegraphGraph.repaint();
        }
    }

    /**
     * Montre l'avancement d'un archivage ou d'une suppression dans la barre d'état.
     */
    private final class ProgressListener implements TransferListener {

        private long total;

        private void show(final boolean visible, final boolean indeterminate, final int percent) {
            SwingUtilities.invokeLater(() -> {
                progressBar.setVisible(visible);
                progressBar.setIndeterminate(indeterminate);
                progressBar.setValue(percent);
            });
        }

        public void onBytesTotal(long total) {
            this.total = total;
        }

        public void onFileBegin(File file) {
            show(true, total == 0, 0);
        }

        public void onFileProcessed(File file) {
            show(true, total == 0, 0);
        }

        public void onBytesCopied(long done) {
            show(true, total == 0, total == 0 ? 0 : (int) (100 * done / total));
        }

        public void onFinished() {
            show(false, false, 100);
        }

        public boolean isCancelled() {
            return false;
        }

        public void onCancelled() {
            show(false, false, 0);
        }
    }
}
