/*
 * Modal dialog where the user either activates the product with a key or continues in demo mode.
 * The constructor builds the layout, pre-fills the key field from the cache directory and creates,
 * without starting, a 10 ms timer whose ticks go to actionPerformed and cycle the progress bar.
 * Pressing Enter in the key field clicks the activate button. That button's listener checks the
 * key, calls Launcher.activate, reports the result through showMessage and disposes the dialog,
 * except when the key is blank or rejected as invalid.
 */
package com.ixsavio.chronocomp.ui;

import com.ixsavio.chronocomp.Launcher;
import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.licman.LicmanException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.Timer;

import unnamed.LicenseFileStore;
import unnamed.Messages;

public class ActivationDlg extends javax.swing.JDialog implements ActionListener {
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton jButtonActivate;
	private javax.swing.JLabel jLabelActivationKey;
	private javax.swing.JLabel jLabelLogo;
	private javax.swing.JLabel jLabelTitle;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private JProgressBar jProgressBar1;
	private javax.swing.JRadioButton jRadioButtonDemo;
	private javax.swing.JRadioButton jRadioButtonOnline;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JTextArea jTextAreaMessage;
	private javax.swing.JTextField jTextField1;

	/**
	 * Set from the online radio button each time the activate button is clicked; true means an
	 * activation is attempted, false means demo mode.
	 */
	boolean installing;
	/**
	 * Tick counter for the progress animation; it starts at 1 and is never reset, so a second
	 * activation attempt continues from where the previous one stopped.
	 */
	int i = 1;
	Timer timer;

	/**
	 * Modal to the given frame, so the caller blocks until the dialog is disposed.
	 */
	public ActivationDlg(Frame frame) {
		super(frame, true);
		initGUI();

		// pre-remplissage de la cle d'activation
		try {
			// Reuses a previously stored key when one can be read; on IOException the field is
			// left empty and the dialog still opens.
			String key = LicenseFileStore.readActivationKey(ChronoCompApp.getCacheDir());
			jTextField1.setText(key);
		} catch (IOException e) {
		}
		jTextField1.requestFocus();
		// The timer sends each 10 ms tick to this dialog's actionPerformed; it only starts when an
		// activation is attempted.
		timer = new Timer(10, this);
	}

	/**
	 * Builds every component and the GroupLayouts, then packs; the Enter-key handler and the
	 * button listener both depend on the fields created here.
	 */
	private void initGUI() {
		buttonGroup1 = new ButtonGroup();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		{
			jLabelLogo = new JLabel();
			// The logo is loaded from the classpath resource /img/about.png.
			jLabelLogo.setIcon(new ImageIcon(getClass().getResource("/img/about.png")));
			jLabelLogo.setName("jLabelLogo");
		}
		{
			jLabelTitle = new JLabel();
			// Style 1 is Font.BOLD, giving an 18 pt bold title.
			jLabelTitle.setFont(new java.awt.Font("Tahoma", 1, 18));
			jLabelTitle.setText(Messages.getMessage("ActivationDlg.title", "ChronoComp"));
			jLabelTitle.setName("jLabelTitle");
		}
		// The radio, label and button texts come from the "ui" bundle, while the title and
		// explanation use Messages.
		ResourceBundle bundle = ResourceBundle.getBundle("ui");
		{
			jPanel2 = new JPanel();
			jPanel2.setName("jPanel2");
			{
				jScrollPane1 = new JScrollPane();
				jScrollPane1.setName("jScrollPane1");
				{
					jTextAreaMessage = new JTextArea();
					jScrollPane1.setViewportView(jTextAreaMessage);
					jTextAreaMessage.setEditable(false);
					jTextAreaMessage.setColumns(20);
					jTextAreaMessage.setFont(new java.awt.Font("Tahoma", 0, 11));
					jTextAreaMessage.setLineWrap(true);
					jTextAreaMessage.setRows(4);
					jTextAreaMessage.setText(Messages.getMessage("ActivationDlg.text", "ChronoComp"));
					jTextAreaMessage.setWrapStyleWord(true);
					jTextAreaMessage.setMargin(new java.awt.Insets(2, 2, 2, 2));
					jTextAreaMessage.setName("jTextAreaMessage");
				}
			}
			{
				jPanel1 = new JPanel();
				jPanel1.setBorder(BorderFactory.createEtchedBorder());
				jPanel1.setName("jPanel1");
				{
					{
						jRadioButtonOnline = new JRadioButton();
						buttonGroup1.add(jRadioButtonOnline);
						jRadioButtonOnline.setFont(new java.awt.Font("Dialog", 0, 12));
						// Online activation is selected by default, so clicking the button without
						// a change attempts activation.
						jRadioButtonOnline.setSelected(true);
						jRadioButtonOnline.setText(bundle.getString("ActivationDlg.select.install"));
						jRadioButtonOnline.setName("jRadioButtonOnline");
					}
					{
						jRadioButtonDemo = new JRadioButton();
						// Both radios are in buttonGroup1, so exactly one of them is selected at
						// any time.
						buttonGroup1.add(jRadioButtonDemo);
						jRadioButtonDemo.setFont(new java.awt.Font("Dialog", 0, 12));
						jRadioButtonDemo.setText(bundle.getString("ActivationDlg.select.demo"));
						jRadioButtonDemo.setName("jRadioButtonDemo");
					}
				}
				GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
				jPanel1.setLayout(jPanel1Layout);
				jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						jPanel1Layout.createSequentialGroup().addGroup(
								jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
										jRadioButtonOnline).addComponent(jRadioButtonDemo))
								.addGap(0, 0, Short.MAX_VALUE)));
				jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						jPanel1Layout.createSequentialGroup().addComponent(jRadioButtonOnline).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addComponent(jRadioButtonDemo)));
			}
			{
				jLabelActivationKey = new JLabel();
				jLabelActivationKey.setText(bundle.getString("ActivationDlg.label"));
				jLabelActivationKey.setName("jLabelActivationKey");
			}
			{
				jTextField1 = new JTextField();
				jTextField1.setName("jTextField1");
				// Enter goes through doClick, so it runs the same validation and activation path
				// as clicking the button.
				jTextField1.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent event) {
						// activation sur la touche Entree
						if (event.getKeyCode() == KeyEvent.VK_ENTER) {
							jButtonActivate.doClick();
						}
					}
				});
			}

			GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
			jPanel2.setLayout(jPanel2Layout);

			// The key field has a fixed preferred width of 412 px, while the scroll pane and the
			// radio panel stretch to the column width.
			jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(
					GroupLayout.Alignment.LEADING).addComponent(jScrollPane1).addComponent(jPanel1,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
					jPanel2Layout
							.createSequentialGroup()
							.addGroup(
									jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
											jLabelActivationKey).addComponent(
											jTextField1, GroupLayout.PREFERRED_SIZE, 412,
											GroupLayout.PREFERRED_SIZE))
							.addGap(0, 0, Short.MAX_VALUE)));
			// The message area starts 99 px tall and may grow; the label, key field and radio
			// panel keep their preferred heights below it.
			jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(
					GroupLayout.Alignment.LEADING).addGroup(
					jPanel2Layout.createSequentialGroup().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 99,
							Short.MAX_VALUE).addGap(14, 14, 14).addComponent(jLabelActivationKey).addPreferredGap(
							LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jTextField1,
							GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(jPanel1,
							GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE)));
		}
		{
			jSeparator1 = new JSeparator();
			jSeparator1.setName("jSeparator1");
		}
		{
			jButtonActivate = new JButton();
			jButtonActivate.setText(bundle.getString("ActivationDlg.button.ok"));
			jButtonActivate.setName("jButtonActivate");
			// Exit paths: a blank key or an INVALID_ACTIVATION_KEY error returns and leaves the
			// dialog open. Demo mode, success, a generic failure and every other LicmanException
			// or EntException end in dispose. The finally block runs in every case.
			jButtonActivate.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						installing = jRadioButtonOnline.isSelected();
						if (installing) {
							// on verifie que l'utilisateur a bien rentré une valeur
							if (jTextField1.getText().trim().length() == 0) {
								JOptionPane.showMessageDialog(ActivationDlg.this, Messages
										.getAppMessage("lic.enter.activation.key"));
								return;
							} else {
								// on simule le progress
								try {
									// The animation starts before the blocking activate call, and
									// showMessage stops it once the outcome is known.
									timer.start();
									// A false result is reported with the generic error message
									// and then falls through to dispose, the same as a success.
									if (Launcher.activate(jTextField1.getText(),ChronoCompApp.getCacheDir())) {
										showMessage(Messages.getAppMessage("lic.activation.succeded"));
									} else {
										showMessage(Messages.getAppMessage("licman.error.other"));
									}
								} catch (LicmanException e1) {
									// The error enum's name is used as the message key for the
									// text shown to the user.
									showMessage(Messages.getAppMessage(e1.getError().toString()));
									// Only an invalid key keeps the dialog open so the user can
									// correct it; any other licence error is shown and the dialog
									// closes.
									if (e1.getError() == LicmanException.ERROR.INVALID_ACTIVATION_KEY) {
										return;
									}
								} catch (EntException ent) {
									showMessage(Messages.getAppMessage(ent.getError().toString()));
								}
							}
						}
						dispose();
					} finally {
						// Catches exits where showMessage never ran, such as an unchecked
						// exception from activate; after showMessage the timer has already
						// stopped.
						if (timer.isRunning()) {
							timer.stop();
						}
					}
				}
			});
		}
		{
			jProgressBar1 = new JProgressBar();
			jProgressBar1.setName("jProgressBar1");
		}

		GroupLayout thisLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(thisLayout);
		// The left column holds the title, the text panel and the progress bar; the right column
		// holds the logo and the activate button, with a 16 px right margin. The separator spans
		// the full width.
		thisLayout.setHorizontalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				thisLayout.createSequentialGroup().addContainerGap().addGroup(
						thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelTitle)
								.addGroup(
										thisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING,
												false).addComponent(jProgressBar1,
												GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(jPanel2, GroupLayout.Alignment.LEADING,
														GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE))).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
						thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(
								jLabelLogo).addComponent(jButtonActivate, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(16, 16, 16)).addComponent(jSeparator1, GroupLayout.Alignment.TRAILING));
		// The activate button is bottom-aligned with the left stack, so it lines up with the
		// progress bar rather than the title.
		thisLayout.setVerticalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				thisLayout.createSequentialGroup().addContainerGap().addGroup(
						thisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
								jButtonActivate).addGroup(
								thisLayout.createSequentialGroup().addComponent(jLabelTitle).addGap(4, 4, 4)
										.addComponent(jSeparator1,
										GroupLayout.PREFERRED_SIZE, 10,
										GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
												thisLayout.createParallelGroup(
														GroupLayout.Alignment.LEADING).addComponent(jLabelLogo)
														.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
												jProgressBar1, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The value cycles through 1 to 99, then 0, on the progress bar's default 0–100 range; for
		// example, at i = 100 the modulo gives 0 and the bar restarts.
		jProgressBar1.setValue(i++ % 100);
	}

	/**
	 * Stopping the timer before the modal message keeps later ticks from overwriting the full bar
	 * while the message is on screen.
	 */
	private void showMessage(String s) {
		timer.stop();
		jProgressBar1.setValue(100);
		JOptionPane.showMessageDialog(ActivationDlg.this, s);
	}

}
