/*
 * Edits one time series definition in an editor tab: the descriptor fields in an identification
 * panel and a list of value and rate-of-change limits, optionally seasonal, in a limits panel.
 * setDataDescriptor loads the baseline. It keeps the passed descriptor and the limits read from
 * the database as the old copies and works on fresh copies. Edits are read back from the two
 * subpanels into the working copies, compared with the baseline by hasChanged, and written by
 * saveChanges, which first marks each limit as unchanged, added, modified or deleted against the
 * old list. After a successful save the working copies become the new baseline. Several methods
 * share the limits and oldLimits fields as loop cursors, and hasLimitsChanged compares whatever
 * pair the caller last set.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tscorrections.TsCorrectionsFrame;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.dbeditor.ChangeTracker;
import decodes.tsdb.DbIoException;
import decodes.tsdb.IntervalCodes;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Handed as this to the operations, identification and limits panels it builds; setParent must be
 * called before any save, close, constraint check or title update, since those reach the frame
 * through parent.
 */
public class TsDefinitionPanel extends TsDbEditorTab
    implements TsEntityOpsController, ChangeTracker
{
    /**
     * Prefix for the log messages written by this panel.
     */
    private String module = "TsDefinitionPanel";
    private TsEntityOpsPanel tsEntityOpsPanel;
    private BorderLayout mainBorderLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();
    private GridBagLayout mainPanelGridBagLayout = new GridBagLayout();
    private TsIdentificationPanel tsIdentificationPanel;
    private TsLimitsAlarmsPanel tsLimitsAlarmsPanel;
    private TsDbEditorFrame parent;
    private DataDescriptor dataDescriptor;
    /**
     * Baseline descriptor: the object passed to setDataDescriptor or the last one saved;
     * dataDescriptor is kept as a separate working copy of it.
     */
    private DataDescriptor oldDataDescriptor;
    private Limits limits;
    /**
     * limits and oldLimits serve as cursors set by the loops below before hasLimitsChanged
     * compares them; copyLimits also replaces limits with the single edited entry.
     */
    private Limits oldLimits;
    private TempestTsdb tsDb;
    private String saveChangesLabel;
    private String checkConstraintsMsg;
    private String convertEngMsgPart1;
    private String convertEngMsgPart2;
    private String convertEngMsgPart3;
    private String selectOptionLabel;
    private String correctionsButtonMsg;
    private String infoLabel;
    /**
     * Working list of limits; between setLimitsStateInArray and the end of a save it also holds
     * deletion entries marked with state 3.
     */
    private ArrayList<Limits> limitsArray;
    /**
     * Baseline list; after each load or save it holds the same Limits objects as limitsArray in a
     * separate list, so a setter called on an element changes both.
     */
    private ArrayList<Limits> oldlimitsArray;
    private ArrayList<Limits> deleteLimitsArray = new ArrayList<Limits>();
    /**
     * Season definitions read from the database and handed to the limits panel; not read while
     * tsDb is null.
     */
    private Properties seasonalProp;
    public TsDefinitionPanel(ResourceBundle labelDescriptions)
    {
        // The database handle comes from the frame's static accessor and may be null; the load and
        // save paths check for that.
        tsDb = TsDbEditorFrame.getTsDb();
        tsEntityOpsPanel = new TsEntityOpsPanel(this, labelDescriptions);
        tsIdentificationPanel = new TsIdentificationPanel(this, labelDescriptions);
        tsLimitsAlarmsPanel = new TsLimitsAlarmsPanel(this, labelDescriptions);
        // Labels are read before layout; a missing key makes ResourceBundle.getString throw
        // MissingResourceException, which is outside the try below and leaves the constructor.
        setAllLabels(labelDescriptions);
        try
        {
            // Layout errors are only printed, so the panel is still constructed, possibly without
            // all its children added.
            jbInit();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void setAllLabels(ResourceBundle labelDescriptions)
    {
        // Generic labels come from the editor-wide bundle; the rest come from the bundle passed
        // in, under keys prefixed with the class name.
        saveChangesLabel = TsDbEditor.getGenericLabels().getString("saveChangesLabel");
        checkConstraintsMsg = labelDescriptions.getString(
                "TsDefinitionPanel.checkConstraintsMsg");
        convertEngMsgPart1 = labelDescriptions.getString(
                "TsDefinitionPanel.convertEngMsgPart1");
        convertEngMsgPart2 = labelDescriptions.getString(
                "TsDefinitionPanel.convertEngMsgPart2");
        convertEngMsgPart3 = labelDescriptions.getString(
                "TsDefinitionPanel.convertEngMsgPart3");
        selectOptionLabel = TsDbEditor.getGenericLabels().getString("selectOptionLabel");
        correctionsButtonMsg = labelDescriptions.getString(
                "TsDefinitionPanel.correctionsButtonMsg");
        infoLabel = TsDbEditor.getGenericLabels().getString("infoLabel");
    }

    private void jbInit()
        throws Exception
    {
        // The identification panel takes grid row 0 and the limits panel row 1; both have weight
        // 1.0 and fill BOTH so they share extra space, each with internal padding of 55 by 7
        // pixels.
        this.mainPanel.setPreferredSize(new Dimension(600, 600));
        this.mainPanel.setLayout(mainPanelGridBagLayout);

        this.tsIdentificationPanel.setMinimumSize(new Dimension(600, 165));
        this.tsIdentificationPanel.setPreferredSize(new Dimension(600, 165));
        this.mainPanel.add(tsIdentificationPanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 55, 7));
        this.tsLimitsAlarmsPanel.setMinimumSize(new Dimension(600, 180));
        this.tsLimitsAlarmsPanel.setPreferredSize(new Dimension(600, 180));
        this.mainPanel.add(tsLimitsAlarmsPanel,
            new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 55, 7));
        this.setLayout(mainBorderLayout);
        this.add(mainPanel, BorderLayout.CENTER);
        // The action panel sits below the form in the outer BorderLayout.
        this.add(tsEntityOpsPanel, BorderLayout.SOUTH);
    }

    /**
     * Set the reference to the <code>TsDbEditorFrame</code>.
     * @param parent the <code>TsDbEditorFrame</code>.
     */
    public void setParent(TsDbEditorFrame parent)
    {
        this.parent = parent;
    }

    /**
     * Return a reference to the <code>TsDbEditorFrame</code> frame that contains this
     * <code>TsDefinitionPanel</code>.
     * @return the <code>TsDbEditorFrame</code> container.
     */
    public TsDbEditorFrame getTsDbEditorFrameParent()
    {
        return parent;
    }

    /**
     * Set the <code>DataDescriptor</code> for this panel.
     * @param ddIn the <code>DataDescriptor</code> for this panel.
     */
    public void setDataDescriptor(DataDescriptor ddIn)
    {

        // The caller's object becomes the baseline by reference and all edits go to the copy made
        // next, so the baseline stays untouched until a save.
        oldDataDescriptor = ddIn;
        copyDataDescriptor(ddIn);
        tsIdentificationPanel.setDataDescriptor(dataDescriptor);

        // Starts with an empty baseline and an empty working list, separate lists, so a new series
        // or a failed read still has both lists.
        limitsArray = new ArrayList<Limits>();
        oldlimitsArray = limitsArray;
        copyLimitsArray(limitsArray);

        int dataId = dataDescriptor.getDataId();
        try
        {
            // A data id of -1 marks a series not yet in the database, so there are no limits to
            // read, only the season definitions.
            if (dataId != -1)
            {
                if (tsDb != null)
                {
                    limitsArray = tsDb.readAllLimits(dataId);
                    seasonalProp = tsDb.readSeasonProperty() ;
                    oldlimitsArray = limitsArray;
                    copyLimitsArray(limitsArray);
                }
                else
                {
                    Logger.instance().failure(
                        module + ":setDataDescriptor() The TsDb obj is null.");
                }

            }
            else
            {
                if (tsDb != null)
                    seasonalProp = tsDb.readSeasonProperty();
            }
            tsLimitsAlarmsPanel.setSeasonalProp(seasonalProp) ;
            // The identification panel is read without validation only to see whether an interval
            // is set; when it is, the limits panel gets the interval from this panel's working
            // copy.
            String ddInterval = tsIdentificationPanel.getDataDescriptor(false).getIntervalCode() ;
            if ( ddInterval != null)
                tsLimitsAlarmsPanel.ddInterval =  dataDescriptor.getIntervalCode();
            tsLimitsAlarmsPanel.setLimits(limitsArray);

        }
        catch(DbIoException ex)
        {
            // On a read error the limits panel is not given the season property or limits for this
            // load; the error is logged and shown.
            Logger.instance().failure(module + ":setDataDescriptor() Can not"
                + " read limits data from the Database " + ex.getMessage());
                TsDbEditorFrame.instance().
                        showError(ex.toString());
        }

    }

    /**
     * Sets the rate-of-change period of all current and old limits from the
     * data descriptor's interval code (5min when no interval is set; left
     * unchanged for month, year and irregular), then selects the matching
     * entry in the rate-of-change period combo box.
     */
    private void setLimitPerComboBasedOnDdInterval()
    {
    	  // Month, year and irregular have no fixed second count, so the periods are left alone
    	  // and intDdInterval stays 0. Any other non-null interval sets every period to that
    	  // interval's seconds, and a null interval falls back to the 5min interval.
    	  String ddInterval = dataDescriptor.getIntervalCode();
    	  int intDdInterval = 0;
    	  if (ddInterval != null  && !(ddInterval.equals("month") || ddInterval.equals("year") ||
    		   ddInterval.equals("irregular")))
    	  {
	    	  // Both lists are set; where they share Limits objects, the same object simply
	    	  // receives the same value twice.
	    	  for (int i = 0; i < limitsArray.size(); i++)
	          {
	              limits = limitsArray.get(i);
	              limits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds(ddInterval));
	          }
	          for (int i = 0; i < oldlimitsArray.size(); i++)
	          {
	              oldLimits = oldlimitsArray.get(i);
	              oldLimits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds(ddInterval));
	          }
	          intDdInterval =  IntervalCodes.getIntervalSeconds(ddInterval);
    	  }
    	  else if (ddInterval == null)
    	  {
	          for (int i = 0; i < limitsArray.size(); i++)
	          {
	              limits = limitsArray.get(i);
	              limits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds("5min"));
	          }
	          for (int i = 0; i < oldlimitsArray.size(); i++)
	          {
	              oldLimits = oldlimitsArray.get(i);
	              oldLimits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds("5min"));
	          }
	          intDdInterval =  IntervalCodes.getIntervalSeconds("5min");
    	  }
          // An empty code from the limits panel means no combo entry matches, and the selection is
          // then left as it was.
          String intervalCode = tsLimitsAlarmsPanel.getIntervalCodes(intDdInterval);
          if(!intervalCode.equals(""))
        	  tsLimitsAlarmsPanel.rocPerComboBox.setSelection(intervalCode);
    }

    /**
     * Read data from <code>TsIdentificationPanel</code> and
     * <code>TsLimitsAlarmsPanel</code>.
     */
    public boolean getFieldsFromUser(boolean validationFlag)
    {
        // A null descriptor means the identification panel gave no result, such as on failed
        // validation, and the method returns false without reading the limits.
        DataDescriptor tempDd =  tsIdentificationPanel.getDataDescriptor(validationFlag);
        if (tempDd != null)
        {
            // The working descriptor is replaced even if the limits read below then fails.
            copyDataDescriptor(tempDd);
            // The ROC period check uses the interval now chosen, not the one the tab opened with.
            tsLimitsAlarmsPanel.ddInterval = dataDescriptor.getIntervalCode();

            // Only a single Limits entry is read here; copyLimits keeps its value and
            // rate-of-change fields but not season data or state, and limitsArray is not touched.
            Limits tempLimits = tsLimitsAlarmsPanel.getLimits(validationFlag);
            if (tempLimits != null)
            {
                copyLimits(tempLimits);
            }
            else return false;
        }
        else return false;
        return true;
    }

    /**
     * Read data from <code>TsIdentificationPanel</code> and
     * <code>TsLimitsAlarmsPanel</code>.
     */
    public boolean getFieldValuesFromUser(boolean validationFlag)
    {
        // Same flow as getFieldsFromUser but reads the whole limits list; saveEntity and
        // hasChanged use this form.
        DataDescriptor tempDd =  tsIdentificationPanel.getDataDescriptor(validationFlag);
        if (tempDd != null)
        {
            copyDataDescriptor(tempDd);
            tsLimitsAlarmsPanel.ddInterval = dataDescriptor.getIntervalCode();

            // The copy is shallow: the working list is new, but its Limits objects are the ones
            // the limits panel returned.
            ArrayList<Limits> tempLimitsArray = tsLimitsAlarmsPanel.getLimitsArray(validationFlag);
            if (tempLimitsArray != null)
                copyLimitsArray(tempLimitsArray);
            else return false;
        }
        else return false;
        return true;
    }

    /**
     * Return <code>String</code> with the name of the entity
     * whose data is being edited.
     * @return this class's name.
     */
    public String getEntityName()
    {
        // A fixed name, the same whichever series is open.
        return "TsDefinitionPanel";
    }

    /**
     * Save the changes.
     */
    public void saveEntity()
    {
        // The save runs only when validation passes; the result of saveChanges is ignored here
        // because saveChanges logs or shows its own failures.
        if (getFieldValuesFromUser(true))
            saveChanges();
    }

    /**
     * Called when the tab is closed. Asks the user if he wants to save any
     * unsaved changes, then saves them if he says yes.
     */
    public void closeEntity()
    {
        // hasChanged also refreshes the working descriptor and limits list from the panels without
        // validation, so an unchanged tab closes without a prompt.
        if (hasChanged())
        {
            // The default confirm dialog offers Yes, No and Cancel; No falls through and closes
            // without saving.
            int r = JOptionPane.showConfirmDialog(this, saveChangesLabel);
            if ( r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION) //User chooses Cancel
            //then just return without closing
                return;
            if ( r == JOptionPane.YES_OPTION)
            {
                // Validation re-reads the descriptor and a single limits entry; the limits list
                // that gets saved is the one hasChanged just read.
                if (!getFieldsFromUser(true)) //If validation fails, return without closing
                    return;
                else if (!saveChanges()) //If save to db fails, return w/o closing.
                    return;
            }
        }
        // Removing the panel from the frame's tabbed pane is what closes the tab.
        TsDbEditorTabbedPane tsListTabbedPane = parent.getTsListTabbedPane();
        tsListTabbedPane.remove(this);
    }

    /**
     * chage the seanonal property if seanon limit is changed.
     * @return true if all modification are sccusufull else false.
     */
    private boolean hasPropertiesChanged()
    {
        // Each limit's season definition is its start and end joined by a space, so start S and
        // end E give "S E". A season not yet in seasonalProp is added silently; a differing one is
        // replaced only after the user agrees.
        for(int i = 0; i< limitsArray.size(); i++)
        {
            String seasonalName = limitsArray.get(i).getSeasonName();
            StringBuffer seasonBuffer = new StringBuffer(limitsArray.get(i).getSeasonStartDate()+ " "
                + limitsArray.get(i).getSeasonEndDate()) ;
           // Needs seasonalProp non-null and every season name non-null, since Properties is a
           // Hashtable and rejects null keys.
           if(seasonalProp.containsKey(seasonalName))
           {
               if(!(seasonalProp.get(seasonalName).toString().equals(seasonBuffer.toString())))
               {
                   int result = JOptionPane.showConfirmDialog(null,
                       "You have changed the definition of '"+seasonalName+"' . Do you want to save "+
                       "this as the default definition for '"+seasonalName+"' ?","",
                       JOptionPane.YES_NO_OPTION);
                   if(result == JOptionPane.YES_OPTION)
                       seasonalProp.put(seasonalName, seasonBuffer.toString());

               }
           } else
            {
               seasonalProp.put(seasonalName, seasonBuffer.toString());
            }
       }
       // Returns true in every case, including when the user declines an update.
       return true;
    }
    /**
     * do nothing
     */
    @Override
    public void forceClose()
    {
    }
    /**
     * Save the changes between DataDescriptors to the database.
     * @return true if successful, false if not.
     */
    public boolean saveChanges()
    {
        // Every limit's state is marked and deletion entries are added before anything is written;
        // this runs ahead of the tsDb null check, so the marks stay even when the method then
        // returns false.
        setLimitsStateInArray();
        try
        {
            if (tsDb != null)
            {
                parent.setStatusLabel("Saving!");
                // checkConstraints returns true when another series with the same identity exists,
                // which stops the save before any write.
                if(checkConstraints())
                {
                    String msg = checkConstraintsMsg;
                    Logger.instance().failure(module + msg);
                    TsDbEditorFrame.instance().
                            showError(msg);
                    return false;
                }
                // The descriptor is written before the value count is taken and before its data id
                // is copied into the limits below.
                tsDb.writeDataDescriptor(dataDescriptor);
                int numValues = tsDb.getNumValues(dataDescriptor);
                if (numValues > 0)
                {
                    String oldEuAbbr = oldDataDescriptor.getUnitsAbbr();
                    String newEuAbbr = dataDescriptor.getUnitsAbbr();
                    // Conversion is considered only when stored values exist and the units differ,
                    // compared ignoring case; a null new unit counts as a difference.
                    if (oldEuAbbr != null
                            && !oldEuAbbr.equalsIgnoreCase(newEuAbbr))
                    {
                        // An old unit of "unknown" converts without asking. Otherwise, with 120
                        // values going from ft to m, the prompt is part1 + "120" + part2 + "ft" +
                        // part3 + "m]? ", and only Yes converts.
                        if (oldEuAbbr.equalsIgnoreCase("unknown") ||
                            JOptionPane.showConfirmDialog(this,
                            convertEngMsgPart1 + numValues +
                            convertEngMsgPart2 + oldEuAbbr + convertEngMsgPart3
                            + newEuAbbr + "]? ",
                            selectOptionLabel, JOptionPane.YES_NO_OPTION)
                            == JOptionPane.YES_OPTION)
                        {
                            tsDb.convertEngUnits(dataDescriptor, oldEuAbbr);
                        }
                    }
                }
                // Each limit, deletion entries included, gets the data id the descriptor holds
                // after the write, so the limits of a new series are stored under that id.
                for(int i = 0; i < limitsArray.size(); i++)
                {
                    limits = limitsArray.get(i);
                    limits.setDataId(dataDescriptor.getDataId());
                }
                // The writer receives the state marks set earlier; season definitions are taken
                // from the limits panel, not from seasonalProp.
                tsDb.writeLimits(limitsArray, dataDescriptor);

                tsDb.writeSeasonProperty(tsLimitsAlarmsPanel.getSeasonalProp());

                // The id field, is-numeric checkbox, list entry and tab title are refreshed only
                // after every write has succeeded.
                setTsIdentificationPanelValues();
                parent.getTsListPanel().
                    modifyDataDescriptorList(oldDataDescriptor, dataDescriptor);

                updateTabTitle();
                // The saved descriptor becomes the baseline and a fresh copy becomes the working
                // descriptor, so later edits do not alter the baseline.
                oldDataDescriptor = dataDescriptor;
                copyDataDescriptor(oldDataDescriptor);
                // Deletion entries are dropped once written. i is decremented because remove
                // shifts later entries down: [D(3), A(0)] removes D at index 0, then i returns to
                // 0 and checks A.
                for(int i = 0; i < limitsArray.size(); i++)
                {
                    if(limitsArray.get(i).getLimitState() == 3)
                    {
                        limitsArray.remove(limitsArray.get(i));
                        i--;
                    }
                }
                // The baseline and working list now hold the same Limits objects in separate
                // lists.
                oldlimitsArray = limitsArray;
                copyLimitsArray(oldlimitsArray);

            }
            else
            {
                Logger.instance().failure(
                    module + ":saveChanges() The TsDb obj is null.");
                return false;
            }
        }
        catch (DbIoException ex)
        {
            // A DbIoException from any database call aborts the remaining steps, so
            // oldDataDescriptor and the tab title keep their previous state.
            Logger.instance().failure(
                       new StringBuilder()
                           .append(module)
                           .append(" Can not write Time Series Definition to the ")
                           .append("Database ")
                           .append(ex.getMessage())
                           .toString());
            TsDbEditorFrame.instance().
                        showError(ex.toString());
            return false;
        }
        parent.setStatusLabel("Saved Done!");
        return true;
    }

    /**
     * Checks whether a time series with the same site, data type, interval
     * code and statistics code already exists. The check is done for new
     * time series and for existing ones whose identifying fields changed.
     * @return true if such a time series already exists
     */
    private boolean checkConstraints()
    {
        // A new series (id -1) is always checked. An existing one is checked only when site, data
        // type, interval or statistics code differ from the baseline, so resaving an unchanged
        // identity does not match itself.
        boolean checkCons = true;
        if (dataDescriptor.getDataId() != -1)
        {
            // These calls need non-null interval and statistics codes on the working descriptor.
            if (dataDescriptor.getSiteId() == oldDataDescriptor.getSiteId() &&
                dataDescriptor.getDataTypeId() == oldDataDescriptor.getDataTypeId() &&
                dataDescriptor.getIntervalCode().equalsIgnoreCase(oldDataDescriptor.getIntervalCode()) &&
                dataDescriptor.getStatisticsCode().equalsIgnoreCase(oldDataDescriptor.getStatisticsCode())
                )
                checkCons = false;
            else checkCons = true;

        }
        if(checkCons)
        {
            // The duplicate search is delegated to the frame's list panel.
            if(parent.getTsListPanel().verifyConstraints(dataDescriptor.getSiteId(),
                dataDescriptor.getDataTypeId(), dataDescriptor.getIntervalCode(),
                dataDescriptor.getStatisticsCode()))
           {
                return true;
           }

        }
        return false;
    }

    /**
     * set is numeric checkbox disable when it contain data and set the ts ID and last modification.
     */
    private void setTsIdentificationPanelValues()
    {
        // Runs after every successful save; the is-numeric checkbox is disabled whatever the value
        // count.
        tsIdentificationPanel.setTimeSeriesIDTextField(dataDescriptor.getDataId());
        tsIdentificationPanel.enableIsNumeicCheckBox(false);
        tsIdentificationPanel.setLastModifiedTextField(dataDescriptor.getLastModified());
    }

    /**
     * update tab title when any changes saves
     */
     private void updateTabTitle()
     {
         // The title is the site display name, a dash and the series name, so site Dam and series
         // Flow give "Dam-Flow"; the descriptor must have its site set.
         String ddTabName = dataDescriptor.getSite().getDisplayName() +
             "-" + dataDescriptor.getTsName();
         this.setTabName(ddTabName);
         JTabbedPane tab = parent.getTsListTabbedPane();
         int idx = tab.indexOfComponent(this);
         // indexOfComponent gives -1 when this panel is not in the pane, and then only the stored
         // tab name changes.
         if (idx != -1)
             tab.setTitleAt(idx,ddTabName);
     }

    /**
     * Checks if any changes have been made. Returns true if they have.
     * Returns false if the changes have been saved or if changes haven't
     * been made since the last save.
     *
     * @return a boolean specifying a change in the associated fields.
     */
    public boolean hasChanged()
    {
        // Working copies are refreshed without validation and the result is ignored; if the
        // identification panel returns null, the previous working descriptor and limits are
        // compared.
        getFieldValuesFromUser(false);
        // Table number, is-numeric, flags and timestamps are not compared, so a change to only
        // those is not reported.
        if (oldDataDescriptor.getSiteId() != dataDescriptor.getSiteId())
            return true;
        if (!TextUtil.strEqualIgnoreCase(
            oldDataDescriptor.getTsName(), dataDescriptor.getTsName()))
            return true;
        if (!TextUtil.strEqualIgnoreCase(
            oldDataDescriptor.getStatisticsCode(), dataDescriptor.getStatisticsCode()))
            return true;
        if (!TextUtil.strEqualIgnoreCase(
            oldDataDescriptor.getIntervalCode(), dataDescriptor.getIntervalCode()))
            return true;
        if (!TextUtil.strEqualIgnoreCase(
            oldDataDescriptor.getDurationCode(), dataDescriptor.getDurationCode()))
            return true;
		if (oldDataDescriptor.getDataTypeId() != dataDescriptor.getDataTypeId())
			return true;
        if (!TextUtil.strEqualIgnoreCase(
            oldDataDescriptor.getUnitsAbbr(), dataDescriptor.getUnitsAbbr()))
            return true;
        if (!TextUtil.strEqualIgnoreCase(
            oldDataDescriptor.getPlatformDesignator(), dataDescriptor.getPlatformDesignator()))
            return true;
        if (!TextUtil.strEqualIgnoreCase(
            oldDataDescriptor.getDecodesSensorName(), dataDescriptor.getDecodesSensorName()))
            return true;
        if (!TextUtil.strEqualIgnoreCase(
            oldDataDescriptor.getDescription(), dataDescriptor.getDescription()))
            return true;
        // Limits are compared last, against the baseline list.
        if (hasAllLimitsChanged())
            return true;
        return false;
    }

    /**
     * check for limits is changed or not from old limit
     * @return true if changed else false
     */
	private boolean hasLimitsChanged()
    {
        // Compares the pair currently held in the oldLimits and limits fields, so callers set both
        // first. Doubles are compared exactly with !=, so any difference in a stored value counts.
        if (oldLimits.getValueLimitsEnabled() != limits.getValueLimitsEnabled())
            return true;
        if (oldLimits.getRejectHighValue() != limits.getRejectHighValue())
            return true;
        if (oldLimits.getRedHighValue() != limits.getRedHighValue())
            return true;
        if (oldLimits.getYellowHighValue() != limits.getYellowHighValue())
            return true;
        if (oldLimits.getRedLowValue() != limits.getRedLowValue())
            return true;
        if (oldLimits.getYellowLowValue() != limits.getYellowLowValue())
            return true;
        if (oldLimits.getRejectLowValue() != limits.getRejectLowValue())
            return true;
        if (oldLimits.getRedHighSeverityId() != limits.getRedHighSeverityId())
            return true;
        if (oldLimits.getYellowHighSeverityId() != limits.getYellowHighSeverityId())
            return true;
        if (oldLimits.getYellowLowSeverityId() != limits.getYellowLowSeverityId())
            return true;
        if (oldLimits.getRedLowSeverityId() != limits.getRedLowSeverityId())
            return true;

        if (oldLimits.getRocLimitsEnabled() != limits.getRocLimitsEnabled())
            return true;
        if (oldLimits.getHighRateOfChange() != limits.getHighRateOfChange())
            return true;
        if (oldLimits.getLowRateOfChange() != limits.getLowRateOfChange())
            return true;
        if (oldLimits.getRateOfChangePeriod() != limits.getRateOfChangePeriod())
            return true;
        if (oldLimits.getRateOfChangeSeverityId() != limits.getRateOfChangeSeverityId())
            return true;
        // Season dates and time zone count only when the baseline has a value; the season name is
        // not compared here, because callers pair entries by name.
        if (oldLimits.getSeasonStartDate() != null && !oldLimits.getSeasonStartDate().equals(limits.getSeasonStartDate()))
            return true;
        if (oldLimits.getSeasonEndDate() != null && !oldLimits.getSeasonEndDate().equals(limits.getSeasonEndDate()))
            return true;
        if (oldLimits.getSeasonTz() != null && !oldLimits.getSeasonTz().equals(limits.getSeasonTz()) )
            return true;
        return false;
    }

	/**
	 * compares the new array of limits with the old one
	 * @return true if changed else false.
	 */
    private boolean hasAllLimitsChanged()
    {
        boolean retval = false;
        // With an empty baseline, any new entry that defines value or rate-of-change limits is a
        // change; entries that define neither are passed over.
        if(oldlimitsArray.size() == 0)
        {
            for(int i =0; i<limitsArray.size(); i++)
            {
                if(limitsArray.get(i).valueLimitsDefined() || limitsArray.get(i).rocLimitsDefined())
                    return true;
            }
        }
        // compare old limits to new limits array.
        for(int i = 0; i<limitsArray.size(); i++)
        {
            // A seasoned entry whose name the limits panel does not list counts as new;
            // setLimitsStateInArray uses the same test to mark entries as added.
            if(limitsArray.get(i).getSeasonName() != null &&
                !tsLimitsAlarmsPanel.getStrlimitNames().contains(limitsArray.get(i).getSeasonName()))
               return true;
        }
        // Each baseline entry is paired with the first working entry of the same season, or an
        // unseasoned entry with an unseasoned one. A seasoned/unseasoned mismatch returns true as
        // soon as the scan meets it, so baseline [U] against working [A, U] returns true at A
        // before U is reached.
        for(int i = 0 ; i< oldlimitsArray.size(); i++)
        {
            boolean seasonFound = false;
            oldLimits = oldlimitsArray.get(i);
            for(int j= 0; j< limitsArray.size(); j++)
            {
                limits = limitsArray.get(j);
                if(oldLimits.getSeasonName() == null && limits.getSeasonName() != null) 
                    return true;
                if(oldLimits.getSeasonName() != null && limits.getSeasonName() == null)
                    return true;
                if(oldLimits.getSeasonName() == null && limits.getSeasonName() == null)
                {
                    retval = hasLimitsChanged();
                    if (retval) return true;
                    break;
                }
                if(oldLimits.getSeasonName().equals(limits.getSeasonName()))
                {
                    seasonFound = true;
                    retval = hasLimitsChanged();
                    if (retval)  return true;
                    break;
                }
            }
            // An old season with no match in the new list was deleted, which is a change.
            if(!seasonFound && oldLimits.getSeasonName() != null) return true;
       }
        // Reached only when every pairing compared equal, so the value here is false.
        return retval;

    }
    /**
     * Launch Corrections Frame to create corrections for editing
     */
    public void correctionsEntity()
    {
        // Only a saved series, with id other than -1, is offered corrections; a null descriptor or
        // a new series does nothing.
        if(dataDescriptor != null && dataDescriptor.getDataId() != -1)
        {
            int numValues = tsDb.getNumValues(dataDescriptor);
            // With no stored values the corrections frame is not opened, and an information dialog
            // is shown instead.
            if(numValues > 0)
                new TsCorrectionsFrame(tsDb, dataDescriptor);
            else
            {
                JOptionPane.showMessageDialog(this, correctionsButtonMsg,
                    infoLabel, JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Creates a new <code>DataDescriptor</code> object and copies the fields
     * of the <code>DataDescriptor</code> object passed in into it.
     * @param ddIn the <code>DataDescriptor</code> object to assign to this panel.
     */
    private void copyDataDescriptor(DataDescriptor ddIn)
    {
        // Always a new object, so the copy can be edited without touching the source; the site and
        // data type objects are shared by reference and left unset when the source has none.
        dataDescriptor = new DataDescriptor();
        dataDescriptor.setDataId(ddIn.getDataId());
        dataDescriptor.setSiteId(ddIn.getSiteId());
        if (ddIn.getSite() != null)
            dataDescriptor.setSite(ddIn.getSite());
        dataDescriptor.setTsName(ddIn.getTsName());
        dataDescriptor.setStatisticsCode(ddIn.getStatisticsCode());
        dataDescriptor.setIntervalCode(ddIn.getIntervalCode());
        dataDescriptor.setDurationCode(ddIn.getDurationCode());
        dataDescriptor.setDataTypeId(ddIn.getDataTypeId());
        if (ddIn.getDataType() != null)
            dataDescriptor.setDataType(ddIn.getDataType());
        dataDescriptor.setUnitsAbbr(ddIn.getUnitsAbbr());
        dataDescriptor.setPlatformDesignator(ddIn.getPlatformDesignator());
        dataDescriptor.setDescription(ddIn.getDescription());
        dataDescriptor.setDecodesSensorName(ddIn.getDecodesSensorName());
        dataDescriptor.setTableNumber(ddIn.getTableNumber());
        dataDescriptor.setLastModified(ddIn.getLastModified());
        dataDescriptor.setLastReadFromDb(ddIn.getLastReadFromDb());
        dataDescriptor.setIsNumeric(ddIn.getIsNumeric());
        dataDescriptor.setFlags(ddIn.getFlags());
    }

    /**
     * Creates a new <code>Limits</code> object and copies the value and
     * rate-of-change settings of the <code>Limits</code> object passed in into it.
     * @param limitsIn the <code>Limits</code> object to assign to this panel.
     */
    private void copyLimits(Limits limitsIn)
    {
        // The new entry takes the working descriptor's data id, not the source's; season name,
        // dates, time zone and state are not copied.
        limits = new Limits(dataDescriptor.getDataId());
        limits.setValueLimitsEnabled(limitsIn.getValueLimitsEnabled());
        limits.setRejectHighValue(limitsIn.getRejectHighValue());
        limits.setRedHighValue(limitsIn.getRedHighValue());
        limits.setYellowHighValue(limitsIn.getYellowHighValue());
        limits.setYellowLowValue(limitsIn.getYellowLowValue());
        limits.setRedLowValue(limitsIn.getRedLowValue());
        limits.setRejectLowValue(limitsIn.getRejectLowValue());
        limits.setRedHighSeverityId(limitsIn.getRedHighSeverityId());
        limits.setYellowHighSeverityId(limitsIn.getYellowHighSeverityId());
        limits.setYellowLowSeverityId(limitsIn.getYellowLowSeverityId());
        limits.setRedLowSeverityId(limitsIn.getRedLowSeverityId());
        limits.setRocLimitsEnabled(limitsIn.getRocLimitsEnabled());
        limits.setHighRateOfChange(limitsIn.getHighRateOfChange());
        limits.setLowRateOfChange(limitsIn.getLowRateOfChange());
        limits.setRateOfChangePeriod(limitsIn.getRateOfChangePeriod());
        limits.setRateOfChangeSeverityId(limitsIn.getRateOfChangeSeverityId());

    }
    /**
     * coppies the new limits array in teh presnet limit arry
     * @param limitsArrayIn limit array
     */
    private void copyLimitsArray(ArrayList<Limits> limitsArrayIn)
    {
        // Rebuilds limitsArray as a new list holding the same Limits objects, so after
        // oldlimitsArray = limitsArray this call leaves two lists with shared elements.
        limitsArray = new ArrayList<Limits> ();
        for (int i = 0; i< limitsArrayIn.size(); i++)
        {
           limitsArray.add(limitsArrayIn.get(i));
        }
    }
    /**
     * Method will compare the new limit array with the old one and set their lmit state
     * according to that.
     * unchanged = 0
     * addd  = 1
     * modify = 2
     * delete = 3
     * if any seanon limit is removed from limit list then it will add to the present limits so
     * that old seanon limit will remove form the db.
     */
    private void setLimitsStateInArray()
    {
        // Each baseline entry is matched against the working list: an unseasoned entry with an
        // unseasoned one, a seasoned entry by name.
        for (int i = 0;  i < oldlimitsArray.size(); i++)
        {
            boolean  seasonFound =false;
            boolean isSingleLimit = false;
            oldLimits = oldlimitsArray.get(i);
            for(int j = 0; j < limitsArray.size(); j++)
            {
                limits = limitsArray.get(j);
                // A baseline unseasoned entry marks as added every seasoned working entry it
                // passes. If no unseasoned working entry follows, isSingleLimit stays true and the
                // baseline entry is deleted: baseline [U] against [A, B] gives [U(3), A(1), B(1)].
                if(oldLimits.getSeasonName() == null)
                {
                    if(limits.getSeasonName() == null)
                    {
                        if(hasLimitsChanged())
                            limits.setLimitState(2);
                        else
                            limits.setLimitState(0);
                        // When both old and new have an unseasoned entry, the old one is kept and
                        // the remaining old entries are still compared.
                        isSingleLimit = false;
                        break;
                    }
                    isSingleLimit = true ;
                    limits.setLimitState(1);

                } else if(limits.getSeasonName() == null && limits.getLimitState() != 3)
                {
                    // An unseasoned working entry met while looking for a season is marked
                    // modified; the state 3 test keeps deletion entries already inserted at the
                    // front from being remarked.
                    limits.setLimitState(2);
                } else if(oldLimits.getSeasonName().equals(limits.getSeasonName()))
                {
                    // Same season name: the entry gets state 0 or 2 from the field comparison, and
                    // the scan for this baseline entry stops.
                    seasonFound = true;
                    if(hasLimitsChanged())
                        limits.setLimitState(2);
                    else
                        limits.setLimitState(0);
                    break;
                }
            }
           // A season missing from the working list, or an unseasoned entry replaced only by
           // seasons, goes back into the list as a deletion entry; baseline [A, B] against [A']
           // gives [B(3), A'].
           if((!seasonFound && oldLimits.getSeasonName() != null)||isSingleLimit)
           {
               // The baseline object's high limits and high rate are set to Double.MAX_VALUE and
               // its lows to negative infinity before it is marked 3.
               oldLimits.redHighValue = Double.MAX_VALUE ;
               oldLimits.yellowHighValue = Double.MAX_VALUE ;
               oldLimits.rejectHighValue = Double.MAX_VALUE ;

               oldLimits.redLowValue = Double.NEGATIVE_INFINITY ;
               oldLimits.yellowLowValue = Double.NEGATIVE_INFINITY ;
               oldLimits.rejectLowValue = Double.NEGATIVE_INFINITY ;

               oldLimits.highRateOfChange = Double.MAX_VALUE ;
               oldLimits.lowRateOfChange = Double.NEGATIVE_INFINITY ;
               oldLimits.setLimitState(3);
               // Inserting at index 0 shifts the working list, so later baseline entries also scan
               // this deletion entry.
               limitsArray.add(0,oldLimits);
           }
        }
        // Finally, every seasoned entry the limits panel does not list is marked added, replacing
        // any state set above, including 3.
        for(int i = 0; i<limitsArray.size(); i++)
        {
            if(limitsArray.get(i).getSeasonName() != null &&
                !tsLimitsAlarmsPanel.getStrlimitNames().contains(limitsArray.get(i).getSeasonName()))
                limitsArray.get(i).setLimitState(1);
        }
    }
}
