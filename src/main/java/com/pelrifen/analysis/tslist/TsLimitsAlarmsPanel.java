/*
 * Edits one time series' alarm limits in Swing: six value thresholds with severities, upper and
 * lower rate-of-change limits with a period, and optional named seasons that each carry their own
 * set. setLimits loads Limits objects into the fields, and getLimits or getLimitsArray build fresh
 * Limits from them, showing validation errors in a dialog when asked. In seasonal mode
 * limitsHashMap holds one Limits per season name; switching the season combo first saves the
 * fields under selectedSeason and then loads the chosen season. seasonalProp keeps each season's
 * default start and end text, and requireAction mutes the combo listener while code changes its
 * items.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.gui.JEnumComboBox;

import decodes.tsdb.IntervalCodes;

import ilex.gui.DateCalendar;
import ilex.gui.DateTimeCalendar;
import ilex.gui.TimeSpinner;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TsLimitsAlarmsPanel extends JPanel
{
	/**
	 * Prefix for messages sent to the ilex Logger, joined with the method name, as in
	 * "TsLimitsAlarmsPanel:setLimits".
	 */
	private String module = "TsLimitsAlarmsPanel";
	
	/**
	 * Read once when the panel is created, before the constructor body runs; when it is null,
	 * setComboBoxesData leaves every combo null.
	 */
	private TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
	/**
	 * The single Limits shown or last built; getDataFromFields replaces it with a new object
	 * rather than updating it, and in seasonal mode it holds whichever season setLimits(ArrayList)
	 * showed first.
	 */
	private Limits limits;
	private TsDefinitionPanel myParent = null;

	private GridBagLayout mainPanelGridBagLayout = new GridBagLayout();

    private TitledBorder valueLimitsAlarmsPanelTitledBorder;
	private JPanel valueLimitsAlarmsPanel = new JPanel();
	private GridBagLayout valueLimitsAlarmsGridBagLayout = new GridBagLayout();
	private JCheckBox enableValueLimitCheckBox = new JCheckBox();
	private JCheckBox rejectHighCheckBox = new JCheckBox();
	private JCheckBox redHighCheckBox = new JCheckBox();
	private JCheckBox yellowHighCheckBox = new JCheckBox();
	private JLabel normalLabel = new JLabel();
	private JCheckBox yellowLowCheckBox = new JCheckBox();
	private JCheckBox redLowCheckBox = new JCheckBox();
	private JCheckBox rejectLowCheckBox = new JCheckBox();
	private JLabel greaterEqualThanLabel = new JLabel();
	private JLabel greaterEqualThan2Label = new JLabel();
	private JLabel greaterEqualThan3Label = new JLabel();
	private JLabel lessEqualThanLabel = new JLabel();
	private JLabel lessEqualThan2Label = new JLabel();
	private JLabel lessEqualThan3Label = new JLabel();
	private JTextField rejectHighTextField = new JTextField();
	private JTextField redHighTextField = new JTextField();
	private JTextField yellowHighTextField = new JTextField();
	private JTextField normalTextField = new JTextField();
	private JTextField yellowLowTextField = new JTextField();
	private JTextField redLowTextField = new JTextField();
	private JTextField rejectLowTextField = new JTextField();
	private JLabel severityLabel = new JLabel();
	private SeverityCombo redHighComboBox;
	private SeverityCombo yellowHighComboBox;
	private SeverityCombo yellowLowComboBox;
	private SeverityCombo redLowComboBox;
	private JLabel numMissingValuesLabel = new JLabel();
	private JTextField numMissingValuesTextField = new JTextField();
	private SeverityCombo numMissingValuesComboBox;

	private TitledBorder rocPanelTitledBorder;
	private JPanel rocPanel = new JPanel();
	private GridBagLayout rocPanelGridBagLayout = new GridBagLayout();
	private JCheckBox enableROCCheckBox = new JCheckBox();
	private JLabel rocLabel = new JLabel();
	private JCheckBox upperCheckBox = new JCheckBox();
	private JCheckBox lowerCheckBox = new JCheckBox();
	private JTextField upperTextField = new JTextField();
	private JTextField lowerTextField = new JTextField();
	private JLabel rocPerLabel = new JLabel();
	/**
	 * Period picker built from the database's valid interval codes; its selection is turned into
	 * seconds with IntervalCodes.getIntervalSeconds and back into a code with getIntervalCodes.
	 */
	public JEnumComboBox rocPerComboBox;
    private SeverityCombo rocSeverityComboBox;
	private JLabel rocSeverityLabel = new JLabel();

	private TitledBorder seasonalTitledBorder;
	private JPanel seasonalLmtPanel = new JPanel();
	private GridBagLayout seasonalGridBagLayout = new GridBagLayout();
	private JCheckBox enableSeasonalCheckBox = new JCheckBox();
	private JLabel enablSeasonLbl = new JLabel();
	private JLabel seasonNameLbl = new JLabel();
	private JLabel seasonStartLbl = new JLabel();
	private JLabel seasonEndLbl = new JLabel();
	private JComboBox seasonNameComboBox = new JComboBox();
	private DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
	private JButton newSeason = new JButton();
	private JButton deleteSeason = new JButton();
	private DateTimeCalendar calSeasonStart = null;
	private DateTimeCalendar calSeasonEnd = null;

	private String valueLimitsAlarmsTitle;
	private String enableValueLimitLabelStr;
	private String rejectHighLabelStr;
	private String rejectLowLabelStr;
	private String redHighLabelStr;
	private String yellowHighLabelStr;
	private String normalLabelStr;
	private String yellowLowLabelStr;
	private String redLowLabelStr;
	private String severityLabelStr;
	private String greaterEqualThanLabelStr;
	private String lessEqualThanLabelStr;
	private String numMissingValuesLabelStr;
	private String rocPanelTitle;
	private String enableROCLabelStr;
	private String rocLabelStr;
	private String upperLabelStr;
	private String lowerLabelStr;
	private String rocPerLabelStr;
	private String rejectLErrMsg;
	private String redLErrMsg;
	private String yellowLErrMsg;
	private String yellowHErrMsg;
	private String redHErrMsg;
	private String rejectHErrMsg;
	private String upperErrMsg;
	private String lowerErrMsg;
	private String errorLabel;
	private String enableSeason;
	private String seasonName;
	private String seasonStart;
	private String seasonEnd;
	private String seasPanelTitle;
	private String perErrMsg;
	/**
	 * Default season definitions: each key is a season name and each value is the start and end
	 * text joined by a space, such as "Mar 01 06:00:00 Sep 30 18:00:00"; fillSeasonalLimits offers
	 * the keys and cuts this value apart by character position.
	 */
	public Properties seasonalProp = new Properties();
	/**
	 * Per-season Limits keyed by season name; in seasonal mode getLimitsArrayDataFromFields
	 * rebuilds limitsArrayList only from these values, so a season missing from here is left out
	 * of the saved list.
	 */
	private HashMap<String, Limits> limitsHashMap = new HashMap<String, Limits>();
	private ArrayList<Limits> limitsArrayList = new ArrayList<Limits>();
	/**
	 * Name of the season whose values are in the fields now, or "" when none; the combo listener
	 * saves the fields under this name before loading another season.
	 */
	private String selectedSeason = "";
	/**
	 * Interval code of the series' data; a rate-of-change period longer than this is reported as
	 * an error when a rate limit is set. Callers assign it directly.
	 */
	public String ddInterval = "";
	/**
	 * Only ever set here, to true, by getLimitsArrayDataFromFields in seasonal mode.
	 */
	public boolean isSeasonalLmtEnabled = false;
	/**
	 * While false, the season combo's listener does nothing, so code can add, remove or select
	 * items without saving or reloading the fields.
	 */
	private boolean requireAction = true;
    
    /**
     * Season names from limitsHashMap's keys in HashMap order, appended by each
     * setLimits(ArrayList) call rather than replaced.
     */
    public ArrayList<String> strlimitNames = new ArrayList<String>();
	
    /**
     * Order matters: labels first because jbInit puts them on the widgets, then the combos because
     * jbInit sizes and places them. A missing resource key throws from setAllLabels outside the
     * try, so construction fails; an exception during layout is only printed and leaves a partly
     * built panel.
     */
    public TsLimitsAlarmsPanel(TsDefinitionPanel parent, ResourceBundle labelDescriptions) {
        myParent = parent;
        setAllLabels(labelDescriptions);
        try {
            // The upper and lower boxes start disabled; setCheckBoxes and the fill methods still
            // select them, but the user cannot click them.
            upperCheckBox.setEnabled(false);
            lowerCheckBox.setEnabled(false);
            setComboBoxesData();
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
     }
    
    /**
     * Builds nothing: labels, combos, calendars and listeners all stay unset, so the other methods
     * need the two-argument constructor.
     */
    public TsLimitsAlarmsPanel() {
    }

    /**
     * Each getString throws MissingResourceException when its key is absent. The upper and lower
     * label texts are shown with a ':' appended here.
     */
    private void setAllLabels(ResourceBundle labelDescriptions) {
        valueLimitsAlarmsTitle=labelDescriptions.getString("TsLimitsAlarmsPanel.valueLimitsAlarmsTitle");
        enableValueLimitLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.enableValueLimitLabel");
        rejectHighLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.rejectHighLabel");
        rejectLowLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.rejectLowLabel");
        redHighLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.redHighLabel");
        yellowHighLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.yellowHighLabel");
        normalLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.normalLabel");
        yellowLowLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.yellowLowLabel");
        redLowLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.redLowLabel");
        severityLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.severityLabel");
        greaterEqualThanLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.greaterEqualThanLabel");
        lessEqualThanLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.lessEqualThanLabel");
        rocPanelTitle=labelDescriptions.getString("TsLimitsAlarmsPanel.rocPanelTitle");
        enableROCLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.enableROCLabel");
        rocLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.rocLabel");
        upperLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.upperLabel")+":";
        lowerLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.lowerLabel")+":";
        rocPerLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.rocPerLabel");
        numMissingValuesLabelStr=labelDescriptions.getString("TsLimitsAlarmsPanel.numMissingValuesLabel");

        rejectLErrMsg=labelDescriptions.getString("TsLimitsAlarmsPanel.rejectLErrMsg");
        redLErrMsg=labelDescriptions.getString("TsLimitsAlarmsPanel.redLErrMsg");
        yellowLErrMsg=labelDescriptions.getString("TsLimitsAlarmsPanel.yellowLErrMsg");
        yellowHErrMsg=labelDescriptions.getString("TsLimitsAlarmsPanel.yellowHErrMsg");
        redHErrMsg=labelDescriptions.getString("TsLimitsAlarmsPanel.redHErrMsg");
        rejectHErrMsg=labelDescriptions.getString("TsLimitsAlarmsPanel.rejectHErrMsg");
        upperErrMsg=labelDescriptions.getString("TsLimitsAlarmsPanel.upperErrMsg");
        lowerErrMsg=labelDescriptions.getString("TsLimitsAlarmsPanel.lowerErrMsg");
		// The error dialog title comes from the editor's shared generic labels rather than from
		// this panel's bundle.
		errorLabel = TsDbEditor.getGenericLabels().getString("errorLabel");
		enableSeason = labelDescriptions.getString("TsLimitsAlarmsPanel.enableSeasonalLimitLabel");
		seasonStart = labelDescriptions.getString("TsLimitsAlarmsPanel.seasonStartLabel");
		seasonEnd = labelDescriptions.getString("TsLimitsAlarmsPanel.seasonEndLabel");
		seasonName = labelDescriptions.getString("TsLimitsAlarmsPanel.seasonNameLabel");
		seasPanelTitle = labelDescriptions.getString("TsLimitsAlarmsPanel.seasonalPanelTitle");
		perErrMsg = labelDescriptions.getString("TsLimitsAlarmsPanel.perErrMsg");
    }
    
    /**
     * Creates the period combo and the six severity combos only when the database handle exists;
     * otherwise it logs a failure and they stay null, and jbInit then throws on the first one it
     * sizes, which the constructor catches and prints.
     */
    private void setComboBoxesData() {
        if( tsDb != null ) {
            rocPerComboBox = new JEnumComboBox(tsDb.getValidIntervalCodes(), false, ""); 
            rocPerComboBox.exclude("irregular");

            redHighComboBox = new SeverityCombo(true);
            yellowHighComboBox = new SeverityCombo(true);
            yellowLowComboBox = new SeverityCombo(true); 
            redLowComboBox = new SeverityCombo(true);
            numMissingValuesComboBox = new SeverityCombo(true);
            rocSeverityComboBox = new SeverityCombo(true);
        }   
        else
            Logger.instance().failure(module + ":setComboBoxesData" +
                " The TsDb obj is null.");
    }
	
	/** Sets the data to the Fields. The Values are taken from limitsIn 
	 * parameter
	 * @param limitsIn The values are taken from this Limits Object */
	public void setLimits(Limits limitsIn) {
		limits = limitsIn;
		if( limits != null ) {
		    fillFields(); //Sets all the limits parameters into display
		}
		else {
		    Logger.instance().failure(module + ":setLimits" +
		        " The Limits obj is null.");
		}
	}	
    /**
     * Loads a list of Limits: entries with a season name go into limitsHashMap and the season
     * combo, earliest start first, and the earliest is shown; if no entry has a name, the first
     * entry fills the fields with seasonal mode off. The passed list itself becomes
     * limitsArrayList, so later saves clear and refill the caller's list.
     */
    public void setLimits(ArrayList<Limits> limitsArray) {
        limitsArrayList = limitsArray;
        HashMap<Date,String> dateHash= new HashMap<Date, String>();
        ArrayList <Date> dates=new ArrayList<Date>();
        if( null!=limitsArrayList && limitsArrayList.size()>0 ) {
            for (int i=0;i<limitsArrayList.size();i++){
                String strName=(limitsArrayList.get(i)).getSeasonName();
                // Entries without a season name stay out of the map, the date sort and the combo.
                if(strName == null || strName.length() == 0 || strName.equals("") )
                    continue;
                limitsHashMap.put((limitsArrayList.get(i)).getSeasonName(),limitsArrayList.get(i));
                // Turns the entry's start and end text into dates in the current year so they can
                // be sorted; see convertStringToDate.
                convertStringToDate(limitsArrayList.get(i));
                dates.add((limitsArrayList.get(i)).getStartDate());
                // Start dates map back to names so that the sorted dates give the combo order; two
                // seasons with the same start instant keep only the later name in this map.
                dateHash.put((limitsArrayList.get(i)).getStartDate(), strName);
            } //end of for loop
            
            if(dates.size()>0){
                // Example: "Summer" starting Jun 01 and "Winter" starting Nov 01 are listed Summer
                // then Winter, whatever their order in the list.
                Collections.sort(dates);
                for (int i=0;i<dates.size();i++){
                    // The listener is muted for each insert; the first addItem into an empty combo
                    // also selects that item, which would otherwise run the save-and-load logic.
                    requireAction = false;
                        seasonNameComboBox.addItem(dateHash.get(dates.get(i)));
                        requireAction = true;
                        }
                        strlimitNames.addAll(limitsHashMap.keySet());
                        // Shows the first combo item, which is the earliest-starting season.
                        limits = limitsHashMap.get((seasonNameComboBox.getItemAt(0)));
                        enableSeasonalCheckBox.setSelected(true);
                        enableSeasonalCheckBox.setEnabled(true);
                        selectSeason(limits);
                        seasonNameComboBox.setSelectedItem(seasonNameComboBox.getItemAt(0));
            }
            else{
                // No named season: the first entry is treated as the plain limits set and is shown
                // with seasonal mode off.
                limits = limitsArrayList.get(0);
                enableSeasonalCheckBox.setSelected(false);
                enableSeasonalCheckBox.setEnabled(false);
                enableSeasonalCheckBox.setEnabled(true); 
                fillFields();
            }
            
		}
		else {
		    // Null or empty list: seasonal mode off and the period combo reset, while the fields
		    // and the limits field keep what they held.
		    enableSeasonalCheckBox.setSelected(false);
		    enableSeasonalCheckBox.setEnabled(false);
		    enableSeasonalCheckBox.setEnabled(true);
		    
		    rocPerComboBox.setSelectedIndex(0);
		    Logger.instance().failure(module + ":setLimits" +
		        " The Limits obj is null.");
		}
	}
	/**
	 * Copies one Limits into the fields. A threshold is written, and its box selected, only when
	 * it differs from its unset marker, Double.MAX_VALUE for highs and NEGATIVE_INFINITY for lows;
	 * otherwise the field keeps whatever it held, so the season paths call clearlimits before it.
	 * Same steps as fillFields, but on the given object rather than the limits field.
	 */
	private void fillLimitsFields(Limits limit){
	    Limits limits = limit; 
        enableValueLimitCheckBox.setSelected(limits.getValueLimitsEnabled());
        if( limits.getRejectHighValue() != Double.MAX_VALUE ) {
            rejectHighCheckBox.setSelected(true);
            // Example: a reject high of 250 shows as "250.0", since string concatenation uses
            // Double.toString.
            rejectHighTextField.setText(""+ limits.getRejectHighValue());
        }
        if( limits.getRedHighValue() != Double.MAX_VALUE ) {
            redHighCheckBox.setSelected(true);
            redHighTextField.setText("" + limits.getRedHighValue());
        }
        redHighComboBox.setSelection(limits.getRedHighSeverityId());
        
        if( limits.getYellowHighValue() != Double.MAX_VALUE ) {
            yellowHighCheckBox.setSelected(true);
            yellowHighTextField.setText("" + limits.getYellowHighValue());
        }
        yellowHighComboBox.setSelection(limits.getYellowHighSeverityId());
        
        if( limits.getYellowLowValue() != Double.NEGATIVE_INFINITY ) {
            yellowLowCheckBox.setSelected(true);
            yellowLowTextField.setText("" + limits.getYellowLowValue());
        }
        yellowLowComboBox.setSelection(limits.getYellowLowSeverityId());
        
        if( limits.getRedLowValue() != Double.NEGATIVE_INFINITY ) {
            redLowCheckBox.setSelected(true);
            redLowTextField.setText("" + limits.getRedLowValue());
        }
        redLowComboBox.setSelection(limits.getRedLowSeverityId());
        
        if( limits.getRejectLowValue() != Double.NEGATIVE_INFINITY ) {
            rejectLowCheckBox.setSelected(true);
            rejectLowTextField.setText("" + limits.getRejectLowValue());
        }
        
        // The missing-values controls are reset on every load; no Limits value is read for them.
        numMissingValuesTextField.setText("");
        numMissingValuesComboBox.setSelection(-1);
        
        enableROCCheckBox.setSelected(limits.getRocLimitsEnabled());
        
        if( limits.getHighRateOfChange() != Double.MAX_VALUE ) {
            upperCheckBox.setSelected(true);
            upperTextField.setText("" + limits.getHighRateOfChange());
        }
        if( limits.getLowRateOfChange() != Double.NEGATIVE_INFINITY ) {
            lowerCheckBox.setSelected(true);
            lowerTextField.setText("" + limits.getLowRateOfChange());
        }
        
        // Turns the stored period in seconds into a combo code, e.g. 3600 into "hour"; a period
        // with no matching code, or 0, selects the first entry instead.
        String intervalCode = getIntervalCodes(limits.getRateOfChangePeriod());
        if(!intervalCode.equals("")) 
            rocPerComboBox.setSelection(intervalCode);
        else
            rocPerComboBox.setSelectedIndex(0);
        
        rocSeverityComboBox.setSelection(limits.getRateOfChangeSeverityId());
	}
	/**
	 * Same copy as fillLimitsFields, applied to the limits field; callers must set limits to a
	 * non-null object first.
	 */
	private void fillFields() {
        enableValueLimitCheckBox.setSelected(limits.getValueLimitsEnabled());
        if( limits.getRejectHighValue() != Double.MAX_VALUE ) {
            rejectHighCheckBox.setSelected(true);
            rejectHighTextField.setText(""+ limits.getRejectHighValue());
        }
        if( limits.getRedHighValue() != Double.MAX_VALUE ) {
            redHighCheckBox.setSelected(true);
            redHighTextField.setText("" + limits.getRedHighValue());
        }
        redHighComboBox.setSelection(limits.getRedHighSeverityId());
        
        if( limits.getYellowHighValue() != Double.MAX_VALUE ) {
            yellowHighCheckBox.setSelected(true);
            yellowHighTextField.setText("" + limits.getYellowHighValue());
        }
        yellowHighComboBox.setSelection(limits.getYellowHighSeverityId());
        
        if( limits.getYellowLowValue() != Double.NEGATIVE_INFINITY ) {
            yellowLowCheckBox.setSelected(true);
            yellowLowTextField.setText("" + limits.getYellowLowValue());
        }
        yellowLowComboBox.setSelection(limits.getYellowLowSeverityId());
        
        if( limits.getRedLowValue() != Double.NEGATIVE_INFINITY ) {
            redLowCheckBox.setSelected(true);
            redLowTextField.setText("" + limits.getRedLowValue());
        }
        redLowComboBox.setSelection(limits.getRedLowSeverityId());
        
        if( limits.getRejectLowValue() != Double.NEGATIVE_INFINITY ) {
            rejectLowCheckBox.setSelected(true);
            rejectLowTextField.setText("" + limits.getRejectLowValue());
        }
        
        numMissingValuesTextField.setText("");
        numMissingValuesComboBox.setSelection(-1);
        
        enableROCCheckBox.setSelected(limits.getRocLimitsEnabled());
        
        if( limits.getHighRateOfChange() != Double.MAX_VALUE ) {
            upperCheckBox.setSelected(true);
            upperTextField.setText("" + limits.getHighRateOfChange());
        }
        if( limits.getLowRateOfChange() != Double.NEGATIVE_INFINITY ) {
            lowerCheckBox.setSelected(true);
            lowerTextField.setText("" + limits.getLowRateOfChange());
        }
        
        String intervalCode = getIntervalCodes(limits.getRateOfChangePeriod());
        if(!intervalCode.equals("")) 
            rocPerComboBox.setSelection(intervalCode);
        else
            rocPerComboBox.setSelectedIndex(0);
        
        rocSeverityComboBox.setSelection(limits.getRateOfChangeSeverityId());
	}
	
	/**
	 * Returns the limits field after rebuilding it from the fields, or null when validation was
	 * requested and failed.
	 */
	public Limits getLimits(boolean validationFlag) {
		if(getDataFromFields(validationFlag))
		    return limits;
		else
		    return null;
	}
    
    /**
     * Returns limitsArrayList after rebuilding it, or null when the rebuild reported failure; on
     * success it is the same list object that was passed to setLimits(ArrayList), if any.
     */
    public ArrayList<Limits> getLimitsArray(boolean validationFlag) {
        if(getLimitsArrayDataFromFields(validationFlag))
            return limitsArrayList;
        else
            return null;
    }
	/**
	 * Builds a new Limits object from the fields and stores it in the
	 * season map under the given season name.
	 *
	 * @param   validateFlag   boolean
	 * @param   seasonName     String
	 *
	 * @return  boolean  true successful; otherwise false
	 */
	public boolean fillDataFromFieldsToArray(boolean validateFlag, String seasonName)
	{
		// retValue never changes; a failure leaves through the early return below.
		boolean retValue = true;
		StringBuffer sbErrorMsg = new StringBuffer();
		// Built fresh each time, so nothing from the season's earlier Limits object carries over.
		Limits newLimit = new Limits(-1);
		
		// The season name, dates and zone are set only in seasonal mode; otherwise the object is
		// still stored under seasonName at the end.
		if(enableSeasonalCheckBox.isSelected() )
        {
			newLimit.setSeasonName(seasonName);
			
			// Reads the text of the calendar's date editor (child 0) and time spinner (child 1)
			// and joins them with a space, e.g. "Mar 01" and "06:00:00"; convertStringToDate later
			// parses this with "MMM dd HH:mm:ss".
			StringBuffer seasonStartBuffer = new StringBuffer(((DateCalendar)calSeasonStart.getComponent(0)).textFieldEditor.getText());
            seasonStartBuffer.append(" " + ((JSpinner.DateEditor)((TimeSpinner)calSeasonStart.getComponent(1)).myspinner.getEditor()).getTextField().getText());
            newLimit.setSeasonStartDate(seasonStartBuffer.toString());
			
			StringBuffer seasonEndBuffer = new StringBuffer(((DateCalendar)calSeasonEnd.getComponent(0)).textFieldEditor.getText());
             seasonEndBuffer.append(" " + ((JSpinner.DateEditor)((TimeSpinner)calSeasonEnd.getComponent(1)).myspinner.getEditor()).getTextField().getText());
            newLimit.setSeasonEndDate(seasonEndBuffer.toString());
			
            // Stores the short daylight-time display name of the JVM default zone; style 0 is
            // TimeZone.SHORT.
            newLimit.setSeasonTz(TimeZone.getDefault().getDisplayName(true ,0));
			// The overlap message is added even without validateFlag, but it only stops the save
			// when validateFlag is set; validateDates also returns false for a start after the
			// end.
			if(!validateDates(newLimit))
			{
				sbErrorMsg.append("Season Period overlaps with an existing season.\n");
			}
		}
        newLimit.setValueLimitsEnabled(enableValueLimitCheckBox.isSelected());
        // Empty text becomes the high unset marker Double.MAX_VALUE; text that does not parse
        // stores -300 and, when validating, adds the field's message. Example: "abc" in reject
        // high gives -300 and rejectHErrMsg.
        try {
            newLimit.setRejectHighValue(convertToDoubleValue(
                rejectHighTextField.getText(),Double.MAX_VALUE));
        }
        catch(NumberFormatException ex) {
            newLimit.setRejectHighValue(-300);
            if( validateFlag ) {
                sbErrorMsg.append(rejectHErrMsg+"\n");
            }
        }
        try {
            newLimit.setRedHighValue(convertToDoubleValue(
                redHighTextField.getText(),Double.MAX_VALUE));
        }
        catch(NumberFormatException ex) {
            newLimit.setRedHighValue(-300);
            if( validateFlag ) {
                sbErrorMsg.append(redHErrMsg+"\n");
            }
        }
        try {
            newLimit.setYellowHighValue(convertToDoubleValue(
                yellowHighTextField.getText(),Double.MAX_VALUE));
        }
        catch(NumberFormatException ex) {
            newLimit.setYellowHighValue(-300);
            if( validateFlag ) {
                sbErrorMsg.append(yellowHErrMsg+"\n");
            }
        }
        // Low thresholds use Double.NEGATIVE_INFINITY as their unset marker instead.
        try {
            newLimit.setYellowLowValue(convertToDoubleValue(
                yellowLowTextField.getText(),Double.NEGATIVE_INFINITY));
        }
        catch(NumberFormatException ex) {
            newLimit.setYellowLowValue(-300);
            if( validateFlag ) {
                sbErrorMsg.append(yellowLErrMsg+"\n");
            }
        }
        try {
            newLimit.setRedLowValue(convertToDoubleValue(
                redLowTextField.getText(),Double.NEGATIVE_INFINITY));
        }
        catch(NumberFormatException ex) {
            newLimit.setRedLowValue(-300);
            if( validateFlag ) {
                sbErrorMsg.append(redLErrMsg+"\n");
            }
        }
        try {
            newLimit.setRejectLowValue(convertToDoubleValue(
                rejectLowTextField.getText(),Double.NEGATIVE_INFINITY));
        }
        catch(NumberFormatException ex) {
            newLimit.setRejectLowValue(-300);
            if( validateFlag ) {
                sbErrorMsg.append(rejectLErrMsg+"\n");
            }
        }
        
        // Only four severities are copied: the reject rows have no severity combo, and the
        // missing-values controls are not read.
        newLimit.setRedHighSeverityId(redHighComboBox.getSelection());
        newLimit.setYellowHighSeverityId(yellowHighComboBox.getSelection());
        newLimit.setYellowLowSeverityId(yellowLowComboBox.getSelection());
        newLimit.setRedLowSeverityId(redLowComboBox.getSelection());
        
        newLimit.setRocLimitsEnabled(enableROCCheckBox.isSelected());
        try {
            newLimit.setHighRateOfChange(convertToDoubleValue(
                upperTextField.getText(),Double.MAX_VALUE));
        }
        catch(NumberFormatException ex) {
            newLimit.setHighRateOfChange(-300);
            if( validateFlag ) {
                sbErrorMsg.append(upperErrMsg+"\n");
            }
        }
        try {
            newLimit.setLowRateOfChange(convertToDoubleValue(
                lowerTextField.getText(),Double.NEGATIVE_INFINITY));
        }
        catch(NumberFormatException ex) {
            newLimit.setLowRateOfChange(-300);
            if( validateFlag ) {
                sbErrorMsg.append(lowerErrMsg+"\n");
            }
        }
        // Example: with ddInterval "hour" (3600 s), choosing "day" (86400 s) while the upper field
        // holds 5 adds perErrMsg when validating; with both rate fields empty the longer period is
        // accepted. The period is stored even when the message is added.
        String intervalSelection = rocPerComboBox.getSelection();
        if( !intervalSelection.equals("") ) {
	          if(IntervalCodes.getIntervalSeconds(intervalSelection) > IntervalCodes.getIntervalSeconds(ddInterval)
	    		  && (newLimit.getHighRateOfChange() != Double.MAX_VALUE || newLimit.getLowRateOfChange() != Double.NEGATIVE_INFINITY )) {
	    		  	
	              if(validateFlag)
	                  sbErrorMsg.append(perErrMsg+"\n");
	    	  }
        		newLimit.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds(intervalSelection));
        }
        newLimit.setRateOfChangeSeverityId(rocSeverityComboBox.getSelection());
        
        // When validation fails the method returns before the put, so the map keeps that season's
        // previous Limits.
        if(validateFlag && sbErrorMsg.length() > 0)
		{
        	JOptionPane.showMessageDialog(this,sbErrorMsg.toString(),errorLabel,
            JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A season already in the map is replaced whole by the new object.
		limitsHashMap.put(seasonName, newLimit);
		return retValue;
	}
    
    /**
     * With seasons on, the visible season is saved (validated with validateFlag), and the list is rebuilt from
     * the season map in HashMap order, not by date. Each season's start and end are compared with
     * the stored default definitions. A changed one is only written back after the user confirms,
     * and a new name is always added. Without seasons, the list holds the single limits built from
     * the fields. Without validateFlag nothing is reported and no season dialog is shown.
     */
    public boolean getLimitsArrayDataFromFields(boolean validateFlag) {
        boolean retval = true;
        
        if(enableSeasonalCheckBox.isSelected()){
        // Saves the visible season under the combo's current name; its result is returned, but the
        // list below is rebuilt even when the save failed.
        retval = fillDataFromFieldsToArray(validateFlag,(String)seasonNameComboBox.getSelectedItem());
        
        
        limitsArrayList.clear();
        limitsArrayList.addAll(limitsHashMap.values());
        for(int i=0;i<limitsArrayList.size();i++){
            String seasonalName =limitsArrayList.get(i).getSeasonName();
            // Rebuilds the same "start end" text format that seasonalProp holds, so the two can be
            // compared as plain strings.
            StringBuffer seasonBuffer = new StringBuffer(limitsArrayList.get(i).getSeasonStartDate() + " "+ limitsArrayList.get(i).getSeasonEndDate());
            if(seasonalProp.containsKey(seasonalName)){
                if(validateFlag && !seasonalProp.get(seasonalName).toString().equals(seasonBuffer.toString())){
                    int result = JOptionPane.showConfirmDialog(null, "You have changed the definition of '"+seasonalName+"' . Do you want to save this as the default definition for '"+seasonalName+"' ?", "",JOptionPane.YES_NO_OPTION);
                    if(result == JOptionPane.YES_OPTION)
                        seasonalProp.put(seasonalName,seasonBuffer.toString());
                }
            }else
                seasonalProp.put(seasonalName,seasonBuffer.toString());
        }
        isSeasonalLmtEnabled = true;
        }
        else{
          // Non-seasonal: limits is rebuilt and becomes the list's only element; when validation
          // fails the list still holds that new object, but getLimitsArray returns null.
          retval = getDataFromFields(validateFlag);
            limitsArrayList.clear();
            limitsArrayList.add(limits);
        }
        return retval;
    }
	/** Sets the data from the Fields into a new limits object 
	 * If parameter is passed as <b>true</b>, then there will be validations done 
	 * for the data entered in fields; on errors a message is shown and false
	 * is returned. Incase of false, there will be no validations done. 
	 * @param validateFlag boolean */
	public boolean getDataFromFields(boolean validateFlag) {
		boolean retValue = true;
		StringBuffer sbErrorMsg = new StringBuffer();  

		// Replaces the limits field with a new object, so after this call getLimits returns a
		// different instance from the one given to setLimits, even when validation fails.
		limits = new Limits(-1);
		limits.setValueLimitsEnabled(enableValueLimitCheckBox.isSelected());
		try {
			limits.setRejectHighValue(convertToDoubleValue(
				rejectHighTextField.getText(),Double.MAX_VALUE));
		}
		catch(NumberFormatException ex) {
			// Same rules as fillDataFromFieldsToArray: empty text gives the unset marker, and
			// unparsable text gives -300 plus a message when validating.
			limits.setRejectHighValue(-300);
			if( validateFlag ) {
			    sbErrorMsg.append(rejectHErrMsg+"\n");
			}
		}
		try {
			limits.setRedHighValue(convertToDoubleValue(
				redHighTextField.getText(),Double.MAX_VALUE));
		}
		catch(NumberFormatException ex) {
			limits.setRedHighValue(-300);
			if( validateFlag ) {
			    sbErrorMsg.append(redHErrMsg+"\n");
			}
		}
		try {
			limits.setYellowHighValue(convertToDoubleValue(
				yellowHighTextField.getText(),Double.MAX_VALUE));
		}
		catch(NumberFormatException ex) {
			limits.setYellowHighValue(-300);
			if( validateFlag ) {
			    sbErrorMsg.append(yellowHErrMsg+"\n");
			}
		}
		try {
			limits.setYellowLowValue(convertToDoubleValue(
				yellowLowTextField.getText(),Double.NEGATIVE_INFINITY));
		}
		catch(NumberFormatException ex) {
			limits.setYellowLowValue(-300);
			if( validateFlag ) {
			    sbErrorMsg.append(yellowLErrMsg+"\n");
			}
		}
		try {
			limits.setRedLowValue(convertToDoubleValue(
				redLowTextField.getText(),Double.NEGATIVE_INFINITY));
		}
		catch(NumberFormatException ex) {
			limits.setRedLowValue(-300);
			if( validateFlag ) {
			    sbErrorMsg.append(redLErrMsg+"\n");
			}
		}
		try {
			limits.setRejectLowValue(convertToDoubleValue(
				rejectLowTextField.getText(),Double.NEGATIVE_INFINITY));
		}
		catch(NumberFormatException ex) {
			limits.setRejectLowValue(-300);
			if( validateFlag ) {
				sbErrorMsg.append(rejectLErrMsg+"\n");
			}
		}
		
		limits.setRedHighSeverityId(redHighComboBox.getSelection());
		limits.setYellowHighSeverityId(yellowHighComboBox.getSelection());
		limits.setYellowLowSeverityId(yellowLowComboBox.getSelection());
		limits.setRedLowSeverityId(redLowComboBox.getSelection());
		
		limits.setRocLimitsEnabled(enableROCCheckBox.isSelected());
		try {
			limits.setHighRateOfChange(convertToDoubleValue(
				upperTextField.getText(),Double.MAX_VALUE));
		}
		catch(NumberFormatException ex) {
			limits.setHighRateOfChange(-300);
			if( validateFlag ) {
				sbErrorMsg.append(upperErrMsg+"\n");
			}
		}
		try {
			limits.setLowRateOfChange(convertToDoubleValue(
				lowerTextField.getText(),Double.NEGATIVE_INFINITY));
		}
		catch(NumberFormatException ex) {
			limits.setLowRateOfChange(-300);
			if( validateFlag ) {
				sbErrorMsg.append(lowerErrMsg+"\n");
			}
		}
		String intervalSelection = rocPerComboBox.getSelection();
		if( !intervalSelection.equals("") ) {
			  if(IntervalCodes.getIntervalSeconds(intervalSelection) > IntervalCodes.getIntervalSeconds(ddInterval)
	    		  && (limits.getHighRateOfChange() != Double.MAX_VALUE || limits.getLowRateOfChange() != Double.NEGATIVE_INFINITY )) {
	    		  	
	              if(validateFlag)
	                  sbErrorMsg.append(perErrMsg+"\n");
	    	  }
				limits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds(intervalSelection));
		}
		limits.setRateOfChangeSeverityId(rocSeverityComboBox.getSelection());
		    
	  // Without validateFlag this always returns true, even if some fields stored -300.
	  if(validateFlag && sbErrorMsg.length() > 0)
		{
			JOptionPane.showMessageDialog(this,sbErrorMsg.toString(),errorLabel,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return retValue;
	}
	
	/**
	 * Returns undefined for null, empty or blank text, otherwise Double.parseDouble of the trimmed
	 * text. Examples: " 12.5 " gives 12.5, "" gives undefined, "1e3" gives 1000.0, and "1,5"
	 * throws NumberFormatException, which callers turn into -300. parseDouble also accepts "NaN"
	 * and "Infinity".
	 */
	private double convertToDoubleValue(String strValueIn,double undefined)
	    throws NumberFormatException
	{
		double retValue = undefined;
		if( strValueIn != null ) {
			String strValue = strValueIn.trim();
			if( !strValue.equals("") ) {
				try {
					retValue = Double.parseDouble(strValue);
				}
				catch(NumberFormatException ex) {
					throw new NumberFormatException(ex.getMessage());
				}
			}
		}
		return retValue;
	}

	/**
	 * Builds the three titled panels and places them on this panel's GridBagLayout: the seasonal
	 * panel across row 0, value limits in column 0 and rate of change in column 1 of row 1.
	 * Listeners are attached here, so the panel reacts to input only after this runs.
	 */
	private void jbInit() throws Exception {
	    setTextFieldsKeyListener();
         // Seasonal grid: row 0 holds the enable box across the row; row 1 holds the name label,
         // name combo and start and end calendars in columns 0 to 3; row 2 holds the New Season
         // and Delete Season buttons starting at columns 1 and 2.
         GridBagConstraints gridBagConstraints111 = new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0);
             GridBagConstraints gridBagConstraints10 = new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0);
             GridBagConstraints gridBagConstraints5 = new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
             GridBagConstraints gridBagConstraints4 = new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
             GridBagConstraints gridBagConstraints3 = new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
             GridBagConstraints gridBagConstraints2 = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
             GridBagConstraints gridBagConstraints11 = new GridBagConstraints(0, 0, 0, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
             seasonNameComboBox.setPreferredSize(new Dimension(30, 20));
             seasonNameComboBox.setMinimumSize(new Dimension(20, 20));
             enableSeasonalCheckBox.setPreferredSize(new Dimension(80, 16));
             seasonNameLbl.setPreferredSize(new Dimension(85, 16));
             enablSeasonLbl.setPreferredSize(new Dimension(86, 16));
        // gridwidth 0 equals GridBagConstraints.REMAINDER, so the seasonal panel fills row 0
        // across both columns below it; the field assignments that follow override the
        // constructor's values.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints(0, 0, 1, 1,1, 1
            ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5),0,0);
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.ipadx = 0;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.0;
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.gridy = 0;
        GridBagConstraints gridBagConstraints = new GridBagConstraints(1, 1, 1, 1,1, 1
        ,GridBagConstraints.EAST, GridBagConstraints.BOTH,new Insets(0, 0, 0, 5),55, 7);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;

		setLayout(mainPanelGridBagLayout);
//		INIT DATETIME CALENDAR FOR SEASON DEFINITION
		calSeasonStart =new DateTimeCalendar(seasonStart,new Date(),"MMM dd",TimeZone.getDefault().getID());
        calSeasonStart.setPreferredSize(new Dimension(40, 35));
		calSeasonStart.setMinimumSize(new Dimension(40, 35));
        calSeasonEnd =new DateTimeCalendar(seasonEnd,new Date(),"MMM dd",TimeZone.getDefault().getID());
        calSeasonEnd.setPreferredSize(new Dimension(40, 35));
        calSeasonEnd.setMinimumSize(new Dimension(40, 35));
        enableSeasonalCheckBox.setText(enableSeason);
        seasonNameLbl.setText(seasonName);
        seasonStartLbl.setText(seasonStart);
        seasonEndLbl.setText(seasonEnd); seasonEndLbl.setEnabled(false);
        newSeason.setText("New Season"); newSeason.setPreferredSize(new Dimension(120, 25));newSeason.setHorizontalTextPosition(SwingConstants.LEFT);
        newSeason.setMinimumSize(new Dimension(70, 25));
        deleteSeason.setText("Delete Season");deleteSeason.setPreferredSize(new Dimension(120, 25));
        seasonalLmtPanel.setPreferredSize(new Dimension(700, 130));
        valueLimitsAlarmsPanel.setMinimumSize(new Dimension(600, 200));
		seasonalTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),seasPanelTitle);
        seasonalLmtPanel.setBorder(seasonalTitledBorder);
        seasonalLmtPanel.setLayout(seasonalGridBagLayout);
        seasonalLmtPanel.add(seasonNameLbl, gridBagConstraints2); 
        seasonalLmtPanel.add(seasonNameComboBox, gridBagConstraints3);
        seasonalLmtPanel.add(calSeasonStart, gridBagConstraints4);
        seasonalLmtPanel.add(calSeasonEnd, gridBagConstraints5);
        seasonalLmtPanel.add(newSeason, gridBagConstraints10);
        seasonalLmtPanel.add(deleteSeason, gridBagConstraints111);
        seasonalLmtPanel.add(enableSeasonalCheckBox, gridBagConstraints11);
        
		// initialize attaches the season listeners; createValueLimits then lays out the value
		// panel and adds it to this panel before the rate-of-change panel is added.
		initialize();
		createValueLimits(); 
		
		JLabel upperLabel = new JLabel();
		upperLabel.setText(upperLabelStr);
		upperLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		upperLabel.setHorizontalAlignment(SwingConstants.RIGHT);	
		
		JLabel lowerLabel = new JLabel();
		lowerLabel.setText(lowerLabelStr);
		lowerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		lowerLabel.setHorizontalAlignment(SwingConstants.RIGHT);	
		
             rocPanel.setPreferredSize(new Dimension(210, 100));  
             rocPanel.setMinimumSize(new Dimension(210, 100));
		rocPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),rocPanelTitle);
		rocPanel.setBorder(rocPanelTitledBorder);
		rocPanel.setLayout(rocPanelGridBagLayout);
		enableROCCheckBox.setText(enableROCLabelStr);
		rocLabel.setText(rocLabelStr);
		upperCheckBox.setText(upperLabelStr);
		lowerCheckBox.setText(lowerLabelStr);
		rocPerLabel.setText(rocPerLabelStr);
		rocPerComboBox.setMinimumSize(new Dimension(11, 18));
		rocPerComboBox.setPreferredSize(new Dimension(11, 18));
		rocSeverityComboBox.setMinimumSize(new Dimension(29, 18));
		rocSeverityComboBox.setPreferredSize(new Dimension(29, 18));
		rocSeverityLabel.setText(severityLabelStr);
		// Rate-of-change grid: enable box on row 0, caption on row 1, upper and lower fields on
		// rows 2 and 3 with their labels in column 0, period caption and combo on rows 4 and 5,
		// and severity caption and combo on rows 6 and 7.
		rocPanel.add(enableROCCheckBox,	new GridBagConstraints(0, 0, 2, 1, 0.0,
				0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 2, 5));
		rocPanel.add(rocLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 22), 2, 5));
		rocPanel.add(upperTextField, new GridBagConstraints(1, 2, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 30), 80, 5));
		rocPanel.add(lowerTextField, new GridBagConstraints(1, 3, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 30), 80, 5));
		rocPanel.add(rocPerLabel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 10), 2, 5));
		rocPanel.add(rocPerComboBox, new GridBagConstraints(1, 5, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 15, 0, 30), 80, 5));
		rocPanel.add(rocSeverityLabel, new GridBagConstraints(0, 6, 2, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 0), 2, 5));
		this.add(seasonalLmtPanel,  gridBagConstraints1);
		this.add(rocPanel, gridBagConstraints);
		rocPanel.add(lowerLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(2, 13, 0, 3), 2, 5));
        rocPanel.add(upperLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
              GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(2, 0, 0, 3), 4, 5));
        rocPanel.add(rocSeverityComboBox, new GridBagConstraints(0, 7, 2, 1, 1.0,
              0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 17, 22, 28), 80, 5));
	}
	
	/**
	 * Wires the season controls: checking the box or pressing New Season opens the name dialog,
	 * unchecking runs disableSeason, Delete Season removes the shown season, and a change in the
	 * name combo saves the fields and swaps in the chosen season.
	 */
	private void initialize()
	{
		// Only a user click fires an ActionEvent; setSelected(true) from code fires none, so code
		// that re-checks the box opens no dialog.
		enableSeasonalCheckBox.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(enableSeasonalCheckBox.isSelected()){ 
                		fillSeasonalLimits();
						}
            }
        });
		
		// A ChangeListener hears every button-model change, such as rollover or press, not only
		// the uncheck, so disableSeason can run several times while the box stays unchecked.
		enableSeasonalCheckBox.addChangeListener( new ChangeListener()
		{
		    public void stateChanged(ChangeEvent e)
		    {
		        if(!enableSeasonalCheckBox.isSelected()){
		                disableSeason();
		        }
		    }
		});
		
		newSeason.addActionListener( new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
		    		fillSeasonalLimits();
		    }
		});
		
		deleteSeason.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	String selSeason = (String)seasonNameComboBox.getSelectedItem();
            	int res = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete "+selSeason+" .", "", JOptionPane.YES_NO_OPTION);
                if(res == JOptionPane.YES_OPTION){
                    // The listener is muted while the item is removed, so the deleted season's
                    // fields are not saved under any name.
                    requireAction = false;
                    seasonNameComboBox.removeItem(selSeason);
                    if(seasonNameComboBox.getItemCount() == 0){
                        // Unchecking fires the change listener, which runs disableSeason with no
                        // items left.
                        enableSeasonalCheckBox.setSelected(false);
                        selectedSeason = "";
                        limitsHashMap.remove(selSeason);
                        requireAction = true;
                    }else{
			        	    // The season's values leave the map; the first remaining season is
			        	    // then loaded, and selectedSeason follows it so the next combo change
			        	    // saves under the right name.
			        	    limitsHashMap.remove(selSeason);
						    seasonNameComboBox.setSelectedIndex(0);
		                    seasonComboAction();
		                    selectedSeason = (String)seasonNameComboBox.getSelectedItem();
		                    requireAction = true;
		                }
                }
            }
        });
		
		// Acts only when requireAction is true and a non-null item is selected. Example: showing
		// "Summer" and picking "Winter" first saves the fields as Summer with validation; on
		// success Winter is loaded and selectedSeason becomes "Winter".
		seasonNameComboBox.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        boolean retBln = false; 
				if(requireAction && seasonNameComboBox.getItemCount() != 0 && seasonNameComboBox.getSelectedItem() != null){
		        if(!selectedSeason.equals((String)seasonNameComboBox.getSelectedItem())){
		            // With no season shown yet, the fields are saved under the newly picked name
		            // instead.
		            if(selectedSeason != null && selectedSeason.length() > 0 && selectedSeason != ""){
		                retBln = fillDataFromFieldsToArray(true,selectedSeason);
		            }else{
		                retBln = fillDataFromFieldsToArray(true,(String)seasonNameComboBox.getSelectedItem());
		            }
		            if(retBln){
		                seasonComboAction();
		                selectedSeason = (String)seasonNameComboBox.getSelectedItem();
		            }else{
		                // On failure the combo goes back to the previous season's name, and the
		                // fields are not reloaded here.
		                if(!selectedSeason.equals("")){
		                    seasonNameComboBox.setSelectedItem(selectedSeason);
		                }else{
		                    // With no previous season, failure ends seasonal mode instead of
		                    // switching.
		                    JOptionPane.showMessageDialog(null, "Please correct Limits & Alarm values to proceed. ", "Error", JOptionPane.ERROR_MESSAGE);
		                    enableSeasonalCheckBox.setSelected(false);
		                }
		            }
		        }else{
		        		// Re-selecting the shown season discards edits: the fields are cleared and
		        		// reloaded from the map.
		        		clearlimits();
		        		selectSeason(limitsHashMap.get(selectedSeason));
		        }
		        }
		    }
		});
				
	}
    /**
     * Leaves seasonal mode only with zero or one season; with more, it shows an error and
     * re-checks the box. removeAllItems leaves the combo empty, which the combo listener's
     * item-count check ignores, and limitsHashMap keeps its entries.
     */
    private void disableSeason() {
        if(seasonNameComboBox.getItemCount()>1){
            JOptionPane.showMessageDialog(null,"More than one season defined. Seasonal Limits can be disbled only when one season is defined."+" Please delete unwanted seasons to proceed." , "Error",JOptionPane.ERROR_MESSAGE);
            enableSeasonalCheckBox.setSelected(true);
        }else{
             seasonNameComboBox.removeAllItems();
            seasonNameLbl.setEnabled(false);
            seasonNameComboBox.setEnabled(false);
            calSeasonStart.setEnabled(false);
            calSeasonEnd.setEnabled(false);
            newSeason.setEnabled(false);
            deleteSeason.setEnabled(false);

            ((DateCalendar)calSeasonStart.getComponent(0)).textLabel.setEnabled(false);
            ((DateCalendar)calSeasonEnd.getComponent(0)).textLabel.setEnabled(false);
            
        }
    }

    /**
     * Shows one season: its stored start and end text is split at fixed positions into the date
     * editor and time spinner, e.g. "Mar 01 06:00:00" into "Mar 01" and "06:00:00", and then its
     * limits fill the fields. A null Limits or one without a season name changes nothing; a date
     * string shorter than 7 characters throws, which is only printed and leaves the controls
     * partly set.
     */
    private void selectSeason(Limits lim) {
        try{
        if(lim != null && lim.getSeasonName() != null && !lim.getSeasonName().equals("") ){
            ((DateCalendar)calSeasonStart.getComponent(0)).textFieldEditor.setText(lim.getSeasonStartDate().substring(0,6));
            ((JSpinner.DateEditor)((TimeSpinner) calSeasonStart.getComponent(1)).myspinner.getEditor()).getTextField().setText(lim.getSeasonStartDate().substring(7));
            
            ((DateCalendar)calSeasonEnd.getComponent(0)).textFieldEditor.setText(lim.getSeasonEndDate().substring(0,6));
            ((JSpinner.DateEditor)((TimeSpinner) calSeasonEnd.getComponent(1)).myspinner.getEditor()).getTextField().setText(lim.getSeasonEndDate().substring(7));
            ((DateCalendar)calSeasonStart.getComponent(0)).textLabel.setEnabled(true);
            ((DateCalendar)calSeasonEnd.getComponent(0)).textLabel.setEnabled(true);
            seasonNameLbl.setEnabled(true);
            seasonNameComboBox.setEnabled(true);
            calSeasonStart.setEnabled(true);
            calSeasonEnd.setEnabled(true);
            newSeason.setEnabled(true);
            deleteSeason.setEnabled(true);
            fillLimitsFields(lim);
        }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prepares the controls for a new season by setting both calendars to now and enabling every
     * season control; the limit fields are left to the caller, which clears them next in
     * fillSeasonalLimits.
     */
    private void emptySeason() {
        calSeasonStart.setDate(new Date());
        calSeasonEnd.setDate(new Date());

        ((DateCalendar)calSeasonStart.getComponent(0)).textLabel.setEnabled(true);
        ((DateCalendar)calSeasonEnd.getComponent(0)).textLabel.setEnabled(true);
        
        seasonNameLbl.setEnabled(true);
        seasonNameComboBox.setEnabled(true);
        calSeasonStart.setEnabled(true);
        calSeasonEnd.setEnabled(true);
        newSeason.setEnabled(true);
        deleteSeason.setEnabled(true);
        
        calSeasonStart.setDate(new Date());
        calSeasonEnd.setDate(new Date());

    }


    /**
     * Asks for a season name in an editable combo of the default names from seasonalProp. A new
     * name, once confirmed, is added and selected with today's dates and empty limits; a default
     * name already in the season combo is just selected; a default name not yet used is added with
     * its stored dates. Cancel or an empty name unchecks seasonal mode.
     */
    private void fillSeasonalLimits() {
        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.add(new JLabel("Please enter season name:"));
        Object[] items = seasonalProp.keySet().toArray();
        // The names are listed in natural String order.
        Arrays.sort(items);
        JComboBox jcb = new JComboBox(items);
        jcb.setEditable(true);
        panel.add(jcb);
        // OK returns OK_OPTION; closing the dialog returns CLOSED_OPTION and is handled like
        // cancel.
        Integer res = JOptionPane.showOptionDialog(new JFrame(), panel, "Season Name",JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,null,null,null);
        if (res == JOptionPane.OK_OPTION) {
            String strSeasName = (String)jcb.getSelectedItem();
            if(strSeasName==null || strSeasName.length()==0||strSeasName=="")
            {
            	JOptionPane.showMessageDialog(null, "Season Name can not be empty.", "Error", JOptionPane.ERROR_MESSAGE);
            	enableSeasonalCheckBox.setSelected(false);
            	return;
            }
            boolean nameExist = false;
            // Compares only against the default names offered in the dialog, not against the
            // seasons already in the panel.
            for(int i=0;i<jcb.getItemCount();i++){
                if(strSeasName.equals((String)jcb.getItemAt(i))){
                    nameExist = true;
                    break;
                }
            }
            if(!nameExist){
                int result = JOptionPane.showConfirmDialog(null, "This season does not exist. Would you like to create it.", "",JOptionPane.OK_CANCEL_OPTION);
                if(result==JOptionPane.OK_OPTION) {
                    // Selecting the name runs the combo listener, which first saves the current
                    // fields under the season shown before, or under this new name if none was
                    // shown.
                    seasonNameComboBox.addItem(strSeasName);
                    seasonNameComboBox.setSelectedItem(strSeasName);
                    emptySeason();
                    clearlimits();
                }else{
                    // Declining unchecks the box, which fires the change listener, so
                    // disableSeason runs and, with more than one season, re-checks it.
                    enableSeasonalCheckBox.setSelected(false);
                }
        }else{
            boolean islmtSeasName = false;
            for(int i=0;i<seasonNameComboBox.getItemCount();i++){
                if((((String)seasonNameComboBox.getItemAt(i)).equals(strSeasName))){
                    islmtSeasName = true;
                    break;
                }
            }
            if(islmtSeasName){
                seasonNameComboBox.setSelectedItem(strSeasName);
            }else{
                // Adds and selects an unused default season, then loads its stored text by
                // position: 0 to 6 start date, 7 to 15 start time, 16 to 22 end date, 23 on end
                // time; e.g. "Nov 01 00:00:00 Feb 28 23:00:00" gives "Nov 01", "00:00:00", "Feb
                // 28" and "23:00:00". Shorter stored text throws StringIndexOutOfBoundsException.
                seasonNameComboBox.addItem(strSeasName);
                seasonNameComboBox.setSelectedItem(strSeasName);
                // stored definition: "MMM dd HH:mm:ss MMM dd HH:mm:ss" (start, then end)
                String strdate = seasonalProp.getProperty(strSeasName);
                 ((DateCalendar)calSeasonStart.getComponent(0)).textFieldEditor.setText(strdate.substring(0, 6));      
                 ((DateCalendar)calSeasonStart.getComponent(0)).textLabel.setEnabled(true);
                 ((DateCalendar)calSeasonEnd.getComponent(0)).textFieldEditor.setText(strdate.substring(16, 22));
                 ((DateCalendar)calSeasonEnd.getComponent(0)).textLabel.setEnabled(true);
                 ((JSpinner.DateEditor)((TimeSpinner) calSeasonStart.getComponent(1)).myspinner.getEditor()).getTextField().setText(strdate.substring(7, 15));
                 ((JSpinner.DateEditor)((TimeSpinner) calSeasonEnd.getComponent(1)).myspinner.getEditor()).getTextField().setText(strdate.substring(23));
                 seasonNameLbl.setEnabled(true);
                 seasonNameComboBox.setEnabled(true);
                 calSeasonStart.setEnabled(true);
                 calSeasonEnd.setEnabled(true);
                 newSeason.setEnabled(true);
                 deleteSeason.setEnabled(true);
            }
            }
        }else{
            enableSeasonalCheckBox.setSelected(false);
        }
    }
    
    /**
     * Adds both limit panels to a new dialog that is never shown; a Swing component has one
     * parent, so adding them takes them out of this panel.
     */
    private void launchLmtDlg() {
        JDialog limitDlg = new JDialog();
        limitDlg.getContentPane().add(valueLimitsAlarmsPanel);
        limitDlg.getContentPane().add(rocPanel);
    }
    /**
     * Empties every threshold, rate and missing-values field and sets each severity combo and the
     * period combo to its first entry. The threshold boxes and the upper and lower boxes are not
     * touched here.
     */
    private void clearlimits() {
        enableROCCheckBox.setSelected(false);
        enableValueLimitCheckBox.setSelected(false);
        rejectHighTextField.setText("");
        redHighTextField.setText("");
        yellowHighTextField.setText("");
        normalTextField.setText("");
        yellowLowTextField.setText("");
        redLowTextField.setText("");
        rejectLowTextField.setText("");
        numMissingValuesTextField.setText("");
        redHighComboBox.setSelectedIndex(0);
        yellowHighComboBox.setSelectedIndex(0);
        yellowLowComboBox.setSelectedIndex(0);
        redLowComboBox.setSelectedIndex(0);
        numMissingValuesComboBox.setSelectedIndex(0);
        
        enableROCCheckBox.setSelected(false);
        upperTextField.setText("");
        lowerTextField.setText("");
        rocPerComboBox.setSelectedIndex(0);
        rocSeverityComboBox.setSelectedIndex(0);
    }

    /**
     * Lays out the value panel as a grid: column 0 holds colored captions (cyan reject, red,
     * yellow, green normal), column 1 the comparison captions, column 2 the threshold fields and
     * column 3 the severity combos. High rows are 1, 2 and 4, normal is 5, low rows are 6 to 8 and
     * missing values is 9, while row 3 stays empty; the reject and normal rows have no severity
     * combo.
     */
    private void createValueLimits()
	{
		valueLimitsAlarmsPanelTitledBorder = new TitledBorder(
		    BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),
		    valueLimitsAlarmsTitle);
		valueLimitsAlarmsPanel.setBorder(valueLimitsAlarmsPanelTitledBorder);
		valueLimitsAlarmsPanel.setLayout(valueLimitsAlarmsGridBagLayout);
		enableValueLimitCheckBox.setText(enableValueLimitLabelStr);
		rejectHighCheckBox.setBackground(Color.cyan);
		rejectHighCheckBox.setBorderPainted(true);
		rejectHighCheckBox.setText(rejectHighLabelStr);
		redHighCheckBox.setBackground(Color.RED);
		redHighCheckBox.setBorderPainted(true);
		redHighCheckBox.setText(redHighLabelStr);
		yellowHighCheckBox.setBackground(Color.yellow);
		yellowHighCheckBox.setBorderPainted(true);
		yellowHighCheckBox.setText(yellowHighLabelStr);
		normalLabel.setBackground(Color.green);
        normalLabel.setText(normalLabelStr); normalLabel.setHorizontalTextPosition(SwingConstants.CENTER);normalLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // A JLabel paints its background color only when opaque.
        normalLabel.setOpaque(true);
		yellowLowCheckBox.setBackground(Color.yellow);
		yellowLowCheckBox.setBorderPainted(true);
		yellowLowCheckBox.setText(yellowLowLabelStr);
		redLowCheckBox.setBorderPainted(true);
		redLowCheckBox.setText(redLowLabelStr);
		rejectLowCheckBox.setBackground(Color.cyan);
		rejectLowCheckBox.setBorderPainted(true);
		rejectLowCheckBox.setText(rejectLowLabelStr);
		greaterEqualThanLabel.setText(greaterEqualThanLabelStr);
		greaterEqualThan2Label.setText(greaterEqualThanLabelStr);
		greaterEqualThan3Label.setText(greaterEqualThanLabelStr);
		lessEqualThanLabel.setText(lessEqualThanLabelStr);
		lessEqualThan2Label.setText(lessEqualThanLabelStr);
		lessEqualThan3Label.setText(lessEqualThanLabelStr);
		severityLabel.setText(severityLabelStr);
        	
        rejectHighTextField.setMinimumSize(new Dimension(5, 18));
        rejectHighTextField.setPreferredSize(new Dimension(5, 18));
        redHighTextField.setMinimumSize(new Dimension(5, 18));
        redHighTextField.setPreferredSize(new Dimension(5, 18));
        redHighComboBox.setMinimumSize(new Dimension(11, 18));
        redHighComboBox.setPreferredSize(new Dimension(11, 18));
        yellowHighComboBox.setMinimumSize(new Dimension(18, 18));
        yellowHighComboBox.setPreferredSize(new Dimension(18, 18));
        rejectHighCheckBox.setPreferredSize(new Dimension(61, 21));
        rejectHighCheckBox.setMinimumSize(new Dimension(61, 21));
        redHighCheckBox.setPreferredSize(new Dimension(75, 21));
        redHighCheckBox.setMinimumSize(new Dimension(75, 21));
        yellowHighCheckBox.setPreferredSize(new Dimension(89, 21));
        yellowHighCheckBox.setMinimumSize(new Dimension(89, 21));
        normalLabel.setPreferredSize(new Dimension(65, 21));
        normalLabel.setMinimumSize(new Dimension(65, 21));
        yellowLowCheckBox.setPreferredSize(new Dimension(88, 21));
        yellowLowCheckBox.setMinimumSize(new Dimension(88, 21));
        redLowCheckBox.setPreferredSize(new Dimension(72, 22));
        redLowCheckBox.setBackground(Color.RED);
        redLowCheckBox.setMinimumSize(new Dimension(72, 22));
        rejectLowCheckBox.setPreferredSize(new Dimension(58, 21));
        rejectLowCheckBox.setMinimumSize(new Dimension(58, 21));
        numMissingValuesLabel.setText(numMissingValuesLabelStr);
        numMissingValuesLabel.setPreferredSize(new Dimension(58, 21));
        numMissingValuesLabel.setMinimumSize(new Dimension(58, 21));
        numMissingValuesLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        numMissingValuesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        numMissingValuesTextField.setMinimumSize(new Dimension(5, 18));
        numMissingValuesTextField.setPreferredSize(new Dimension(5, 18));
        numMissingValuesComboBox.setMinimumSize(new Dimension(11, 18));
        numMissingValuesComboBox.setPreferredSize(new Dimension(11, 18));
        valueLimitsAlarmsPanel.setPreferredSize(new Dimension(400, 125));
        valueLimitsAlarmsPanel.setMinimumSize(new Dimension(400, 125));
        
        // Column 0 gets these new opaque labels, with the same colors and sizes as the matching
        // check boxes above.
        JLabel rejectHighLabel = new JLabel();
        rejectHighLabel.setBackground(Color.cyan);
        rejectHighLabel.setText(rejectHighLabelStr);
        rejectHighLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        rejectHighLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rejectHighLabel.setOpaque(true);
        rejectHighLabel.setPreferredSize(new Dimension(61, 21));
        rejectHighLabel.setMinimumSize(new Dimension(61, 21));
        
        JLabel redHighLabel = new JLabel();
        redHighLabel.setBackground(Color.RED);
        redHighLabel.setText(redHighLabelStr);
        redHighLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        redHighLabel.setHorizontalAlignment(SwingConstants.CENTER);
        redHighLabel.setOpaque(true);
        redHighLabel.setPreferredSize(new Dimension(75, 21));
        redHighLabel.setMinimumSize(new Dimension(75, 21));
        
        JLabel yellowHighLabel = new JLabel();
        yellowHighLabel.setBackground(Color.yellow);
        yellowHighLabel.setText(yellowHighLabelStr);
        yellowHighLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        yellowHighLabel.setHorizontalAlignment(SwingConstants.CENTER);
        yellowHighLabel.setOpaque(true);
        yellowHighLabel.setPreferredSize(new Dimension(89, 21));
        yellowHighLabel.setMinimumSize(new Dimension(89, 21));
        
        JLabel yellowLowLabel = new JLabel();
        yellowLowLabel.setBackground(Color.yellow);
        yellowLowLabel.setText(yellowLowLabelStr);
        yellowLowLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        yellowLowLabel.setHorizontalAlignment(SwingConstants.CENTER);
        yellowLowLabel.setOpaque(true);
        yellowLowLabel.setPreferredSize(new Dimension(88, 21));
        yellowLowLabel.setMinimumSize(new Dimension(88, 21));
        
        JLabel redLowLabel = new JLabel();
        redLowLabel.setBackground(Color.RED);
        redLowLabel.setText(redLowLabelStr);
        redLowLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        redLowLabel.setHorizontalAlignment(SwingConstants.CENTER);
        redLowLabel.setOpaque(true);
        redLowLabel.setPreferredSize(new Dimension(72, 21));
        redLowLabel.setMinimumSize(new Dimension(72, 21));
        
        JLabel rejectLowLabel = new JLabel();
        rejectLowLabel.setBackground(Color.cyan);
        rejectLowLabel.setText(rejectLowLabelStr);
        rejectLowLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        rejectLowLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rejectLowLabel.setOpaque(true);
        rejectLowLabel.setPreferredSize(new Dimension(58, 21));
        rejectLowLabel.setMinimumSize(new Dimension(58, 21));
        
		// Sets this outer panel's size to 600x140 from inside the value-panel method.
		this.setMinimumSize(new Dimension(600, 140));
		this.setPreferredSize(new Dimension(600, 140));
		yellowLowComboBox.setMinimumSize(new Dimension(13, 18));
		yellowLowComboBox.setPreferredSize(new Dimension(13, 18));
		redLowComboBox.setMinimumSize(new Dimension(13, 18));
		redLowComboBox.setPreferredSize(new Dimension(13, 18));

        // Row 1, column 0 of this panel; jbInit adds the rate-of-change panel in column 1 of the
        // same row.
        this.add(valueLimitsAlarmsPanel, 
					new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 55, 7));
        valueLimitsAlarmsPanel.add(redHighComboBox, new GridBagConstraints(3, 2, 1,
				1, 1.0, 0.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 151, 5));
        valueLimitsAlarmsPanel.add(enableValueLimitCheckBox, new GridBagConstraints(
				0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
        valueLimitsAlarmsPanel.add(rejectHighLabel, new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 48, 5));
        valueLimitsAlarmsPanel.add(greaterEqualThanLabel, new GridBagConstraints(1, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(redHighLabel, new GridBagConstraints(0, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 34, 5));
        valueLimitsAlarmsPanel.add(greaterEqualThan2Label, new GridBagConstraints(1,
				2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(greaterEqualThan3Label, new GridBagConstraints(1,
				4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(yellowHighLabel, new GridBagConstraints(0, 4, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 20, 5));
        valueLimitsAlarmsPanel.add(severityLabel, new GridBagConstraints(3, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(7, 0, 0, 0), 2, 5));
        valueLimitsAlarmsPanel.add(yellowHighComboBox, new GridBagConstraints(3, 4, 1,
				1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 151, 5));
        valueLimitsAlarmsPanel.add(normalLabel, new GridBagConstraints(0, 5, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 44, 5));
        valueLimitsAlarmsPanel.add(lessEqualThanLabel, new GridBagConstraints(1, 6, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(yellowLowComboBox, new GridBagConstraints(3, 6, 1,
				1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 151, 5));
        valueLimitsAlarmsPanel.add(rejectHighTextField, new GridBagConstraints(2, 1,
				1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(redHighTextField, new GridBagConstraints(2, 2, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(yellowHighTextField, new GridBagConstraints(2, 4,
				1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(yellowLowTextField, new GridBagConstraints(2, 6, 1,
				1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(yellowLowLabel, new GridBagConstraints(0, 6, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 21, 5));
        valueLimitsAlarmsPanel.add(lessEqualThan2Label, new GridBagConstraints(1, 7, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(redLowTextField, new GridBagConstraints(2, 7, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(redLowComboBox, new GridBagConstraints(3, 7, 1, 1,
				1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 151, 5));
        valueLimitsAlarmsPanel.add(redLowLabel, new GridBagConstraints(0, 7, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 37, 5));
        valueLimitsAlarmsPanel.add(lessEqualThan3Label, new GridBagConstraints(1, 8, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(rejectLowTextField, new GridBagConstraints(2, 8, 1,
				1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(rejectLowLabel, new GridBagConstraints(0, 8, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 51, 5));
        valueLimitsAlarmsPanel.add(numMissingValuesLabel, new GridBagConstraints(0, 9,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 0), 66, 5));
        valueLimitsAlarmsPanel.add(numMissingValuesTextField, new GridBagConstraints(
				2, 9, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(numMissingValuesComboBox, new GridBagConstraints(
				3, 9, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 151, 5));

	}
	
	/**
	 * One listener on the six threshold fields and the two rate fields. Pressed, released and
	 * typed all re-run setCheckBoxes, since a text field applies the typed character after its key
	 * listeners run, so keyReleased is the event that sees the edited text.
	 */
	private void setTextFieldsKeyListener()
	{
		KeyListener keyListener = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				setCheckBoxes(e);
			}

			public void keyReleased(KeyEvent e) {
				setCheckBoxes(e);
			}

			public void keyTyped(KeyEvent e) {
				setCheckBoxes(e);
			}
		};
		rejectHighTextField.addKeyListener(keyListener);
		redHighTextField.addKeyListener(keyListener);
		yellowHighTextField.addKeyListener(keyListener);
		yellowLowTextField.addKeyListener(keyListener);
		redLowTextField.addKeyListener(keyListener);
		rejectLowTextField.addKeyListener(keyListener);
		upperTextField.addKeyListener(keyListener);
		lowerTextField.addKeyListener(keyListener);
	}
	
	/** Sets the check boxes according to data entered in text fields */
	public void setCheckBoxes(KeyEvent e) {
		if( !rejectHighTextField.getText().trim().equals("") )
			rejectHighCheckBox.setSelected(true);
		else
			rejectHighCheckBox.setSelected(false);
			
		if( !redHighTextField.getText().trim().equals("") )
			redHighCheckBox.setSelected(true);
		else
			redHighCheckBox.setSelected(false);
			
		if( !yellowHighTextField.getText().trim().equals("") )
			yellowHighCheckBox.setSelected(true);
		else
			yellowHighCheckBox.setSelected(false);
			
		if( !yellowLowTextField.getText().trim().equals("") )
			yellowLowCheckBox.setSelected(true);
		else
			yellowLowCheckBox.setSelected(false);
			
		if( !redLowTextField.getText().trim().equals("") )
			redLowCheckBox.setSelected(true);
		else
			redLowCheckBox.setSelected(false);
			
		if( !rejectLowTextField.getText().trim().equals("") )
			rejectLowCheckBox.setSelected(true);
		else
			rejectLowCheckBox.setSelected(false);
			
		if( !upperTextField.getText().trim().equals("") )
			upperCheckBox.setSelected(true);
		else
			upperCheckBox.setSelected(false);
			
		if( !lowerTextField.getText().trim().equals("") )
			lowerCheckBox.setSelected(true);
		else
			lowerCheckBox.setSelected(false);
        
	}
	/**
	 * Reverse of IntervalCodes.getIntervalSeconds for the listed codes only. Example: 900 gives
	 * "15min", while 7200, 1, 0 or any negative value gives "", which the fill methods turn into
	 * the first period entry.
	 */
	public String getIntervalCodes(int seconds)
	{
		if(seconds > 1){
			
		if(seconds == 3600)
			return "hour";
		if(seconds == 86400)
			return "day";
		if(seconds == 2678400)
			return "month";
		if(seconds == 31536000)
			return "year";
		if(seconds == 300)
			return "5min";
		if(seconds == 600)
			return "10min";
		if(seconds == 900)
			return "15min";
		if(seconds == 1200)
			return "20min";
		if(seconds == 1800)
			return "30min";
		if(seconds == 360)
			return "6min";
		}
		return "";
	}

    /**
     * @return Returns the seasonalProp.
     */
    public Properties getSeasonalProp() {
        return seasonalProp;
    }
    /**
     * @param seasonalProps The seasonalProps to copy into seasonalProp.
     */
    public void setSeasonalProp(Properties seasonalProps) {
        // The field itself is not reassigned, so a reference obtained earlier from getSeasonalProp
        // is still the object this panel reads.
        PropertiesUtil.copyProps(this.seasonalProp, seasonalProps);
    }


    /**
     * Centers dlg over this panel: each offset is half the size difference, clamped at 0 when the
     * dialog is bigger. Example: a 600x140 panel at (10, 20) with a 300x200 dialog gives xo 150
     * and yo -30, clamped to 0, so the dialog goes to (160, 20). getLocation is relative to the
     * parent container, not the screen.
     */
    private void launch(JDialog dlg) {
        Dimension frameSize = this.getSize();
        Point frameLoc = this.getLocation();
        Dimension dlgSize = dlg.getPreferredSize();

        int xo = (frameSize.width - dlgSize.width) / 2;
        if (xo < 0) xo = 0;
        int yo = (frameSize.height - dlgSize.height) / 2;
        if (yo < 0) yo = 0;
        dlg.setLocation(frameLoc.x + xo, frameLoc.y + yo);
        dlg.setVisible(true);
    }
	/**
	 * Clears the fields, then loads the selected season from limitsHashMap if it is there; a name
	 * with no stored Limits is left with empty fields.
	 */
	private void seasonComboAction() {
		clearlimits();
        if(limitsHashMap != null && limitsHashMap.containsKey(seasonNameComboBox.getSelectedItem())){
        			selectSeason(limitsHashMap.get(seasonNameComboBox.getSelectedItem()));
        }
	}
    
    /**
     * @return Returns the strlimitNames.
     */
    public ArrayList<String> getStrlimitNames() {
        return strlimitNames;
    }
    /**
     * @param strlimitNames The strlimitNames to set.
     */
    public void setStrlimitNames(ArrayList<String> strlimitNames) {
        // Keeps the caller's list itself; setLimits(ArrayList) appends to whichever list is held.
        this.strlimitNames = strlimitNames;
    }
	
	/**
	 * Checks a season against every other season in limitsHashMap except the one with the same
	 * name. It returns false when the season's start is after its end, or when it overlaps another
	 * with that other shifted by -1, 0 or +1 years. Both are first converted to dates in the
	 * current year. Any exception is printed and the season is accepted.
	 */
	private boolean validateDates(Limits curlimit)
	{
		Limits newlimit = curlimit;
		try
		{
			ArrayList<Limits> arrayLimit = new ArrayList<Limits>();
			convertStringToDate(newlimit);
			// Example: "Mar 20" to "Mar 05" share a month, so both land in the current year and
			// the start is later, so it is rejected. "Nov 01" to "Feb 28" moves the end into next
			// year and passes.
			if(newlimit.getStartDate().compareTo(newlimit.getEndDate()) > 0)
					return false;
			
			if(limitsHashMap != null )
			{
				HashMap<String, Limits> tempHashMap = new HashMap<String, Limits>(limitsHashMap);
				if(tempHashMap.size() > 0){
					// Removing the same name lets a season be saved again without clashing with
					// its own earlier values.
					tempHashMap.remove(newlimit.getSeasonName());
				}
				arrayLimit.addAll(tempHashMap.values());
				for(int i = 0; i < arrayLimit.size();i++ ){
					Limits compareLimit = arrayLimit.get(i);
					// Converting also writes the stored season's dates. Example: Winter, Nov 01 to
					// Feb 28, becomes Nov Y to Feb Y+1; a new Jan 10 to Jan 20 season lands in Y
					// and misses it at shift 0, but at shift -1 Winter spans Nov Y-1 to Feb Y and
					// contains it.
					convertStringToDate(compareLimit);
					// Seasons that cross the new year are also compared one year earlier and later.
					for(int years = -1; years <= 1; years++)
						if(overlapsShifted(newlimit, compareLimit, years))
							return false;
				}
			}
			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
   
	/**
	 * A pair of seasons is accepted only when the new one lies wholly before or wholly after the
	 * other, here moved by the given number of years. Shared boundary instants count as overlap,
	 * because before() and after() are strict.
	 */
	private boolean overlapsShifted(Limits newlimit, Limits compareLimit, int years)
	{
		// Example: another season runs Jun 01 to Jun 30 00:00:00; a new one starting at Jun 30
		// 00:00:00 is not after that end, so it overlaps, but starting at Jun 30 00:00:01 it does
		// not.
		Calendar cal = Calendar.getInstance();
		cal.setTime(compareLimit.getStartDate());
		cal.add(Calendar.YEAR, years);
		Date start = cal.getTime();
		cal.setTime(compareLimit.getEndDate());
		cal.add(Calendar.YEAR, years);
		Date end = cal.getTime();
		return !((newlimit.getStartDate().before(start) && newlimit.getEndDate().before(start)) ||
			(newlimit.getStartDate().after(end) && newlimit.getEndDate().after(end)));
	}

	private void sortDates()
	{
	}
    /**
     * Parses the season's start and end text with "MMM dd HH:mm:ss" in the default locale and
     * zone, then puts both in the current year, or the end in the next year when its month is
     * earlier. Example in year Y: "Nov 01 00:00:00" and "Feb 28 12:00:00" give Nov 1 Y and Feb 28
     * Y+1. The dates are written into the given Limits; a parse error is printed and leaves them
     * as they were, and a null text skips the work.
     */
    private void convertStringToDate(Limits limit)
    {
    	try{
		if(limit != null && limit.getSeasonStartDate() != null && limit.getSeasonEndDate() != null)
		{
			String strStartDate = limit.getSeasonStartDate();
			String strEndDate = limit.getSeasonEndDate();
			// A pattern without a year parses into 1970, so the year is set below; leniently, "Feb
			// 29" becomes Mar 01 because 1970 is not a leap year.
			SimpleDateFormat sdformat = new SimpleDateFormat("MMM dd HH:mm:ss");   
		 
			Calendar startCal = Calendar.getInstance();    
			startCal.setTime(sdformat.parse(strStartDate));
			startCal.setTimeZone(TimeZone.getDefault());
			
			Calendar endCal = Calendar.getInstance();
    		endCal.setTime(sdformat.parse(strEndDate));
    		endCal.setTimeZone(TimeZone.getDefault());
    		
		    	   // Only months are compared, so a start and end in the same month always stay in
		    	   // one year.
		    	   if(startCal.get(Calendar.MONTH)<= endCal.get(Calendar.MONTH))    //start month <= end month
		    	   {
		    		   startCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
					   endCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		    	   }else      //start month > end month, season wraps into next year
		    	   {
		    		   startCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
					   endCal.set(Calendar.YEAR, (Calendar.getInstance().get(Calendar.YEAR)+1));
		    	   }
		    	   limit.setStartDate(startCal.getTime());
		    	   limit.setEndDate(endCal.getTime());
		}
    	}catch(ParseException e)
    	{
    		e.printStackTrace();
    	}
    }

}
