package com.ixsavio.chronocomp.ui;

import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Apercu du proces-verbal PDF (pages rendues par PDFBox) avec impression.
 */
public class ReportPreviewDlg extends javax.swing.JDialog {
	private static final float DPI = 96f;

	public ReportPreviewDlg(Frame frame, final String pdfPath) throws IOException {
		super(frame, true);
		final ResourceBundle bundle = ResourceBundle.getBundle("ui");
		setTitle(bundle.getString("ReportPreviewDlg.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// rendu de toutes les pages, les unes sous les autres
		JPanel jPanelPages = new JPanel();
		jPanelPages.setLayout(new BoxLayout(jPanelPages, BoxLayout.Y_AXIS));
		jPanelPages.setBackground(Color.GRAY);
		PDDocument document = PDDocument.load(new File(pdfPath));
		try {
			PDFRenderer renderer = new PDFRenderer(document);
			for (int i = 0; i < document.getNumberOfPages(); i++) {
				JLabel jLabelPage = new JLabel(new ImageIcon(renderer.renderImageWithDPI(i, DPI)));
				jLabelPage.setAlignmentX(CENTER_ALIGNMENT);
				jLabelPage.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
				jPanelPages.add(jLabelPage);
			}
		} finally {
			document.close();
		}
		JScrollPane jScrollPane = new JScrollPane(jPanelPages);
		jScrollPane.getVerticalScrollBar().setUnitIncrement(16);

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton jButtonPrint = new JButton(bundle.getString("ReportPreviewDlg.button.print"));
		jButtonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = new File(pdfPath);
				try {
					SerializationHelper.getOsSupport().print(file, ReportPreviewDlg.this, file.getName());
				} catch (Exception ex) {
					// IOException, PrintException (ou aucune imprimante)
					JOptionPane.showMessageDialog(ReportPreviewDlg.this, ex.getMessage(),
							getTitle(), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		jPanelButtons.add(jButtonPrint);
		JButton jButtonClose = new JButton(bundle.getString("ReportPreviewDlg.button.close"));
		jButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jPanelButtons.add(jButtonClose);

		getContentPane().add(jScrollPane, BorderLayout.CENTER);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		pack();
		// taille limitee a l'ecran, la page reste lisible dans le defilement
		Dimension screen = getToolkit().getScreenSize();
		setSize(Math.min(getWidth() + 20, screen.width - 40), Math.min(getHeight(), screen.height - 80));
	}
}
