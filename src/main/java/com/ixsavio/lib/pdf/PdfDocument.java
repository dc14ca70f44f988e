package com.ixsavio.lib.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A small FPDF-style PDF layer over PDFBox: one A4 portrait page, millimetre
 * units with the origin at the top-left corner, 10 mm margins, the standard
 * Helvetica fonts (WinAnsi) and FPDF-like cell/write/rect/image calls.
 * Subclasses draw the page in {@link #header()} and {@link #footer()}.
 */
public class PdfDocument {

    private static final double K = 72 / 25.4;          // points per mm
    private static final double PAGE_W = 210, PAGE_H = 297;
    private static final double L_MARGIN = 10, T_MARGIN = 10, R_MARGIN = 10;
    private static final double C_MARGIN = 1;           // cell text padding

    private final PDDocument doc = new PDDocument();
    private PDPageContentStream cs;
    private PDFont font = PDType1Font.HELVETICA;
    private double fontPt = 12;
    private float[] textColor = {0, 0, 0};
    private double x = L_MARGIN, y = T_MARGIN, lastH;

    /** Hook run when the page is added; draws the page content. */
    public void header() throws PdfException { }

    /** Hook run just before the document is closed. */
    public void footer() throws PdfException { }

    /** Selects Helvetica ("Arial", "Helvetica" or "" for the current family), style "" or "B". */
    public void setFont(String family, String style, int sizePt) throws PdfException {
        String f = family == null ? "" : family.toLowerCase();
        if (!f.isEmpty() && !f.equals("arial") && !f.equals("helvetica"))
            throw new PdfException("Undefined font: " + family);
        boolean bold = style != null && style.toUpperCase().contains("B");
        font = bold ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
        fontPt = sizePt;
    }

    /** Width of the text in mm with the current font. */
    public double getStringWidth(String s) {
        try {
            return font.getStringWidth(winAnsi(s)) / 1000 * fontPt / K;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public double getX() { return x; }
    public double getY() { return y; }

    /** Sets x; a negative value counts from the right edge. */
    public void setX(double x) { this.x = x >= 0 ? x : PAGE_W + x; }

    /** Sets y (negative counts from the bottom edge) and moves x to the left margin. */
    public void setY(double y) {
        this.x = L_MARGIN;
        this.y = y >= 0 ? y : PAGE_H + y;
    }

    public double getScaleFactor() { return K; }

    /** Grey level r when g is -1, otherwise RGB (0-255). */
    public void setTextColor(int r, int g, int b) {
        textColor = g == -1 ? new float[]{r / 255f, r / 255f, r / 255f}
                : new float[]{r / 255f, g / 255f, b / 255f};
    }

    /** FPDF Cell with ln=0: border "0", "1" or letters LTRB; align L, C or R. */
    public void cell(double w, double h, String txt, String border, String align) throws PdfException {
        if (w == 0) w = PAGE_W - R_MARGIN - x;
        try {
            if ("1".equals(border)) {
                rect(x, y, w, h, "");
            } else if (border != null) {
                if (border.contains("L")) line(x, y, x, y + h);
                if (border.contains("T")) line(x, y, x + w, y);
                if (border.contains("R")) line(x + w, y, x + w, y + h);
                if (border.contains("B")) line(x, y + h, x + w, y + h);
            }
            if (txt != null && !txt.isEmpty()) {
                double dx = C_MARGIN;
                if ("R".equals(align)) dx = w - C_MARGIN - getStringWidth(txt);
                else if ("C".equals(align)) dx = (w - getStringWidth(txt)) / 2;
                PDPageContentStream s = stream();
                s.saveGraphicsState();
                s.setNonStrokingColor(textColor[0], textColor[1], textColor[2]);
                s.beginText();
                s.setFont(font, (float) fontPt);
                s.newLineAtOffset((float) ((x + dx) * K),
                        (float) ((PAGE_H - (y + h / 2 + 0.3 * fontPt / K)) * K));
                s.showText(winAnsi(txt));
                s.endText();
                s.restoreGraphicsState();
            }
        } catch (IOException e) {
            throw new PdfException("Cannot draw cell", e);
        }
        lastH = h;
        x += w;
    }

    /** FPDF Ln(): back to the left margin, down by the last cell height. */
    public void newLine() { lineFeed(lastH); }

    /** FPDF Ln(h): back to the left margin, down by h. */
    public void lineFeed(double h) { x = L_MARGIN; y += h; }

    /** Rectangle; style "" strokes, "F" fills, "DF"/"FD" does both. */
    public void rect(double x, double y, double w, double h, String style) throws PdfException {
        try {
            PDPageContentStream s = stream();
            s.addRect((float) (x * K), (float) ((PAGE_H - y - h) * K), (float) (w * K), (float) (h * K));
            if ("F".equals(style)) s.fill();
            else if ("DF".equals(style) || "FD".equals(style)) s.fillAndStroke();
            else s.stroke();
        } catch (IOException e) {
            throw new PdfException("Cannot draw rectangle", e);
        }
    }

    /** Draws an image file at (x, current y); h follows the aspect ratio when 0. */
    public void imageFromFile(String path, double x, double w, double h, String type, String link)
            throws PdfException {
        try {
            drawImage(PDImageXObject.createFromFileByContent(new File(path), doc), x, w, h);
        } catch (IOException e) {
            throw new PdfException("Cannot load image " + path, e);
        }
    }

    /** Draws an image read from the stream at (x, current y), keeping its aspect ratio. */
    public void imageFromStream(InputStream in, double x, double w, String type) throws PdfException {
        try {
            drawImage(PDImageXObject.createFromByteArray(doc, in.readAllBytes(), "image"), x, w, 0);
        } catch (IOException e) {
            throw new PdfException("Cannot load image", e);
        }
    }

    /** FPDF Write: flowing text from the current position, wrapped on spaces at the right margin. */
    public void write(double h, String text) throws PdfException {
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) lineFeed(h);
            String line = "";
            for (String word : paragraphs[p].split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                double room = PAGE_W - R_MARGIN - x - 2 * C_MARGIN;
                if (getStringWidth(next) > room && (!line.isEmpty() || x > L_MARGIN)) {
                    if (!line.isEmpty()) cell(PAGE_W - R_MARGIN - x, h, line, "0", "L");
                    lineFeed(h);
                    next = word;
                }
                line = next;
            }
            if (!line.isEmpty()) cell(getStringWidth(line), h, line, "0", "L");
        }
    }

    public void setTitle(String title) { doc.getDocumentInformation().setTitle(title); }
    public void setCreator(String creator) { doc.getDocumentInformation().setCreator(creator); }

    /** Finishes the document; with dest "S" returns the PDF bytes (the name is unused). */
    public byte[] output(String name, String dest) throws PdfException {
        if (!"S".equals(dest)) throw new PdfException("Unsupported destination: " + dest);
        try {
            stream();
            footer();
            cs.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            doc.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new PdfException("Cannot write the PDF", e);
        }
    }

    /** Content stream of the page; adds the page (and runs header()) on first use. */
    private PDPageContentStream stream() throws IOException, PdfException {
        if (cs == null) {
            PDPage page = new PDPage(new PDRectangle((float) (PAGE_W * K), (float) (PAGE_H * K)));
            doc.addPage(page);
            cs = new PDPageContentStream(doc, page);
            cs.setLineWidth((float) (0.2 * K));
            x = L_MARGIN;
            y = T_MARGIN;
            header();
        }
        return cs;
    }

    private void line(double x1, double y1, double x2, double y2) throws IOException, PdfException {
        PDPageContentStream s = stream();
        s.moveTo((float) (x1 * K), (float) ((PAGE_H - y1) * K));
        s.lineTo((float) (x2 * K), (float) ((PAGE_H - y2) * K));
        s.stroke();
    }

    private void drawImage(PDImageXObject img, double x, double w, double h) throws IOException, PdfException {
        if (h == 0) h = w * img.getHeight() / img.getWidth();
        stream().drawImage(img, (float) (x * K), (float) ((PAGE_H - y - h) * K), (float) (w * K), (float) (h * K));
    }

    /** Replaces the characters that Helvetica/WinAnsi cannot show with '?'. */
    private static String winAnsi(String s) {
        StringBuilder b = new StringBuilder(s.length());
        s.codePoints().forEach(c -> b.append(
                WinAnsiEncoding.INSTANCE.contains(GlyphList.getAdobeGlyphList().codePointToName(c))
                        ? Character.toString(c) : "?"));
        return b.toString();
    }
}
