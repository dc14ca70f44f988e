package com.ixsavio.chronocomp.ui;

import com.ixsavio.licman.lib.storage.media.usb.UsbMedia;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Choix du support USB (cle) parmi ceux detectes.
 */
public class UsbMediaSelectDlg extends javax.swing.JDialog {
	/** true si OK a ete presse avec une selection */
	public boolean ok;
	private JList<UsbMedia> jListMedia;

	public UsbMediaSelectDlg(Frame frame, List<UsbMedia> medias) {
		super(frame, true);
		ResourceBundle bundle = ResourceBundle.getBundle("ui");
		setTitle(bundle.getString("UsbMediaSelectDlg.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel jPanelMain = new JPanel(new BorderLayout(0, 6));
		jPanelMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		jPanelMain.add(new JLabel(bundle.getString("UsbMediaSelectDlg.label")), BorderLayout.NORTH);
		jListMedia = new JList<UsbMedia>(medias.toArray(new UsbMedia[0]));
		jListMedia.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListMedia.setVisibleRowCount(6);
		if (!medias.isEmpty()) {
			jListMedia.setSelectedIndex(0);
		}
		// double-clic = OK
		jListMedia.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					validateSelection();
				}
			}
		});
		jPanelMain.add(new JScrollPane(jListMedia), BorderLayout.CENTER);

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton jButtonOk = new JButton(bundle.getString("UsbMediaSelectDlg.button.ok"));
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				validateSelection();
			}
		});
		jPanelButtons.add(jButtonOk);
		JButton jButtonCancel = new JButton(bundle.getString("UsbMediaSelectDlg.button.cancel"));
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jPanelButtons.add(jButtonCancel);

		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(jButtonOk);
		pack();
	}

	private void validateSelection() {
		if (jListMedia.getSelectedValue() != null) {
			ok = true;
			dispose();
		}
	}

	public UsbMedia getSelectedMedia() {
		return jListMedia.getSelectedValue();
	}
}
