package unnamed;

import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;

final class DemoChronogram implements Chronogram {
	// Current model
	private double sampleRate;
	private final double beatsPerSecond;
	private DoubleList windowSamples = new DoubleList();
	private DoubleList windowStarts = new DoubleList(); // in seconds from start
	private DoubleList windowEnds = new DoubleList(); // in seconds from start
	private DoubleList totalSamples = new DoubleList();
	private DoubleList totalStarts = new DoubleList();
	private DoubleList totalEnds = new DoubleList();

	// Buffer model
	private double acqTime = 10;
	private int maxAcqBeats = 10;
	private long sampleCount; // all samples added, kept or dropped
	private int windowCapacity;
	private int totalCapacity;
	private int maxWindowSeconds = 30;
	private int droppedWindow;
	private int droppedTotal;

	// Scale model
	private double minGainDb = -80, maxGainDb;
	private final double minAmplification; // factor, for ease of calculation (always <= 1)
	private final double maxAmplification = 1;
	private final double inputLimit;

	private Calibre calibre = null;

	public final double getMinAmplification() {
		return minAmplification;
	}

	public final double getMaxAmplification() {
		return maxAmplification;
	}

	public final double getBeatsPerSecond() {
		return beatsPerSecond;
	}

	public final Calibre getCalibre() {
		return calibre;
	}

	public final void setCalibre(Calibre cal) {
		calibre = cal;
	}

	public final class ChronogramSnapshot implements Chronogram.Info {
		private final Signal signal;
		private final double[] tacPx;
		private final double[] tacPy;
		private DemoChronogram owner;
		private final double maxAmplitude;

		@Override
		public final int getGain() {
			double a = maxAmplitude / owner.getMaxInputLimit();

			if (a < owner.minAmplification)
				a = owner.minAmplification;
			else if (a > owner.maxAmplification)
				a = owner.maxAmplification;

			return (int) (20 * Math.log10(a));
		}

		@Override
		public final double getAmplification() {
			return maxAmplitude / owner.getMaxInputLimit();
		}

		@Override
		public final Signal getSignal() {
			return signal;
		}

		@Override
		public final double[] getTacPx() {
			return tacPx;
		}

		@Override
		public final double[] getTacPy() {
			return tacPy;
		}

		@Override
		public final double getMaxAmplitude() {
			return maxAmplitude;
		}

		ChronogramSnapshot(double fe, DoubleList samples, DoubleList starts, DoubleList ends, int drops) {
			owner = DemoChronogram.this;
			Signal s;
			int i, n, j;
			double[] a = new double[samples.size()];
			double b;
			double maxa = 0;

			n = samples.size();
			for (i = n; i-- > 0;) {
				a[i] = b = samples.get(i);
				if (b < 0) b = -b;
				if (b > maxa) maxa = b;
			}
			s = new BasicSignal(fe, a);
			this.maxAmplitude = maxa;

			// Remove expired windows
			trimExpired();

			double t0 = drops / fe;

			n = starts.size();
			double[] px = new double[n * 4];
			for (i = 0, j = 0; i < n; i++) {
				px[j + 1] = px[j] = starts.get(i) - t0;
				px[j + 3] = px[j + 2] = ends.get(i) - t0;
				j += 4;
			}
			// each interval is drawn as a pulse of half the maximum amplitude
			double y = maxa / 2;
			double[] py = new double[n * 4];
			for (i = 0, j = 0; i < n; i++) {
				py[j + 2] = py[j + 1] = y;
				j += 4;
			}

			signal = s;
			tacPx = px;
			tacPy = py;
		}
	}

	static DemoChronogram copyChronogram(Chronogram chronogram) {
		DemoChronogram c;
		Signal s;

		Info info = chronogram.getTotalKeptData();
		s = info.getSignal();
		c = new DemoChronogram(s.getFE(), chronogram.getBeatsPerSecond(), chronogram.getMaxInputLimit());

		for (double dv : s.getValues())
			c.addSample(dv);

		double[] tacPx = info.getTacPx();
		for (int i = 0, n = tacPx.length - 2; i < n; i += 4)
			c.addInterval(tacPx[i], tacPx[i + 2]);

		return c;
	}

	DemoChronogram(double sampleRate, double beatsPerSecond, double inputLimit) {
		this.sampleRate = sampleRate;
		this.beatsPerSecond = beatsPerSecond;
		this.inputLimit = inputLimit;
		this.minAmplification = Math.pow(10, minGainDb / 20);
		maxGainDb = 20 * Math.log10(maxAmplification);

		if (beatsPerSecond <= 0) {
			windowCapacity = (int) (sampleRate * acqTime);
		} else {
			windowCapacity = (int) (sampleRate / beatsPerSecond * maxAcqBeats);
			acqTime = windowCapacity / sampleRate;
		}
		totalCapacity = (int) (sampleRate * maxWindowSeconds);

	}

	@Override
	public final double getMinGain() {
		return minGainDb;
	}

	@Override
	public final double getMaxGain() {
		return maxGainDb;
	}

	public final synchronized void addSample(double s) {
		int n;

		// Steps:
		// Add sample
		windowSamples.add(s);
		// Update dropped info
		sampleCount++;
		if ((n = windowSamples.size() - windowCapacity) > 0) {
			droppedWindow += n;
			windowSamples.removeFront(n);
		}
		totalSamples.add(s);
		// Update dropped info
		if ((n = totalSamples.size() - totalCapacity) > 0) {
			droppedTotal += n;
			totalSamples.removeFront(n);
		}
	}

	final synchronized void addInterval(double start, double end) {
		windowStarts.add(start);
		windowEnds.add(end);
		totalStarts.add(start);
		totalEnds.add(end);

		trimExpired();
	}

	private void trimExpired() {
		double t0;

		t0 = droppedWindow / sampleRate;
		while (windowStarts.size() > 0 && t0 > windowStarts.get(0)) {
			windowStarts.removeFront(1);
			windowEnds.removeFront(1);
		}

		t0 = droppedTotal / sampleRate;
		while (totalStarts.size() > 0 && t0 > totalStarts.get(0)) {
			totalStarts.removeFront(1);
			totalEnds.removeFront(1);
		}

	}

	@Override
	public final synchronized Info getData() {
		return new ChronogramSnapshot(sampleRate, windowSamples, windowStarts, windowEnds, droppedWindow);
	}

	@Override
	public final synchronized Chronogram.Info getTotalKeptData() {
		return new ChronogramSnapshot(sampleRate, totalSamples, totalStarts, totalEnds, droppedTotal);
	}

	@Override
	public final synchronized Signal getTotalKeptSignal() {
		return new BasicSignal(sampleRate, totalSamples.getAsArray());
	}

	@Override
	public final double[] getTotalKeptSamples() {
		return totalSamples.getAsArray();
	}

	@Override
	public final double getTotalAcqTime() {
		return sampleCount / sampleRate;
	}

	@Override
	public final double getAcqTime() {
		return acqTime;
	}

	@Override
	public final double getMaxInputLimit() {
		return inputLimit;
	}

}
