/*
 * Fills an array with the normal density of spread sigma, evaluated at evenly spaced points from
 * minValue to maxValue, with the peak moved to offset. The shorter constructors use the symmetric
 * range -maxValue to maxValue, and offset 0 when none is given.
 */
package com.ixsavio.chronocomp.common.lib.dsp.signal;

/**
 * Create a gaussian window signal.
 *
 */
public class GaussianWindowSignal implements WindowSignal{

	private double		fE			= 0;
	private double[]	values	= null;
	private double		sigma;
	private double		min;
	private double		max;
	private double		offset;

	public GaussianWindowSignal(double fE, double sigma, double maxValue, int values) {
		this(fE, sigma,-maxValue, maxValue, 0, values);
	}
	public GaussianWindowSignal(double fE, double sigma, double maxValue, double offset, int values) {
		this(fE, sigma, -maxValue, maxValue, offset, values);
	}

	public GaussianWindowSignal(double fE, double sigma, double minValue, double maxValue, double offset, int values) {
		// At least two samples are required because delta divides by values - 1.
		if (fE <= 0 || sigma <= 0 || maxValue < minValue || values < 2)
			throw new IllegalArgumentException();
		this.fE = fE;
		this.sigma = sigma;
		this.min = minValue;
		this.max = maxValue;
		this.offset = offset;
		double[] samples = new double[values];
		// coeff scales the curve so its peak is 1/(sigma·√(2π)), e.g. about 0.399 for sigma 1.
		double coeff = sigma * Math.sqrt(Math.PI * 2);
		double delta = (maxValue - minValue) / (values - 1);
		// e.g. range -1..1, 5 samples, offset 0: delta 0.5, so x takes -1, -0.5, 0, 0.5, 1.
		double x = minValue - offset;
		for (int i = 0; i < values; i++) {
			samples[i] = Math.exp(-x * x / sigma / sigma / 2) / coeff;
			x += delta;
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

	public double getSigma() {
		return sigma;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getOffset() {
		return offset;
	}

}
