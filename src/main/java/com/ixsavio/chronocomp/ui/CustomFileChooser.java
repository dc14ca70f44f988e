package com.ixsavio.chronocomp.ui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Selecteur de fichier ouvert sur le dossier des proces-verbaux.
 */
public class CustomFileChooser extends JFileChooser {

	public CustomFileChooser(File initDir) {
		super(initDir);
	}
}
