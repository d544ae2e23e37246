package com.pelrifen.dcstool.gui;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

class RetProcFileFilter1 extends FileFilter
{
    private static ResourceBundle labels = RetProcMC.getLabels();

	public RetProcFileFilter1()
	{
		super();
	}

	public boolean accept(File f)
	{
		// Same matching as RetProcFileFilter (directories are accepted so they can be browsed);
		// only the description comes from the resource bundle.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".proc");
	}

	public String getDescription()
	{
		return labels.getString("RetProcTabFrame.retProcsType");
	}
}
