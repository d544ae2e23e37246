/*
 * A Swing panel that shows and edits the identifying fields of one time-series DataDescriptor,
 * next to read-only facts about its stored data. The constructor reads every label from the
 * resource bundle, builds the four code combo boxes from the lists tsDb supplies, then lays out a
 * left grid of editable identity fields, a right grid of database facts and a description row.
 * setDataDescriptor must be called before anything else reads or writes the descriptor: fillFields
 * copies the descriptor and tsDb statistics into the widgets, and getDataFromFields copies the
 * widgets back into that same object, with optional validation. The site, parameter-name and units
 * buttons change those values through dialogs, check the parent's list for duplicates and retitle
 * the parent's tab.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbDataSource;
import com.pelrifen.gui.JEnumComboBox;

import decodes.db.Constants;
import decodes.db.DataType;
import decodes.db.EngineeringUnit;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.dbeditor.SiteSelectDialog;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Works on a single DataDescriptor reference at a time and changes that object in place, so any
 * holder of the same reference sees the edits made by getDataFromFields, setTimeSeriesIDTextField
 * and the button handlers.
 */
public class TsIdentificationPanel extends JPanel
{
	/**
	 * Prefix for every Logger message this panel writes, so log lines can be traced to it.
	 */
	private String module = "TsIdentificationPanel";
	/**
	 * Read once at construction from the frame's static getter. When it is null, setComboBoxesData
	 * creates none of the four combo boxes, and fillFields skips every database lookup.
	 */
	private TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
	/**
	 * The descriptor currently shown. It is null until setDataDescriptor is called, and both
	 * getDataFromFields and the button handlers dereference it.
	 */
	private DataDescriptor dataDescriptor;
	/**
	 * Used to reach the frame's list panel for duplicate checks and the tabbed pane whose title
	 * resetTabName updates.
	 */
	private TsDefinitionPanel myParent;
	/**
	 * Kept after construction so the units dialog can be built with the same bundle.
	 */
	private ResourceBundle labelDescriptions;
	/**
	 * Value count from the last fillFields. It is assigned only when tsDb is non-null, so
	 * otherwise it keeps its previous value, which is 0 at the start.
	 */
	private int numValues;
	
	//The main panel components and panels
	private TitledBorder mainPanelTitledBorder;
	/**
	 * Two weighted columns in row 0 for the left and right panels, and the description panel
	 * spanning both columns in row 1.
	 */
	private GridBagLayout mainPanelGridBagLayout = new GridBagLayout( );


	/**
	 * Three-column grid of label, field and optional button for the identity values the user can
	 * change.
	 */
	private JPanel leftTopPanel = new JPanel();
	private GridBagLayout leftTopPanelGridBagLayout = new GridBagLayout();
	private JLabel siteLabel = new JLabel();
	private JTextField siteTextField = new JTextField();
	private JButton siteSelectButton = new JButton();
	private JLabel paramNameLabel = new JLabel();
	private JTextField paramNameTextField = new JTextField();
														     
	private JButton paramNameRenameButton = new JButton();
	private JLabel statCodeLabel = new JLabel();
	private JEnumComboBox statCodeComboBox;
	private JLabel intervalLabel = new JLabel();
	private JEnumComboBox intervalComboBox;
	private JLabel durationLabel = new JLabel();
	private JEnumComboBox durationComboBox;
	private JLabel dataTypeLabel = new JLabel();
	private JEnumComboBox dataTypeComboBox;
	private JLabel engUnitsLabel = new JLabel();
	private JTextField engUnitsTextField = new JTextField();
	private JButton engUnitsSelectButton = new JButton();
	private JLabel platDesgLabel = new JLabel();
	private JTextField platDesgTextField = new JTextField();
	private JLabel sensorNameLabel = new JLabel();
	private JTextField sensorNameTextField = new JTextField();
	/**
	 * Fixed text that does not come from the bundle. It is placed in column 2 of the sensor-name
	 * row.
	 */
	private JLabel decodesDBLabel = new JLabel("(DECODES DB)");

	/**
	 * Two-column grid of values that come from the database and are never typed by the user.
	 */
	private JPanel rightTopPanel = new JPanel();
	private GridBagLayout rightTopPanelGridBagLayout = new GridBagLayout();
	private JLabel timeSeriesIdLabel = new JLabel();
	private JTextField timeSeriesIdTextField = new JTextField();
	private JLabel storageTableLabel = new JLabel();
	private JTextField storageTableTextField = new JTextField();
	private JLabel lastModifiedLabel = new JLabel();
	private JTextField lastModifiedTextField = new JTextField();
	/**
	 * Editable only while the descriptor has no data id. fillFields disables it once an id exists,
	 * and only enableIsNumeicCheckBox turns it back on.
	 */
	private JCheckBox isNumericCheckBox = new JCheckBox();
	/**
	 * Disabled in the constructor, so only fillFields ever changes whether it is ticked.
	 */
	private JCheckBox computedFromCheckBox = new JCheckBox();
	private JLabel computedFromLabel = new JLabel();
	private JTextField computedFromTextField = new JTextField();
	private JLabel earliestDataLabel = new JLabel();
	private JTextField earliestDataTextField = new JTextField();
	private JLabel latestDataLabel = new JLabel();
	private JTextField latestDataTextField = new JTextField();
	private JLabel numValuesLabel = new JLabel();
	private JTextField numValuesTextField = new JTextField();
	
	/**
	 * Holds the wrapped description text area inside a scroll pane; jbInit places it across both
	 * columns.
	 */
	private JPanel descriptionPanel = new JPanel();
	private GridBagLayout descPanelGridBagLayout = new GridBagLayout();
	private JLabel descriptionLabel = new JLabel();
	private JTextArea descriptionTextArea = new JTextArea();
	private JScrollPane descTextAreaScrollPane = new JScrollPane();
	


	//labels to set up the panels
	private String identificationTitle;
	private String siteLabelStr;
	private String siteSelectButtonLabel;
	private String paramNameLabelStr;
	private String paramNameRenameButtonLabel;
	private String statCodeLabelStr; 
	private String intervalLabelStr; 
	private String durationLabelStr; 
	private String dataTypeLabelStr; 
	private String engUnitsLabelStr; 
	private String platDesgLabelStr; 
	private String sensorNameLabelStr; 
	private String timeSeriesIdLabelStr;
	private String storageTableLabelStr;
	private String lastModifiedLabelStr;
	private String isNumericLabelStr;
	private String computedFromLabelStr;
	private String earliestDataLabelStr;
	private String latestDataLabelStr;
	private String numValuesLabelStr;
	private String descriptionLabelStr;
	
	//Labels for error messages
	private String siteNotEmptyLabel;
	/**
	 * paramNameRequired is the prompt of the rename input dialog. paramNameErrorMsg is shown when
	 * that dialog returns blank and no name exists yet.
	 */
	private String paramNameNotEmptyLabel;
	private String paramNameRequired;
	private String paramNameErrorMsg;
	/**
	 * Shown by ddExistsInList when a site and parameter pair is already in the list.
	 */
	private String timeseriesNameErrorMsg;
	private String statCodeNotEmptyLabel;
	private String intervalNotEmptyLabel;
	private String durationNotEmptyLabel;
	private String engNotEmptyLabel;
	/**
	 * Title of the validation error dialog. It comes from the generic label bundle, not from this
	 * panel's bundle.
	 */
	private String errorLabel;
	/**
	 * Constructor
	 */
	public TsIdentificationPanel(TsDefinitionPanel parent, ResourceBundle labelDescriptions)
	{
		myParent = parent;
		numValues = 0;
		this.labelDescriptions = labelDescriptions;
		// Must run before jbInit, because jbInit and the two panel builders copy these strings
		// into the labels and buttons.
		setAllLabels(labelDescriptions);
		
		try 
		{
			// Site, parameter name and units cannot be typed in; they change only through their
			// buttons, which write both the field and the descriptor.
			siteTextField.setEditable(false);
			paramNameTextField.setEditable(false);
			engUnitsTextField.setEditable(false);
			timeSeriesIdTextField.setEditable(false);
			storageTableTextField.setEditable(false);
			lastModifiedTextField.setEditable(false);
			// Stops the user toggling the computed-from box; fillFields alone decides its state.
			computedFromCheckBox.setEnabled(false);
			computedFromTextField.setEditable(false);
			earliestDataTextField.setEditable(false);
			latestDataTextField.setEditable(false);
			numValuesTextField.setEditable(false);
			// The combo boxes must exist before jbInit, because setLeftTopPanelComponents adds
			// them to the grid.
			setComboBoxesData();
	        jbInit( );
		}
		catch(Exception ex)
		{
			// Any exception from building the panel is only printed, so the panel may be left
			// partly laid out.
			ex.printStackTrace( );
		}
	}

	/**
	 * Call this in the constructor to get all the labels from the properties resource bundle.
	 * @param labelDescriptions The ResourceBundle in charge of providing all labels in this panel.
	 */
	private void setAllLabels(ResourceBundle labelDescriptions)
	{
		// Each key is prefixed with this class name. ResourceBundle.getString throws
		// MissingResourceException for an absent key, which would escape the constructor because
		// this call sits outside its try. Field captions get a trailing colon; button, checkbox
		// and message texts do not.
		identificationTitle = labelDescriptions.getString("TsIdentificationPanel.identificationTitle");
		siteLabelStr = labelDescriptions.getString("TsIdentificationPanel.siteLabel") + ":";
		siteSelectButtonLabel = labelDescriptions.getString("TsIdentificationPanel.siteSelectButtonLabel");
		paramNameLabelStr = labelDescriptions.getString("TsIdentificationPanel.paramNameLabel") + ":";
		paramNameRenameButtonLabel = labelDescriptions.getString("TsIdentificationPanel.paramNameRenameButtonLabel");
		statCodeLabelStr = labelDescriptions.getString("TsIdentificationPanel.statCodeLabel") + ":";
		intervalLabelStr = labelDescriptions.getString("TsIdentificationPanel.intervalLabel") + ":";
		durationLabelStr = labelDescriptions.getString("TsIdentificationPanel.durationLabel") + ":";
		dataTypeLabelStr = labelDescriptions.getString("TsIdentificationPanel.dataTypeLabel") + ":";
		engUnitsLabelStr = labelDescriptions.getString("TsIdentificationPanel.engUnitsLabel") + ":";
		platDesgLabelStr = labelDescriptions.getString("TsIdentificationPanel.platDesgLabel") + ":";
		sensorNameLabelStr = labelDescriptions.getString("TsIdentificationPanel.sensorNameLabel") + ":";
		timeSeriesIdLabelStr = labelDescriptions.getString("TsIdentificationPanel.timeSeriesIdLabel") + ":";
		storageTableLabelStr = labelDescriptions.getString("TsIdentificationPanel.storageTableLabel") + ":";
		lastModifiedLabelStr = labelDescriptions.getString("TsIdentificationPanel.lastModifiedLabel") + ":";
		isNumericLabelStr = labelDescriptions.getString("TsIdentificationPanel.isNumericLabel");
		computedFromLabelStr = labelDescriptions.getString("TsIdentificationPanel.computedFromLabel") + ":";
		earliestDataLabelStr = labelDescriptions.getString("TsIdentificationPanel.earliestDataLabel") + ":";
		latestDataLabelStr = labelDescriptions.getString("TsIdentificationPanel.latestDataLabel") + ":";
		numValuesLabelStr = labelDescriptions.getString("TsIdentificationPanel.numValuesLabel") + ":";
		descriptionLabelStr = labelDescriptions.getString("TsIdentificationPanel.descriptionLabel") + ":";
		siteNotEmptyLabel = labelDescriptions.getString("TsIdentificationPanel.siteNotEmptyLabel");
		paramNameNotEmptyLabel = labelDescriptions.getString("TsIdentificationPanel.paramNameNotEmptyLabel");
		paramNameRequired = labelDescriptions.getString("TsIdentificationPanel.paramNameRequired");
		paramNameErrorMsg = labelDescriptions.getString("TsIdentificationPanel.paramNameErrorMsg");
		timeseriesNameErrorMsg = labelDescriptions.getString("TsIdentificationPanel.timeseriesNameErrorMsg");
		statCodeNotEmptyLabel = labelDescriptions.getString("TsIdentificationPanel.statCodeNotEmptyLabel");
		intervalNotEmptyLabel = labelDescriptions.getString("TsIdentificationPanel.intervalNotEmptyLabel");
		durationNotEmptyLabel = labelDescriptions.getString("TsIdentificationPanel.durationNotEmptyLabel");
		engNotEmptyLabel = labelDescriptions.getString("TsIdentificationPanel.engNotEmptyLabel");
		// The dialog title is taken from the editor's shared generic bundle rather than from
		// labelDescriptions.
		errorLabel = TsDbEditor.getGenericLabels().getString("errorLabel");
	}

	/**
	 * Builds each combo box from the set of codes the database reports as valid. Data types are
	 * filtered by the frame's data type standard, and getDataFromFields uses that same standard to
	 * turn the selected code back into a DataType, so the two must agree.
	 */
	private void setComboBoxesData()
	{
		if(tsDb != null)
		{
			durationComboBox = new JEnumComboBox(tsDb.getValidDurationCodes());
			intervalComboBox = new JEnumComboBox(tsDb.getValidIntervalCodes());
			statCodeComboBox = new JEnumComboBox(tsDb.getValidTableSelectors()); 
			dataTypeComboBox = new JEnumComboBox(tsDb.getDataTypesByStandard(TsDbEditorFrame.getDataTypeStandard()));
		}
		else
			Logger.instance().failure(module + " The TsDb obj is null.");
	}

	/**
	 * Call this function every time the user selects another data descriptor from the list.
	 * @param dataDescriptorIn The data descriptor object
	 */
	public void setDataDescriptor(DataDescriptor dataDescriptorIn)
	{
		// Stored even when null, in which case the widgets keep the previous descriptor's values
		// while later reads of dataDescriptor would fail.
		dataDescriptor = dataDescriptorIn;
		if(dataDescriptor != null)
		{
			fillFields(); 			
		}
		else
			Logger.instance().failure(module + ":setDataDescriptor" + " The Data Descriptor obj is null.");
	}
	
	/**
	 * Populates the data from the DataDescriptor object into the Identification panel fields.
	 */
	private void fillFields()
	{
		// Shows the site's display name, or an empty field when either the site or its display
		// name is null.
		String siteName = "";
		if(dataDescriptor.getSite()!= null)
			siteName = dataDescriptor.getSite().getDisplayName();
		siteTextField.setText(siteName == null ? "" : siteName);
		paramNameTextField.setText(dataDescriptor.getTsName() == null ? "" : dataDescriptor.getTsName());
		
		// The three codes are selected directly from the descriptor's strings.
		statCodeComboBox.setSelection(dataDescriptor.getStatisticsCode());
		intervalComboBox.setSelection(dataDescriptor.getIntervalCode());
		durationComboBox.setSelection(dataDescriptor.getDurationCode());
		DataType dataType = dataDescriptor.getDataType();
		// With no data type, the data type combo keeps whatever the previous descriptor selected.
		if(dataType != null)
			dataTypeComboBox.setSelection(dataType.getCode());
		engUnitsTextField.setText(dataDescriptor.getUnitsAbbr() == null ? "" : dataDescriptor.getUnitsAbbr());
		platDesgTextField.setText(dataDescriptor.getPlatformDesignator() == null ? "" : dataDescriptor.getPlatformDesignator());
		sensorNameTextField.setText(dataDescriptor.getDecodesSensorName() == null ? "" : dataDescriptor.getDecodesSensorName());
		// A data id of -1 means the descriptor has no id yet, so the field is cleared first and
		// stays blank; id 42 shows as "42". The storage table number is always shown.
		timeSeriesIdTextField.setText("");
		if(dataDescriptor.getDataId() != -1)
			timeSeriesIdTextField.setText("" + dataDescriptor.getDataId());
		storageTableTextField.setText("" + dataDescriptor.getTableNumber());
		setLastModifiedTextField(dataDescriptor.getLastModified());
		// Once an id exists the numeric flag is frozen. Nothing here re-enables it for a
		// descriptor with id -1, so a caller showing a new descriptor after a stored one must call
		// enableIsNumeicCheckBox(true).
		if(dataDescriptor.getDataId() != -1)
		    isNumericCheckBox.setEnabled(false);

		isNumericCheckBox.setSelected(dataDescriptor.getIsNumeric());
		
		if(tsDb != null)
		{
			//We initially set all fields to default (nothing)
			computedFromCheckBox.setSelected(false);
			computedFromTextField.setText("");

			String computedFromVal = tsDb.getComputedFrom(dataDescriptor);
			// Only a non-empty string ticks the box; null and "" both leave it cleared.
			if(computedFromVal != null && ! computedFromVal.equals(""))
			{
				computedFromCheckBox.setSelected(true);
				computedFromTextField.setText(computedFromVal);
			}

			Date earliestDate = tsDb.getEarliestDataDate(dataDescriptor);
			// Both dates use the shared default date format, and a null date shows as an empty
			// field.
			earliestDataTextField.setText(earliestDate == null ? "" : Constants.defaultDateFormat.format(earliestDate).toString());
			
			Date latestDate = tsDb.getLatestDataDate(dataDescriptor);
			latestDataTextField.setText(latestDate == null ? "" : Constants.defaultDateFormat.format(latestDate).toString());
			
			numValues = tsDb.getNumValues(dataDescriptor);
			
			// With stored values, the data source of the value at the latest date is looked up.
			// Its computation, if any, replaces the computed-from text set just above.
			if( numValues > 0)
			{
			    //Now we update the Computed From text box if there is a computation source of this set of values
			    int sourceId = tsDb.getSourceIdAt(dataDescriptor, latestDate);
			    try
			    {
			        TsdbDataSource tds = tsDb.readTsdbDataSource(sourceId);
		        	    if(tds != null)
		        	    {
		            
		        		int compId = tds.getCompId();
		        		// A compId of -1 means the source is not a computation, so the earlier
		        		// computed-from result stays as it was.
		        		if(compId != -1)
		        		{
		        		    computedFromCheckBox.setSelected(true);
		        		    DbComputation comp = tsDb.getComputationById(compId); 
		        		    // Falls back to the numeric id when the computation cannot be read; id
		        		    // 17 shows as "comp ID 17".
		        		    computedFromTextField.setText(comp == null ? "comp ID " + compId : comp.getName()); 
		        		}
		        	    }
			    }
			    catch(Exception ex)
			    {
				// Failures while reading the source or computation are only printed, and the
				// computed-from fields keep what was set before the lookup.
				System.err.println(ex);
			    }
			}
		}
		else
			Logger.instance().failure(module + " The TsDb obj is null.");
		
		// A count of 0 leaves the field blank, and 12 shows as "12". When tsDb is null the count
		// shown is the value kept from the previous call.
		numValuesTextField.setText("");
		if( numValues > 0)
		    numValuesTextField.setText("" + numValues);
		descriptionTextArea.setText(dataDescriptor.getDescription() == null ? "" : dataDescriptor.getDescription());
	}
	
	/**
	 * This method will return a DataDescriptor object built in the identification panel
	 * or null if the user has made changes an the data could not be set in the obj due to wrong data entered.
	 * @return The data descriptor obj created in the Identification panel.
	 */
	public DataDescriptor getDataDescriptor(boolean validateFlag)
	{
		// Returns the same object that setDataDescriptor received, already updated. With
		// validateFlag false the result is never null, because getDataFromFields can return false
		// only while validating.
		if(getDataFromFields(validateFlag))
			return dataDescriptor;
		else
			return null;
	}
	
	/**
	 * Populates the data descriptor from all possible values in its corresponding Identification 
	 * panel fields.
	 */
	public boolean getDataFromFields(boolean validateFlag)
	{
		// Copies every widget value into the descriptor before deciding the result, so the
		// descriptor is changed even when validation then fails. Both dataDescriptor and tsDb must
		// be non-null.
		boolean retValue = true;
		StringBuffer sbErrorMsg = new StringBuffer();
		// The site text is read only for the empty check; the Site object itself is reloaded from
		// the descriptor's site id below.
		String siteName = siteTextField.getText().trim();
    	
		try
		{
			// Reloading by id makes the Site object follow any siteId that
			// siteSelectButton_actionPerformed set. A lookup failure is only logged, and the
			// descriptor keeps its earlier Site.
			dataDescriptor.setSite(tsDb.getSiteById(dataDescriptor.getSiteId()));
		}
		catch (DbIoException ex)
		{
			Logger.instance().failure(module + " " + ex.toString());
		}
		catch (NoSuchObjectException ex)
		{
			Logger.instance().failure(module + " " + ex.toString());
		}
		
		if((siteName == null || siteName.equals("")) && validateFlag)
			sbErrorMsg.append(siteNotEmptyLabel + "\n");
		
		String tsName = paramNameTextField.getText().trim();
		// The name is stored before the check, so an empty name is written as "" even when
		// validation rejects it.
		dataDescriptor.setTsName(tsName);
		if((tsName == null || tsName.equals("")) && validateFlag)
			sbErrorMsg.append(paramNameNotEmptyLabel + "\n");

		// The three codes are written even when empty, and the checks that follow only add
		// messages.
		dataDescriptor.setStatisticsCode(statCodeComboBox.getSelection());
		dataDescriptor.setIntervalCode(intervalComboBox.getSelection());
		dataDescriptor.setDurationCode(durationComboBox.getSelection());
		
		if((statCodeComboBox.getSelection() == null || statCodeComboBox.getSelection().equals("")) && validateFlag)
			sbErrorMsg.append(statCodeNotEmptyLabel + "\n");
		if((intervalComboBox.getSelection() == null || intervalComboBox.getSelection().equals("")) && validateFlag)
			sbErrorMsg.append(intervalNotEmptyLabel + "\n");
		if((durationComboBox.getSelection() == null || durationComboBox.getSelection().equals("")) && validateFlag)
			sbErrorMsg.append(durationNotEmptyLabel + "\n");
		
		// The data type is replaced only when a code is selected and the lookup finds it;
		// otherwise the previous DataType stays. No message is ever added for the data type.
		String dtCode = dataTypeComboBox.getSelection();
		if(dtCode != null && !dtCode.equals(""))
		{
			DataType dt = DataType.getDataType(TsDbEditorFrame.getDataTypeStandard(), dtCode);
			if(dt != null)
				dataDescriptor.setDataType(dt);
		}
		String engUnits = engUnitsTextField.getText().trim();
		dataDescriptor.setUnitsAbbr(engUnits);

		// This is the last message appended, so it needs no trailing newline.
		if((engUnits == null || engUnits.equals("")) && validateFlag)
			sbErrorMsg.append(engNotEmptyLabel);
		
		
		String platDesig = platDesgTextField.getText().trim();
		// An empty platform designator, and likewise an empty sensor name below, is stored as null
		// rather than "".
		if(platDesig == null || platDesig.equals(""))
			platDesig = null;
		dataDescriptor.setPlatformDesignator(platDesig);
		
		String sensorName = sensorNameTextField.getText().trim();
		if(sensorName == null || sensorName.equals(""))
			sensorName = null;
		dataDescriptor.setDecodesSensorName(sensorName);
		

		// The description is stored trimmed and may be an empty string.
		dataDescriptor.setDescription(descriptionTextArea.getText().trim());
		dataDescriptor.setIsNumeric(isNumericCheckBox.isSelected());
		
		// All collected messages appear together in one dialog; for example, an empty site and
		// empty units give two lines, the site line first.
		if(validateFlag && sbErrorMsg.length() > 0)
		{
			JOptionPane.showMessageDialog(this, sbErrorMsg.toString(), errorLabel, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return retValue;
	}

	/**
	 * Sets the data id on the current data descriptor and shows it in the time series ID text field.
	 * @param dataId The data id to set.
	 */
	public void setTimeSeriesIDTextField(int dataId)
	{
		// Updates the descriptor as well as the display, so dataDescriptor must already be set.
		dataDescriptor.setDataId(dataId);
		timeSeriesIdTextField.setText("" + dataId);
	}

	/**
	 * Enables or disables the isNumericCheckBox.
	 * @param enable A flag to enable or disable the isNumericCheckBox.
	 */
	public void enableIsNumeicCheckBox(boolean enable)
	{
		isNumericCheckBox.setEnabled(enable);
	}

	/**
	 * Displays the given date in the last modified text field using the default date format,
	 * or an empty text if the date is null.
	 * @param lastModified The date the tds was modified in the db.
	 */
	public void setLastModifiedTextField(Date lastModified)
	{
		// A null date clears the field; otherwise the shared default date format is used, the same
		// format fillFields uses for the data dates.
		lastModifiedTextField.setText(lastModified == null ? "" : Constants.defaultDateFormat.format(lastModified).toString());
	}
	
	/**
	 * Component initialization.
	 */
	private void jbInit( ) throws Exception
	{
		// Etched border with a white highlight and a grey shadow, titled with the bundle's
		// identification title.
		mainPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),identificationTitle);
		
		setLayout(mainPanelGridBagLayout);
		setBorder(mainPanelTitledBorder);

		// All three buttons delegate to public handler methods, so callers can also invoke the
		// same logic directly.
		siteSelectButton.addActionListener(new ActionListener( )
		{
			public void actionPerformed(ActionEvent e){siteSelectButton_actionPerformed(e);}
		});
		
		paramNameRenameButton.addActionListener(new ActionListener( )
		{
			public void actionPerformed(ActionEvent e){paramNameRenameButton_actionPerformed(e);}
		});
		
		engUnitsSelectButton.addActionListener(new ActionListener( )
		{
			public void actionPerformed(ActionEvent e){engUnitsSelectButton_actionPerformed(e);}
		});
		
		// Both sub-panels are filled before being added, because the layout code below sizes and
		// places them as finished units.
		setLeftTopPanelComponents();
		setRightTopPanelComponents();
		
		setMinimumSize(new Dimension( 600, 140 ) );
		setPreferredSize(new Dimension( 600, 140 ) );		
		
		leftTopPanel.setPreferredSize(new Dimension( 299, 20 ) );
		leftTopPanel.setMinimumSize(new Dimension( 299, 20 ) );
		// The left and right panels both have weight 1.0 in row 0, so they split extra width and
		// height between them. The description row below has vertical weight 0 and keeps its
		// height.
		add(leftTopPanel,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 55, 7));
		
		rightTopPanel.setPreferredSize(new Dimension( 299, 20 ) );
		rightTopPanel.setMinimumSize(new Dimension( 299, 20 ) );
		add(rightTopPanel,  new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 15, 0, 30), 55, 7));
        
        
        descriptionPanel.setPreferredSize(new Dimension( 600, 73 ) );
        descriptionPanel.setMinimumSize(new Dimension( 600, 73 ) );
        descriptionPanel.setLayout(descPanelGridBagLayout);
        // Line wrapping together with an always-visible vertical scroll bar keeps long
        // descriptions inside the fixed 335-pixel width.
        descriptionTextArea.setPreferredSize(new Dimension( 335, 45 ) );
        descriptionTextArea.setMinimumSize(new Dimension( 335,45 ) );
        descriptionTextArea.setLineWrap(true);   
       	// The text area is placed in the scroll pane's viewport, so the scroll pane, not the text
       	// area, is what goes into the grid.
       	descTextAreaScrollPane.getViewport().add(descriptionTextArea, null);
		descTextAreaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		descriptionLabel.setText(descriptionLabelStr);
        descriptionPanel.add(descriptionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 2, 5));
        descriptionPanel.add(descTextAreaScrollPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 40, 5));
        add(descriptionPanel,  new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 25), 55, 7));
	}
	
	/**
	 * Creates all the components on the right top panel and adds them to it.
	 */
	private void setRightTopPanelComponents()
	{
	    // Rows 0 to 7 hold id, storage table, last modified, the numeric checkbox (column 1 only),
	    // computed from, earliest date, latest date and value count.
	    rightTopPanel.setLayout(rightTopPanelGridBagLayout);
		timeSeriesIdLabel.setText(timeSeriesIdLabelStr);
		storageTableLabel.setText(storageTableLabelStr);
		lastModifiedLabel.setText(lastModifiedLabelStr);
		isNumericCheckBox.setText(isNumericLabelStr);
		computedFromLabel.setText(computedFromLabelStr);
		earliestDataLabel.setText(earliestDataLabelStr);
		latestDataLabel.setText(latestDataLabelStr);
		numValuesLabel.setText(numValuesLabelStr);

		rightTopPanel.add(timeSeriesIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
        rightTopPanel.add(timeSeriesIdTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 1), 58, 5));

		rightTopPanel.add(storageTableLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        rightTopPanel.add(storageTableTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 1), 58, 5));

        rightTopPanel.add(lastModifiedLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        rightTopPanel.add(lastModifiedTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));

        rightTopPanel.add(isNumericCheckBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));

        // Groups the computed-from checkbox with its caption so both fit in the single label cell
        // of row 4.
        JPanel computedPanel = new JPanel();
        computedPanel.setLayout(new FlowLayout());
        computedPanel.add(computedFromCheckBox);
        computedPanel.add(computedFromLabel);
        rightTopPanel.add(computedPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
          ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
        rightTopPanel.add(computedFromTextField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 1), 62, 5));
            
        rightTopPanel.add(earliestDataLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
        rightTopPanel.add(earliestDataTextField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 1), 62, 5));
            
        rightTopPanel.add(latestDataLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        rightTopPanel.add(latestDataTextField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
            
        rightTopPanel.add(numValuesLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        rightTopPanel.add(numValuesTextField, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 1), 62, 5));
	}

	/**
	 * Creates all the components on the left top panel and adds them to it.
	 */
	private void setLeftTopPanelComponents()
	{
	    // Rows 0 to 8 hold site, parameter name, statistics code, interval, duration, data type,
	    // units, platform designator and sensor name. Column 2 carries the site, rename and units
	    // buttons and the fixed database label.
	    leftTopPanel.setLayout(leftTopPanelGridBagLayout);
		siteLabel.setText(siteLabelStr);
		siteSelectButton.setText(siteSelectButtonLabel);
		paramNameLabel.setText(paramNameLabelStr);
		paramNameRenameButton.setText(paramNameRenameButtonLabel);
		statCodeLabel.setText(statCodeLabelStr);
		intervalLabel.setText(intervalLabelStr);
		durationLabel.setText(durationLabelStr);
		dataTypeLabel.setText(dataTypeLabelStr);
		engUnitsLabel.setText(engUnitsLabelStr);
		// The units button takes its caption from the same bundle text as the site select button.
		engUnitsSelectButton.setText(siteSelectButtonLabel);
		platDesgLabel.setText(platDesgLabelStr);
		sensorNameLabel.setText(sensorNameLabelStr);

		leftTopPanel.add(siteLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        leftTopPanel.add(siteTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
        leftTopPanel.add(siteSelectButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
            
        leftTopPanel.add(paramNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        leftTopPanel.add(paramNameTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));	
        leftTopPanel.add(paramNameRenameButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
            
        leftTopPanel.add(statCodeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        leftTopPanel.add(statCodeComboBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
        
        leftTopPanel.add(intervalLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        leftTopPanel.add(intervalComboBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
            
        leftTopPanel.add(durationLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        leftTopPanel.add(durationComboBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
            
        leftTopPanel.add(dataTypeLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        leftTopPanel.add(dataTypeComboBox, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
            
        leftTopPanel.add(engUnitsLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        // The button is added before its text field, which is harmless because GridBagLayout
        // places cells by gridx and gridy, not by insertion order.
        leftTopPanel.add(engUnitsSelectButton, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        leftTopPanel.add(engUnitsTextField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		
		leftTopPanel.add(platDesgLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        leftTopPanel.add(platDesgTextField, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
            
        leftTopPanel.add(sensorNameLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        leftTopPanel.add(sensorNameTextField, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));	
        leftTopPanel.add(decodesDBLabel, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0
		    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 22, 5));
	}
	
	/**
	 * This will allow the user to select a different site for the existing data descriptor 
	 * in the list of time series defined for the site and param name.
	 */
    public void siteSelectButton_actionPerformed(ActionEvent event)
    {
    		// Single-selection site dialog; the chosen site is read once launchDialog returns.
    		SiteSelectDialog dlg = new SiteSelectDialog();
		dlg.setMultipleSelection(false);
		TsDbEditorFrame.instance().launchDialog(dlg); 
		Site site = dlg.getSelectedSite();
		if(site != null)
		{
			// A site without a preferred name changes nothing.
			SiteName sn = site.getPreferredName();
			if(sn != null)
			{
				String siteName = sn.getNameValue();
				// Picking the name already shown, ignoring case, does nothing.
				if(!siteName.equalsIgnoreCase(siteTextField.getText()))
				{
					String paramName = paramNameTextField.getText().trim();
					//Compare with the site stored on the data descriptor, which may differ from
					//the site shown in the text box if the user has not saved the data.
					String siteNameonDD = "";
					// When the chosen site is the one stored on the descriptor, it is restored
					// without a duplicate check, since the only matching list entry would be this
					// descriptor. For example, switching an unsaved descriptor from A to B and
					// back to A raises no error.
					if(dataDescriptor != null && dataDescriptor.getSite() != null)
					{
						siteNameonDD = dataDescriptor.getSite().getDisplayName();
						if(siteName.equalsIgnoreCase(siteNameonDD))//If the updated site is the one on the dataDescriptor obj we keep the original site.
						{	
							siteTextField.setText(siteName);
							dataDescriptor.setSiteId(site.getId());
							resetTabName(siteName, paramName);
							return;
						}
					}
					
					// Otherwise the site and parameter pair must not already be in the list. On a
					// clash an error is shown and nothing changes.
					if(ddExistsInList(paramName, siteName))
						return;
					siteTextField.setText(siteName);
					// Only the site id changes here; getDataFromFields later reloads the Site
					// object from this id.
					dataDescriptor.setSiteId(site.getId());
					resetTabName(siteName, paramName);
				}
			}
		}		
    }
    
    /**
     * Renames the Param Name property for the current Data Descriptor object.
     * @param event The Action Event object.
     */
    public void paramNameRenameButton_actionPerformed(ActionEvent event)
    {
	// The input dialog returns null on cancel, which leaves everything unchanged.
	String newParamName = JOptionPane.showInputDialog(this,paramNameRequired);//We show a param name required message
	if(newParamName == null) return;		
	newParamName = newParamName.trim();
	String siteName = siteTextField.getText().trim();
	String paramInTextField = paramNameTextField.getText().trim();
	// A blank entry reports an error only when no name exists yet; otherwise the current name is
	// silently kept.
	if(newParamName.length() == 0)
	{
	    if(paramInTextField.length() == 0)
			TsDbEditorFrame.instance().showError(paramNameErrorMsg);
	    return;
	}

	if(dataDescriptor != null)
	{
	    // A name equal to the shown one, ignoring case, is ignored, so a change of case alone
	    // never takes effect.
	    if( newParamName.equalsIgnoreCase(paramNameTextField.getText().trim() ) )
		return;
	    // Returning to the descriptor's stored name restores its stored spelling and skips the
	    // duplicate check, since the only match would be this descriptor.
	    if(newParamName.equalsIgnoreCase(dataDescriptor.getTsName()))
	    {
		paramNameTextField.setText(dataDescriptor.getTsName());
		resetTabName(siteName, dataDescriptor.getTsName());
		return;
	    }
	}
	// The new name goes into the text field only. The descriptor's tsName changes later, when
	// getDataFromFields copies the field.
	if(ddExistsInList(newParamName, siteName))
	    return;
	paramNameTextField.setText(newParamName); 
	resetTabName(siteName, newParamName);
    }
    
    /**
     * Checks if a time series already exists in the list with the given information
     * and shows an error if it does.
     * @param paramName The paramName to find in the list.
     * @param siteName The site Name to find in the list.
     * @return true if the dd exists in the current list FALSE otherwise
     */
    private boolean ddExistsInList(String paramName, String siteName)
    {
    	 // Note the argument order: this method takes the parameter first, but the list panel is
    	 // called with the site first.
    	 if(myParent.getTsDbEditorFrameParent().getTsListPanel().ddExistsInList(siteName, paramName))
         {
             TsDbEditorFrame.instance().showError(timeseriesNameErrorMsg);
             return true;
         }
    	 return false;
    }
    
    /**
     * This method takes the site and param name as parameters to build the tab name affected
     * by the time series I renamed.
     * @param siteName The site Name part of the tab name.
     * @param paramName The param Name part of the tab name.
     */
    private void resetTabName(String siteName, String paramName)
    {
    	// Blank parts become "unknown"; for example, site "S1" with an empty parameter gives the
    	// title "S1-unknown".
    	if(siteName == null || siteName.equals("")) siteName = "unknown";
		if(paramName == null || paramName.equals("")) paramName = "unknown";
		String ddTabName = siteName + "-" + paramName;
		// Stores the name on the parent, then retitles the tab that holds the parent. If the
		// parent is not one of the tabs, indexOfComponent returns -1 and no title changes.
		myParent.setTabName(ddTabName);
		JTabbedPane tab = myParent.getTsDbEditorFrameParent().getTsListTabbedPane();
		int idx = tab.indexOfComponent(myParent);
		if(idx != -1)
		    tab.setTitleAt(idx, ddTabName);    	
    }
    
    /**
     * Opens a single-selection units dialog built from this panel's bundle. A chosen unit with a
     * non-null abbreviation is written straight into both the field and the descriptor, without
     * waiting for getDataFromFields.
     */
    public void engUnitsSelectButton_actionPerformed(ActionEvent event)
    {
		EngUnitsSelectDialog dlg = new EngUnitsSelectDialog(labelDescriptions);
		dlg.setMultipleSelection(false);
		TsDbEditorFrame.instance().launchDialog(dlg); 
		EngineeringUnit eu = dlg.getSelectedEngUnit();

		if(eu != null)
		{
			String unitsAbbr = eu.abbr;
			if(unitsAbbr != null)
			{
				int numValuesTemp = numValues;
				engUnitsTextField.getText().trim();

				// The abbreviation is trimmed before use, so the field and the descriptor hold the
				// same value that getDataFromFields would later read back from the field.
				String newEngUnitsAbbr = unitsAbbr.trim();
				engUnitsTextField.setText(newEngUnitsAbbr);
				dataDescriptor.setUnitsAbbr(newEngUnitsAbbr);
			}
		}
    }
    
}
