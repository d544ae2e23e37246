/*
 * A modal Swing dialog that edits one AutoCreateExclude, which pairs a site with a data type;
 * either side may be the "any" value, which is held as id -1. The constructor loads the label
 * strings, builds the data type combo box from the TempestTsdb, and lays out the widgets. The
 * caller then passes the record to fillValues, which fills the fields and sets the title. Saving
 * turns the site text and combo entry into ids, checks the pair against the owning
 * TsACEListSelectPanel's list, hands a new object to that panel's saveACE and closes. Edits set a
 * shared changed flag, and close() checks it before offering to save.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.gui.JEnumComboBox;

import decodes.db.DataType;
import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.dbeditor.SiteSelectDialog;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog to create or edit an Auto Create Exclude
 */
public class TsACEDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JPanel dataPanel = new JPanel();
	private JPanel saveClosePanel = new JPanel();
	private FlowLayout flowLayout2 = new FlowLayout();
	private JButton saveButton = new JButton();
	private JButton closelButton = new JButton();
	private JLabel mainLabel = new JLabel();
	private JLabel subLabel = new JLabel();
	private JLabel subLabel2 = new JLabel();
	private JLabel siteLabel = new JLabel();
	private JButton siteSelectButton = new JButton();
	private JLabel dataTypeLabel = new JLabel();
	private JTextField siteNameTextField = new JTextField();
	/**
	 * Built in the constructor from the TsDb's data types for the editor's data type standard,
	 * with anyLabel passed in; it stays null when no TsDb is available.
	 */
	private JEnumComboBox dataTypeComboBox;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel recIdLabel = new JLabel();
	private JTextField recIdTextField = new JTextField();
	private JButton anyButton = new JButton();
	/**
	 * Set true by a key event in the site field, by any combo action, by a site pick and by the
	 * Any button. Cleared by fillValues and by a successful save. close() asks about saving only
	 * while it is true.
	 */
	private boolean _wasChanged = false;
	/**
	 * The editor frame, used to launch the site picker and to show database and duplicate errors.
	 */
	private TsDbEditorFrame parent;
	private TsACEListSelectPanel tsACEListSelectPanel;
	private TempestTsdb tsDb;
	private String module = "TsACEDialog";
	private String dialogTitle;
	/**
	 * The record being edited; a recId of -1 marks a new one. save() replaces it with a freshly
	 * built object that keeps the same recId.
	 */
	private AutoCreateExclude ace;
	/**
	 * Set by the site picker or by the lookup in save(), and cleared by the Any button. fillValues
	 * sets only the text, so after it this is null and save() looks the site up by name.
	 */
	private Site siteObj;
	private DataType dataTypeObj;
	
//Labels
	private String mainLabelStr;
	private String subLabelStr;
	private String subLabel2Str;
	private String recIdLabelStr;
	private String siteLabelStr;
	private String siteSelectButtonLabel;
	private String dataTypeLabelStr;
	private String saveButtonLabelStr;
	private String closeButtonLabelStr;
	private String anyLabel;
	private String dialogTitleUnknownLabel;
	private String anyButtonLabel;
	private String saveChangesLabel;
	private String siteEmptyErrMsg;
	private String siteNotFoundErrMsg;
	private String errorLabel;
	private String dataTEmptyErrMsg;
	private String siteDataTExistsErr;
	private String subLabel3Str;
	private String warningLabel;
	
	/** 
	 * Constructs a TsACEDialog
	 * @param tsACEListSelectPanelIn - the parent panel.
	 * @param labelDescriptions - the ResourceBundle
	 * @throws HeadlessException
	 */
	public TsACEDialog(TsACEListSelectPanel tsACEListSelectPanelIn, ResourceBundle labelDescriptions) 
		throws HeadlessException
	{
		// Both the dialog owner and parent come from the list panel's frame field, which
		// TsACEListPanel.setParent supplies.
		super(tsACEListSelectPanelIn.tsACEListPanel.parent);
		parent = tsACEListSelectPanelIn.tsACEListPanel.parent;
		tsACEListSelectPanel = tsACEListSelectPanelIn;
		tsDb = TsDbEditorFrame.getTsDb(); 
		dialogTitle = "";
		siteObj = null;
		dataTypeObj = null;
		setAllLabels(labelDescriptions);
		try
		{
			if (tsDb != null)
				dataTypeComboBox = new JEnumComboBox(tsDb.getDataTypesByStandard(
					TsDbEditorFrame.getDataTypeStandard()), true, anyLabel, "");
			else
				Logger.instance().failure(module + " The TsDb obj is null.");
			
			// The record id is shown for information only; fillValues and save() write it.
			recIdTextField.setEditable(false);
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Closing the window does nothing by itself, so that it goes through close(). close() can
		// ask to save and can cancel the close.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() 
		{
			// Focus moves to the site field only on the first activation. Coming back from the
			// message boxes or the site picker does not move it again.
			boolean started = false;
			public void windowActivated(WindowEvent e) {
				if (!started) {
					siteNameTextField.requestFocus();
				}
				started = true;
			}
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}
	
	private void setAllLabels(ResourceBundle labelDescriptions)
	{
		mainLabelStr = labelDescriptions.getString("TsACEDialog.mainLabel");
		subLabelStr = labelDescriptions.getString("TsACEDialog.subLabel");
		subLabel2Str = labelDescriptions.getString("TsACEDialog.subLabel2");
		// Field labels get a ": " suffix here, while button and message strings are used as they
		// are.
		recIdLabelStr = labelDescriptions.getString("TsACEDialog.recIdLabel") + ": ";
		siteLabelStr = labelDescriptions.getString("TsACEDialog.siteLabel") + ": ";
		siteSelectButtonLabel = labelDescriptions.getString("TsACEDialog.siteSelectButtonLabel"); 
		dataTypeLabelStr = labelDescriptions.getString("TsACEDialog.dataTypeLabel") + ": ";
		saveButtonLabelStr = labelDescriptions.getString("TsACEDialog.saveButtonLabel");
		closeButtonLabelStr = labelDescriptions.getString("TsACEDialog.closeButtonLabel");
		// This string is both shown and used as a marker. save() compares the site text and data
		// type code against it, ignoring case, to decide on id -1.
		anyLabel = labelDescriptions.getString("TsACEListSelectPanel.anyLabel");
		dialogTitleUnknownLabel = labelDescriptions.getString("TsACEDialog.dialogTitleUnknownLabel");
		anyButtonLabel = labelDescriptions.getString("TsACEDialog.anyButtonLabel");
		// Save prompt, error and warning titles come from the editor's shared generic bundle, not
		// from the bundle passed in.
		saveChangesLabel = TsDbEditor.getGenericLabels().getString("saveChangesLabel");
		siteEmptyErrMsg = labelDescriptions.getString("TsACEDialog.siteEmptyErrMsg");
		siteNotFoundErrMsg = labelDescriptions.getString("TsACEDialog.siteNotFoundErrMsg");
		errorLabel = TsDbEditor.getGenericLabels().getString("errorLabel");
		dataTEmptyErrMsg = labelDescriptions.getString("TsACEDialog.dataTEmptyErrMsg");
		siteDataTExistsErr = labelDescriptions.getString("TsACEDialog.siteDataTExistsErr");
		subLabel3Str = labelDescriptions.getString("TsACEDialog.subLabel3Str");
		warningLabel = TsDbEditor.getGenericLabels().getString("warningLabel");
	}
	
	/**
	 * Component initialization.  Handles all of the GUI elements for the dialog.
	 * @throws Exception
	 */
	private void jbInit() throws Exception
	{
		setTextFieldsKeyListener();
		anyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					anyButton_actionPerformed(e);
				}
			});
		siteSelectButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					siteSelectButton_actionPerformed(e);
				}
			});
		anyButton.setText(anyButtonLabel);
		siteSelectButton.setText(siteSelectButtonLabel);
		// Editable, so the user can type a code that is not in the list. save() reads the editor
		// text when the selection is empty and can write a new data type.
		dataTypeComboBox.setEditable(true);
		// This also fires when fillValues calls setSelection. fillValues therefore clears the
		// changed flag at its end.
		dataTypeComboBox.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				enableSaveButton(true);
			}
		});
		// Modal, so the dialog blocks input to its owner while it is shown.
		this.setModal(true);
		this.setTitle("");
		mainPanel.setLayout(borderLayout1);
		this.setSize(new Dimension(580, 235));
		flowLayout1.setVgap(10);
		dataPanel.setLayout(gridBagLayout1);
		saveClosePanel.setLayout(flowLayout2);
		saveButton.setText(saveButtonLabelStr);
		saveButton.addActionListener(new TsACEDialog_saveButton_actionAdapter(this));
		closelButton.setText(closeButtonLabelStr);
		closelButton.addActionListener(new TsACEDialog_closeButton_actionAdapter(this));
		flowLayout2.setHgap(15);
		flowLayout2.setVgap(10);
		siteLabel.setText(siteLabelStr);
		dataTypeLabel.setText(dataTypeLabelStr);
		siteNameTextField.setText("");
		// The site name cannot be typed in; only the picker, the Any button and fillValues change
		// it.
		siteNameTextField.setEditable(false);
		saveClosePanel.add(saveButton, null);
		saveClosePanel.add(closelButton, null);
		
		JPanel labelPanel = new JPanel(new BorderLayout());
		mainLabel.setText(mainLabelStr);
		subLabel.setText(subLabelStr);
		subLabel2.setText(subLabel2Str);
		mainLabel.setHorizontalAlignment(SwingConstants.CENTER);
		subLabel.setHorizontalAlignment(SwingConstants.CENTER);
		subLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(mainLabel, BorderLayout.NORTH);
		labelPanel.add(subLabel, BorderLayout.CENTER);
		labelPanel.add(subLabel2, BorderLayout.SOUTH);
		
		mainPanel.add(labelPanel, java.awt.BorderLayout.NORTH);
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(dataPanel, BorderLayout.CENTER);
		recIdLabel.setText(recIdLabelStr);
		// Grid rows: 0 holds the record id, 1 holds the site field with the Any and select
		// buttons, and 2 holds the data type combo, which spans two columns.
		dataPanel.add(recIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE
			, new Insets(10, 10, 5, 0), 0, 0));
		dataPanel.add(recIdTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			, new Insets(10, 2, 1, 70), 0, 0));
		dataPanel.add(siteLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE
			, new Insets(10, 20, 5, 0), 0, 0));
		dataPanel.add(siteNameTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			, new Insets(10, 2, 5, 10), 0, 0));
		dataPanel.add(anyButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE
			, new Insets(10, 2, 5, 10), 0, 0));
		dataPanel.add(siteSelectButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE
			, new Insets(10, 2, 5, 140), 0, 0));
		dataPanel.add(dataTypeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE
			, new Insets(5, 20, 5, 0), 0, 0));
		dataPanel.add(dataTypeComboBox, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			, new Insets(5, 2, 5, 80), 0, 0));
		mainPanel.add(saveClosePanel, java.awt.BorderLayout.SOUTH);		
	}
	
	/**
	 * Sets the key listener for textFields.
	 */
	private void setTextFieldsKeyListener()
	{
		KeyListener keyListener = new KeyListener() 
		{
			public void keyPressed(KeyEvent e) 
			{
				enableSaveButton(true);
			}
			public void keyReleased(KeyEvent e) 
			{
				enableSaveButton(true);
			}
			public void keyTyped(KeyEvent e) 
			{
				enableSaveButton(true);
			}
		};
		siteNameTextField.addKeyListener(keyListener);
	}
	
	/**
	 * Sets the variable that keeps track to indicate whether an edit has been 
	 * made.
	 * @param flag - boolean that indiciates whether an edit has been made.
	 */
	private void enableSaveButton(boolean flag)
	{
		// Only the changed flag is set; no button state is touched.
		_wasChanged = flag;
	}
	
	/**
	 * Called to select a site, this method launches a SiteSelectDialog.
	 * @param event - the ActionEvent.
	 */
	private void siteSelectButton_actionPerformed(ActionEvent event)
	{
		// The picker allows a single selection. Its result is read as soon as launchDialog
		// returns, and null (nothing chosen) leaves the fields and the flag as they were.
		SiteSelectDialog dlg = new SiteSelectDialog(this);
		dlg.setMultipleSelection(false);
		parent.launchDialog(dlg);
		Site site = dlg.getSelectedSite();
		if (site != null)
		{
			SiteName sn = site.getPreferredName();
			// A site without a preferred name is still marked as a change, but neither the text
			// nor siteObj is updated.
			if (sn != null)
			{
				String siteNameStr = sn.getNameValue();
				siteNameTextField.setText(siteNameStr.toUpperCase());
				siteObj = site;
			}
			enableSaveButton(true);
		}
	}
	
	/**
	 * Called when the Any button is pressed under the site prompt.
	 * @param event - the ActionEvent.
	 */
	private void anyButton_actionPerformed(ActionEvent event)
	{
		// Clearing siteObj together with showing anyLabel makes save() keep site id -1 without a
		// lookup.
		siteNameTextField.setText(anyLabel);
		siteObj = null;
		enableSaveButton(true);
	}
	
	/**
	 * Fills out the values for the dialog.
	 * @param ace - the AutoCreateExclude to fill values with.
	 */
	public void fillValues(AutoCreateExclude ace)
	{
		this.ace = ace;
		
		// A new record (recId -1) only gets the generic title. The fields keep what jbInit set.
		if (ace.getRecId() == -1)
			dialogTitle = dialogTitleUnknownLabel;
		else
		{
			// A null site or data type shows as anyLabel. For example, site "ABC" with no data
			// type gives the title "ABC-" followed by anyLabel.
			String siteNameStr = anyLabel;
			String dataTypeStr = anyLabel;
			
			if (ace.getSite() != null)
				siteNameStr = ace.getSite().getDisplayName();
			if (ace.getDataType() != null)
				dataTypeStr = ace.getDataType().getCode();
			
			dialogTitle = siteNameStr + "-" + dataTypeStr;
			siteNameTextField.setText(siteNameStr);
			dataTypeComboBox.setSelection(dataTypeStr);
			recIdTextField.setText("" + ace.getRecId());
		}
		this.setTitle(dialogTitle);
		// Filling the fields is not a user edit, so the flag is cleared after the combo action
		// above has set it.
		enableSaveButton(false);
	}
	
	/**
	 * Called when the save button is pressed.  It saves the AutoCreateExclude.
	 * @param e - the ActionEvent.
	 */
	void saveButton_actionPerformed(ActionEvent e)
	{
		save();
	}
	
	/**
	 * Saves the AutoCreateExclude.
	 * @return boolean indicating that the save succeeded (true) or failed (false).
	 */
	private boolean save()
	{		
		// -1 stands for "any" and stays that way when the matching text equals anyLabel.
		int siteId = -1;
		int dataTypeId = -1;
		String siteName = siteNameTextField.getText().trim();
		
		if (siteName == null || siteName.equals(""))
		{
			JOptionPane.showMessageDialog(this, siteEmptyErrMsg
				, errorLabel, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if (!siteName.equalsIgnoreCase(anyLabel))
		{
			// With no siteObj, the name is resolved through lookupSiteID; -1 there means no such
			// site. A picked site supplies its id directly.
			if (siteObj == null)
			{
				try
				{
					siteId = tsDb.lookupSiteID(siteName);
					if (siteId == -1)
					{
						JOptionPane.showMessageDialog(this, siteNotFoundErrMsg
							, errorLabel, JOptionPane.ERROR_MESSAGE);
						return false;
					}
					else try 
					{
						// If the id resolves but no Site is returned, siteObj stays null and the
						// save goes on with the id alone.
						siteObj = tsDb.getSiteById(siteId);
					}
					catch (NoSuchObjectException ex) {}
				}
				catch (DbIoException ex)
				{
					Logger.instance().failure(module + 
						" Cannot get data id for " + siteName + ex.getMessage());
					parent.showError(ex.toString());
					return false;
				}
			}
			else
				siteId = siteObj.getId();
		}
		
		// The list selection is tried first. An empty selection falls back to whatever was typed
		// in the combo's editor, and only an empty editor too stops the save.
		String dtCode = dataTypeComboBox.getSelection();
		if (dtCode == null || dtCode.equals(""))
		{
			//check the editor box
			dtCode = dataTypeComboBox.getEditor().getItem().toString();
			if (dtCode == null || dtCode.equals(""))
			{
				JOptionPane.showMessageDialog(this, dataTEmptyErrMsg
					, errorLabel, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// A returned type with id -1 causes the database's dataTypeSet to be written. The type is
		// then fetched again so that the stored id is picked up.
		if (!dtCode.equalsIgnoreCase(anyLabel))
		{
			//get the data type
			dataTypeObj = DataType.getDataType(
				TsDbEditorFrame.getDataTypeStandard(), dtCode);
			dataTypeId = dataTypeObj.getId();
			if (dataTypeId == -1)
			{
				try
				{
					Database.getDb().dataTypeSet.write();
					dataTypeObj = DataType.getDataType(
						TsDbEditorFrame.getDataTypeStandard(), dtCode);
					dataTypeId = dataTypeObj.getId();
				}
				catch (DatabaseException ex)
				{
					Logger.instance().failure(module + 
						" Can not write new Data Type to the " +
						"Database " + ex.getMessage());
					parent.showError(ex.toString());
					return false;
				}
			}
		}
		
		// A new record is always checked for duplicates. An existing one is checked only when its
		// site or data type id changed, so resaving an unchanged pair does not match itself.
		boolean needsToCheckDb = true;
		if (ace.getRecId() != -1)
		{
			if (siteId == ace.getSiteId() && dataTypeId == ace.getDataTypeId())
				//No Need to check List, since values didn't change
				needsToCheckDb = false;
			else
				needsToCheckDb = true; //User changed values so we need to check list
		}
		
		if (needsToCheckDb && tsACEListSelectPanel.aceExistsInList(siteId, dataTypeId))
		{
			parent.showError(siteDataTExistsErr);
			return false;
		}
		
		// This confirms only the any/any pair; any other pair passes straight through.
		if (!warnUser(siteId, dataTypeId))
			return false;
		
		//ACE is ready to be saved; a new object is built from the entered values
		//and keeps the record id of the one being edited.
		int recId = ace.getRecId();
		ace = new AutoCreateExclude();
		ace.setRecId(recId);
		ace.setSiteId(siteId);
		ace.setDataTypeId(dataTypeId);
		ace.setSite(siteObj);
		ace.setDataType(dataTypeObj);
		tsACEListSelectPanel.saveACE(ace);
		
		// The title uses the entered text, for example anyLabel + "-" + the code when the site is
		// any.
		dialogTitle = siteName + "-" + dtCode;
		recIdTextField.setText("" + ace.getRecId());
		setTitle(dialogTitle);
		if (siteId == -1) //updates to the Any value
			siteNameTextField.setText(siteName);
		
		enableSaveButton(false);
		// The dialog closes after a successful save. When save() was called from close(), close()
		// then calls closeDlg as well.
		closeDlg();
		
		
		return true;
	}
	
	/** 
	 * When both site and data type are Any, asks the user to confirm the save.
	 * @param siteId - the site id.
	 * @param dataTypeId - the data type id.
	 * 
	 * @return true if the save may go on, false if the user declined.
	 */
	private boolean warnUser(int siteId, int dataTypeId)
	{
		// The three sub labels make up the confirmation text. Any answer other than Yes, including
		// closing the box, stops the save.
		if (siteId == -1 && dataTypeId == -1)
		{
			int r = JOptionPane.showConfirmDialog(this, subLabelStr + "\n" +
				subLabel2Str + "\n" + subLabel3Str, warningLabel, 
					JOptionPane.YES_NO_OPTION);
			if (r == JOptionPane.YES_OPTION)
				return true; 
			else if (r == JOptionPane.NO_OPTION)
				return false;
			else
				return false;
		}
		return true;
	}
	
	/**
	 * Called by the close button.
	 * @param e - the ActionEvent.
	 */
	void closeButton_actionPerformed(ActionEvent e)
	{
		close();
	}
	
	/**
	 * Closes the Dialog, offering to save unsaved changes first.
	 */
	private void close()
	{
		// Cancel or closing the prompt keeps the dialog open. Yes saves and stays open if the save
		// fails. No closes without saving.
		if (_wasChanged) 
		{
			int r = JOptionPane.showConfirmDialog(
				this, saveChangesLabel);
			if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION) 
				return;
			else if (r == JOptionPane.YES_OPTION) 
				if (!save()) 
					return;
		}
		closeDlg();
	}
	
	/**
	 * Closes the dialog.
	 */
	void closeDlg() 
	{
		// The dialog is hidden and then disposed, which releases its window resources.
		setVisible(false);
		dispose();
	}

}
