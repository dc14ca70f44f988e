package com.ixsavio.chronocomp.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.TransferListener;

public class AppManagerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void deletesTheSelectedMonthAfterYes() throws Exception {
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		File app = new File(home.getRoot(), "ChronoComp");
		File dataMarch = month(app, "Data", "2026-03", true), reportMarch = month(app, "Report", "2026-03", true);
		File dataApril = month(app, "Data", "2026-04", false), reportApril = month(app, "Report", "2026-04", false);
		CountDownLatch finished = new CountDownLatch(1);
		boolean[] asked = new boolean[1];
		Timer yes = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? optionPane(w) : null;
				if (pane != null) {
					asked[0] = true;
					pane.setValue(JOptionPane.YES_OPTION);
				}
			}
		});
		yes.start();
		SwingUtilities.invokeAndWait(() -> new AppManager(new JFrame()).deleteData(
				true, true, 2 /* March */, 2026, AppManager.DELETE_MODE.SELECTED_MONTH, new Listener(finished)));
		yes.stop();

		assertTrue("no confirmation asked", asked[0]);
		assertTrue("deletion did not finish", finished.await(10, TimeUnit.SECONDS));
		assertFalse(dataMarch.exists());
		assertFalse(reportMarch.exists());
		assertTrue(dataApril.isDirectory());
		assertTrue(reportApril.isDirectory());
	}

	private static File month(File app, String kind, String month, boolean withFile) throws Exception {
		File dir = new File(new File(app, kind), month);
		assertTrue(dir.mkdirs());
		if (withFile)
			Files.write(new File(dir, "m.dat").toPath(), new byte[] {1, 2, 3});
		return dir;
	}

	private static JOptionPane optionPane(Component c) {
		if (c instanceof JOptionPane)
			return (JOptionPane) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JOptionPane found = optionPane(child);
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
