package com.ixsavio.chronocomp.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Saisie du commentaire a inclure dans le proces-verbal.
 * L'instance est reutilisee par AppManager : le texte est conserve d'un affichage a l'autre.
 */
public class CommentDlg extends javax.swing.JDialog {
	private JTextArea jTextAreaComment;
	private boolean confirmed;

	public CommentDlg(Frame frame) {
		super(frame, true);
		initGUI();
	}

	private void initGUI() {
		ResourceBundle bundle = ResourceBundle.getBundle("ui");
		setTitle(bundle.getString("CommentDlg.title"));
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		JPanel jPanelMain = new JPanel(new BorderLayout(0, 6));
		jPanelMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		jPanelMain.add(new JLabel(bundle.getString("CommentDlg.label")), BorderLayout.NORTH);
		jTextAreaComment = new JTextArea(8, 40);
		jTextAreaComment.setLineWrap(true);
		jTextAreaComment.setWrapStyleWord(true);
		jPanelMain.add(new JScrollPane(jTextAreaComment), BorderLayout.CENTER);

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton jButtonOk = new JButton(bundle.getString("CommentDlg.button.ok"));
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirmed = true;
				setVisible(false);
			}
		});
		jPanelButtons.add(jButtonOk);
		JButton jButtonCancel = new JButton(bundle.getString("CommentDlg.button.cancel"));
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		jPanelButtons.add(jButtonCancel);

		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(jButtonOk);
		pack();
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// chaque affichage repart non confirme (fermeture = annulation)
			confirmed = false;
			jTextAreaComment.requestFocusInWindow();
		}
		super.setVisible(b);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public String getComment() {
		return jTextAreaComment.getText();
	}
}
