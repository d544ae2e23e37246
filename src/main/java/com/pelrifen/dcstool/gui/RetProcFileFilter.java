/*
 * Limits a Swing file chooser to directories, so they can be browsed, and to files ending in .proc
 * in any letter case.
 */
package com.pelrifen.dcstool.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class RetProcFileFilter extends FileFilter
{
	public RetProcFileFilter()
	{
		super();
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".proc");
	}

	public String getDescription()
	{
		return "Retrieval Processes (*.proc)";
	}
}
