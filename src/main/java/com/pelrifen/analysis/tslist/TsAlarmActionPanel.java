/*
 * Provides an editing tab for one alarm action record: it shows the record's id, name, type,
 * flags, description and properties, and lets the user rename, save or close it. setAlarmAction
 * keeps the given action as a baseline and edits a separate working copy. fillFields puts the
 * working copy into the widgets, and getDataFromFields reads it back. hasChanged compares the
 * baseline with the working copy. saveChanges writes the working copy through the database object
 * from TsDbEditorFrame, updates the list panel and makes the saved record the new baseline.
 * Picking a type in the combo box loads that type's exec class to show help text and, for a new
 * action, to add empty property rows.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.AlarmActionExec;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.EnumValue;
import decodes.dbeditor.ChangeTracker;
import decodes.gui.EnumComboBox;
import decodes.gui.PropertiesEditPanel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

/**
Alarm actions GUI.
One tab for each alarm action in the data base.
Can add new/save/close/correctionsEntity the alarm actions to the data base.
*/

public class TsAlarmActionPanel extends TsDbEditorTab
    implements TsEntityOpsController, ChangeTracker
{
    /**
     * Working copy that the widgets read from and write into; built by copyAlarmAction, so edits
     * never touch oldAlarmAction directly.
     */
    private AlarmAction alarmAction;
    /**
     * Baseline for hasChanged and the "old" argument passed to the list panel on save; holds the
     * object given to setAlarmAction until a save replaces it with the saved working copy.
     */
    private AlarmAction oldAlarmAction;
    private TsEntityOpsPanel tsEntityOpsPanel;
    /**
     * Set only through setParent; rename, save and close reach the alarm list panel and tabbed
     * pane through it, so it must be set before those actions run.
     */
    private TsDbEditorFrame parent;

    private BorderLayout mainBorderLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();
    private GridBagLayout mainPanelGridBagLayout = new GridBagLayout();
    private JPanel northPanel = new JPanel();
    private GridBagLayout northPanelGridBagLayout = new GridBagLayout();
    private JPanel actionPropertiesPanel = new JPanel();
    private GridBagLayout actionPropPanelGridBagLayout = new GridBagLayout();
    private TitledBorder actionPropPanelTitledBorder;
    /**
     * Properties shown by propEditPanel; starts empty and is pointed at the working copy's props
     * by fillFields and after each save.
     */
    private Properties otherProperties;
    private PropertiesEditPanel propEditPanel;
    private JPanel helpMessagePanel = new JPanel();
    private GridBagLayout helpMsgPanelGridBagLayout = new GridBagLayout();
    private TitledBorder helpMsgPanelTitledBorder;
    private JTextArea helpMessageTextArea = new JTextArea();
    private JScrollPane helpMessageJScrollPane = new JScrollPane();

    private JLabel actionIdLabel = new JLabel();
    private JTextField actionIdTextField = new JTextField();
    private JLabel actionNameLabel = new JLabel();
    private JTextField actionNameTextField = new JTextField();
    private JButton renameButton = new JButton();
    private JLabel actionTypeLabel = new JLabel();
    private EnumComboBox actionTypeComboBox = new EnumComboBox("AlarmType");
    private JCheckBox actionEnabled = new JCheckBox();
    private JCheckBox actCurrentData = new JCheckBox();
    private JLabel descriptionLabel = new JLabel();
    private JTextArea descriptionTextArea = new JTextArea();
    private JScrollPane descJScrollPane = new JScrollPane();

    private String actionIdLabelStr;
    private String actionNameLabelStr;
    private String renameLabelStr;
    private String actionTypeLabelStr;
    private String actionEnabledLabelStr;
    private String actCurrentDataLabelStr;
    private String descriptionLabelStr;
    private String actionPropPanelTitleLabelStr;
    private String helpMsgPanelTitleLabelStr;
    private String actionNameRequired;
    private String actionNameErrorMsg;
    private String actionNameExistsErrorMsg;
    private String saveChangesLabel;
    private String actionNameErrMsg;
    private String actionTypeErrMsg;

    /**
     * Prefix for log messages written by saveChanges.
     */
    public String module = "TsAlarmActionPanel";

    public TsAlarmActionPanel(ResourceBundle labelDescriptions)
    {
        // The ops panel gets this tab as its controller, so its buttons call back into saveEntity
        // and closeEntity.
        tsEntityOpsPanel = new TsEntityOpsPanel(this, labelDescriptions);
        // The label strings must be loaded before jbInit, which copies them onto the widgets.
        setAllLabels(labelDescriptions);

        otherProperties = new Properties();
        propEditPanel = new PropertiesEditPanel(otherProperties);

        try {
            // The name field cannot be typed into; a name only changes through the rename button,
            // which runs the empty-name and uniqueness checks.
            actionNameTextField.setEditable(false);
            helpMessageTextArea.setEditable(false);
            // Any exception during layout is printed and swallowed, so construction still returns
            // a panel.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setAllLabels(ResourceBundle labelDescriptions)
    {
        // Field labels get a trailing colon here, while checkbox texts and panel titles are used
        // as read from the bundle.
        actionIdLabelStr = labelDescriptions.getString("TsAlarmActionPanel.actionIdLabel") +
                           ":";
        actionNameLabelStr = labelDescriptions.getString("TsAlarmActionPanel.actionNameLabel") +
                             ":";
        renameLabelStr = labelDescriptions.getString("TsAlarmActionPanel.renameLabel");
        actionTypeLabelStr = labelDescriptions.getString("TsAlarmActionPanel.actionTypeLabel") +
                             ":";
        actionEnabledLabelStr = labelDescriptions.getString(
            "TsAlarmActionPanel.actionEnabledLabel");
        actCurrentDataLabelStr = labelDescriptions.getString(
            "TsAlarmActionPanel.actCurrentDataLabel");
        descriptionLabelStr = labelDescriptions.getString(
            "TsAlarmActionPanel.descriptionLabel") +
                              ":";
        actionPropPanelTitleLabelStr = labelDescriptions.getString(
            "TsAlarmActionPanel.actionPropPanelTitleLabel");
        helpMsgPanelTitleLabelStr = labelDescriptions.getString(
            "TsAlarmActionPanel.helpMsgPanelTitleLabel");
        actionNameRequired =
            labelDescriptions.getString("TsAlarmActionPanel.actionNameRequired");
        actionNameErrorMsg =
            labelDescriptions.getString("TsAlarmActionPanel.actionNameErrorMsg");
        actionNameExistsErrorMsg =
            labelDescriptions.getString(
                "TsAlarmActionPanel.actionNameExistsErrorMsg");
        // This one string comes from the editor's shared generic labels, not from the bundle
        // passed in.
        saveChangesLabel =
            TsDbEditor.getGenericLabels().getString("saveChangesLabel");
        actionNameErrMsg =
            labelDescriptions.getString("TsAlarmActionPanel.actionNameErrMsg");
        actionTypeErrMsg =
            labelDescriptions.getString("TsAlarmActionPanel.actionTypeErrMsg");
    }

    private void jbInit() throws Exception
    {
        // The form goes in CENTER and the save/close ops panel goes in SOUTH of this border
        // layout.
        this.setLayout(mainBorderLayout);

        actionIdLabel.setText(actionIdLabelStr);
        actionNameLabel.setText(actionNameLabelStr);
        actionTypeLabel.setText(actionTypeLabelStr);
        actionEnabled.setText(actionEnabledLabelStr);
        actCurrentData.setText(actCurrentDataLabelStr);
        descriptionLabel.setText(descriptionLabelStr);

        actionIdTextField.setMinimumSize(new Dimension(11, 18));
        actionIdTextField.setEditable(false);
        actionIdTextField.setPreferredSize(new Dimension(11, 18));

        actionNameTextField.setMinimumSize(new Dimension(11, 18));
        actionNameTextField.setPreferredSize(new Dimension(11, 18));

        renameButton.setText(renameLabelStr);

        actionTypeComboBox.setMinimumSize(new Dimension(11, 18));
        actionTypeComboBox.setPreferredSize(new Dimension(11, 18));
        // Picking a type seeds property rows for a new action; a second listener added at the end
        // of jbInit refreshes the help text on the same event.
        actionTypeComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                actionTypeSelected();
            }
        });
        actionEnabled.setMinimumSize(new Dimension(85, 18));
        actionEnabled.setPreferredSize(new Dimension(85, 18));

        descriptionTextArea.setPreferredSize(new Dimension(335, 45));
        descriptionTextArea.setMinimumSize(new Dimension(335, 45));
        descriptionTextArea.setLineWrap(true);
        // The description area sits in a scroll pane with an always-visible vertical bar, and line
        // wrap keeps long text from scrolling sideways.
        descJScrollPane.getViewport().add(descriptionTextArea, null);
        descJScrollPane.setVerticalScrollBarPolicy(
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        renameButton.addActionListener(
            new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                renameButton_actionPerformed(e);
            }
        });

        // The north grid has labels in column 0, editors in column 1 and the rename button in
        // column 2. Rows run 0 = id, 1 = name, 2 = type, 3 = enabled, 4 = current data only, 5 =
        // description.
        northPanel.setLayout(northPanelGridBagLayout);
        northPanel.add(actionIdLabel,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.EAST, GridBagConstraints.NONE
						,new Insets(10, 30, 0, 0), 2, 5));
        northPanel.add(actionIdTextField,
                       new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
						,new Insets(10, 0, 0, 0), 62, 5));

        northPanel.add(actionNameLabel,
                       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.EAST, GridBagConstraints.NONE
						,new Insets(5, 30, 0, 0), 2, 5));

        northPanel.add(actionNameTextField,
                       new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
						,new Insets(5, 0, 0, 0), 62, 5));

        northPanel.add(renameButton,
                       new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE
						,new Insets(5, 20, 0, 220), 0, 0));
        northPanel.add(actionTypeLabel,
                       new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
						,GridBagConstraints.EAST, GridBagConstraints.NONE
						,new Insets(5, 30, 0, 0), 2, 5));
        northPanel.add(actionTypeComboBox,
                       new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
						,new Insets(5, 0, 0, 0), 62, 5));
        northPanel.add(actionEnabled,
                       new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE
						,new Insets(5, 0, 0, 0), 62, 5));
        // Spans two columns so the longer checkbox text can extend under the rename button column.
        northPanel.add(actCurrentData,
                       new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE
						,new Insets(5, 0, 0, 0), 62, 5));
        northPanel.add(descriptionLabel,
                       new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
						,GridBagConstraints.EAST, GridBagConstraints.NONE
						,new Insets(5, 30, 0, 0), 2, 5));

        // The description spans columns 1 and 2 and stretches horizontally, with a 110-pixel right
        // inset.
        northPanel.add(descJScrollPane,
                       new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
						,new Insets(5, 0, 0, 110), 62, 5));


        actionPropertiesPanel.setLayout(actionPropPanelGridBagLayout);

        actionPropPanelTitledBorder = new TitledBorder(BorderFactory.
            createEtchedBorder(Color.white, new Color(148, 145, 140)),
            actionPropPanelTitleLabelStr);

        // The property editor gets a fixed minimum and preferred size of 620 by 120 and carries
        // the titled border itself.
        propEditPanel.setPreferredSize(new Dimension(620, 120));

        propEditPanel.setMinimumSize(new Dimension(620, 120));
        propEditPanel.setBorder(actionPropPanelTitledBorder);
        actionPropertiesPanel.add(propEditPanel,
                                  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(10, 0, 10, 0), 55, 7));

        helpMessagePanel.setLayout(helpMsgPanelGridBagLayout);
        helpMsgPanelTitledBorder = new TitledBorder(BorderFactory.
            createEtchedBorder(Color.white, new Color(148, 145, 140)),
            helpMsgPanelTitleLabelStr);
        helpMessagePanel.setBorder(helpMsgPanelTitledBorder);
        helpMessageJScrollPane.getViewport().add(helpMessageTextArea, null);
        helpMessagePanel.add(helpMessageJScrollPane,
                             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 5, 0, 5), 0, 0));

        // The north form, property panel and help panel are stacked in rows 0 to 2, each with
        // weight 1.0, so extra height is shared among all three.
        mainPanel.setLayout(mainPanelGridBagLayout);
        mainPanel.add(northPanel,
                      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
           , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
           new Insets(0, 0, 0, 0), 55, 7));

        mainPanel.add(actionPropertiesPanel,
                      new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
           , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
           new Insets(15, 0, 0, 0), 55, 7));

        mainPanel.add(helpMessagePanel,
                      new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
           , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
           new Insets(5, 0, 45, 0), 55, 7));

        this.add(mainPanel, BorderLayout.CENTER);
        this.add(tsEntityOpsPanel, BorderLayout.SOUTH);
        // Rebuilds the help text whenever the type selection changes, including when fillFields
        // sets the selection programmatically.
        actionTypeComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ex) {
                actionTypeChange();
            }
        });
    }

    /**
    This method will set the instance's alarmAction.
    */
    public void setAlarmAction(AlarmAction aa) {
        // The given object becomes the baseline as is; only the working copy made next is edited,
        // so the caller's object stays unchanged until a save.
        oldAlarmAction = null;
        oldAlarmAction = aa;
        copyAlarmAction(oldAlarmAction);
        fillFields();
    }

    /**
    This method will copy aa to alarmAction's instance.
    @param aa alarm action wanted to be copy
    */
    private void copyAlarmAction(AlarmAction aa) {
        // Builds a fresh object field by field, so the working copy and the source are never the
        // same instance. Properties are carried over through PropertiesUtil.copyProps with the new
        // object's props as the target.
        alarmAction = new AlarmAction();
        alarmAction.setActionId(aa.getActionId());
        alarmAction.setActionName(aa.getActionName());
        alarmAction.setActionType(aa.getActionType());
        alarmAction.setCurrentDataOnly(aa.isCurrentDataOnly());
        alarmAction.setEnabled(aa.isEnabled());
        alarmAction.setDescription(aa.getDescription());
        PropertiesUtil.copyProps(alarmAction.getProps(), aa.getProps());
    }

    /**
    This method will show all the currents alarm action object data in the
    fields.
    */
    private void fillFields() {
        // An id of -1 marks an action that has no database id yet; the field is left blank then.
        // For example, id 42 shows "42" and -1 shows "".
        actionIdTextField.setText("");
        if (alarmAction.getActionId() != -1) {
            actionIdTextField.setText("" + alarmAction.getActionId());
        }
        actionNameTextField.setText((alarmAction.getActionName() == null) ?
                                    "" : alarmAction.getActionName());
        // With no type, the combo keeps whatever it currently shows; getDataFromFields later
        // stores that selection into the working copy.
        if (alarmAction.getActionType() != null) {
            actionTypeComboBox.setSelection(alarmAction.getActionType());
        }
        actionEnabled.setSelected(alarmAction.isEnabled());
        actCurrentData.setSelected(alarmAction.isCurrentDataOnly());
        // After this, the property editor works on the working copy's props object as returned by
        // getProps.
        descriptionTextArea.setText(alarmAction.getDescription());

        // otherProperties is re-pointed here so that getDataFromFields copies the editor's content
        // from the same object that the panel displays.
        otherProperties = alarmAction.getProps();
        propEditPanel.setProperties(otherProperties);
    }

    /**
    This method gets data from the textfields.
    @param validationFlag indicate if must do validation for fields or not
    @return true if all data is successfully set, false otherwise.
    */
    private boolean getDataFromFields(boolean validationFlag) {
        //action name
        String actionName = actionNameTextField.getText().trim();
        // The name is stored before validation, so even a failed validated read leaves the trimmed
        // field text in the working copy.
        alarmAction.setActionName(actionName);
        // With validationFlag false, both checks pass whatever the fields hold, so no error dialog
        // appears and the method returns true. With it true, an empty name or type stops the read
        // at that field and shows one error.
        if ( (actionName != null && !actionName.equals("")) || !validationFlag) {
            //action type
            String actionType = actionTypeComboBox.getSelection();
            alarmAction.setActionType(actionType);
            if ( (actionType != null && !actionType.equals("")) || !validationFlag) {
                alarmAction.setEnabled(actionEnabled.isSelected());
                alarmAction.setCurrentDataOnly(actCurrentData.isSelected());
                alarmAction.setDescription(descriptionTextArea.getText().trim());
                // Commits pending edits in the property panel into otherProperties before they are
                // copied into the working copy's props.
                propEditPanel.saveChanges();
                PropertiesUtil.copyProps(alarmAction.getProps(), otherProperties);
                return true;
            }
            else {
                //show error action type error
                TsDbEditorFrame.instance().showError(actionTypeErrMsg);
            }
        }
        else {
            //show error action name empty
            TsDbEditorFrame.instance().showError(actionNameErrMsg);
        }
        // Reached only with validation on, after an empty name or empty type has been reported.
        return false;
    }

    /**
    This method will be executed when the "rename" button is clicked.
    That means that the user is trying to rename the current alarm action.
    @param e ActionEvent
    */
    public void renameButton_actionPerformed(ActionEvent e)
    {
        // A null result means the user cancelled the dialog, so nothing changes.
        String newName = JOptionPane.showInputDialog(this, actionNameRequired);
        if (newName == null) return;
        newName = newName.trim();
        String nameInTextField = actionNameTextField.getText().trim();
        // A blank entry is ignored silently when the field already holds a name; the error appears
        // only when both are empty.
        if (newName.length() == 0) {
            if (nameInTextField.length() == 0) {
                // show that action name can not be empty
                TsDbEditorFrame.instance().showError(actionNameErrorMsg);
            }
            return;
        }
        // Comparisons are case-insensitive. If the field shows "Pager" and the user enters
        // "pager", nothing happens. If the working copy's name is "Email" and the user enters
        // "email", that name is accepted without the list check, so a name cannot be rejected as a
        // duplicate of itself.
        if (alarmAction != null) {
            // An input that equals the field text ignoring case ends here, before the list check.
            if (newName.equalsIgnoreCase(actionNameTextField.getText().trim())) {
                return;  // same name, change was aborted
            }
            // A name that matches the working copy's stored name skips the uniqueness check and
            // only updates the field and the tab.
            if (newName.equalsIgnoreCase(alarmAction.getActionName())) {
                // name matches the stored action name, just set it in the field.
                actionNameTextField.setText(newName);
                resetTabName(newName);
                return;
            }
        }
        // Check given name against list names for uniqueness.
        if (actionExistsInList(newName)) {
            //show error action name exists in the database list
            return;
        }
        // Valid new name: show it in the field and the tab.
        actionNameTextField.setText(newName);
        resetTabName(newName);
    }

    /**
     * Asks the alarm list panel whether any listed action already has this name, and shows the
     * "exists" error itself when it does; callers only need the boolean.
     */
    private boolean actionExistsInList(String newName)
    {
        //check if the name is already in the alarm action list
        if (parent.getTsAlarmsListPanel().aaExistsInList(newName)) {
            // Show error action with same name exists
            TsDbEditorFrame.instance().showError(actionNameExistsErrorMsg);
            return true;
        }
        return false;
    }

    /**
    This method will change the tab name.
    @param actionName name of the action for the tab
    */
    private void resetTabName(String actionName) {
        // Tab titles carry an "A:" prefix; for example "Email" becomes "A:Email", and a null or
        // empty name becomes "A:unknown".
        String actionTabName = actionName;
        if (actionName == null || actionName.equals("")) {
            actionTabName = "unknown";
        }
        actionTabName = "A:" + actionTabName;
        setTabName(actionTabName);

        // Both this tab's own stored name and the visible title are updated; when the panel is not
        // in the tabbed pane, indexOfComponent returns -1 and only the stored name changes.
        JTabbedPane tab = parent.getTsAlarmsListTabbedPane();
        int idx = tab.indexOfComponent(this);
        if (idx != -1) {
            tab.setTitleAt(idx, actionTabName);
        }
    }

    /**
    This method is used to set the edit frame instance for future access
    @param parent the edit alarm frame
    */
    void setParent(TsDbEditorFrame parent)
    {
        this.parent=parent;
    }

    // These are TsEntityOpsController interfaces controlling the below TsEntityOpsPanel
    // where the user can select save, close or correctionsEntity
    public String getEntityName()
    {
        // A fixed string that identifies this controller to the ops panel, whatever action is
        // loaded.
        return "TsAlarmActionPanel";
    }

    /**
    This method will be executed when the user is trying to "save" the
    current alarm action object to the database.
    */
    public void saveEntity()
    {
        // Nothing is written unless both name and type are non-empty; an empty field shows its
        // error and skips the save.
        if (getDataFromFields(true)) {
            saveChanges();
        }
    }

    /**
    This method will be executed when the user is trying to "close" the
    current alarm action object.
    */
    public void closeEntity()
    {
        // hasChanged also reads the widgets into the working copy, so a YES answer saves exactly
        // the compared state.
        if (hasChanged()) {
            // YES validates and saves, and the tab stays open if either step fails. NO closes
            // without saving. CANCEL or closing the dialog keeps the tab open.
            int r = JOptionPane.showConfirmDialog(this, saveChangesLabel);
            if (r == javax.swing.JOptionPane.CANCEL_OPTION
                || r == javax.swing.JOptionPane.CLOSED_OPTION)
                return;
            else if (r == javax.swing.JOptionPane.YES_OPTION) {
                if (!getDataFromFields(true))
                    return;
                if (!saveChanges())
                    return;
            }
        }
        TsDbEditorTabbedPane tsAlarmsListTabbedPane = parent.
            getTsAlarmsListTabbedPane();
        // Removing the panel from the tabbed pane is what closes the tab; any unsaved edits are
        // dropped.
        tsAlarmsListTabbedPane.remove(this);
    }

    /**
    This method will be executed when the user is trying to "close" the
    current  alarm action object.
    */
    @Override
    public void forceClose()
    {
    }

    /**
    This method will be executed when the user is trying to "correctionsEntity" the
    current alarm action object to the memory that contain it now.
    */
    public void correctionsEntity()
    {
    }

    // ChangeTracker interface:
    /**
    @return true if data has been changed & needs saving.
    */
    public boolean hasChanged()
    {
        // Reads the widgets into the working copy without validation, which also commits pending
        // property edits. The check therefore changes the working copy as a side effect.
        getDataFromFields(false);

        // Name, type and description are compared ignoring case, so renaming "Email" to "EMAIL"
        // alone does not count as a change. The two flags and the property sets are compared
        // exactly.
        if (!TextUtil.strEqualIgnoreCase(oldAlarmAction.getActionName(),
                                         alarmAction.getActionName()))
            return true;
        else if (!TextUtil.strEqualIgnoreCase(oldAlarmAction.getActionType(),
                                              alarmAction.getActionType()))
            return true;
        else if (oldAlarmAction.isEnabled() != alarmAction.isEnabled())
            return true;
        else if (oldAlarmAction.isCurrentDataOnly() !=
                 alarmAction.isCurrentDataOnly())
            return true;
        else if (!TextUtil.strEqualIgnoreCase(oldAlarmAction.getDescription(),
                                              alarmAction.getDescription()))
            return true;
        else if (!PropertiesUtil.
                 propertiesEqual(oldAlarmAction.getProps(),
                                 alarmAction.getProps()))
            return true;
        return false;
    }

    /**
    This method will save the current alarm object in the database.
    */
    public boolean saveChanges()
    {
        // With no database object, the save is logged as a failure and reported as not done;
        // nothing is written and the status label is untouched.
        TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
        if (tsDb != null) {
            parent.setStatusLabel("Saving!");
            try {
                tsDb.writeAlarmAction(alarmAction);
                // Shows the id the working copy carries after the write, so a new action's blank
                // id field is filled once it is saved.
                actionIdTextField.setText("" + alarmAction.getActionId());

                // The list panel receives the previous baseline and the saved copy, so it can
                // replace the old entry with the new one.
                parent.getTsAlarmsListPanel().modifyAlarmActionList(
                    oldAlarmAction, alarmAction);
                resetTabName(alarmAction.getActionName());
                // The saved object becomes the baseline and a new working copy is made from it, so
                // that hasChanged reports no change right after a save.
                oldAlarmAction = alarmAction;
                copyAlarmAction(oldAlarmAction);
                // The property editor is re-pointed at the new working copy's props; without this
                // it would keep editing the object that is now the baseline.
                otherProperties = alarmAction.getProps();
                propEditPanel.setProperties(otherProperties);
            }
            catch (DbIoException ex) {
                // A write failure is logged and shown to the user; the baseline, working copy and
                // tab title stay as they were, and false tells closeEntity to keep the tab open.
                Logger.instance().failure(module +
                                          " Can not write Alarm Action to the " +
                                          "Database " +
                                          ex.getMessage());
                //show error message
                TsDbEditorFrame.instance().showError(ex.toString());
                return false;
            }
            parent.setStatusLabel("Saved Done!");
            return true;
        }
        else {
            Logger.instance().failure(module +
                                      ":saveChanges() The TsDb obj is null.");
            return false;
        }
    }

    private void actionTypeChange()
    {
        // Get Alarm Action type & try to instantiate a class loader for it.
        EnumValue ev = (EnumValue) actionTypeComboBox.getSelectedEnumValue();
        // A missing selection or a type with no exec class clears the help text and prints which
        // case occurred to standard output.
        if (ev == null || ev.execClassName == null) {
            if (ev == null) {
                System.out.println("EnumValue is null.");
            }
            else if (ev.execClassName == null) {
                System.out.println("ExecClassName is null.");
            }

            helpMessageTextArea.setText("");
            return;
        }
        try {
            Class execClass = ev.getExecClass();
            // The exec class is instantiated only to ask for its help text and its list of valid
            // properties.
            AlarmActionExec exec = (AlarmActionExec) execClass.newInstance();
            StringBuilder sb = new StringBuilder(exec.getHelpText());
            String props[] = exec.listValidProperties();
            // Each property line is appended on its own indented line; for example, entries "a"
            // and "b" add "\nSupported Properties: \n  a\n  b" after the help text.
            if (props.length > 0) // If there are properties, list them.
            {
                sb.append("\nSupported Properties: ");
                for (int i = 0; i < props.length; i++)
                    sb.append("\n  " + props[i]);
            }
            helpMessageTextArea.setText(sb.toString());
        }
        catch (ClassNotFoundException ex) {
            helpMessageTextArea.setText("Cannot load exec class '"
                                        + ev.execClass + "': " + ex);
        }
        catch (ClassCastException ex) {
            helpMessageTextArea.setText("Alarm action exec class '" +
                                        ev.execClass
                                        + " is not a subclass of " +
                                        "AlarmActionExec ': " + ex);
        }
        catch (Exception ex) {
            helpMessageTextArea.setText("Cannot instantiate object of " +
                                        "class '" + ev.execClass + "': " + ex);
        }
    }

    private void actionTypeSelected()
    {
        // Property rows are seeded only while the working copy has no type, which covers an action
        // that has not been given a type yet.
        if (alarmAction.getActionType() == null)
            // true if this is not an existing action (being edited)
        {
            EnumValue actionTypeEV =
                (EnumValue) actionTypeComboBox.getSelectedEnumValue();
            try {
                Class execClass = actionTypeEV.getExecClass();
                AlarmActionExec aae = (AlarmActionExec) execClass.newInstance();
                String validprops[] = aae.listValidProperties();
                if (validprops != null && validprops.length > 0) {
                    String propnames[] = new String[validprops.length];
                    for (int idx = 0; idx < validprops.length; idx++) {
                        // Keeps only the text before the first space of each entry as the property
                        // name; for example "host Server name" gives "host", and an entry with no
                        // space is used whole.
                        String vp = validprops[idx].trim();
                        int spidx = vp.indexOf(' ');
                        if (spidx > 0)
                            propnames[idx] = vp.substring(0, spidx);
                        else
                            propnames[idx] = vp;
                    }
                    // Empty rows left from an earlier type are removed before the new type's names
                    // are added, so switching types does not pile up unused rows.
                    propEditPanel.removeEmptyProps();
                    propEditPanel.addEmptyProps(propnames);
                }
            }
            catch (Exception ex) {
                Logger.instance().warning("Invalid exec class selected: " +
                                          ex);
            }
        }
    }
}
