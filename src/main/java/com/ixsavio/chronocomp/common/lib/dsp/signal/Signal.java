/*
 * Contract shared by all signals: a sample array plus its fE.
 */
package com.ixsavio.chronocomp.common.lib.dsp.signal;

public interface Signal {

	double[] getValues();

	double getFE();

}
