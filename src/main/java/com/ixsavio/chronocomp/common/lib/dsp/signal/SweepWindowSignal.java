package com.ixsavio.chronocomp.common.lib.dsp.signal;

/**
 * Create a sweep window signal with Hann function.
 *
 */
public class SweepWindowSignal implements WindowSignal {

	private double		fE			= 0;
	private double[]	values	= null;
	private double minFrequency;
	private double maxFrequency;

	/**
	 * Create a sweep window signal with Hann function. Define the
	 * optimum number of samples in order to get an optimum spectrum resulted window.
	 * 
	 * @param fE
	 *          The sampling frequency.
	 * @param minFrequency
	 *          The minimum window spectrum frequency.
	 * @param maxFrequency
	 *          The maximum window spectrum.
	 */
	public SweepWindowSignal(double fE, double minFrequency, double maxFrequency) {
		// The default length is rint(fE * 50.5 / 2 / maxFrequency); e.g. fE 1000 and maxFrequency
		// 100 give rint(252.5) = 252 samples, since rint rounds a half to even.
		this(fE, minFrequency, maxFrequency, (int) Math.rint(fE * 50.5 / 2 / maxFrequency));
	}

	/**
	 * Create a sweep window signal with Hann function.
	 * 
	 * @param fE
	 *          The sampling frequency.
	 * @param minFrequency
	 *          The minimum window spectrum frequency.
	 * @param maxFrequency
	 *          The maximum window spectrum.
	 * @param values
	 *          the number of signal samples.
	 */
	public SweepWindowSignal(double fE, double minFrequency, double maxFrequency, int values) {
		// maxFrequency may not exceed the Nyquist limit fE/2, and the range may be a single
		// frequency when min equals max.
		if (fE <= 0 || minFrequency < 0 || maxFrequency < minFrequency || maxFrequency > fE / 2 || values < 2)
			throw new IllegalArgumentException();
		this.fE = fE;
		this.minFrequency = minFrequency;
		this.maxFrequency = maxFrequency;
		double[] samples = new double[values];
		double wdescr = Math.PI * 2 / fE;
		// This is the per-sample frequency step, so sample 0 uses minFrequency and the last sample
		// uses maxFrequency.
		double delta = (maxFrequency - minFrequency) / (values - 1);

		// compute coefficients
		double sum = 0;
		for (int i = 0; i < values; i++) {
			// 1 - cos is never negative, so every sample lies in 0..2 and the sum is not negative.
			samples[i] = 1 - Math.cos(wdescr * i * (minFrequency + delta * i));
			sum += samples[i];
		}

		// normalize

		for (int i = 0; i < values; i++) {
			// Normalized so that the samples add up to 1.
			samples[i] = samples[i] / sum;
		}
		this.values = samples;
	}

	@Override
	public double[] getValues() {
		return values;
	}

	@Override
	public double getFE() {
		return fE;
	}

	public double getMinFrequency() {
		return minFrequency;
	}

	public double getMaxFrequency() {
		return maxFrequency;
	}

}
