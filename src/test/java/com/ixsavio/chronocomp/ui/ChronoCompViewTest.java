package com.ixsavio.chronocomp.ui;

import static org.junit.Assert.*;

import com.ixsavio.chronocomp.AppVersion;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.processor.BeatProducer;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.chronocomp.ent.WeightsManager.PORT_MODE;
import com.ixsavio.lib.ser.SimpleMapSerializer;
import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DemoData;
import unnamed.LinearTrend;

/**
 * The started program: its window, menus and folders, the demo measurement and the report, through the view.
 */
public class ChronoCompViewTest {

    static File home;
    static ChronoCompView view;
    static ActionMap actions;
    static final Timegraph store = SerializationHelper.getInstance().getStore();

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        new Thread(() -> Application.launch(ChronoCompApp.class, new String[0])).start();
        // no licence: the activation dialog appears; its demo choice closes it
        JDialog activation = (JDialog) waitFor(w -> w instanceof ActivationDlg);
        SwingUtilities.invokeAndWait(activation::dispose);
        ChronoCompApp app = Application.getInstance(ChronoCompApp.class);
        view = (ChronoCompView) app.getMainView();
        actions = app.getContext().getActionMap(view);
    }

    @Test
    public void startShowsTheWindowMenusAndFolders() {
        assertTrue(view.getFrame().isShowing());
        StringBuilder items = new StringBuilder();
        for (Component menu : view.getMenuBar().getComponents()) {
            for (Component item : ((JMenu) menu).getMenuComponents()) {
                if (item instanceof AbstractButton) {
                    items.append(((AbstractButton) item).getAction() == null ? "" : ((AbstractButton) item).getText()).append('|');
                }
            }
        }
        for (String action : new String[] {"previewReport", "saveReport", "saveReportToMedia", "openReport", "archiveData",
                "deleteMonth", "deleteMonths", "deletePreviousMonths", "importUpdate", "setUserLogo", "removeUserLogo", "quit",
                "startDemo", "startMicrophone", "measureWavFile", "stopMeasure", "autoBeatRate", "positionWeights",
                "audioSettings", "activate", "about"}) {
            assertTrue(action, items.indexOf((String) actions.get(action).getValue(javax.swing.Action.NAME) + '|') >= 0);
        }
        assertTrue(new File(home, "ChronoComp/Data").isDirectory());
        assertTrue(new File(home, "ChronoComp/Report").isDirectory());
    }

    @Test
    public void processorItemsSayDemoModeAndChangeNothing() throws Exception {
        for (String action : new String[] {"startMicrophone", "measureWavFile"}) {
            SwingUtilities.invokeLater(() -> actions.get(action).actionPerformed(null));
            JDialog message = (JDialog) waitFor(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null);
            assertTrue(find(message, JOptionPane.class).getMessage().toString().contains("demo mode"));
            SwingUtilities.invokeAndWait(message::dispose);
        }
        assertNull(store.getMeasurement(POSITION.H9));
    }

    @Test
    public void demoMeasurementGivesTheWatchFiguresAndSavesItsSoundAndDemoFiles() throws Exception {
        // mode=GENERATE_DEMO: the end of the measurement writes the demo beside the working folder (target/work)
        java.lang.reflect.Field enabled = Config.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        String[] projects = {"desktop", "android-light", "android-pro", "server"};
        for (String project : projects) {
            new File("../" + project + "/src/main/resources").mkdirs();
            new File("../" + project + "/src/main/resources/demo/demo1").delete();
        }
        SwingUtilities.invokeAndWait(() -> view.positionCombo.setSelectedItem(POSITION.H3));
        SwingUtilities.invokeAndWait(() -> actions.get("startDemo").actionPerformed(null));
        File month = new File(home, "ChronoComp/Data/" + new SimpleDateFormat("yyyy-MM").format(new Date()));
        for (int i = 0; i < 600 && (month.list() == null || month.list().length == 0); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, month.list().length);
        Timegraph.Measurement m = store.getMeasurement(POSITION.H3);
        assertWatchFigures(m);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("+5", view.rateLabel.getText());
        assertEquals("0.8", view.beatErrorLabel.getText());
        assertEquals("270", view.amplitudeLabel.getText());
        File demo = new File("../desktop/src/main/resources/demo/demo1");
        for (int i = 0; i < 50 && !new File("../server/src/main/resources/demo/demo1").exists(); i++) {
            Thread.sleep(100);
        }
        for (String project : projects) {
            assertTrue(project, new File("../" + project + "/src/main/resources/demo/demo1").isFile());
        }
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(demo))) {
            Map<?, ?> map = SimpleMapSerializer.deserialize(in.readAllBytes());
            assertEquals(8000f, map.get("s"));
            assertEquals(5f, map.get("b"));
        }

        // a second position: the weighted average and the spread combine both
        SwingUtilities.invokeAndWait(() -> {
            addMeasurement(POSITION.H6, -3);
            view.positionCombo.setSelectedItem(POSITION.H6);
        });
        double w3 = store.getWeight(POSITION.H3), w6 = store.getWeight(POSITION.H6);
        double average = (w3 * m.getRateErr() - 3 * w6) / (w3 + w6);
        assertEquals(average, Double.parseDouble(view.averageRateLabel.getText()), 0.051);
        assertEquals(m.getRateErr() + 3, Double.parseDouble(view.rateSpreadLabel.getText()), 0.51);
    }

    @Test
    public void demoSamplesWaitWhileTheChronogramIsRead() throws Exception {
        // the view's snapshots (getData) hold the chronogram: the demo producer adds nothing meanwhile
        BeatProducer producer = DemoData.load();
        Chronogram chronogram = producer.getChronogram();
        synchronized (chronogram) {
            producer.start();
            Thread.sleep(1500);
            assertEquals(0, chronogram.getTotalAcqTime(), 0);
        }
        producer.halt();
    }

    @Test
    public void rateFitTakesTheTicksThatAreThere() {
        // 50 ticks at +5 s/day and 0.8 ms beat error, fitted from tick 10 for 50 ticks: the 40 there
        double[] ticks = new double[50];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = i * 0.2 * 5 / 86.4 + (i % 2) * 0.8;
        }
        LinearTrend fit = LinearTrend.fit(0.2, ticks, 50, 10);
        assertEquals(5.0, 86.4 * fit.getSlope(), 1e-6);
        assertEquals(0.8, fit.getDiscrepancy(), 1e-6);
    }

    @Test
    public void savedReportHoldsTheResults() throws Exception {
        addMeasurement(POSITION.HF, 5);
        addMeasurement(POSITION.HC, -3);
        File pdf = new File(home, "report.pdf");
        SwingUtilities.invokeAndWait(() -> {
            view.customerField.setText("Mrs Customer");
            view.brandField.setText("Brand B");
            view.referenceField.setText("Ref 42");
            view.modelField.setText("Model M");
            view.caliberField.setText("Cal 7750");
            view.operatorField.setText("Op Smith");
        });
        SwingUtilities.invokeLater(() -> actions.get("saveReport").actionPerformed(null));
        answer(w -> w instanceof CommentDlg, d -> {
            find(d, JTextArea.class).setText("Serviced in December");
            clickButton(d, "OK");
        });
        choose(pdf);
        for (int i = 0; i < 100 && !pdf.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        try (PDDocument doc = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("+5") && text.contains("-3") && text.contains("Serviced in December"));
            assertTrue(text, text.contains("Weighted average rate"));
            for (String header : new String[] {"Mrs Customer", "Brand B", "Ref 42", "Model M", "Cal 7750", "Op Smith"}) {
                assertTrue(header, text.contains(header));
            }
        }
    }

    @Test
    public void openMonthReportShowsThatFileAndNothingForAnotherFolder() throws Exception {
        File month = new File(home, "ChronoComp/Report/" + new SimpleDateFormat("yyyy-MM").format(new Date()));
        File pdf = saveReport(new File(month, "opened.pdf"));
        SwingUtilities.invokeLater(() -> actions.get("openReport").actionPerformed(null));
        choose(month);
        choose(pdf);
        // the preview shows that file: its page as PDFBox renders it
        JDialog preview = (JDialog) waitFor(w -> w instanceof ReportPreviewDlg);
        BufferedImage shown = (BufferedImage) ((ImageIcon) find(preview, JLabel.class).getIcon()).getImage();
        SwingUtilities.invokeAndWait(preview::dispose);
        try (PDDocument doc = PDDocument.load(pdf)) {
            BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 96f);
            assertArrayEquals(page.getRGB(0, 0, page.getWidth(), page.getHeight(), null, 0, page.getWidth()),
                    shown.getRGB(0, 0, shown.getWidth(), shown.getHeight(), null, 0, shown.getWidth()));
        }

        // ChronoComp itself is not a month folder: nothing opens
        SwingUtilities.invokeLater(() -> actions.get("openReport").actionPerformed(null));
        choose(new File(home, "ChronoComp"));
        SwingUtilities.invokeAndWait(() -> { });
        for (Window w : Window.getWindows()) {
            assertFalse(w.toString(), w instanceof JDialog && w.isShowing());
        }
    }

    @Test
    public void reportLogoIsInTheReportUntilRemovedAndMustBeAnImage() throws Exception {
        File png = new File(home, "shop.png"), logo = new File(home, "ChronoComp/userlogo.png");
        ImageIO.write(new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        SwingUtilities.invokeLater(() -> actions.get("setUserLogo").actionPerformed(null));
        choose(png);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(logo.isFile());
        // the report holds the 120x40 logo (the default one is 64x64) until it is removed
        assertTrue(hasImage(saveReport(new File(home, "with-logo.pdf")), 120, 40));
        SwingUtilities.invokeAndWait(() -> actions.get("removeUserLogo").actionPerformed(null));
        assertFalse(logo.exists());
        assertFalse(hasImage(saveReport(new File(home, "without-logo.pdf")), 120, 40));

        // a file without an image extension: the message, nothing copied
        File text = new File(home, "shop.txt");
        Files.writeString(text.toPath(), "not an image");
        SwingUtilities.invokeLater(() -> actions.get("setUserLogo").actionPerformed(null));
        choose(text);
        JDialog message = (JDialog) waitFor(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null);
        Object shown = find(message, JOptionPane.class).getMessage();
        SwingUtilities.invokeAndWait(message::dispose);
        assertEquals(view.getResourceMap().getString("imageFiles.error"), shown);
        assertFalse(logo.exists());
    }

    @Test
    public void aboutShowsTheFullVersionAndNoLicence() throws Exception {
        SwingUtilities.invokeLater(() -> actions.get("about").actionPerformed(null));
        JDialog about = (JDialog) waitFor(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null);
        String text = find(about, JOptionPane.class).getMessage().toString();
        SwingUtilities.invokeAndWait(about::dispose);
        assertTrue(text, text.contains(AppVersion.getFullVersion()) && text.contains("No valid licence"));
    }

    @Test
    public void maximumRateFollowsTheAlgorithmAndTheMeasurements() {
        Timegraph tg = new Timegraph();
        tg.setBeatsPerHour(18000);
        tg.addMeasurement(POSITION.HF, ticks(5), ticks(-8), new double[] {12, 12.2, 12.4, 12.6}, 52.0, null);
        assertEquals(5, tg.getRateResult(true), 1e-6);
        assertEquals(8, tg.getRateResult(false), 1e-6);
        tg.addMeasurement(POSITION.HC, ticks(-12), ticks(1), new double[] {12, 12.2, 12.4, 12.6}, 52.0, null);
        assertEquals(12, tg.getRateResult(true), 1e-6);
        tg.clearMeasurement(POSITION.HC);
        assertEquals(5, tg.getRateResult(true), 1e-6);
    }

    @Test
    public void manualWeightSetBeforeAnyWeightModeIsKept() {
        Timegraph.setManualWeight(POSITION.H3, 7.0);
        assertEquals(7.0, Timegraph.getWeightsForMode(PORT_MODE.PORT_MANUEL).getEntry(POSITION.H3).getWeight(), 0);
    }

    /** Four beat times (ms) at 18000 bph of a watch at the given rate (s/day). */
    static double[] ticks(double rate) {
        return new double[] {0, 0.2 * rate / 86.4, 0.4 * rate / 86.4, 0.6 * rate / 86.4};
    }

    /** Saves the report (File › Save report) to the given file. */
    static File saveReport(File pdf) throws Exception {
        SwingUtilities.invokeLater(() -> actions.get("saveReport").actionPerformed(null));
        answer(w -> w instanceof CommentDlg, d -> clickButton(d, "OK"));
        choose(pdf);
        SwingUtilities.invokeAndWait(() -> { });
        return pdf;
    }

    /** Answers the file chooser that opens with the given file. */
    static void choose(File file) throws Exception {
        answer(w -> w instanceof JDialog && find((JDialog) w, JFileChooser.class) != null, d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Whether the report's page holds an image XObject of that size. */
    static boolean hasImage(File pdf, int width, int height) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDResources resources = doc.getPage(0).getResources();
            for (COSName name : resources.getXObjectNames()) {
                PDXObject x = resources.getXObject(name);
                if (x instanceof PDImageXObject && ((PDImageXObject) x).getWidth() == width
                        && ((PDImageXObject) x).getHeight() == height) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The figures of the recorded and synthesized watches: +5 s/day, 0.8 ms beat error, 270°. */
    static void assertWatchFigures(Timegraph.Measurement m) {
        assertEquals(5.0, m.getRateErr(), 0.5);
        assertEquals(0.8, m.getBeatError(true), 0.1);
        assertEquals(270, m.getAmplitude(), 5);
    }

    /** Ticks of a watch at the given rate (s/day), 0.8 ms beat error, 270° at 52° and 18000 bph. */
    static void addMeasurement(POSITION position, double rate) {
        int n = 50;
        double[] left = new double[n], right = new double[n], amp = new double[n];
        for (int i = 0; i < n; i++) {
            left[i] = i * 0.2 * rate / 86.4 + (i % 2) * 0.8;
            amp[i] = 12.26 + (i % 2) * 0.02;
            right[i] = left[i] - amp[i];
        }
        store.addMeasurement(position, left, right, amp, 52.0, null);
    }

    static Window waitFor(Predicate<Window> match) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no such window");
    }

    static void answer(Predicate<Window> match, Consumer<JDialog> action) throws Exception {
        JDialog dialog = (JDialog) waitFor(match);
        SwingUtilities.invokeAndWait(() -> action.accept(dialog));
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                ((AbstractButton) child).doClick();
            } else if (child instanceof Container) {
                clickButton((Container) child, text);
            }
        }
    }
}
