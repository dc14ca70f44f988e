package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Timegraph;

public class PdfExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final double T = 0.2; // 18000 bph
	private static final double LIFT_MS = 3600. * 52 / Math.PI / 18000 / 270 * 1000; // 270 degrees

	/** Ticks of a watch running at rate s/day, with a beat error and a varying lift time. */
	private static void measure(Timegraph tg, POSITION p, double rate) {
		int n = 200;
		double[] left = new double[n], right = new double[n], amp = new double[n];
		for (int i = 0; i < n; i++) {
			double alt = (i % 2 == 0) ? 0.4 : -0.4;
			left[i] = i * T * rate / 86.4 + alt;
			right[i] = left[i] - LIFT_MS;
			amp[i] = LIFT_MS + alt / 8;
		}
		tg.addMeasurement(p, left, right, amp, 52.0, null);
	}

	private ReportData report() {
		Timegraph tg = new Timegraph();
		measure(tg, POSITION.HF, 5);
		measure(tg, POSITION.HC, -3);
		tg.setWeight(POSITION.HF, 9.0);
		tg.setWeight(POSITION.HC, 1.0);
		ReportData rd = new ReportData();
		rd.title = "Timing report";
		rd.dateLabel = "Date"; rd.customerLabel = "Customer"; rd.brandLabel = "Brand";
		rd.referenceLabel = "Reference"; rd.modelLabel = "Model"; rd.liftAngleLabel = "Lift angle";
		rd.caliberLabel = "Caliber"; rd.beatsPerHourLabel = "Beats per hour"; rd.operatorLabel = "Operator";
		rd.averageRateLabel = "Average rate"; rd.rateErrorLabel = "Rate spread";
		rd.acqTimeLabel = "Acquisition"; rd.variousText = "Various"; rd.notesTitle = "Notes";
		rd.footer = "footer";
		rd.tableHeaders = new String[] {"Position", "Rate", "Beat error", "Amplitude", "Weight", "Duration", "bph | lift"};
		rd.timegraph = tg;
		rd.comment = "Serviced in March";
		return rd;
	}

	@Test
	public void reportShowsRatesAverageAmplitudeAndComment() throws Exception {
		ReportData rd = report();
		Timegraph tg = rd.timegraph;
		assertEquals(4.2, tg.getAverageRate(true), 1e-9); // (9*5 + 1*-3) / 10
		File pdf = new File(tmp.getRoot(), "report.pdf");

		PdfExporter.save(pdf, rd);

		String text;
		try (PDDocument doc = PDDocument.load(pdf)) {
			text = new PDFTextStripper().getText(doc);
		}
		assertTrue(text, text.contains("Timing report"));
		// table rows: position, rate, beat error, amplitude, weight
		assertTrue(text, text.contains("FH +5 0.8 270 9"));
		assertTrue(text, text.contains("CH -3 0.8 270 1"));
		assertTrue(text, text.contains("Average rate: " + SignedFormat.formatSigned(tg.getAverageRate(true), 0, true)));
		assertTrue(text, text.contains("Rate spread: +8"));
		assertTrue(text, text.contains("Serviced in March"));
	}

	@Test
	public void unwritableTargetIsAWritePdfError() throws Exception {
		File notADir = tmp.newFile("plain.txt");
		try {
			PdfExporter.save(new File(notADir, "report.pdf"), report());
			fail("saved below a regular file");
		} catch (EntException e) {
			assertEquals(EntException.ERROR.WRITE_PDF, e.getError());
		}
	}
}
