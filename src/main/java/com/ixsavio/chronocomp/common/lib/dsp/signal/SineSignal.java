/*
 * Fills an array with sin, or cos when cosine is set, of the angle 2π·i·f/fE for each sample i.
 * Sample 0 is therefore 0 for sine and 1 for cosine.
 */
package com.ixsavio.chronocomp.common.lib.dsp.signal;

public class SineSignal implements Signal {

	private double		fE			= 0;
	private double[]	values	= null;
	private double		f;

	public SineSignal(double fE, double f, int values) {
		this(fE, f, values, false);
	}

	public SineSignal(double fE, double f, int values, boolean cosine) {
		if (fE <= 0 || f < 0 || values < 2)
			throw new IllegalArgumentException();
		this.fE = fE;
		this.f = f;
		double[] samples = new double[values];
		// e.g. fE 8 and f 2 give a quarter turn per sample, so the sine samples are 0, 1, 0, -1.
		double wdescr = Math.PI * 2 / fE;

		if (cosine)
			for (int i = 0; i < values; i++) {
				samples[i] = Math.cos(wdescr * i * f);
			} else
			for (int i = 0; i < values; i++) {
				samples[i] = Math.sin(wdescr * i * f);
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

	public double getFrequency() {
		return f;
	}
}
