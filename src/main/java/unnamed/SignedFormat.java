package unnamed;

import java.util.Locale;

/**
 * Number formatting shared by the timing report.
 */
public class SignedFormat {
    /**
     * Formats a signed double number.
     *
     * @param value  The number to format.
     * @param scale  The number of digits after the decimal point
     * @param signed Prefix positive values with '+' and zero with a space?
     */
    public static String formatSigned(Double value, int scale,
                                      boolean signed) {

        // A null value yields null.
        String result = null;

        if (value != null) {
            boolean isInteger = (scale == 0);

            double factor = Math.pow(10, scale);
            // Math.rint breaks ties to even. For example, 1.25 at scale 1 gives rint(12.5) = 12,
            // so 1.2.
            double rounded = Math.rint(value * factor) / factor;
            int iVal = (int) rounded;

            // The integer path needs scale 0 and a value that survives the int cast. Larger values
            // go through String.format instead.
            if (isInteger && rounded == iVal) {
                if (signed) {
                    // Signed output keeps equal width: "+5", " 0", "-5".
                    if (iVal > 0)
                        result = '+' + String.valueOf(iVal);
                    else if (iVal == 0)
                        result = ' ' + String.valueOf(iVal);
                    else
                        result = String.valueOf(iVal);
                } else {
                    result = String.valueOf(iVal);
                }
            } else {
                // Locale.ROOT always gives '.' as the decimal separator.
                String text = String.format(Locale.ROOT, "%." + scale + "f", rounded);
                if (signed) {
                    if (rounded > 0)
                        result = '+' + text;
                    else if (rounded == 0)
                        result = ' ' + text;
                    else
                        result = text;
                } else {
                    result = text;
                }
            }
        }

        return result;
    }
}
