package com.ixsavio.chronocomp.ui;

import static com.ixsavio.chronocomp.ui.ChronoCompViewTest.addMeasurement;
import static com.ixsavio.chronocomp.ui.ChronoCompViewTest.answer;
import static com.ixsavio.chronocomp.ui.ChronoCompViewTest.choose;
import static com.ixsavio.chronocomp.ui.ChronoCompViewTest.clickButton;
import static com.ixsavio.chronocomp.ui.ChronoCompViewTest.find;
import static com.ixsavio.chronocomp.ui.ChronoCompViewTest.waitFor;
import static org.junit.Assert.*;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.standin.StandInPrintServiceLookup;
import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that need a device, on the stand-ins of stubs/: print a report, save it on a USB stick, archive a month on it.
 */
public class ReportDevicesTest {

    static final File stick = new File(System.getenv("USB_STICK"));
    static final File home = new File("devices-home").getAbsoluteFile();
    static ActionMap actions;

    @BeforeClass
    public static void start() throws Exception {
        for (File dir : new File[] {stick, home}) { // both fresh, inside target/
            if (dir.exists()) {
                try (Stream<Path> files = Files.walk(dir.toPath())) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            assertTrue(dir.mkdirs());
        }
        System.setProperty("user.home", home.getPath());
        addMeasurement(POSITION.HF, 5);
        new Thread(() -> Application.launch(ChronoCompApp.class, new String[0])).start();
        JDialog activation = (JDialog) waitFor(w -> w instanceof ActivationDlg);
        SwingUtilities.invokeAndWait(activation::dispose);
        ChronoCompApp app = Application.getInstance(ChronoCompApp.class);
        actions = app.getContext().getActionMap(app.getMainView());
    }

    @Test
    public void printSendsThePreviewedReportToThePrinter() throws Exception {
        SwingUtilities.invokeLater(() -> actions.get("previewReport").actionPerformed(null));
        answer(w -> w instanceof CommentDlg, d -> clickButton(d, "OK"));
        Window preview = waitFor(w -> w instanceof ReportPreviewDlg);
        SwingUtilities.invokeLater(() -> clickButton(preview, "Print"));
        answer(w -> w.getClass().getName().equals("sun.print.ServiceDialog"), d -> {
            find(d, JComboBox.class).setSelectedItem(StandInPrintServiceLookup.NAME); // even beside a real printer
            clickButton(d, "Print");
        });
        List<byte[]> received = StandInPrintServiceLookup.received;
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(preview::dispose);
        assertArrayEquals(Files.readAllBytes(Paths.get("ChronoComp-report.pdf")), received.get(0));
    }

    @Test
    public void reportSavedOnTheStickIsInItsMonthFolder() throws Exception {
        SwingUtilities.invokeLater(() -> actions.get("saveReportToMedia").actionPerformed(null));
        answer(w -> w instanceof UsbMediaSelectDlg, d -> clickButton(d, "OK"));
        answer(w -> w instanceof CommentDlg, d -> clickButton(d, "OK"));
        answer(w -> w instanceof JDialog && find((JDialog) w, JFileChooser.class) != null, d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "watch.pdf"));
            chooser.approveSelection();
        });
        answer(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null, JDialog::dispose);
        File pdf = new File(stick, "ChronoComp/Report/" + new SimpleDateFormat("yyyy-MM").format(new Date()) + "/watch.pdf");
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertTrue(new PDFTextStripper().getText(doc).contains("+5"));
        }
    }

    @Test
    public void archivedMonthIsCopiedToTheStick() throws Exception {
        File report = new File(home, "ChronoComp/Report/2024-03"), data = new File(home, "ChronoComp/Data/2024-03");
        assertTrue(report.mkdirs() && data.mkdirs());
        Files.write(new File(report, "watch.pdf").toPath(), new byte[] {1, 2, 3});
        byte[] sound = new byte[2000000];
        new Random(14).nextBytes(sound);
        for (int k = 0; k < 10; k++) { // a month of sounds: the copy outlasts the archive action
            Files.write(new File(data, k + ".gz").toPath(), sound);
        }
        SwingUtilities.invokeLater(() -> actions.get("archiveData").actionPerformed(null));
        choose(report);
        answer(w -> w instanceof UsbMediaSelectDlg, d -> clickButton(d, "OK"));
        String[] names = data.list(); // in the order of the copy
        File archive = new File(stick, "ChronoComp-Archive");
        for (int i = 0; i < 100 && new File(archive, "Data/2024-03/" + names[9]).length() < sound.length; i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(archive, "Report/2024-03/watch.pdf").toPath()));
        for (String name : names) {
            assertArrayEquals(name, sound, Files.readAllBytes(new File(archive, "Data/2024-03/" + name).toPath()));
        }
    }

    /** The runner of the USB listing's commands ends with a command that writes much on its error output first. */
    @Test(timeout = 20000)
    public void commandWritingMuchOnItsErrorOutputEnds() throws Exception {
        File script = new File("noisy.sh").getAbsoluteFile();
        Files.write(script.toPath(), "i=0; while [ $i -lt 20000 ]; do echo \"warning $i\" >&2; i=$((i+1)); done; echo done\n".getBytes());
        assertTrue(SerializationHelper.runCommandFiltered("sh " + script, "done").startsWith("done\n"));
        SerializationHelper.runCommandChecked(new String[] {"sh", script.getPath()});
    }
}
