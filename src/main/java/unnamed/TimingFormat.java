/*
 * Turns measurement and timegraph values into report cell text, returning the caller's emptyString
 * when a value or the measurement is missing.
 */
package unnamed;

import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.chronocomp.ent.Timegraph.Measurement;

public final class TimingFormat extends SignedFormat {

    public static String formatRateError(Measurement ms, boolean alg, String
            emptyString) {
        // Rate errors are whole numbers with a sign: 3.4 gives "+3" and 0 gives " 0".
        String result = formatSigned(ms == null ? null : ms.getRateError
                (alg), 0, true);
        return (result == null ? emptyString : result);
    }

    public static String formatBeatError(Measurement ms, boolean alg, String
            emptyString) {
        // Beat error keeps one decimal and no sign; Math.rint rounds halves to even, so 0.25 gives
        // 0.2.
        String result = formatSigned(ms == null ? null : ms.getBeatError
                (alg), 1, false);
        return result == null ? emptyString : result;
    }

    public static String formatAmplitude(Measurement ms, String
            emptyString) {
        Integer amp = ms == null ? null : ms.getAmplitude();
        String result = amp != null ? amp.toString() : null;
        return result == null ? emptyString : result;
    }

    public static String formatElapsed(Measurement ms) {
        Double acqTime = ms == null ? null : ms.getAcqTime();
        String res;
        if (acqTime != null) {
            // Acquisition time is divided by 1000 and shown as minutes:seconds, e.g. 125400 gives
            // 125 and then "2:05".
            int seconds = (int) Math.rint(acqTime / 1000);
            res = String.format("%d:%02d", seconds / 60, seconds % 60);
        } else {
            res = "0:00";
        }
        return res;
    }

    public static String formatRateError(Timegraph tg, boolean alg, String
            emptyString) {
        // Unlike the Measurement overloads, tg is dereferenced directly and must not be null.
        String result = formatSigned(tg.getRateError
                (alg), 0, true);
        return (result == null ? emptyString : result);
    }

    public static String formatAcqTime(Timegraph tg, String emptyString) {
        Integer result = tg.getAcqTime();
        return (result == null ? emptyString : result.toString());
    }
}
