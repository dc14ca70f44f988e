package com.ixsavio.chronocomp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.chronocomp.ent.WeightSet;
import com.ixsavio.chronocomp.ent.WeightsManager.PORT_MODE;
import com.ixsavio.lib.ser.SerializationHelper;

import unnamed.Messages;

public class PonderationBoxTest {

	private final Timegraph store = SerializationHelper.getInstance().getStore();

	@Test
	public void presetModeSetsTheStoreWeightsAndTheWeightedAverage() throws Exception {
		measure(POSITION.HF, 5);
		measure(POSITION.HC, -3);
		PonderationBox box = onEdt(() -> {
			PonderationBox b = new PonderationBox(new JFrame());
			b.restoreSettings();
			for (Object radio : b.radiosMap.keySet())
				if (b.radiosMap.get(radio) == PORT_MODE.PORT_DROIT)
					((AbstractButton) radio).doClick();
			find(b, AbstractButton.class, "jButtonApply").doClick();
			return b;
		});

		assertTrue(box.isOk());
		WeightSet right = Timegraph.getWeightsForMode(PORT_MODE.PORT_DROIT);
		double sum = 0, weighted = 0;
		for (POSITION p : POSITION.values()) {
			double w = right.getEntry(p).getWeight();
			assertEquals(p.name(), w, store.getWeight(p), 0);
			Timegraph.Measurement m = store.getMeasurement(p);
			sum += m == null ? 0 : w;
			weighted += m == null ? 0 : w * m.getRateErr();
		}
		assertEquals(-2.2, weighted / sum, 1e-6); // (1*5 + 9*-3) / 10
		assertEquals(weighted / sum, store.getAverageRate(true), 0.05);
	}

	@Test
	public void manualWeightsNotSummingTo24HoursAreRefused() throws Exception {
		double before = store.getWeight(POSITION.HF);
		String[] message = new String[1];
		Timer dismiss = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? find(w, JOptionPane.class, null) : null;
				if (pane != null) {
					message[0] = String.valueOf(pane.getMessage());
					pane.setValue(JOptionPane.OK_OPTION);
				}
			}
		});
		dismiss.start();
		PonderationBox box = onEdt(() -> {
			PonderationBox b = new PonderationBox(new JFrame());
			b.restoreSettings();
			find(b, AbstractButton.class, "jRadioButtonModeManuel").doClick();
			JSlider fh = find(b, JSlider.class, "jSliderFH");
			fh.setValue(fh.getValue() + 1); // 25 h in all
			find(b, AbstractButton.class, "jButtonApply").doClick();
			return b;
		});
		dismiss.stop();

		assertEquals(Messages.getMessage("WeightDialog.condition.msg"), message[0]);
		assertFalse(box.isOk());
		assertEquals(before, store.getWeight(POSITION.HF), 0);
	}

	private void measure(POSITION p, double rate) {
		double[] ticks = new double[100], amp = new double[100];
		Arrays.fill(amp, 12.26); // 270 degrees
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = i * 0.2 * rate / 86.4; // 18000 bph, rate s/day
		store.addMeasurement(p, ticks, ticks, amp, 52.0, null);
	}

	private static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> f = new FutureTask<>(task);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	private static <T> T find(Component c, Class<T> type, String name) {
		if (type.isInstance(c) && (name == null || name.equals(c.getName())))
			return type.cast(c);
		T found = null;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found = found != null ? found : find(child, type, name);
		return found;
	}
}
