/*
 * Base for filters that work one sample at a time, plus static helpers that build new signals from
 * existing ones. Subclasses supply next(double), and the array and signal methods feed samples
 * through it in order, so any state next keeps carries over between calls. The protected output
 * array is shared by nextAll, getOutput and getOutputs. Most static helpers read the values and
 * sampling rate (getFE) of their input and return a new BasicSignal at the same rate. The
 * two-signal helpers require exactly equal rates and cut the result to the shorter length.
 */
package com.ixsavio.chronocomp.common.lib.dsp.filter;

import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

public abstract class AbstractFilter implements Filter {
    /**
     * Holds the latest outputs, one slot by default; getOutputCount returns its length, so a
     * filter with more outputs needs a longer array here.
     */
    protected double[] output = new double[1];

    @Override
    public Signal filter(Signal s) {
        // The result keeps the input's sampling rate; the values pass through filter(double[]) and
        // so through next.
        return new BasicSignal(s.getFE(), filter(s.getValues()));
    }

    /**
     * First difference, one sample shorter than the input: [1,4,9] gives [3,5]. An empty input
     * makes N-1 negative, so the allocation throws NegativeArraySizeException.
     */
    public static Signal derive(Signal s) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N-1];
        for (int t = 1; t < N; t++) {
            b[t-1] = a[t] - a[t-1];
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Running sum, so [1,2,3] gives [1,3,6]; b starts at zero, so the += only adds the previous
     * total. An empty input throws at b[0].
     */
    public static Signal integral(Signal s) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        b[0] = a[0];
        for (int t = 1; t < N; t++) {
            b[t] += b[t-1] + a[t];
        }
        return new BasicSignal(s.getFE(), b);
    }

    public static Signal amplify(Signal s, double k) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        for (int t = 0; t < N; t++) {
            b[t] = k * a[t];
        }
        return new BasicSignal(s.getFE(), b);
    }

    public static Signal absolute(Signal s) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        for (int t = 0; t < N; t++) {
            b[t] = Math.abs(a[t]);
        }
        return new BasicSignal(s.getFE(), b);
    }

    public static Signal arithmeticAverage(Signal... signals) {
        return averageOf(true, signals);
    }

    public static Signal geometricAverage(Signal... signals) {
        return averageOf(false, signals);
    }

    /**
     * Throws with no signals and returns a single signal as it is. Rates are compared with exact
     * equality, and the result is as long as the shortest input. The arithmetic branch divides the
     * sum by C. The geometric branch takes the C-th root of the absolute product, which drops the
     * sign: 2 and -8 multiply to -16, and the square root of 16 is 4.
     */
    private static Signal averageOf(boolean arithmetic, Signal... signals) {
        final int C = signals.length;
        if (C == 0) {
            throw new IllegalArgumentException();
        }
        if (C == 1) {
            return signals[0];
        }
        final double fe = signals[0].getFE();
        int N = signals[0].getValues().length;
        for (int c = 1; c < C; c++) {
            if (fe != signals[c].getFE()) {
                throw new IllegalArgumentException();
            }
            if (signals[c].getValues().length < N) {
                N = signals[c].getValues().length;
            }
        }
        final double[] means = new double[N];
        if (arithmetic) {
            for (int t = 0; t < N; t++) {
                for (int c = 0; c < C; c++) {
                    means[t] += signals[c].getValues()[t];
                }
                means[t] /= C;
            }
        } else {
            final double gamma = 1. / C;
            for (int t = 0; t < N; t++) {
                means[t] = signals[0].getValues()[t];
                for (int c = 1; c < C; c++) {
                    means[t] *= signals[c].getValues()[t];
                }
                means[t] = Math.pow(Math.abs(means[t]), gamma);
            }
        }
        return new BasicSignal(fe, means);
    }

    public static Signal sqrtAbs(Signal s) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        for (int t = 0; t < N; t++) {
            b[t] = Math.sqrt(Math.abs(a[t]));
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Gives a square wave: 1 where a sample is strictly positive, otherwise 0, or -1 when
     * overlapping; a zero sample maps to the low level.
     */
    public static Signal frequenceModulate(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        final double low = overlapping ? -1. : 0.;
        for (int t = 0; t < N; t++) {
            b[t] = a[t] > 0 ? 1. : low;
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Splits the input into runs of one sign, with zero counted as positive, and replaces each
     * sample by its run's mean. n is at least 1 because the inner loop always consumes a[t0].
     * Negative means stay negative only when overlapping, so [1,3,-2,-4] without overlapping gives
     * [2,2,3,3].
     */
    public static Signal frequenceModulate2(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        int t0 = 0;
        while (t0 < N) {
            double sum = 0.;
            int n = 0;
            final int m = t0;
            if (a[t0] >= 0) {
                while (t0 < N && a[t0] >= 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
            } else {
                while (t0 < N && a[t0] < 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
                if (!overlapping) {
                    sum = -sum;
                }
            }
            sum /= n;
            for (int t = m, end = m + n; t < end; t++) {
                b[t] = sum;
            }
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Uses the same run means as frequenceModulate2 but writes each one only at the run's middle
     * index m+n/2; for example, a 4-sample run from 0 puts its mean at index 2. Every other sample
     * stays 0.
     */
    public static Signal frequenceModulate3(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        int t0 = 0;
        while (t0 < N) {
            double sum = 0.;
            int n = 0;
            final int m = t0;
            if (a[t0] >= 0) {
                while (t0 < N && a[t0] >= 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
            } else {
                while (t0 < N && a[t0] < 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
                if (!overlapping) {
                    sum = -sum;
                }
            }
            sum /= n;
            b[m + n/2] = sum;
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Puts the run mean at the middle index m+m2 and ramps i*d on both sides of it for i below m2;
     * indices m and m+2*m2 stay 0. A 4-sample run with mean 2 has m2=2 and d=1, so it gives
     * [0,1,2,1].
     */
    public static Signal frequenceModulate4(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        int t0 = 0;
        while (t0 < N) {
            double sum = 0.;
            int n = 0;
            final int m = t0;
            if (a[t0] >= 0) {
                while (t0 < N && a[t0] >= 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
            } else {
                while (t0 < N && a[t0] < 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
                if (!overlapping) {
                    sum = -sum;
                }
            }
            sum /= n;
            int m2 = n / 2;
            double d = sum / m2;
            b[m + m2] = sum;
            for (int i = 1; i < m2; i++) {
                b[m + 2*m2 - i] = b[m + i] = i * d;
            }
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Fills every sample of a run except its first with the run mean, using mirrored pairs from
     * both ends. For n=4, i=1 sets m+1 and m+3 and i=2 sets m+2, so index m stays 0; a 1-sample
     * run stays 0.
     */
    public static Signal frequenceModulate5(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        int t0 = 0;
        while (t0 < N) {
            double sum = 0.;
            int n = 0;
            final int m = t0;
            if (a[t0] >= 0) {
                while (t0 < N && a[t0] >= 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
            } else {
                while (t0 < N && a[t0] < 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
                if (!overlapping) {
                    sum = -sum;
                }
            }
            if (n > 0) {
                sum /= n;
            }
            int m2 = n / 2;
            for (int i = 1; i <= m2; i++) {
                b[m + n - i] = b[m + i] = sum;
            }
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Shapes each run as a half sine scaled by its mean, sum*sin(pi*i/n), which is zero at the run
     * start. For n=4 and mean 2 it gives [0, about 1.414, 2, about 1.414].
     */
    public static Signal frequenceModulate5b(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        int t0 = 0;
        while (t0 < N) {
            double sum = 0.;
            int n = 0;
            final int m = t0;
            if (a[t0] >= 0) {
                while (t0 < N && a[t0] >= 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
            } else {
                while (t0 < N && a[t0] < 0) {
                    sum += a[t0];
                    n++;
                    t0++;
                }
                if (!overlapping) {
                    sum = -sum;
                }
            }
            if (n > 0) {
                sum /= n;
            }
            final double pi = Math.PI / n;
            int m2 = n / 2;
            for (int i = 1; i <= m2; i++) {
                b[m + n - i] = b[m + i] = sum * Math.sin(pi * i);
            }
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Returns s unchanged below 2 samples. For each run it takes the largest magnitude of the mean
     * of two consecutive samples; last carries across runs and starts at 0. It halves that height
     * and subtracts a half sine of it from the first half of the run, then copies those values
     * mirrored into the second half. For the run [2,4] at the start, the pair means are 1 and 3,
     * the height is 1.5 and n=2, so b[1]=4-1.5=2.5 and b[0] stays 0.
     */
    public static Signal frequenceModulate6(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        if (N < 2) {
            return s;
        }
        final double[] b = new double[N];
        int t0 = 0;
        double pairMean = 0., last = 0.;
        while (t0 < N) {
            // largest mean of two consecutive samples within the half-wave
            double sum = 0.;
            int n = 0;
            final int m = t0;
            if (a[t0] >= 0) {
                while (t0 < N && a[t0] >= 0) {
                    pairMean = (a[t0] + last) / 2.;
                    last = a[t0];
                    if (pairMean > sum) {
                        sum = pairMean;
                    }
                    n++;
                    t0++;
                }
                sum /= 2;
            } else {
                while (t0 < N && a[t0] < 0) {
                    pairMean = -(a[t0] + last) / 2.;
                    last = a[t0];
                    if (pairMean > sum) {
                        sum = pairMean;
                    }
                    n++;
                    t0++;
                }
                sum /= 2;
                if (overlapping) {
                    sum = -sum;
                }
            }
            final double pi = Math.PI / n;
            int m2 = n / 2;
            for (int i = 1; i <= m2; i++) {
                b[m + n - i] = b[m + i] = a[m + i] - sum * Math.sin(pi * i);
            }
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Below 3 samples returns s unchanged; otherwise each inner sample becomes the mean of its two
     * neighbours and both ends stay 0, so [1,5,3] gives [0,2,0].
     */
    public static Signal frequenceModulate7(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        if (N < 3) {
            return s;
        }
        final double[] b = new double[N];
        for (int t = 2; t < N; t++) {
            b[t-1] = (a[t] + a[t-2]) / 2.;
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Delays by one sample, with 0 first: [1,2,3] gives [0,1,2].
     */
    public static Signal frequenceModulate7_(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        double prevV = 0;
        for (int t = 0; t < N; t++) {
            b[t] = prevV;
            prevV = a[t];
        }
        return new BasicSignal(s.getFE(), b);
    }
    
    /**
     * A counter steps up on positive samples and down otherwise; the post-increment stores the
     * count before each step, so [1,1,-1,-1] gives [0,1,2,1].
     */
    public static Signal triangulate(Signal s, boolean overlapping) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        int cnt = 0;
        for (int t = 0; t < N; t++) {
            b[t] = a[t] > 0 ? cnt++ : cnt--;
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Negates each sample; the time order is kept.
     */
    public static Signal reverse(Signal s) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        for (int t = 0; t < N; t++) {
            b[t] = -a[t];
        }
        return new BasicSignal(s.getFE(), b);
    }

    /**
     * Keeps positive samples and sets zero and negative ones to 0.
     */
    public static Signal positive(Signal s) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        for (int t = 0; t < N; t++) {
            b[t] = a[t] > 0 ? a[t] : 0;
        }
        return new BasicSignal(s.getFE(), b);
    }

    public static Signal add(Signal s, double val) {
        final double[] a = s.getValues();
        final int N = a.length;
        final double[] b = new double[N];
        for (int t = 0; t < N; t++) {
            b[t] = a[t] + val;
        }
        return new BasicSignal(s.getFE(), b);
    }

    public static Signal multiply(Signal s1, Signal s2) {
        if (s1.getFE() != s2.getFE()) {
            throw new IllegalArgumentException();
        }
        final double[] a = s1.getValues();
        final double[] b = s2.getValues();
        final int N = a.length <= b.length ? a.length : b.length;
        final double[] c = new double[N];
        for (int t = 0; t < N; t++) {
            c[t] = a[t] * b[t];
        }
        return new BasicSignal(s1.getFE(), c);
    }

    /**
     * A zero divisor is treated as 1, so the numerator passes through: 5 over 0 gives 5. The 1 is
     * written into the array returned by s2.getValues().
     */
    public static Signal divide(Signal s1, Signal s2) {
        if (s1.getFE() != s2.getFE()) {
            throw new IllegalArgumentException();
        }
        final double[] a = s1.getValues();
        final double[] b = s2.getValues();
        final int N = a.length <= b.length ? a.length : b.length;
        final double[] c = new double[N];
        for (int t = 0; t < N; t++) {
            if (b[t] == 0) {
                b[t] = 1;
            }
            c[t] = a[t] / b[t];
        }
        return new BasicSignal(s1.getFE(), c);
    }

    public static Signal add(Signal s1, Signal s2) {
        if (s1.getFE() != s2.getFE()) {
            throw new IllegalArgumentException();
        }
        final double[] a = s1.getValues();
        final double[] b = s2.getValues();
        final int N = a.length <= b.length ? a.length : b.length;
        final double[] c = new double[N];
        for (int t = 0; t < N; t++) {
            c[t] = a[t] + b[t];
        }
        return new BasicSignal(s1.getFE(), c);
    }

    public static Signal sub(Signal s1, Signal s2) {
        if (s1.getFE() != s2.getFE()) {
            throw new IllegalArgumentException();
        }
        final double[] a = s1.getValues();
        final double[] b = s2.getValues();
        final int N = a.length <= b.length ? a.length : b.length;
        final double[] c = new double[N];
        for (int t = 0; t < N; t++) {
            c[t] = a[t] - b[t];
        }
        return new BasicSignal(s1.getFE(), c);
    }

    /**
     * Resamples by linear interpolation between the two nearest source samples, with r as the rate
     * ratio. M is lowered whenever the last output would map onto or past index N-1, so a[t0+1]
     * always exists. For N=5, fe=10 and newFE=20: r=2 and M starts at 9, but (8/2)+1=5 reaches N,
     * so M becomes 8 and the largest t is 3.5. The validity check runs only after M is computed.
     */
    public static Signal reSample(Signal s, double newFE) {
        final double fe = s.getFE();
        final double[] a = s.getValues();
        final int N = a.length;
        if (newFE == fe || N <= 1) {
            return s;
        }
        final double r = newFE / fe;
        int M = (int)((N-1) * r) + 1;
        if ((int)((M-1) / r) + 1 >= N) {
            M--;
        }
        if (newFE <= 0 || newFE > fe && N < 2 || M < 0) {
            throw new IllegalArgumentException();
        }
        final double[] b = new double[M];
        if (M > 0) {
            b[0] = a[0];
            int t0;
            double t;
            for (int t2 = 1; t2 < M; t2++) {
                t = t2 / r; t0 = (int)t;
                b[t2] = a[t0] + (a[t0+1]-a[t0]) * (t - t0);
            }
        }
        return new BasicSignal(newFE, b);
    }

    /**
     * Keeps the first newLength samples, or returns s itself when newLength is not below the
     * current length.
     */
    public static Signal truncate(Signal s, int newLength) {
        final double[] a = s.getValues();
        if (newLength < a.length) {
            final double[] b = new double[newLength];
            System.arraycopy(a, 0, b, 0, newLength);
            return new BasicSignal(s.getFE(), b);
        }
        return s;
    }

    /**
     * Drops the first secs*fe samples, with the cast rounding toward zero: 0.25 s at 10 Hz drops 2
     * samples. Throws when that is more than the length.
     */
    public static Signal truncateFront(Signal s, double secs) {
        if (secs == 0) {
            return s;
        }
        final int d = (int)(secs * s.getFE());
        final double[] a = s.getValues();
        final int m = a.length - d;
        if (m < 0) {
            throw new IllegalArgumentException();
        }
        final double[] b = new double[m];
        System.arraycopy(a, d, b, 0, m);
        return new BasicSignal(s.getFE(), b);
    }

    @Override
    public double[] filter(double[] a) {
        final int N = a.length;
        final double[] res = new double[N];
        for (int t = 0; t < N; t++) {
            res[t] = next(a[t]);
        }
        return res;
    }

    @Override
    public double[][] filterAll(double[] a) {
        final int N = a.length;
        final int M = getOutputCount();
        final double[][] res = new double[M][N];
        for (int t = 0; t < N; t++) {
            final double[] y = nextAll(a[t]);
            for (int i = 0; i < M; i++) {
                res[i][t] = y[i];
            }
        }
        return res;
    }

    @Override
    public Signal[] filterAll(Signal s1) {
        final double[][] y = filterAll(s1.getValues());
        final int M = y.length;
        final Signal[] s2 = new Signal[M];
        final double fe = s1.getFE();
        for (int i = 0; i < M; i++) {
            s2[i] = new BasicSignal(fe, y[i]);
        }
        return s2;
    }

    @Override
    public double[] nextAll(double v) {
        output[0] = next(v);
        return output;
    }

    @Override
    public int getOutputCount() {
        return output.length;
    }

    @Override
    public double getOutput() {
        // Returns slot 0 as nextAll last wrote it.
        return output[0];
    }

    @Override
    public double[] getOutputs() {
        return output;
    }
}
