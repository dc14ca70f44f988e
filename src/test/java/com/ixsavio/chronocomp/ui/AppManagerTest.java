package com.ixsavio.chronocomp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.application.Application;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.TransferListener;

public class AppManagerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private File app;

	@Before
	public void setUp() {
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		app = new File(home.getRoot(), "ChronoComp");
	}

	@Test
	public void deletesTheSelectedMonthAfterYes() throws Exception {
		File dataMarch = month(app, "Data", "2026-03", true), reportMarch = month(app, "Report", "2026-03", true);
		File dataApril = month(app, "Data", "2026-04", false), reportApril = month(app, "Report", "2026-04", false);

		List<Object> asked = delete(2 /* March */, AppManager.DELETE_MODE.SELECTED_MONTH, null, true);

		assertEquals("no confirmation asked", 1, asked.size());
		assertFalse(dataMarch.exists());
		assertFalse(reportMarch.exists());
		assertTrue(dataApril.isDirectory());
		assertTrue(reportApril.isDirectory());
	}

	@Test
	public void deletesTheMonthsBeforeTheChosenOneAndKeepsItAndLaterOnes() throws Exception {
		File dataOct = month(app, "Data", "2026-10", true), reportOct = month(app, "Report", "2026-10", true);
		File dataNov = month(app, "Data", "2026-11", true), reportNov = month(app, "Report", "2026-11", true);
		File dataDec = month(app, "Data", "2026-12", false), reportDec = month(app, "Report", "2026-12", false);

		List<Object> asked = delete(10 /* November */, AppManager.DELETE_MODE.PREVIOUS_MONTH, null, true);

		assertEquals(2, asked.size());
		assertTrue(asked.get(1).toString(), asked.get(1).toString().contains("older than 2026-11"));
		assertFalse(dataOct.exists());
		assertFalse(reportOct.exists());
		assertTrue(dataNov.isDirectory() && reportNov.isDirectory() && dataDec.isDirectory() && reportDec.isDirectory());
	}

	@Test
	public void deletesChosenFoldersInsideTheAppFolderOnly() throws Exception {
		File outside = home.newFolder("2026-03"), dataMarch = month(app, "Data", "2026-03", true);

		List<Object> refused = delete(2, AppManager.DELETE_MODE.SELECTED_MONTHS, outside, false);
		assertEquals(1, refused.size());
		assertEquals(Application.getInstance().getContext().getResourceMap(ChronoCompView.class)
				.getString("deleteBadSelection.msg"), refused.get(0));
		assertTrue(outside.isDirectory());

		List<Object> asked = delete(2, AppManager.DELETE_MODE.SELECTED_MONTHS, dataMarch, true);
		assertEquals(1, asked.size());
		assertFalse(dataMarch.exists());
	}

	/**
	 * Runs deleteData, choosing the folder in the file chooser and answering yes to each message;
	 * returns the messages shown, once the deletion (if started) has finished.
	 */
	private static List<Object> delete(int month, AppManager.DELETE_MODE mode, File folder, boolean deletes) throws Exception {
		CountDownLatch finished = new CountDownLatch(1);
		List<Object> asked = new ArrayList<>();
		Timer yes = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class) : null;
				JFileChooser chooser = w.isShowing() && w instanceof JDialog ? find(w, JFileChooser.class) : null;
				if (pane != null) {
					asked.add(pane.getMessage());
					pane.setValue(JOptionPane.YES_OPTION);
				}
				else if (chooser != null) {
					chooser.setSelectedFiles(new File[] {folder});
					chooser.approveSelection();
				}
			}
		});
		yes.start();
		SwingUtilities.invokeAndWait(() -> new AppManager(new JFrame()).deleteData(
				true, true, month, 2026, mode, new Listener(finished)));
		yes.stop();
		assertEquals("deletion finished", deletes, finished.await(deletes ? 10 : 1, TimeUnit.SECONDS));
		return asked;
	}

	private static File month(File app, String kind, String month, boolean withFile) throws Exception {
		File dir = new File(new File(app, kind), month);
		assertTrue(dir.mkdirs());
		if (withFile)
			Files.write(new File(dir, "m.dat").toPath(), new byte[] {1, 2, 3});
		return dir;
	}

	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static final class Listener implements TransferListener {
		private final CountDownLatch finished;

		Listener(CountDownLatch finished) {
			this.finished = finished;
		}

		public void onFinished() {
			finished.countDown();
		}

		public boolean isCancelled() {
			return false;
		}

		public void onBytesTotal(long total) {}
		public void onFileProcessed(File file) {}
		public void onBytesCopied(long done) {}
		public void onCancelled() {}
		public void onFileBegin(File file) {}
	}
}
