/*
 * A panel that stacks a centred title and subtitle, both read from the resource bundle, above a
 * TsACEListSelectPanel that it creates and passes itself to. The editor frame starts null and is
 * set through setParent; TsACEDialog reads it from this panel to find its owner.
 */
package com.pelrifen.analysis.tslist;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel holding the titles and the TsACEListSelectPanel.
 */
public class TsACEListPanel extends JPanel
{
	private BorderLayout borderLayout1 = new BorderLayout();
	private TsACEListSelectPanel tsACListSelectPanel;
	/**
	 * Public so that TsACEDialog can reach it through tsACEListSelectPanel.tsACEListPanel.parent.
	 */
	public TsDbEditorFrame parent;
	private String listTitle;
	private String subListTitle;
	
	/** 
	 * Constructs a TsACEListPanel
	 */
	public TsACEListPanel(ResourceBundle labelDescriptionsIn) 
	{
		this.listTitle = labelDescriptionsIn.getString(
			"TsACEListPanel.listTitle");
		this.subListTitle = labelDescriptionsIn.getString(
			"TsACEListPanel.subListTitle");
		// Created before jbInit so that jbInit can add it to the centre area.
		tsACListSelectPanel = 
			new TsACEListSelectPanel(this, labelDescriptionsIn);
		parent = null;
		try 
		{
			jbInit();
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the parent for the panel.
	 */
	public void setParent(TsDbEditorFrame parent) 
	{
		this.parent = parent;
	}

	/**
	  * Component initialization.  Handles all of the GUI for the 
	  * TsACEListPanel.
      * @throws java.lang.Exception
	  */
	private void jbInit() throws Exception
	{
		setLayout(borderLayout1);
		JPanel labelPanel = new JPanel();
		JLabel jLabel1 = new JLabel();
		JLabel subJLabel = new JLabel();
		subJLabel.setHorizontalAlignment(SwingConstants.CENTER);
		subJLabel.setText(subListTitle);
		labelPanel.setLayout(new BorderLayout());
		labelPanel.add(jLabel1, BorderLayout.NORTH);
		labelPanel.add(subJLabel, BorderLayout.CENTER);
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText(listTitle);
		add(labelPanel, BorderLayout.NORTH);
		add(tsACListSelectPanel, BorderLayout.CENTER);
	}
}
