/*
 * Holds a caller-supplied sample array and fE with no checks; the same array reference is kept and
 * returned by getValues.
 */
package com.ixsavio.chronocomp.common.lib.dsp.signal;

public class BasicSignal implements Signal{

	private double		fE			= 0;
	private double[]	values	= null;

	public BasicSignal(double fE, double[] values) {
		this.fE = fE;
		this.values = values;
	}

	@Override
	public double[] getValues() {
		return values;
	}

	@Override
	public double getFE() {
		return fE;
	}

	@Override
	public String toString() {
		// A null array is printed as valuesLength: null.
		return "Signal: fE: " + fE + " valuesLength: " + (values == null ? null : values.length);
	}

}
