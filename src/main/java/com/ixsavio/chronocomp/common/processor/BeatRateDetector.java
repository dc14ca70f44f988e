package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

public interface BeatRateDetector
{
    /**
     * Minimum record length in seconds, as a float. At 18000 bph (5 beats per second), 9 s covers
     * 45 beats.
     */
    float MIN_RECORD_TIME = 9.f; // Secondes

    /**
     * measures the true beat rate
     * @param sig
     * @return a double beat rate (call getSignalNoiseRatio() to get the quality of the measuree
     */
    double getBeatRate(Signal sig);

    double getBeatsPerHourRef(double beatRate);

    /**
     * get some infos (e.g. the quality) about the last beat rate measure
     * @return the signal to noise ratio
     */
    double getSignalNoiseRatio();

    Signal[] getFilteredSignals();
}
