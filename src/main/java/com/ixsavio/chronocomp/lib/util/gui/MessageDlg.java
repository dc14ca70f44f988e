/*
 * Modal, undecorated, fixed-size dialog that shows one message in a label with a titled border,
 * sized to fit and centered on its parent window.
 */
package com.ixsavio.chronocomp.lib.util.gui;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDlg extends JDialog {

	private JLabel jLabel1;

	public MessageDlg(Window parent, String message) {
		super(parent, "");
		initGUI();
		// initGUI must run first because it creates jLabel1; its "..." placeholder is replaced
		// here, and the later pack resizes the dialog to the real message.
		jLabel1.setText(message);
		this.setModal(true);
		this.pack();
		this.setLocationRelativeTo(parent);

	}

	private void initGUI() {
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setName("Form");
		this.setResizable(false);
		this.setUndecorated(true);
		{
			getContentPane().setLayout(new FlowLayout());
			{
				jLabel1 = new JLabel();
				getContentPane().add(jLabel1);
				jLabel1.setText("...");
				jLabel1.setBorder(BorderFactory.createTitledBorder(""));
				jLabel1.setName("jLabel1");
			}
		}
		pack();
	}

}
