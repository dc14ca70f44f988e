package unnamed;

import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.chronocomp.ent.Timegraph.Measurement;

public final class TimingFormat extends SignedFormat {

    public static String formatValue(Measurement ms, boolean authentic, String
            emptyString) {
        String result = formatSigned(ms == null ? null : ms.getRateError
                (authentic), 0, true);
        return (result == null ? emptyString : result);
    }

    public static String formatSecondary(Measurement ms, boolean authentic, String
            emptyString) {
        String result = formatSigned(ms == null ? null : ms.getBeatError
                (authentic), 1, false);
        return result == null ? emptyString : result;
    }

    public static String formatIndex(Measurement ms, String
            emptyString) {
        Integer amp = ms == null ? null : ms.getAmplitude();
        String result = amp != null ? amp.toString() : null;
        return result == null ? emptyString : result;
    }

    public static String formatElapsed(Measurement ms) {
        Double i = ms == null ? null : ms.getAcqTime();
        String res;
        if (i != null) {
            int seconds = (int) Math.rint(i / 1000);
            res = String.format("%d:%02d", seconds / 60, seconds % 60);
        } else {
            res = "0:00";
        }
        return res;
    }

    public static String formatValue(Timegraph ms, boolean authentic, String
            emptyString) {
        String result = formatSigned(ms.getRateError
                (authentic), 0, true);
        return (result == null ? emptyString : result);
    }

    public static String formatCount(Timegraph ms, String emptyString) {
        Integer result = ms.getAcqTime();
        return (result == null ? emptyString : result.toString());
    }
}
