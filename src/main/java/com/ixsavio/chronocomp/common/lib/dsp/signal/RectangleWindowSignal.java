/*
 * Builds a flat window in which each sample is 1/values, so the samples sum to 1; e.g. 4 samples
 * are each 0.25.
 */
package com.ixsavio.chronocomp.common.lib.dsp.signal;

/**
 * Create a rectangle window signal.
 *
 */
public class RectangleWindowSignal implements WindowSignal{

	private double		fE			= 0;
	private double[]	values	= null;

	public RectangleWindowSignal(double fE, int values) {
		// A positive fE and at least two samples are required, otherwise IllegalArgumentException.
		if (fE <= 0 || values < 2)
			throw new IllegalArgumentException();
		this.fE = fE;
		double[] samples = new double[values];
		double value = 1 / (double) values;
		for (int i = 0; i < values; i++) {
			samples[i] = value;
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
}
