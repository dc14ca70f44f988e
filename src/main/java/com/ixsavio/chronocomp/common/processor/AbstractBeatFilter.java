package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.lib.dsp.filter.AbstractFilter;

/**
 * Super class des fitres. Parametres techniques communs.
 */
public abstract class AbstractBeatFilter extends AbstractFilter
{
    /**
     * These cut frequencies are floats. BeatProducer declares its own double
     * HP_FILTER_CUT_FREQUENCY with the same value, and changing one does not change the other.
     */
    protected static final float HP_FILTER_CUT_FREQUENCY = 1000;
    protected static final float REJECT_FILTER_FREQUENCY = 50;
    protected static final float LP_FILTER_CUT_FREQUENCY = 1;
    protected static final float AVG_FILTER_WIDTH = (float)0.02;

    public static final float RESPONSE_TIME = 1;    // Ce temps ne peut pas varier
}
