/*
 * Shows a modal dialog that wraps a TsListSelectPanel so the user can pick data descriptors from
 * the database. Each constructor only chooses the owner window; init then loads the labels, builds
 * the embedded panel and lays out the dialog, in that order. Select stores the panel's current
 * selection and closes the dialog. Cancel, or closing the window, clears that selection and sets
 * the cancelled flag. After the blocking setVisible(true) returns, the caller reads getSelectedDD
 * or getSelectedDataDescriptors; calling setMultipleSelection before showing lets the panel accept
 * several rows.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This class is instantiated to allow user to select a Data Descriptor from the
 * database. The dialog presents the TsListSelectPanel class.
 */
public class TsDataDescriptorSelectDialog extends JDialog
{
	private JPanel panel1 = new JPanel();
	private JPanel jPanel1 = new JPanel();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JButton selectButton = new JButton();
	private JButton cancelButton = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel2 = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private TitledBorder titledBorder1;
	private Border border1;
	private TsListSelectPanel ddSelectPanel;
	private DataDescriptor dd;
	private boolean cancelled;
	private String dialogTitle;
	private String panelTitle;
	private String selectLabel;
	private String cancelLabel;

	public TsDataDescriptorSelectDialog(TempestTsdb tsdbIn,
			ResourceBundle labelDescriptions, ResourceBundle genericlabels)
	{
		// With no owner argument, the editor frame from TsDbEditorFrame.instance() becomes the
		// owner. Every constructor passes an empty title, which jbInit later replaces.
		super(TsDbEditorFrame.instance(), "", true);
		init(tsdbIn, labelDescriptions, genericlabels);
	}

	public TsDataDescriptorSelectDialog(JDialog owner, TempestTsdb tsdbIn,
			ResourceBundle labelDescriptions, ResourceBundle genericlabels)
	{
		super(owner, "", true);
		init(tsdbIn, labelDescriptions, genericlabels);
	}

	public TsDataDescriptorSelectDialog(JFrame owner, TempestTsdb tsdbIn,
			ResourceBundle labelDescriptions, ResourceBundle genericlabels)
	{
		super(owner, "", true);
		init(tsdbIn, labelDescriptions, genericlabels);
	}

	/**
	 * Labels must be loaded first because jbInit puts them on the buttons, border and title. The
	 * default button makes Enter act as Select. If jbInit throws, the exception is printed and
	 * both the default button and pack are skipped.
	 */
	private void init(TempestTsdb tsDb, ResourceBundle labelDescriptions, ResourceBundle genericlabels)
	{
		dd = null;
		setAllLabels(labelDescriptions, genericlabels);
		ddSelectPanel = new TsListSelectPanel(tsDb, labelDescriptions, true);
		try
		{
			jbInit();
			getRootPane().setDefaultButton(selectButton);
			pack();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		cancelled = false;
	}

	private void setAllLabels(ResourceBundle labelDescriptions,
			ResourceBundle genericlabels)
	{
		// Load GUI labels:
		dialogTitle = labelDescriptions
				.getString("TsDataDescriptorSelectDialog.dialogTitle");
		panelTitle = labelDescriptions
				.getString("TsDataDescriptorSelectDialog.panelTitle");
		selectLabel = genericlabels.getString("selectLabel");
		cancelLabel = genericlabels.getString("cancelLabel");
	}

	/**
	 * The dialogTitle string labels the border around the embedded panel, while panelTitle becomes
	 * the window title.
	 */
	void jbInit() throws Exception
	{
		titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153,
				153, 153), 2), dialogTitle);
		border1 = BorderFactory.createCompoundBorder(titledBorder1, BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
		panel1.setLayout(borderLayout1);
		jPanel1.setLayout(flowLayout1);
		selectButton.setText(selectLabel);
		selectButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					selectButton_actionPerformed(e);
				}
			});
		cancelButton.setText(cancelLabel);
		cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					cancelButton_actionPerformed(e);
				}
			});
		// Closing through the window frame cancels, as the Cancel button does.
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					cancelButton_actionPerformed(null);
				}
			});
		flowLayout1.setHgap(35);
		flowLayout1.setVgap(10);
		setModal(true);
		setTitle(panelTitle);
		jPanel2.setLayout(borderLayout2);
		jPanel2.setBorder(border1);
		getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(selectButton, null);
		jPanel1.add(cancelButton, null);
		panel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(ddSelectPanel, BorderLayout.CENTER);
	}

	/**
	 * Records the panel's selection at the moment Select is pressed, before the dialog closes.
	 */
	void selectButton_actionPerformed(ActionEvent e)
	{
		dd = ddSelectPanel.getSelectedDataDescriptor();
		closeDlg();
	}

	/**
	 * Hiding the modal dialog releases the caller blocked in setVisible(true); dispose then frees
	 * its window resources.
	 */
	void closeDlg()
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Also called, with a null event, when the window is closed.
	 */
	void cancelButton_actionPerformed(ActionEvent e)
	{
		dd = null;
		cancelled = true;
		closeDlg();
	}

	/**
	 * Returns selected Data Descriptor, or null if cancelled.
	 */
	public DataDescriptor getSelectedDD()
	{
		return dd;
	}

	/**
	 * Unlike getSelectedDD, this result is not stored on Select: the panel is asked each time this
	 * is called, and an empty array comes back only after a cancel.
	 */
	public DataDescriptor[] getSelectedDataDescriptors()
	{
		if (cancelled)
			return new DataDescriptor[0];
		return ddSelectPanel.getSelectedDataDescriptors();
	}

	public void setMultipleSelection(boolean ok)
	{
		ddSelectPanel.setMultipleSelection(ok);
	}
}
