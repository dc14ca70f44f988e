/*
 * Turns report data into PDF bytes through TimingReport and writes them to a file, creating the
 * target directory when it is missing and checking its free space first. I/O and PDF failures
 * leave as an EntException with code WRITE_PDF, while lack of space gives MEDIA_FULL.
 */
package unnamed;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.lib.pdf.PdfException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Generates the PDF file with the timing report.
 */
public final class PdfExporter {
    /**
     * Generates the timing report as a byte array of PDF contents.
     *
     * @param source The report data.
     */
    private static byte[] toPdfBytes(ReportData source)
            throws EntException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            try {
                TimingReport report = new TimingReport(source);
                report.setTitle(report.title);
                report.setCreator("eSolution");
                // The whole document is produced in memory before any file is touched, so a PDF
                // error leaves no partial file.
                os.write(report.output("", "S"));
            } catch (PdfException e) {
                // Wrapping the error as an IOException routes PDF failures to the same WRITE_PDF
                // handling below.
                throw new IOException(e.getMessage());
            }

            byte[] result = os.toByteArray();
            os.close();

            return result;
        } catch (IOException e) {
            throw new EntException(EntException.ERROR.WRITE_PDF,
                    e.toString());
        }
    }

    /**
     * Generates the file with the timing report.
     *
     * @param toFile The file to save the document to.
     * @param rd     The report data.
     */
    public static void save(File toFile, ReportData rd) throws EntException {

        try {
            byte[] data = toPdfBytes(rd);

            String pdfFilePath = toFile.getAbsolutePath();

            File storageDirectory;

            File pdfFile = new File(pdfFilePath);

            // A path with no parent falls back to its prefix up to and including the first
            // separator; with no separator indexOf gives -1, so the prefix is the empty string.
            if ((storageDirectory = pdfFile.getParentFile()) == null) {
                String pdfFilePathSub = pdfFilePath.substring(0,
                        pdfFilePath.indexOf(File.separatorChar) + 1);

                storageDirectory = new File(pdfFilePathSub);
            }

            if (!storageDirectory.exists()) {
                storageDirectory.mkdirs();
            }

            // The directory needs more usable bytes than the PDF size; the MEDIA_FULL exception
            // passes through unchanged because the catch below only takes IOException.
            boolean fit = storageDirectory.getUsableSpace() > data.length;

            if (fit) {
                try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                    fos.write(data);
                    fos.flush();
                }
            } else
                throw new EntException(
                        EntException.ERROR.MEDIA_FULL,
                        "Insufficient space on media");
        } catch (IOException ioe) {
            throw new EntException(EntException.ERROR.WRITE_PDF,
                    ioe.toString());
        }
    }
}
