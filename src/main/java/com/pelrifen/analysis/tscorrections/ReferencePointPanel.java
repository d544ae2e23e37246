/*
 * Shows the list of reference time series for one corrected series in a titled panel, with a
 * one-column table and Select and Delete buttons below it. Select opens a data-descriptor chooser
 * and passes each pick, except the corrected series itself, to the ReferencePointTableModel.
 * Delete removes the highlighted rows from that same model. Both handlers read the
 * refPointTableModel field on each click, so after setRefPointTableModel installs a new model,
 * later edits go to that model, and getRefPointTableModel returns it.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tslist.TsDataDescriptorSelectDialog;

import decodes.gui.TopFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class ReferencePointPanel
	extends JPanel
{
	private BorderLayout    mainBorderLayout 			= new BorderLayout();
	private JPanel			referencePointPanel			= new JPanel();
	private GridBagLayout   refPointPanelGridBagLayout  = new GridBagLayout();
	private TitledBorder	refPointPanelTitledBorder;
	private JButton 		refPointSelectButton     	= new JButton();
	private JButton 		refPointDeleteButton      	= new JButton();
	private ReferencePointTableModel  refPointTableModel;
	private JTable 			refPointTable;

	private TsCorrectionsPanel myParent;
	private ResourceBundle 	labelDescriptions;

	/**
	 * Data id of the series being corrected; the select handler drops any pick with this id.
	 */
	private int 			correctedTsDdId;
	private String 			referencePointTitle;

	private String 			refPointSelectButtonLabel;
	private String 			refPointDeleteButtonLabel;
	private String 			refPointSelectToolTip;
	private String 			refPointDeleteToolTip;
	private String 			deleteWarningLabel;



	private String warningLabel;


	/**
	 * All labels are read from the bundle before jbInit builds the widgets, so the texts exist
	 * when the buttons and border are made. A missing key makes ResourceBundle.getString throw
	 * MissingResourceException, and the panel is not built. Exceptions from jbInit are only
	 * printed, which can leave a partly built panel.
	 */
	public ReferencePointPanel( TsCorrectionsPanel parent, ResourceBundle labelDescriptionsIn, int ddId )
	{
		super();
		myParent			= parent;
		labelDescriptions	= labelDescriptionsIn;
		correctedTsDdId		= ddId;

		referencePointTitle = labelDescriptions.getString( "ReferencePointPanel.referencePointTitle" );

		refPointSelectButtonLabel	= labelDescriptions.getString( "ReferencePointPanel.refPointSelectButtonLabel" );
		refPointDeleteButtonLabel 	= labelDescriptions.getString( "ReferencePointPanel.refPointDeleteButtonLabel" );
		refPointSelectToolTip 		= labelDescriptions.getString( "ReferencePointPanel.refPointSelectToolTip" );
		refPointDeleteToolTip 		= labelDescriptions.getString( "ReferencePointPanel.refPointDeleteToolTip" );
		deleteWarningLabel			= labelDescriptions.getString( "ReferencePointPanel.deleteWarningLabel" );


		warningLabel 				= TsCorrectionsFrame.getGenericLabels().getString( "warningLabel" );


		// The table starts on an empty model, which setRefPointTableModel can replace later.
		refPointTableModel 	= new ReferencePointTableModel() ;
		refPointTable 		= new JTable( refPointTableModel );

		try{ jbInit(); }
		catch (Exception ex) { ex.printStackTrace(); }
	}

	private void jbInit()
		throws Exception
	{
		createReferencePointPanel();

		this.setLayout(mainBorderLayout);
		this.add( referencePointPanel, BorderLayout.CENTER );
	}

	private void createReferencePointPanel()
	{
		refPointTable.setSelectionMode( javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		// Without a header, the model's single empty column name is never shown.
		refPointTable.setTableHeader( null );
		JScrollPane refPointListScroller  = new JScrollPane( refPointTable );
		refPointListScroller.setPreferredSize(new Dimension(90,30));

		referencePointPanel.setLayout( refPointPanelGridBagLayout );

		refPointPanelTitledBorder = new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
				referencePointTitle);

		referencePointPanel.setBorder( refPointPanelTitledBorder );
		refPointSelectButton.setText( refPointSelectButtonLabel );
		refPointDeleteButton.setText( refPointDeleteButtonLabel );

		refPointSelectButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refPointSelectButton_actionPerformed(e);
			}
		});

		refPointDeleteButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				refPointDeleteButton_actionPerformed(e);
			}
		});

		refPointDeleteButton.setToolTipText( refPointDeleteToolTip );
		refPointSelectButton.setToolTipText( refPointSelectToolTip );

		// In row 0 the list spans both grid columns and fills all free space. In row 1, Select and
		// Delete sit side by side, each at its preferred size.
		referencePointPanel.add( refPointListScroller,
				new GridBagConstraints( 0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(1, 11, 1, 11), 55, 1) );

		referencePointPanel.add(refPointSelectButton,
				new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(10, 15, 1, 1), 0, 0) );

		referencePointPanel.add(refPointDeleteButton,
				new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(10, 1, 1, 20), 0, 0) );
	}


	/**
	 * Shows the chooser with multiple selection on, then reads its picks after launchDialog
	 * returns. A pick whose data id equals correctedTsDdId is skipped, so the corrected series
	 * cannot list itself as a reference. A pick whose id is already in the table replaces the old
	 * entry and moves to the end, through addTsDd.
	 */
	private void refPointSelectButton_actionPerformed( ActionEvent e )
	{
		TsDataDescriptorSelectDialog dlg =
			new TsDataDescriptorSelectDialog( myParent.getMyParent(), myParent.getTsDb(),
										labelDescriptions, TsCorrectionsFrame.getGenericLabels() );
		dlg.setMultipleSelection( true );

		TopFrame.instance().launchDialog(dlg);

		DataDescriptor[] toAdd = dlg.getSelectedDataDescriptors();
		for( int i = 0; i < toAdd.length; i++ )
		{
			DataDescriptor dd = toAdd[i];
			if(dd.getDataId() != correctedTsDdId)
			{
				refPointTableModel.addTsDd( dd );
			}
		}
	}


	/**
	 * With nothing selected, it only shows a warning. Otherwise it copies the selected descriptors
	 * first and then deletes them by object, because each removal shifts later rows up. For
	 * example, with rows 1 and 3 selected, deleting row 1 moves the old row 3 to index 2. Deleting
	 * by the saved indices would then remove the wrong entry or run past the end.
	 */
	private void refPointDeleteButton_actionPerformed( ActionEvent event )
	{
		int nrows = refPointTable.getSelectedRowCount();
		if ( nrows == 0 )
		{
			String msg = deleteWarningLabel ;
			JOptionPane.showMessageDialog(this, msg, warningLabel,
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		int[] rows = refPointTable.getSelectedRows();

		DataDescriptor[] obs = new DataDescriptor[nrows];
		for( int i = 0; i < nrows; i++ )
		{
			obs[i] = refPointTableModel.getDataDescriptorAt( rows[i] );
		}

		for( int i = 0; i < nrows; i++ )
		{
			refPointTableModel.deleteDataDescriptor( obs[i] );
		}
	}

	public ReferencePointTableModel getRefPointTableModel()
	{
		return refPointTableModel;
	}

	/**
	 * Replaces the model and shows it in refPointTable.
	 */
	public void setRefPointTableModel( ReferencePointTableModel refPointTableModel )
	{
		this.refPointTableModel = refPointTableModel;
		refPointTable.setModel( refPointTableModel );
	}
}
