/*
 * Fits a least-squares straight line to evenly spaced samples, where sample i sits at x = i *
 * step, and reports its slope, intercept and end points. For four or more samples fit() builds two
 * half fits, one on even indices and one on odd indices. From each it drops the samples lying more
 * than twice its residual RMS from its line and refits the rest, then averages the two predicted
 * lines into the returned trend. The mean absolute gap between those two lines is kept as the
 * discrepancy.
 */
package unnamed;

public final class LinearTrend {

    /**
     * step is the x distance between neighbouring samples; count is the number of samples the
     * trend spans, which predict() and the span methods use, while sampleSize counts only the
     * samples actually summed into the fit.
     */
    private double slope, intercept, step, meanX, meanY;
    private int count, sampleSize;
    private double sdX, sdY, covariance, residualSd;
    /**
     * Cached result of refine(), so repeated calls return the same refined instance.
     */
    private LinearTrend refined;
    /**
     * Sample selection: primary fits read every sample from index 0, while half fits read every
     * second sample from index 0 or 1.
     */
    private int startIndex = 0, stride = 1;

    /**
     * These defaults stay for fits not built by the split path in fit(), such as the two- or
     * three-sample case.
     */
    private double discrepancy = 0, keptRatio = 1;

    public static LinearTrend fit(final double step, double[] data,
                                  int dataSize, int offset) {
        // Fewer than two samples cannot define a line; two or three are fitted once, with no split
        // and no outlier removal.
        if (data == null || dataSize < 2) return null;
        else if (dataSize < 4) {
            return new LinearTrend(step, data, dataSize, offset);
        } else {
            // evenStart false gives startIndex 1, so this half fit reads indices 1, 3, 5 and the
            // one below reads 0, 2, 4; with six samples each half gets three points at their true
            // x positions, e.g. 1, 3 and 5 times step.
            LinearTrend dataStatsA = new LinearTrend(step, data, dataSize, offset, false);
            dataStatsA = dataStatsA.refine(data, dataSize, offset);
            double[] dataA = dataStatsA.predict();

            LinearTrend dataStatsB = new LinearTrend(step, data, dataSize, offset, true);
            dataStatsB = dataStatsB.refine(data, dataSize, offset);
            double[] dataB = dataStatsB.predict();

            double avgDiff = 0;
            // The loop sums the gap between the two predicted lines and also overwrites dataA with
            // their midpoint, so dataA ends as the averaged line.
            for(int i=0; i<dataSize; i++) {
                double a = dataA[i], b = dataB[i], diff = Math.abs(a-b);
                avgDiff+=diff;
                dataA[i]=(a+b)/2;
            }

            // Refitting the averaged line, which is itself straight, gives its slope and intercept
            // over all dataSize points, read from offset 0 of the new array.
            LinearTrend result = new LinearTrend(step, dataA, dataSize, 0);
            result.discrepancy = avgDiff / dataSize;
            result.keptRatio = (dataStatsA.keptRatio + dataStatsB.keptRatio) / 2;
            return result;
        }
    }

    private LinearTrend(final double step, double[] data,
                        int dataSize, int offset) {
        this(step, data, dataSize, offset, false, true);
    }

    private LinearTrend(final double step, double[] data,
                        int dataSize, int offset, boolean evenStart) {
        this(step, data, dataSize, offset, evenStart, false);
    }

    private LinearTrend(final double step, double[] data,
                        int dataSize, int offset, boolean evenStart, boolean primary) {
        this.count = dataSize;

        // Secondary fits use every other sample, starting at an even or odd index
        if(!primary) {
            // Stride 2, with t advanced by stride*step, keeps x tied to the absolute index, so
            // both halves share one x axis.
            stride++;
            if(!evenStart)
                startIndex++;
        }

        this.step = step;
        double t = startIndex * step, sumX = 0, sumX2 = 0, sumY = 0,
                sumXY = 0, sumY2 = 0;

        sampleSize = 0;
        int max = dataSize + offset;

        // Clamping keeps the loop inside the array when offset plus dataSize runs past its end;
        // sampleSize then counts only the samples read.
        if(max > data.length) max = data.length;

        for (int i = startIndex + offset; i < max; i+=stride) {
            final double val = data[i];

            sumX += t;
            sumX2 += (t*t);
            sumY += val;
            sumXY += (t * val);
            sumY2 += (val*val);

            t += (stride*step);
            sampleSize++;
        }

        this.meanX = sumX / sampleSize;
        this.meanY = sumY / sampleSize;

        double varianceX = (sumX2 / sampleSize) - (meanX * meanX),
                varianceY = (sumY2 / sampleSize) - (meanY * meanY);

        sdX = Math.sqrt(varianceX);
        sdY = Math.sqrt(varianceY);

        covariance = (sumXY / sampleSize) - (meanX * meanY);

        double corrX = covariance / sdX, corrY = covariance / sdY;

        // Closed-form least-squares slope (n*Sxy - Sx*Sy) / (n*Sxx - Sx^2); with a single sample
        // both parts are zero.
        this.slope = ((sampleSize * sumXY) - (sumX * sumY)) /
                ((sampleSize * sumX2) - (sumX * sumX));

        this.intercept = (sumY - (slope * sumX)) / sampleSize;

        //CALCULATE RMSE

        double sumRes = 0;

        // t is reset because the summing loop advanced it, and the residual pass must revisit the
        // same samples at the same x.
        t = startIndex * step;

        for (int i = startIndex + offset; i < max; i+=stride) {
            double error = (slope * t) + intercept - data[i];
            sumRes += error * error;
            t+=(stride*step);
        }

        // residualSd is the root mean square residual, the scale refine() uses for its outlier
        // cut.
        residualSd = Math.sqrt(sumRes / sampleSize);
    }

    //Remove the outliers and recalculate
    private LinearTrend refine(double[] data, int dataSize, int offset) {
        if (refined == null) {
            // With two or fewer samples there is too little to judge outliers, so the fit is its
            // own refinement.
            if (sampleSize <= 2) refined = this;
            else {
                // A primary instance is built to get count, step and stride 1 for predict(); its
                // slope, intercept and statistics are then overwritten below from this fit's kept
                // samples.
                refined = new LinearTrend(step, data, dataSize, offset);
                // dataSize is shrunk so that k + offset never passes the array end; k indexes the
                // outlier flags directly.
                if (dataSize + offset > data.length) dataSize = data.length - offset;

                boolean[] outlier = new boolean[dataSize];
                int outlierCount = 0;

                double t = startIndex * step;

                // A sample is an outlier when its residual exceeds twice the RMS residual; e.g. an
                // RMS of 0.5 gives a cut of 1.0, so a point 1.2 off the line is dropped.
                double threshold = 2 * residualSd;

                int total = 0;

                for (int k = startIndex; k < dataSize; k+=stride) {
                    if (Math.abs(slope * t + intercept - data[k + offset]) > threshold) {
                        outlier[k] = true;
                        outlierCount++;
                    }

                    t += (stride*step);
                    total++;
                }

                t = startIndex * step;

                double sumX = 0, sumY = 0, sumXY = 0, sumX2 = 0, sumY2 = 0;

                for (int k = startIndex; k < dataSize; k+=stride) {
                    if (!outlier[k]) {
                        double val = data[k + offset];
                        sumX += t;
                        sumX2 += (t*t);
                        sumY += val;
                        sumXY += (t * val);
                        sumY2 += (val*val);

                    }
                    t+=(stride*step);
                }

                // keptRatio is the share of this fit's samples that survived, e.g. 2 dropped out
                // of 10 gives 0.8.
                int keptValues = total - outlierCount;
                refined.keptRatio = (double) keptValues / total;

                refined.sampleSize = keptValues;
                refined.slope = ((keptValues * sumXY) - (sumX * sumY)) /
                        ((keptValues * sumX2) - (sumX * sumX));
                refined.intercept = (sumY - (refined.slope * sumX)) / keptValues;
                refined.meanX = sumX / keptValues;
                refined.meanY = sumY / keptValues;
                refined.sdX = Math.sqrt((sumX2 / keptValues) - (refined.meanX
                        * refined.meanX));
                refined.sdY = Math.sqrt((sumY2 / keptValues) - (refined.meanY
                        * refined.meanY));
                refined.covariance = (sumXY / keptValues) - (refined.meanX *
                        refined.meanY);

                double corrX = refined.covariance / refined.sdX;
                double corrY = refined.covariance / refined.sdY;
            }

        }

        return refined;
    }

    public final double getSlope() {
        return slope;
    }

    public final double getIntercept() {
        return intercept;
    }

    private double[] predict() {
        final int size = count;
        double[] result = new double[size];

        for (int i = 0; i < size; i++) {
            // Index i maps to x = i * step, the same axis the sums used.
            result[i] = (slope * step * i) + intercept;
        }

        return result;
    }

    public final double[] getSpan() {
        // Predicted values at the first and last sample, x = 0 and x = (count - 1) * step.
        return new double[] { intercept, slope * step * (count - 1) + intercept };
    }

    public final double[] spanFrom(double start) {
        // The x range of the trend shifted to start; e.g. count 5, step 2 and start 10 give 10 and
        // 18.
        return new double[] { start, start + ((count - 1) *step) };
    }

    /**
     * Only null and NaN are rejected; an infinite slope or intercept passes this check.
     */
    public static boolean isValid(LinearTrend src) {
        boolean result = src != null;
        if (result) {
            Double x = src.slope, y = src.intercept;
            result = !x.isNaN() && !y.isNaN();
        }
        return result;
    }

    public final double getDiscrepancy() {
        return discrepancy;
    }

}
