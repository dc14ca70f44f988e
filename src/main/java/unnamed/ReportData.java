package unnamed;

import com.ixsavio.chronocomp.ent.Timegraph;

/**
 * The data of the PDF timing report: the measurements and the texts around them.
 */
public final class ReportData {

    public Timegraph timegraph;

    public String title = "", date;

    public String dateLabel, customerLabel, customer, brandLabel, brand,
            referenceLabel, reference, modelLabel, model, liftAngleLabel,
            caliberLabel, caliber, beatsPerHourLabel, operatorLabel, operator;

    /** Position, rate, beat error, amplitude, weight, duration, "bph | lift". */
    public String[] tableHeaders;

    public String averageRateLabel, rateErrorLabel, acqTimeLabel, variousText,
            notesTitle, footer;

    /** The user's comment, printed in the notes box. */
    public String comment;

    /** The rates of the tick line (true) or of the end-of-beat line (false). */
    public boolean altCalc = true;

    public boolean isAltCalc() {
        return altCalc;
    }
}
