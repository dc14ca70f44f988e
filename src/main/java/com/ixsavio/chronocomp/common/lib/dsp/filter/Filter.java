/*
 * Declares a serializable filter that takes samples one by one or as whole arrays and signals, and
 * gives one or several outputs.
 */
package com.ixsavio.chronocomp.common.lib.dsp.filter;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

import java.io.Serializable;

public interface Filter extends Serializable {
    double next(double v);
    double[] nextAll(double v);
    double getOutput();
    double[] getOutputs();
    double[] filter(double[] a);
    double[][] filterAll(double[] a);
    Signal filter(Signal s);
    Signal[] filterAll(Signal s);
    int getOutputCount();
}
