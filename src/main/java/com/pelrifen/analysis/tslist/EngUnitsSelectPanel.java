/*
 * Shows engineering units in a sortable, scrollable table whose EUTableModel takes its labels from
 * the given resource bundle. Callers read the chosen row or rows back as EngineeringUnit objects,
 * and call refill to reload the model and redraw. Selection starts as single-row;
 * setMultipleSelection switches the table between single and multiple-interval selection.
 */
package com.pelrifen.analysis.tslist;

import decodes.db.EngineeringUnit;
import decodes.gui.SortingListTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Panel for Engineering Units Select Table.
 */
public class EngUnitsSelectPanel extends JPanel
{
	private BorderLayout borderLayout1 = new BorderLayout();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private EUTableModel model;
	private SortingListTable engUnitTable;
	
	public EngUnitsSelectPanel(ResourceBundle labelDescriptions) 
	{
		model = new EUTableModel(labelDescriptions);
		int cc = model.getColumnCount();
		int widths[] = new int[cc];
		// Every column but the last gets width 10 and the last gets 30, so four columns give {10,
		// 10, 10, 30}.
		for (int i=0; i<cc-1; i++)
			widths[i] = 10;
		widths[cc-1] = 30;
		engUnitTable = new SortingListTable(model, widths);

		setMultipleSelection(false);
		try 
		{
			jbInit();
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	public void setMultipleSelection(boolean ok)
	{
		engUnitTable.getSelectionModel().setSelectionMode(
			ok ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
			   : ListSelectionModel.SINGLE_SELECTION);
	}

	private void jbInit() throws Exception 
	{
		this.setLayout(borderLayout1);
		jScrollPane1.setPreferredSize(new Dimension(453, 300));
		this.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(engUnitTable, null);
	}
	
	/**
	 * @return Selected Eng Unit in the panel
	 */
	public EngineeringUnit getSelectedEngUnit()
	{
		int r = engUnitTable.getSelectedRow();
		// The table reports -1 when no row is selected, so the caller gets null.
		if (r == -1) return null;
		return model.getEUAt(r);
	}

	public EngineeringUnit[] getSelectedEngUnits()
	{
		int idx[] = engUnitTable.getSelectedRows();
		EngineeringUnit[] ret = new EngineeringUnit[idx.length];
		for(int i=0; i<idx.length; i++)
			ret[i] = model.getEUAt(idx[i]);
		return ret;
	}
	
	public void refill()
	{
		// The model reloads first, so the invalidate and repaint show the new rows.
		model.rebuild();
		invalidate();
		repaint();
	}
}
