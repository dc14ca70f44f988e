/*
 * Lays out the timing report on a PdfDocument: all report content is drawn from the header()
 * override, and a centred footer line from footer(). header() reads the ReportData and its
 * Timegraph to print the title, a logo, nine label-value rows, a table with one row per POSITION,
 * the average rate, rate error and acquisition time, and a bordered notes box. drawTable and
 * wrapText handle the table layout, splitting header text into lines that fit a column. The fields
 * set the drawing geometry shared by these steps, and header() writes a default date back into the
 * shared ReportData.
 */
package unnamed;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.chronocomp.ent.Timegraph.Measurement;
import com.ixsavio.lib.image.ImageLoader;
import com.ixsavio.lib.image.Provider;
import com.ixsavio.lib.pdf.PdfDocument;
import com.ixsavio.lib.pdf.PdfException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The generator of the PDF report with timing results.
 */
final class TimingReport extends PdfDocument {

    /**
     * Usable width is pageWidth minus gutter, which holds both side margins: 210 - 20 = 190;
     * rowHeight equals lineHeight and sets the vertical steps between blocks.
     */
    private double pageWidth = 210, margin = 10, gutter = margin * 2,
            lineHeight = 7, rowHeight = lineHeight;

    private final ReportData source;
    /**
     * Package-visible so PdfExporter can pass it to setTitle.
     */
    String title;

    /**
     * Constructs the report generator with the report data.
     *
     * @param source The report data.
     */
    public TimingReport(ReportData source) throws PdfException {
        this.source = source;
        title = source.title;
    }

    /**
     * Returns the list of the text lines from the source text.
     *
     * @param maxWidth The maximum line length.
     * @param text     The text to break into lines.
     */
    private List wrapText(double maxWidth, String text) {
        // Words are merged greedily into lines: each next word joins the previous line while its
        // width plus 1.4 stays under maxWidth, and otherwise starts a new line; a single word
        // wider than maxWidth still gets a line of its own.
        String[] words = text.split(" ");
        List w = new ArrayList();
        w.addAll(Arrays.asList(words));

        String acc = (String) w.get(0);
        for (int i = 1; i < w.size(); i++) {
            acc += (' ' + (String) w.get(i));
            // When the grown text fits, it replaces the previous entry and the word is removed, so
            // i steps back to test the next word; e.g. ["a","b","c"] becomes ["a b","c"] when "a
            // b" fits but "a b c" does not.
            if (getStringWidth(acc) + 1.4 < maxWidth) {
                w.remove(i);
                w.set(i - 1, acc);
                i--; //Re-adjust index after removal
            } else
                acc = (String) w.get(i);
        }
        return w;
    }

    /**
     * Outputs a column-based table to the current page.
     *
     * @param headers The column headers.
     * @param rows    The table data rows.
     */
    private void drawTable(String[] headers, List rows)
            throws PdfException {
        int numCols = headers.length;

        double availW = pageWidth - gutter;
        // All columns share the width equally; six columns over 190 give about 31.7 each.
        double colW = availW / numCols;

        setFont("", "B", 12);

        double startX = getX(),
                startY = getY();
        int maxLines = 0;

        List<List> lines = new ArrayList<>();

        // maxLines is the tallest wrapped header, and it fixes the header band height for every
        // column.
        for (int i = 0; i < numCols; i++) {
            List l = wrapText(colW, headers[i]);
            if (l.size() > maxLines)
                maxLines = l.size();
            lines.add(l);
        }

        int rowCount = rows.size();
        // One empty cell as tall as the header band plus all rows, bordered "TL", frames the
        // table, while each body cell below uses "BR", so together they close the grid.
        cell(availW, (maxLines + rowCount) * lineHeight, "", "TL", "C");

        // The framing cell moves the cursor, so x is reset to the table's left edge.
        setX(startX);

        int i = 0;

        for (List wrapped : lines) {
            rect(startX + i * colW, startY, colW,
                    lineHeight * maxLines, "");

            // Shorter headers are centred vertically: with maxLines 2 and a one-line header, the
            // text starts lineHeight / 2 = 3.5 lower.
            setY(startY + (maxLines - wrapped.size()) * lineHeight / 2);
            for (Object l : wrapped) {
                setX(startX + i * colW);
                cell(colW, lineHeight, (String) l, "0", "C");
                newLine();
            }
            i++;
        }

        // Body rows start right below the header band, whichever column was drawn last.
        setY(startY + maxLines * lineHeight);
        setFont("", "", 10);

        for (i = 0; i < rowCount; i++) {
            List row = (List) rows.get(i);
            int cellCount = row.size();

            // Each row is drawn with as many cells as it holds, all colW wide, so rows line up
            // only when they match the header count.
            for (int j = 0; j < cellCount; j++) {
                String cell = (String) row.get(j);
                cell(colW, lineHeight, cell, "BR", "C");
            }
            newLine();
        }
    }

    /*
    * @see com.ixsavio.lib.pdf.PdfDocument#header()
    */
    @Override
    public final void header() throws PdfException {
        // The first measured position supplies the main rate and lift; the other positions are
        // compared to it exactly with Double.equals.
        boolean rateEquals = true, liftEquals = true;

        int positionCount = POSITION.values().length;
        List alternateRates = new ArrayList(positionCount),
                alternateLifts = new ArrayList(positionCount);

        Double mainRate = null, mainLift = null;
        Timegraph tg = source.timegraph;

        for (POSITION p : POSITION.values()) {
            Measurement ms = tg.getMeasurement(p);

            // Positions without a measurement take no part; if none is measured, both flags stay
            // true and the timegraph's own values fill in below.
            if (ms == null) continue;

            if (mainRate == null) {
                mainRate = ms.getBeatsPerHour();
                mainLift = ms.getLiftAngle();
            } else {
                alternateRates.add(ms.getBeatsPerHour());
                alternateLifts.add(ms.getLiftAngle());
            }
        }

        for (Object r : alternateRates) {
            if (!mainRate.equals(r)) {
                rateEquals = false;
                break;
            }
        }

        for (Object b : alternateLifts) {
            if (!mainLift.equals(b)) {
                liftEquals = false;
                break;
            }
        }

        // When every measurement shares rate and lift, they appear once in the info rows and the
        // per-position rate column is left out of the table.
        boolean rateAndLift = (rateEquals && liftEquals);

        // A mismatch leaves the matching info row value empty.
        String commonRate = "", commonLift = "";

        if (rateEquals) {
            if (mainRate != null)
                commonRate = "" + (int) Math.rint(mainRate);
            else
                commonRate = "" + (int) Math.rint(tg.getBeatsPerHour());
        }

        if (liftEquals) {
            if (mainLift != null)
                commonLift = "" + (int) Math.rint(mainLift);
            else
                commonLift = "" + (int) Math.rint(tg.getLiftAngle());
        }

        // Indexed by ordinal: each entry is the rounded "rate | lift", e.g. "28800 | 52", or the
        // rate alone when the amplitude is missing, or empty when there is no measurement.
        String[] rates = new String[positionCount];

        for (POSITION p : POSITION.values()) {
            Measurement ms = tg.getMeasurement(p);

            if (ms != null) {
                if (ms.getAmplitude() != null) {
                    rates[p.ordinal()] = ((int) Math.rint(ms.getBeatsPerHour()))
                            + " | " + ((int) Math.rint(ms.getLiftAngle()));
                } else {
                    rates[p.ordinal()] = "" + ((int) Math.rint(ms.getBeatsPerHour()));
                }

            } else {
                rates[p.ordinal()] = "";
            }
        }

        // The default date is written back into source, so later header calls reuse the same
        // string.
        if (source.date == null) {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            try {
                source.date = df.format(new Date());
            } catch (Exception e) {
                source.date = "";
            }
        }

        InputStream logoStream = null;
        String logoUrl = null;

        File logoFile = null;
        // A user logo file in the app directory takes precedence; otherwise the bundled logo.png
        // resource is opened.
        if (Config.appDir != null)
            logoFile = new File(Config.appDir,
                    "userlogo." + Config.userLogoExt);

        if (logoFile != null && logoFile.exists()) {
            logoUrl = logoFile.getAbsolutePath();
        } else {
            String defaultLogoFile = "logo.png";
            logoStream = getClass().getResourceAsStream("/" + defaultLogoFile);
        }

        setFont("Arial", "B", 16);

        // The title cell is the text width plus 6, centred on the page: a width of 100 starts at
        // (210 - 100) / 2 = 55.
        double textWidth = getStringWidth(title) + 6;

        double titleX = (pageWidth - textWidth) / 2;
        setX(titleX);
        setTextColor(0, 0, 0);

        cell(textWidth, 20, title, "0", "C");

        lineFeed(rowHeight * 3);

        double scale = getScaleFactor();

        if (logoUrl != null) {
            Integer imageW = null, imageH = null;

            try {
                ImageLoader il = Provider.getImageLoader();
                if (il == null || !il.load(new File(logoUrl)))
                    imageW = null;
                else {
                    imageW = il.getWidth();
                    imageH = il.getHeight();
                }
            } catch (IOException ignored) {
            }

            if (imageW != null && imageH != null) {
                // The longest side is capped at 150 pixels: a 600 by 300 image gives a factor of 4
                // and becomes 150 by 75, while smaller images keep their size; dividing by the
                // scale factor then converts pixels to page units.
                double PDFW = imageW, PDFH = imageH, scaleFactor =

                        Math.max((PDFW / 150), (PDFH / 150));

                if (scaleFactor > 1) {
                    PDFW = PDFW / scaleFactor;
                    PDFH = PDFH / scaleFactor;
                }

                double imageWidth = PDFW / scale;
                double imageHeight = PDFH / scale;
                try {
                    // The logo is right-aligned against the margin; any failure while drawing it
                    // is ignored and the report goes on without it.
                    imageFromFile(logoUrl, pageWidth - imageWidth - margin, imageWidth,
                            imageHeight, "", "");
                } catch (Throwable ignored) {
                }
            }
        } else if (logoStream != null) {
            // The bundled logo gets the capped 150-pixel width, and its height is left to
            // imageFromStream.
            double imageW = 150 / scale;

            // try-with-resources closes the resource stream whether or not the image draws.
            try (InputStream in = logoStream) {
                imageFromStream(in, pageWidth - imageW - margin, imageW, "");
            } catch (Throwable ignored) {
            }
        }

        setFont("Arial", "", 12);

        // Width of the value column: the usable width minus room for the logo, the 60-unit label
        // column and the 5-unit colon column.
        double refXSecondCol = pageWidth - gutter - 150 / scale - 60 -
                5;

        String labels[] = {source.dateLabel, source.customerLabel, source.brandLabel,
                source.referenceLabel, source.modelLabel, source.liftAngleLabel,
                source.caliberLabel, source.beatsPerHourLabel, source.operatorLabel};

        // Values are keyed by label text, so identical labels share one value, the one put last.
        Map values = new HashMap();
        values.put(source.dateLabel, source.date);
        values.put(source.customerLabel, source.customer);
        values.put(source.brandLabel, source.brand);
        values.put(source.referenceLabel, source.reference);
        values.put(source.modelLabel, source.model);
        values.put(source.liftAngleLabel, commonLift);
        values.put(source.caliberLabel, source.caliber);
        values.put(source.beatsPerHourLabel, commonRate);
        values.put(source.operatorLabel, source.operator);

        // Matches the nine entries in labels; a null value leaves a row with only its label and
        // colon.
        int tileNumber = 9;

        for (int j = 0; j < tileNumber; j++) {

            String key = labels[j];

            lineFeed(rowHeight);
            cell(60, lineHeight, key, "0", "L");
            cell(5, lineHeight, ":", "0", "L");

            Object objText = values.get(key);

            if (objText != null)
                cell(refXSecondCol, lineHeight, objText.toString(), "0", "L");
        }

        lineFeed(rowHeight * 1.5);

        String[] tableHeadersTrimmed = source.tableHeaders, tableHeaders;

        // Dropping the final header keeps the header and row cell counts equal, since rows then
        // omit their last cell, the rates entry.
        if (rateAndLift) {
            tableHeadersTrimmed = new String[source.tableHeaders.length - 1];
            System.arraycopy(source.tableHeaders, 0, tableHeadersTrimmed, 0,
                    source.tableHeaders.length - 1);
            tableHeaders = tableHeadersTrimmed;
        } else
            tableHeaders = source.tableHeaders;

        List data = new ArrayList();

        boolean altcalc = source.isAltCalc();
        String emptyString = "";
        // Every position gets a row, measured or not; an unmeasured one shows empty cells and an
        // elapsed time of 0:00.
        for (POSITION p : POSITION.values()) {
            List l = new ArrayList();
            Measurement s = tg.getMeasurement(p);
            l.add(p.getName());
            l.add(TimingFormat.formatRateError(s, altcalc, emptyString));
            l.add(TimingFormat.formatBeatError(s, altcalc, emptyString));
            l.add(TimingFormat.formatAmplitude(s, emptyString));
            // Weight is printed for every position, rounded to a whole number.
            l.add("" + ((int) Math.rint(tg.getWeight(p))));
            l.add(TimingFormat.formatElapsed(s));

            if (!rateAndLift)
                l.add(rates[p.ordinal()]);

            data.add(l);
        }

        lineFeed(rowHeight);
        drawTable(tableHeaders, data);

        lineFeed(rowHeight * 0.5);

        setFont("Arial", "B", 12);

        String rateTitle = source.averageRateLabel + ": ";
        cell(getStringWidth(rateTitle), lineHeight, rateTitle, "0", "L");

        setFont("Arial", "", 12);
        String avgRate;
        // With differing rates, the average is replaced by source.variousText, and so is the rate
        // error below.
        if (rateEquals) {
            String formatted = SignedFormat.formatSigned(tg.getAverageRate(altcalc), 0, true);
            avgRate = formatted == null ? emptyString : formatted;
        } else
            avgRate = source.variousText;
        cell(getStringWidth(avgRate), lineHeight, avgRate, "0", "L");

        newLine();

        String errorTitle = source.rateErrorLabel + ": ";
        cell(getStringWidth(errorTitle), lineHeight, errorTitle, "0", "L");

        avgRate = rateEquals ? TimingFormat.formatRateError(tg, altcalc, emptyString)
                : source.variousText;
        cell(getStringWidth(avgRate), lineHeight, avgRate, "0", "L");

        newLine();

        String acqTitle = source.acqTimeLabel + ": ";
        cell(getStringWidth(acqTitle), lineHeight, acqTitle, "0", "L");

        // Acquisition time is printed only when present; otherwise the label stands alone.
        if (tg.getAcqTime() != null) {
            String acqText = TimingFormat.formatAcqTime(tg, emptyString);
            cell(getStringWidth(acqText), lineHeight, acqText, "0", "L");
        }

        lineFeed(rowHeight * 2);
        setFont("Arial", "B", 14);
        write(rowHeight, source.notesTitle + '\n');

        double iniY = getY();
        // Nine lines of 6 units plus 6 of padding: 9 * 6 + 6 = 60.
        double notesHeight = 9 * (rowHeight - 1) + 6;

        cell(pageWidth - gutter, notesHeight, "", "1", "L");
        setFont("Arial", "", 10);
        // Comment text starts 3 units inside the box and uses the same 6-unit line height.
        setY(iniY + 3);

        String comment = source.comment;
        if (comment != null)
            write(rowHeight - 1, comment);
    }

    @Override
    public final void footer() throws PdfException {
        setY(-15);
        setFont("Arial", "", 8);
        setTextColor(64, -1, -1);
        // The footer text from source is centred in an 8-point font.
        cell(0., 10, source.footer, "0", "C");
    }
}
