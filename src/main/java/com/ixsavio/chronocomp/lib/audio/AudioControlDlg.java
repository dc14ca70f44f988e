package com.ixsavio.chronocomp.lib.audio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Reglages avances d'un port : une case a cocher par BooleanControl,
 * un curseur par FloatControl (les modifications sont appliquees immediatement).
 */
public class AudioControlDlg extends javax.swing.JDialog {
	/** pas du curseur : la plage min..max du controle est decoupee en STEPS */
	private static final int STEPS = 100;

	public AudioControlDlg(JFrame owner, String title, List booleanControls, List floatControls) {
		super(owner, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel jPanelControls = new JPanel(new GridBagLayout());
		jPanelControls.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;

		Iterator it = booleanControls.iterator();
		while (it.hasNext()) {
			final BooleanControl control = (BooleanControl) it.next();
			final JCheckBox jCheckBox = new JCheckBox(control.getType().toString(), control.getValue());
			jCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					control.setValue(jCheckBox.isSelected());
				}
			});
			c.gridx = 0;
			c.gridwidth = 2;
			jPanelControls.add(jCheckBox, c);
			c.gridy++;
		}

		c.gridwidth = 1;
		it = floatControls.iterator();
		while (it.hasNext()) {
			final FloatControl control = (FloatControl) it.next();
			final float min = control.getMinimum();
			final float range = control.getMaximum() - min;
			final JSlider jSlider = new JSlider(0, STEPS,
					range > 0 ? Math.round((control.getValue() - min) * STEPS / range) : 0);
			jSlider.setEnabled(range > 0);
			jSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					float v = min + range * jSlider.getValue() / STEPS;
					// bornage contre les erreurs d'arrondi
					control.setValue(Math.max(min, Math.min(control.getMaximum(), v)));
				}
			});
			c.gridx = 0;
			jPanelControls.add(new JLabel(control.getType().toString()), c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			jPanelControls.add(jSlider, c);
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.gridy++;
		}

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton jButtonClose = new JButton(ResourceBundle.getBundle("ui").getString("AudioControlDlg.button.close"));
		jButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jPanelButtons.add(jButtonClose);

		getContentPane().add(jPanelControls, BorderLayout.CENTER);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}
}
