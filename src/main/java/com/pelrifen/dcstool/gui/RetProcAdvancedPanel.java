package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.exec.RetProcConfig;

import decodes.dbeditor.PresentationGroupCombo;
import decodes.gui.PropertiesEditPanel;

import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Advanced settings panel for a retrieval process.
 * This panel is further broken into multiple segmented panels and they are:
 * <ul>
 * <li>North Panel - consists of multiple controls like "execute a command",
 * Checkbox, Text Field for the command. - consists of "Ignore Sensor Limits",
 * "Remove Redundant Data", "Execute only the named scripts" check boxes, Script
 * Name Text field and "Presentation Group", JComboBox.
 * <li>
 * Center Panel - consists of the "Other Properties" Table to fill key and value.
 * <li>South Panel - consists of the "In-line Computation" Checkbox, Text fields
 * for the configuration file and the RDB file directory.
 * Checkbox labeled "Auto-build RDB filename" enables/disables.
 * </ul>
 */
public class RetProcAdvancedPanel extends JPanel
{
    /**
     * Shared by every instance and reassigned by each constructor, so all panels read the same
     * bundle.
     */
    private static ResourceBundle labels = null;
    private static ResourceBundle genericLabels = null;
    //other objects and controls of the JPanel
    private String module = "RetProcAdvancedPanel";

    /** The border labeled Misc. (miscellaneous). */
    private JPanel northPanel = new JPanel();

    /** The layout manager north panel.*/
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    /** The check box which enables to exec. command after each file.*/
    private JCheckBox execAfterEachFileCheckbox = new JCheckBox();

    /** The text field that holds the command to execute after each file.*/
    private JTextField execAfterFileTextField = new JTextField();

    /** The check box to ignore sensor limits.*/
    private JCheckBox ignoreSensorCheckbox = new JCheckBox();

    /** The check box to remove the redundant data.*/
    private JCheckBox removeRedundantCheckbox = new JCheckBox();

    /** Executes only the named scripts.*/
    private JCheckBox onlyExecuteScriptCheckbox = new JCheckBox();

    /** The field that holds the script name to be executed.*/
    private JTextField scriptsNameTextField = new JTextField();

    /**
     * The layout for the entire retrieval processes advanced panel.
     */
    private BorderLayout borderLayout1 = new BorderLayout();

    /** The label placed next to the presentation group combo box.*/
    private JLabel presentationGroupLabel = new JLabel();

    /** The combo box that consists of the presentation group names.*/
    private PresentationGroupCombo presentationGroupComboBox =
        new PresentationGroupCombo();

    /** The other properties panel which deals with the setting of properties. */
    private JPanel editPropPanel = new JPanel();

    /**
     * The panel which consists of all computation settings.
     */
    private JPanel southPanel = new JPanel();

    /** The layout for the south panel. */
    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    /** The check box which enables/disables the computation text fields.*/
    private JCheckBox enableCompCheckBox = new JCheckBox();

    /** The label for the configuration file text field within the computations.*/
    private JLabel configFileLabel = new JLabel();

    /** The text field that holds the computation configuration file name. */
    private JTextField configFileTextField = new JTextField();

    /** The label for the RDB file directory for the computations.*/
    private JLabel rdbFileDirLabel = new JLabel();

    /** The text field that holds the RDB file directory.*/
    private JTextField rdbFileDirTextField = new JTextField();

    /** Auto-build the RDB file name if checked.*/
    private JCheckBox autoBuildCheckBox = new JCheckBox();

    private TitledBorder northTitledBorder;
    private TitledBorder centerTitledBorder;
    private TitledBorder southTitledBorder;
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private Properties otherProperties;
    private PropertiesEditPanel propEditPanel;

    /**
     * @param rpeFrame the owner frame of the properties edit panel.
     */
    public RetProcAdvancedPanel(javax.swing.JFrame rpeFrame)
    {
        /*
        Instead of having a big constructor, initialize the components in the method
        "jbInit". Where it declares the basic GUI setting and attributes; no member
        variable assigned here. Variables are assigned in the method
        "populateControlsFromObject".
        */

        labels = RetProcMC.getLabels();
        // The bundles must be loaded before the borders below, because each border title is looked
        // up in labels.
        genericLabels = RetProcMC.getGenericLabels();

        northTitledBorder =
            new TitledBorder(
                BorderFactory.createEtchedBorder(
                    Color.white,
                    new Color(148, 145, 140)),
                labels.getString("RetProcAdvancedPanel.miscellaneous"));

        centerTitledBorder =
            new TitledBorder(
                BorderFactory.createEtchedBorder(
                    Color.white,
                    new Color(148, 145, 140)),
                labels.getString("RetProcAdvancedPanel.otherProperties"));

        southTitledBorder =
            new TitledBorder(
                BorderFactory.createEtchedBorder(
                    Color.white,
                    new Color(148, 145, 140)),
                labels.getString("RetProcAdvancedPanel.inLineComputation"));

        // Any exception while building the layout is logged and swallowed, so construction still
        // returns a panel that may be only partly laid out.
        try
        {
            otherProperties = new Properties();
            // The edit panel starts out showing this same Properties object; later code either
            // clears it in place or hands a replacement to the edit panel, so the two stay in
            // step.
            propEditPanel = new PropertiesEditPanel(otherProperties);
            propEditPanel.setOwnerFrame(rpeFrame);
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.instance().fatal(module + "Unable to start up. " +
                ex.getMessage());
        }
    }

    /**
     * Builds the GUI components and lays them out.
     */
    private void jbInit() throws Exception
    {
        //set the GUI components of the entire panel. 
        //Be careful in modifying.
        ignoreSensorCheckbox.setText(
            labels.getString("RetProcAdvancedPanel.ignoreSensorLimits"));
        northPanel.setLayout(gridBagLayout1);
        execAfterEachFileCheckbox.setToolTipText("");
        execAfterEachFileCheckbox.setText(
            labels.getString("RetProcAdvancedPanel.execAfterEachFile"));
        execAfterEachFileCheckbox.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    execAfterEachFileCheckbox_actionPerformed(e);
                }
            });

        execAfterFileTextField.setText("");

        removeRedundantCheckbox.setText(
            labels.getString("RetProcAdvancedPanel.removeRedundantData"));
        onlyExecuteScriptCheckbox.setText(
            labels.getString("RetProcAdvancedPanel.onlyExecScripts"));
        onlyExecuteScriptCheckbox.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onlyExecuteScriptCheckbox_actionPerformed(e);
                }
            });

        scriptsNameTextField.setText("");
        setLayout(borderLayout1);
        presentationGroupLabel.setText(
            labels.getString("RetProcAdvancedPanel.decodesPresentGroup"));
        southPanel.setLayout(gridBagLayout2);
        enableCompCheckBox.setText(
            labels.getString("RetProcAdvancedPanel.enableComputations"));
        configFileLabel.setText(
            labels.getString("RetProcAdvancedPanel.configFile"));
        configFileTextField.setText("");
        rdbFileDirLabel.setText(
            labels.getString("RetProcAdvancedPanel.rdbFileDir"));
        rdbFileDirTextField.setText("");
        autoBuildCheckBox.setText(
            labels.getString("RetProcAdvancedPanel.autoBuildRDB"));
        northPanel.setBorder(northTitledBorder);
        editPropPanel.setLayout(gridBagLayout3);
        add(northPanel, BorderLayout.NORTH);
        // Preferred and minimum size are both 620x310, so the properties table keeps that area
        // even when the frame is small.
        propEditPanel.setPreferredSize(new Dimension(620, 310));
        propEditPanel.setMinimumSize(new Dimension(620, 310));
        propEditPanel.setBorder(centerTitledBorder);
        add(southPanel, BorderLayout.SOUTH);
        southPanel.setBorder(southTitledBorder);
        // North grid: labels and checkboxes sit in column 1 and the entry fields in column 12. A
        // gridwidth of 11 lets a checkbox span columns 1 to 11 up to its field.
        northPanel.add(
            onlyExecuteScriptCheckbox,
            new GridBagConstraints(
                1,
                3,
                11,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 10, 3, 0),
                4,
                0));
        northPanel.add(
            removeRedundantCheckbox,
            new GridBagConstraints(
                1,
                2,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 10, 3, 3),
                19,
                0));

        northPanel.add(
            ignoreSensorCheckbox,
            new GridBagConstraints(
                1,
                1,
                11,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 10, 3, 1),
                4,
                0));

        northPanel.add(
            execAfterEachFileCheckbox,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 10, 3, 2),
                40,
                0));

        // Spans rows 4 to 6, so it lines up with the combo box, which sits in row 6.
        northPanel.add(
            presentationGroupLabel,
            new GridBagConstraints(
                1,
                4,
                1,
                3,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 15, 3, 0),
                17,
                10));

        // South grid: labels sit in column 0 and fields in column 1. This label spans rows 2 and
        // 3, next to the RDB field in row 3.
        southPanel.add(
            rdbFileDirLabel,
            new GridBagConstraints(
                0,
                2,
                1,
                2,
                0.0,
                0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(0, 10, 3, 0),
                8,
                3));

        southPanel.add(
            enableCompCheckBox,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 10, 3, 0),
                8,
                0));

        enableCompCheckBox.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    enableCompCheckBox_actionPerformed(e);
                }
            });

        // Spans both columns at row 5. The 82-pixel left inset indents it under the fields rather
        // than the labels.
        southPanel.add(
            autoBuildCheckBox,
            new GridBagConstraints(
                0,
                5,
                2,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 82, 3, 0),
                59,
                0));

        southPanel.add(
            configFileLabel,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(0, 10, 3, 0),
                8,
                5));

        // A weightx of 1.0 makes the column 12 fields take up any extra width. The ipadx of 410
        // sets their minimum width.
        northPanel.add(
            execAfterFileTextField,
            new GridBagConstraints(
                12,
                0,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 3, 10),
                410,
                0));

        northPanel.add(
            scriptsNameTextField,
            new GridBagConstraints(
                12,
                3,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 3, 10),
                410,
                0));

        northPanel.add(
            presentationGroupComboBox,
            new GridBagConstraints(
                12,
                6,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 3, 10),
                383,
                0));

        // A gridheight of 2 (rows 1 and 2) keeps this field beside both its own label and the
        // upper half of the RDB label.
        southPanel.add(
            configFileTextField,
            new GridBagConstraints(
                1,
                1,
                1,
                2,
                1.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 3, 10),
                290,
                0));

        southPanel.add(
            rdbFileDirTextField,
            new GridBagConstraints(
                1,
                3,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 3, 10),
                384,
                0));

        // CENTER takes whatever height NORTH and SOUTH leave; with weight 1,1 and fill BOTH, the
        // properties table grows with the panel.
        add(editPropPanel, BorderLayout.CENTER);
        editPropPanel.add(
            propEditPanel,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0),
                0,
                27));

        setSize(new Dimension(650, 700));
    }

    /**
     * When this check box is checked enables the text field and allows to fill.
     * @param e which is the source where the action is carried out.
     */
    private void execAfterEachFileCheckbox_actionPerformed(ActionEvent e)
    {
        execAfterFileTextField.setEnabled(execAfterEachFileCheckbox.isSelected());
    }

    /**
     * When this check box is checked enables the text field and allows to fill.
     * @param e which is the source where the action is carried out.
     */
    private void onlyExecuteScriptCheckbox_actionPerformed(ActionEvent e)
    {
        scriptsNameTextField.setEnabled(onlyExecuteScriptCheckbox.isSelected());
    }

    /**
     * Check/unchecking this box enables disables rest of the fields in the south panel.
     * @param e which is the source where the action is carried out.
     */
    private void enableCompCheckBox_actionPerformed(ActionEvent e)
    {
        // All three computation controls follow the one checkbox. The auto-build selection is kept
        // while disabled.
        configFileTextField.setEnabled(enableCompCheckBox.isSelected());
        rdbFileDirTextField.setEnabled(enableCompCheckBox.isSelected());
        autoBuildCheckBox.setEnabled(enableCompCheckBox.isSelected());
    }

    /**
     * Reads from the argument object and populate this panel.
     * @param retProcConfig RetProcConfig
     */
    public void populateControlsFromObject(RetProcConfig retProcConfig)
    {
        // A null config leaves every control as it was.
        if (retProcConfig == null)
        {
            return;
        }

        execAfterEachFileCheckbox.setSelected(retProcConfig.execCmdAfterFile);
        // setSelected fires no ActionEvent, so the matching enabled state has to be set here by
        // hand instead of through the listener.
        execAfterFileTextField.setEnabled(retProcConfig.execCmdAfterFile);

        // A null value keeps whatever text the field already held; call clearToDefaults first to
        // avoid text left over from a previous config.
        if (retProcConfig.cmdAfterFile != null)
        {
            execAfterFileTextField.setText(retProcConfig.cmdAfterFile);
        }

        ignoreSensorCheckbox.setSelected(retProcConfig.ignoreSensorLimits);
        removeRedundantCheckbox.setSelected(retProcConfig.removeRedundantData);
        onlyExecuteScriptCheckbox.setSelected(
            retProcConfig.onlyExecuteScriptsNamed);
        scriptsNameTextField.setEnabled(
            retProcConfig.onlyExecuteScriptsNamed);

        if (retProcConfig.scriptsName != null)
        {
            scriptsNameTextField.setText(retProcConfig.scriptsName);
        }

        if (retProcConfig.presentationGroup != null)
        {
            presentationGroupComboBox.setSelection(
                retProcConfig.presentationGroup);
        }

        enableCompCheckBox.setSelected(retProcConfig.enableComputation);
        configFileTextField.setEnabled(retProcConfig.enableComputation);
        rdbFileDirTextField.setEnabled(retProcConfig.enableComputation);
        autoBuildCheckBox.setEnabled(retProcConfig.enableComputation);

        if (retProcConfig.configFile != null)
        {
            configFileTextField.setText(retProcConfig.configFile);
        }

        if (retProcConfig.rdbFileDir != null)
        {
            rdbFileDirTextField.setText(retProcConfig.rdbFileDir);
        }

        autoBuildCheckBox.setSelected(retProcConfig.autoBuildRDBFname);

        //populate the other properties
        if (retProcConfig.otherProps != null)
        {
            // Stored keys lose their "props." prefix for display. The result is a new object and
            // replaces the one the edit panel was showing.
            otherProperties = setOtherProperties(retProcConfig.otherProps,
                "READ");
            propEditPanel.setProperties(otherProperties);
        }
    }

    /**
     * Clears the fields to their default settings.
     */
    public void clearToDefaults()
    {
        execAfterEachFileCheckbox.setSelected(false);
        execAfterFileTextField.setEnabled(false);
        execAfterFileTextField.setText("");
        ignoreSensorCheckbox.setSelected(false);
        removeRedundantCheckbox.setSelected(false);
        onlyExecuteScriptCheckbox.setSelected(false);
        scriptsNameTextField.setEnabled(false);
        scriptsNameTextField.setText("");
        // "(none)" is the selection for no presentation group.
        presentationGroupComboBox.setSelection("(none)");

        enableCompCheckBox.setSelected(false);
        // The default is stored as typed, with the environment variable not expanded.
        configFileTextField.setText("$DECODES_INSTALL_DIR/computations.conf");
        rdbFileDirTextField.setText("");
        autoBuildCheckBox.setSelected(false);

        // Clears in place the object currently shared with the edit panel, so the table can be
        // redrawn from it.
        otherProperties.clear();

        propEditPanel.setProperties(otherProperties);
        propEditPanel.redrawTable();
    }

    /**
     * populateObjectFromControls, populates the RetProcConfig object from the
     * present screen.
     *
     * @param ret
     * @throws BadFieldException if the RDB file directory cannot be created.
     * @return RetProcConfig
     */
    public RetProcConfig populateObjectFromControls(RetProcConfig ret)
        throws BadFieldException
    {

        ret.execCmdAfterFile = execAfterEachFileCheckbox.isSelected();
        // Leading and trailing blanks are dropped, and a blank command is stored as null rather
        // than "".
        ret.cmdAfterFile = execAfterFileTextField.getText().trim();

        if (ret.cmdAfterFile.length() == 0)
        {
            ret.cmdAfterFile = null;
        }

        ret.ignoreSensorLimits = ignoreSensorCheckbox.isSelected();
        ret.removeRedundantData = removeRedundantCheckbox.isSelected();
        ret.onlyExecuteScriptsNamed =
            onlyExecuteScriptCheckbox.isSelected();
        ret.scriptsName = scriptsNameTextField.getText().trim();

        if (ret.scriptsName.length() == 0)
        {
            ret.scriptsName = null;
        }

        ret.presentationGroup =
            (String) presentationGroupComboBox.getSelectedItem();
        ret.presentationGroup = ret.presentationGroup.trim();

        if (ret.presentationGroup.length() == 0
            || ret.presentationGroup.equals("(none)"))
        {
            ret.presentationGroup = null;
        }

        ret.enableComputation = enableCompCheckBox.isSelected();
        // Not trimmed, so only a completely empty field becomes null; a field holding only spaces
        // is kept as is.
        ret.configFile = configFileTextField.getText();

        if (ret.configFile.length() == 0)
        {
            ret.configFile = null;
        }

        ret.autoBuildRDBFname = autoBuildCheckBox.isSelected();
        ret.rdbFileDir = rdbFileDirTextField.getText().trim();

        //User confirmation for creating the RDBFileDirectory
        if (enableCompCheckBox.isSelected()) //if the check box enabled
        {
            if (ret.rdbFileDir != null
                && ret.rdbFileDir.length() > 0) //the field has text
            //then, check the validity of the directory.
            {
                // Environment variables are expanded only for this directory check. ret.rdbFileDir
                // keeps the unexpanded text.
                File f = new File(EnvExpander.expand(ret.rdbFileDir));

                // Also true when the path does not exist or names a plain file, so the user is
                // asked in both cases.
                if (!f.isDirectory()) //if the directory is not a valid directory 
                {
                    //then display the message.
                    int r =
                        JOptionPane.showConfirmDialog(
                            this,
                            LoadResourceBundle.sprintf(
                                labels.getString("RetProcAdvancedPanel.rdbFileDirErr"),
                                ret.rdbFileDir),
                            labels.getString("RetProcGeneralPanel.createDirectory"),
                            JOptionPane.YES_NO_OPTION);

                    // Answering No keeps the value and lets the save continue without error.
                    if (r == JOptionPane.YES_OPTION) //if user selects yes
                    {
                        try
                        {
                            // Only an exception thrown by mkdirs, such as a SecurityException, is
                            // turned into a BadFieldException here.
                            f.mkdirs(); //create the directory
                        }
                        catch (Exception ex)
                        {
                            // The exception is tied to the RDB field. Its text is the formatted
                            // message followed directly by the cause's message.
                            throw new BadFieldException(
                                rdbFileDirTextField,
                                LoadResourceBundle.sprintf(
                                    labels.getString(
                                        "RetProcGeneralPanel.cannotCreateOutputDir"),
                                    ret.rdbFileDir) +
                                ex.getMessage());
                        }
                    }
                }
            }
        }

        // Blank becomes null only after the directory check, which therefore always sees a
        // non-null trimmed string.
        if (ret.rdbFileDir.length() == 0)
        {
            ret.rdbFileDir = null;
        }

        // Pending table edits must be written into otherProperties before it is copied; otherwise
        // the last edit could be lost.
        propEditPanel.saveChanges();
        // Keys are saved with a "props." prefix, which populateControlsFromObject strips again on
        // load.
        ret.otherProps = setOtherProperties(otherProperties, "SAVE");
        return ret;
    }

    /**
     *setOtherProperties, copies the properties sorted by name, adding the
     *"props." prefix when saving and removing it when reading.
     *@param propsIn is the list which holds key, value pair.
     *@param flag "SAVE" or "READ".
     *@return Properties returns the tempProp which stores the key, value pair properly formated.
     */
    private Properties setOtherProperties(Properties propsIn, String flag)
    {
        // Always returns a new object. It is empty when propsIn is null, and the input is never
        // modified.
        Properties tempProp = new Properties();

        if (propsIn != null)
        {
            Vector names = new Vector();
            // propertyNames also lists keys from the defaults of propsIn, so those are copied too.
            Enumeration pe = propsIn.propertyNames();

            while (pe.hasMoreElements())
            {
                names.add(pe.nextElement());
            }

            // Keys are sorted so that when two keys map to the same name, the later one wins. On
            // READ, "a" and "props.a" both become "a", and the value of "props.a" is kept because
            // it sorts after "a".
            java.util.Collections.sort(names);

            Iterator it = names.iterator();

            while (it.hasNext())
            {
                String keyName = (String) it.next();
                String value = propsIn.getProperty(keyName);

                // An empty key is dropped in both directions.
                if (!keyName.equals(""))
                {
                    // The flag is matched ignoring case. Any flag other than SAVE or READ copies
                    // the keys unchanged.
                    if (flag.equalsIgnoreCase("SAVE"))
                    {
                        keyName = "props." + keyName;
                    }
                    else
                    {
                        if (flag.equalsIgnoreCase("READ") &&
                            keyName.startsWith("props."))
                        {
                            // 6 is the length of "props.", so "props.timeout" becomes "timeout".
                            // Only one prefix is removed: "props.props.x" becomes "props.x".
                            keyName = keyName.substring(6);
                        }
                    }

                    tempProp.setProperty(keyName, value);
                }
            }

            names = null;
        }

        return tempProp;
    }
}
