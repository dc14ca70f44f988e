/*
 * Frame that, when minimized, disposes itself and resets its extended state to normal, so a later
 * showing starts unminimized instead of iconified.
 */
package com.ixsavio.chronocomp.lib.swing;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Evite le iconify de la fenetre.
 */

public class NoIconifyJFrame extends JFrame {

	public NoIconifyJFrame() {
		this.addWindowListener(new WindowAdapter() {

			@Override
			public final void windowIconified(WindowEvent e) {
				NoIconifyJFrame.this.dispose();
				NoIconifyJFrame.this.setExtendedState(Frame.NORMAL); // normalisation de la
														// fenetre
			}

		});
	}
}
