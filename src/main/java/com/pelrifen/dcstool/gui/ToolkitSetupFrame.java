/*
 * Builds and runs a Swing window with four tabs (toolkit configuration, license activation,
 * software update checks and DECODES properties) above a three-part status bar. Each tab is filled
 * by a populate method that reads a shared singleton: DcsToolConfig, DtkL, ToolkitVersion or
 * DecodesSettings. On the configuration and DECODES tabs, Save writes the edited values back to
 * that singleton and its file, and Abandon re-runs the populate method. The static label bundles
 * must be loaded before the constructor runs, because jbInit reads them directly. The frame also
 * serves as the UpdateMonitor that an update check prints its progress to.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.dcstool.update.DcsToolUpdateChecker;
import com.pelrifen.dcstool.update.DcsToolUpdater;
import com.pelrifen.dcstool.update.UpdateMonitor;
import com.pelrifen.util.DcsCmdLineArgs;

import decodes.util.DecodesSettings;

import ilex.util.AsciiUtil;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 Setup frame for the toolkit: configuration, license activation,
 software updates and DECODES properties.
 */
public class ToolkitSetupFrame extends JFrame
	implements UpdateMonitor
{
	/** Text labels to appear on the screen, localized to the configured language. */
	private static ResourceBundle labels = null;

	/** Generic DECODES text labels, localized to the configured language. */
	private static ResourceBundle genericLabels = null;

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	JLabel jLabel1 = new JLabel();
	/**
	 * Bottom strip holding the app, license and version labels side by side; the license and
	 * version labels are rewritten by the populate methods.
	 */
	JPanel statusBar = new JPanel();
	JLabel appStatusText = new JLabel();
	JLabel licenseStatusText = new JLabel();
	JLabel versionStatusText = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel configTab = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel3 = new JPanel();
	FlowLayout flowLayout2 = new FlowLayout();
	JButton saveChangesButton = new JButton();
	JButton abandonChangesButton = new JButton();
	JCheckBox useEditableCheck = new JCheckBox();
	JPanel configParamPanel = new JPanel();
	JTextField webBrowserCmdField = new JTextField();
	JTextField netlistDirField = new JTextField();
	JTextField textEditorCmdField = new JTextField();
	JTextField retProcField = new JTextField();
	JLabel jLabel8 = new JLabel();
	JTextField dcsToolHomeField = new JTextField();
	JLabel jLabel7 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel2 = new JLabel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JButton activateButton = new JButton();
	JTextField activationKeyField = new JTextField();
	JLabel jLabel10 = new JLabel();
	JTextArea licenseResultsArea = new JTextArea();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JPanel licenseTab = new JPanel();
	JLabel jLabel9 = new JLabel();
	/**
	 * Parsed once in main before anything else; a static field, so every frame in the process
	 * shares the same parsed arguments.
	 */
	static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("gui");
	JPanel updateTab = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JLabel jLabel11 = new JLabel();
	JLabel jLabel12 = new JLabel();
	JButton checkUpdateButton = new JButton();
	JPanel updateInternalTab = new JPanel();
	JTextField currentVersionField = new JTextField();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea updateStatusArea = new JTextArea();
	JCheckBox verboseCheck = new JCheckBox();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	/**
	 * Empty panel placed with vertical weight 1.0 on the update tab so that it absorbs spare
	 * height and keeps the left-column controls near the top.
	 */
	JPanel jPanel2 = new JPanel();
	/**
	 * When true, closing the window ends the JVM after cleanup; main sets it, while a frame
	 * constructed any other way only disposes itself.
	 */
	boolean exitOnClose;
	DcsToolUpdater updater;
    FlowLayout flowLayout3 = new FlowLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	JPanel decodesPropsTab = new JPanel();
	JPanel jPanel4 = new JPanel();
	JButton saveDecodesPropsButton = new JButton();
	JButton abandonDecodesPropsButton = new JButton();
	/**
	 * Built in the constructor before jbInit, because jbInit adds it to the DECODES tab.
	 */
	DecodesPropsPanel decodesPropsPanel;

    /** Construct new GUI frame. */
    public ToolkitSetupFrame()
    {
		Logger.instance().log(2,
			"ToolkitSetupFrame starting");
        exitOnClose = false;
		// The returned instance is discarded here; each populate method fetches the same singleton
		// again.
		DcsToolConfig.instance();
		updater = null;
		try
		{
			// Must come before jbInit, which places this panel in decodesPropsTab; after it, a
			// null component would be added instead.
			decodesPropsPanel = new DecodesPropsPanel(this);
	        jbInit();
			// Reads the static labels field directly, so getLabels must already have run; main
			// guarantees this before constructing the frame.
			setTitle(labels.getString("ToolKitSetupFrame.frameTitle"));
			// Fixed starting size; main later centers the frame based on this size.
			this.setSize(new Dimension(770, 600));
			// Dispose rather than exit, so that windowClosed below fires and decides whether the
			// process should end.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// Final local so that the anonymous listener can reach the frame.
			final ToolkitSetupFrame myframe = this;
			this.addWindowListener(new WindowAdapter()
                {
				public void windowClosed(WindowEvent e)
				{
					// Cleanup runs on every close, and System.exit is reached only when
					// exitOnClose was set.
					myframe.cleanupBeforeExit();
					if (myframe.getExitOnClose())
						System.exit(0);
				}
			});

		    // Runs after jbInit, because these calls overwrite the placeholder texts that jbInit
		    // put into the fields and status bar.
		    populateConfigTab();
			populateUpdateTab();
		    populateLicenseTab();
		    populateDecodesPropsTab();

			File dcsToolHomeDir = 
				new File(DcsToolConfig.instance().getDcsToolHome());
		}
		catch(Exception e)
		{
			// Any failure during setup is only printed, so the constructor still returns a frame
			// that may be partly built or unpopulated.
			e.printStackTrace();
		}
    }

	/** Do any cleanup-before-exit here. */
	public void cleanupBeforeExit() {}

	public static void main(String[] args)
	{
		// Arguments are parsed and both bundles loaded before the constructor, whose jbInit uses
		// the labels field without the lazy getter.
		cmdLineArgs.parseArgs(args);
		labels = getLabels();
		genericLabels = getGenericLabels();
		ToolkitSetupFrame toolkitSetupFrame = new ToolkitSetupFrame();
		// Only the standalone launch exits the JVM on close.
		toolkitSetupFrame.setExitOnClose(true);
		//Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = toolkitSetupFrame.getSize();
		// Clamp the size used for centering so the offset never goes negative: a 770-wide frame on
		// a 640-wide screen is treated as 640 wide and placed at x 0.
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		// On a 1280x1024 screen the 770x600 frame lands at ((1280-770)/2, (1024-600)/2) = (255,
		// 212).
		toolkitSetupFrame.setLocation(
			(screenSize.width - frameSize.width) / 2,
			(screenSize.height - frameSize.height) / 2);
		toolkitSetupFrame.setVisible(true);
	}

	/**
	 * Return the localized resource bundle for this frame's labels.
	 */
	public static ResourceBundle getLabels()
	{
		// Loaded lazily on first call from the language in DecodesSettings and then cached in the
		// static field for every later caller.
		if (labels == null)
		{
			DecodesSettings settings = DecodesSettings.instance();
			labels = 
				LoadResourceBundle.getLabelDescriptions(
					"com/pelrifen/resources/toolkitset", settings.language);
		}
		return labels;
	}

	/**
	 * Same lazy, cached loading as getLabels, but from the generic DECODES bundle.
	 */
	public static ResourceBundle getGenericLabels()
	{
		if (genericLabels == null)
		{
			DecodesSettings settings = DecodesSettings.instance();
			genericLabels = 
				LoadResourceBundle.getLabelDescriptions(
				"decodes/resources/generic", settings.language);
		}
		return genericLabels;
	}

	public void setExitOnClose(boolean tf) { exitOnClose = tf; }
	public boolean getExitOnClose() { return exitOnClose; }

	/**
	 * Initialize the GUI components.
	 */
	private void jbInit() throws Exception
	{
		// Lays out every widget; the text set here is placeholder only, since the populate methods
		// replace most of it with real values afterwards.
		getContentPane().setLayout(borderLayout1);
		jPanel1.setLayout(flowLayout1);
		jLabel1.setText(labels.getString("ToolKitSetupFrame.frameTitle"));
		appStatusText.setBorder(BorderFactory.createLoweredBevelBorder());
		appStatusText.setText(labels.getString("ToolKitSetupFrame.frameTitle"));
		statusBar.setLayout(gridBagLayout1);
		licenseStatusText.setBorder(BorderFactory.createLoweredBevelBorder());
		licenseStatusText.setText(labels.getString("ToolKitSetupFrame.licenseStatus"));
		versionStatusText.setBorder(BorderFactory.createLoweredBevelBorder());
		versionStatusText.setText(labels.getString("ToolKitSetupFrame.version"));
		configTab.setLayout(borderLayout2);
		jPanel3.setLayout(flowLayout2);
		flowLayout2.setHgap(40);
		saveChangesButton.setText(labels.getString("ToolKitSetupFrame.saveChanges"));
		saveChangesButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					saveChangesButton_actionPerformed(e);
				}
			});
		abandonChangesButton.setText(labels.getString("ToolKitSetupFrame.abandonChanges"));
		abandonChangesButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					abandonChangesButton_actionPerformed(e);
				}
			});
		useEditableCheck.setText(labels.getString("ToolKitSetupFrame.useEditDecodesDB"));
		configParamPanel.setLayout(gridBagLayout2);
		// Default command and directory texts shown only until populateConfigTab overwrites them
		// from DcsToolConfig.
		webBrowserCmdField.setText("mozilla");
		netlistDirField.setText("$DCSTOOL_HOME/netlist");
		textEditorCmdField.setText("gnotepad");
		retProcField.setText("$DCSTOOL_HOME/procs");
		jLabel8.setText(labels.getString("ToolKitSetupFrame.dirForLrgsNL"));
		// The home directory is displayed but never edited here, and
		// saveChangesButton_actionPerformed does not write it back.
		dcsToolHomeField.setEditable(false);
		dcsToolHomeField.setText("$DCSTOOL_HOME");
		jLabel7.setText(labels.getString("ToolKitSetupFrame.decodesDBCheckBox"));
		jLabel6.setText(labels.getString("ToolKitSetupFrame.commandWebBrowser"));
		jLabel5.setText(labels.getString("ToolKitSetupFrame.commandTextEditor"));
		jLabel4.setText(labels.getString("ToolKitSetupFrame.dirForRPConfig"));
		jLabel3.setText(labels.getString("ToolKitSetupFrame.dcstoolHome"));
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setText(labels.getString("ToolKitSetupFrame.dcstoolConfig"));
		activateButton.setText(labels.getString("ToolKitSetupFrame.activateButton"));
		activateButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					activateButton_actionPerformed(e);
				}
			});
		// Placeholder text; populateLicenseTab replaces it with DtkL.ks in every case except the
		// -3 result.
		activationKeyField.setText(labels.getString("ToolKitSetupFrame.keyField"));
		jLabel10.setText(labels.getString("ToolKitSetupFrame.enterActivationKey"));
		licenseResultsArea.setText(labels.getString("ToolKitSetupFrame.licenseResultsField"));
		licenseResultsArea.setEditable(false);
		licenseTab.setLayout(gridBagLayout3);
		jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel9.setText(labels.getString("ToolKitSetupFrame.toolkitSoftwareLic"));
		updateTab.setLayout(borderLayout3);
		jLabel11.setPreferredSize(new Dimension(166, 24));
		jLabel11.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel11.setText(labels.getString("ToolKitSetupFrame.toolkitUpdates"));
		jLabel12.setText(labels.getString("ToolKitSetupFrame.currentlyRunning"));
		checkUpdateButton.setText(labels.getString("ToolKitSetupFrame.checkForUpdates"));
		checkUpdateButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					checkUpdateButton_actionPerformed(e);
				}
			});
		updateInternalTab.setLayout(gridBagLayout4);
		currentVersionField.setEditable(false);
		// Overwritten by populateUpdateTab with ToolkitVersion.startTag().
		currentVersionField.setText(labels.getString("ToolKitSetupFrame.currentVersion"));
		updateStatusArea.setText(labels.getString("ToolKitSetupFrame.checkUpdates"));
		updateStatusArea.setEditable(false);
		verboseCheck.setText(labels.getString("ToolKitSetupFrame.verboseMessages"));
		flowLayout3.setHgap(20);
		decodesPropsTab.setLayout(borderLayout4);
		jPanel4.setLayout(flowLayout3);
		saveDecodesPropsButton.setText(labels.getString("ToolKitSetupFrame.saveChanges"));
		saveDecodesPropsButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					saveDecodesPropsButton_actionPerformed(e);
				}
			});
		abandonDecodesPropsButton.setText(labels.getString("ToolKitSetupFrame.abandonChanges"));
		abandonDecodesPropsButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					abandonDecodesPropsButton_actionPerformed(e);
				}
			});
		getContentPane().add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(jLabel1, null);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		// The three status cells are placed by gridx (app 0, license 1, version 2), not by the
		// order they are added; spare width is split 0.34/0.33/0.33.
		statusBar.add(versionStatusText, new GridBagConstraints(2, 0, 1, 1, 0.33, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 120, 0));
		statusBar.add(appStatusText, new GridBagConstraints(0, 0, 1, 1, 0.34, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 200, 0));
		statusBar.add(licenseStatusText, new GridBagConstraints(1, 0, 1, 1, 0.33, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 55, 0));
		getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
		jTabbedPane1.add(configTab, labels.getString("ToolKitSetupFrame.configurationTab"));
		configTab.add(jPanel3, BorderLayout.SOUTH);
		jPanel3.add(saveChangesButton, null);
		jPanel3.add(abandonChangesButton, null);
		configTab.add(configParamPanel, BorderLayout.CENTER);
		// The heading spans two columns; every other config widget sits in column 0, one per row,
		// with its label in the row just above the field.
		configParamPanel.add(jLabel2, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
 			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 15, 0, 12), 385, 0));
		configParamPanel.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 15, 0, 140), 0, 0));
		configParamPanel.add(dcsToolHomeField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(9, 15, 0, 0), 310, 0));
		configParamPanel.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 15, 0, 97), 0, 0));
		configParamPanel.add(retProcField, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 15, 0, 0), 276, 0));
		configParamPanel.add(jLabel5, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 15, 0, 221), 0, 0));
		configParamPanel.add(textEditorCmdField, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(9, 15, 0, 0), 365, 0));
		configParamPanel.add(jLabel6, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 15, 0, 162), 0, 0));
		configParamPanel.add(webBrowserCmdField, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(9, 15, 0, 0), 378, 0));
		configParamPanel.add(jLabel7, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 15, 0, 0), 0, 0));
		// Rows run 9, 11, 12, 13 with row 10 left empty, so the netlist label (row 12) shows above
		// its field (row 13) even though it is added after it.
		configParamPanel.add(useEditableCheck, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 203), 0, 0));
		configParamPanel.add(netlistDirField, new GridBagConstraints(0, 13, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(9, 15, 26, 0), 274, 0));
		configParamPanel.add(jLabel8, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 15, 0, 187), 0, 0));
		jTabbedPane1.add(licenseTab, labels.getString("ToolKitSetupFrame.licenseTab"));
		licenseTab.add(jLabel9, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 6, 0, 7), 334, 0));
		licenseTab.add(jLabel10, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(30, 84, 0, 77), 0, 0));
		// The results area spans both columns and takes all spare space (weights 1.0/1.0), while
		// the key field and Activate button share row 2.
		licenseTab.add(licenseResultsArea, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(39, 32, 149, 44), 380, 96));
		licenseTab.add(activateButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 10, 0, 183), 16, 0));
		licenseTab.add(activationKeyField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(14, 156, 0, 0), 51, 0));
		jTabbedPane1.add(updateTab, labels.getString("ToolKitSetupFrame.softwareUpdateTab"));
		updateTab.add(jLabel11, BorderLayout.NORTH);
		updateTab.add(updateInternalTab, BorderLayout.CENTER);
		updateInternalTab.add(currentVersionField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(24, 0, 0, 20), 256, 0));
		// The status scroll pane spans rows 1 to 5 of column 1, to the right of the version label,
		// verbose box and check button in column 0.
		updateInternalTab.add(jScrollPane1, new GridBagConstraints(1, 1, 1, 5, 1.0, 1.0
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(24, 0, 12, 20), 107, 346));
		updateInternalTab.add(jLabel12, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(24, 34, 0, 0), 0, 0));
		updateInternalTab.add(verboseCheck, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(27, 18, 0, 26), 0, 0));
		updateInternalTab.add(checkUpdateButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(14, 18, 0, 17), 0, 0));
		updateInternalTab.add(jPanel2, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0
			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jTabbedPane1.add(decodesPropsTab, labels.getString("ToolKitSetupFrame.DECODESPropertiesTab"));
		decodesPropsTab.add(jPanel4, BorderLayout.SOUTH);
		jPanel4.add(saveDecodesPropsButton, null);
		jPanel4.add(abandonDecodesPropsButton, null);
		decodesPropsTab.add(decodesPropsPanel, BorderLayout.CENTER);
		// Puts the update status area inside the scroll pane, so that println output can scroll.
		jScrollPane1.getViewport().add(updateStatusArea, null);
		jPanel4.add(saveDecodesPropsButton, null);
		jPanel4.add(abandonDecodesPropsButton, null);

	}

	// Populate the widgets on the configuration tab.
    private void populateConfigTab()
    {
		// Reloads every editable config field from the singleton; it is also the Abandon action,
		// so unsaved edits are discarded.
		DcsToolConfig dtc = DcsToolConfig.instance();
		dcsToolHomeField.setText(dtc.getDcsToolHome());
		retProcField.setText(dtc.getRetProcDir(false));
		useEditableCheck.setSelected(dtc.getUseEditDb());
		textEditorCmdField.setText(dtc.getTextEditor(false));
		webBrowserCmdField.setText(dtc.getWebBrowser(false));
		netlistDirField.setText(dtc.getNetListDir(false));
    }

    private void populateUpdateTab()
    {
		DcsToolConfig dtc = DcsToolConfig.instance();
		// Fills the version field from ToolkitVersion, while the status-bar version text is a
		// fixed string.
		currentVersionField.setText(ToolkitVersion.startTag());
		versionStatusText.setText("Ver. 4.6b - Oct 06, 2009");
	}

    private void populateLicenseTab()
    {
		// Clears old text first, because activation calls this again and the appends below would
		// otherwise pile up.
		licenseResultsArea.setText("");
		// The result picks one of four message sets: -1 uses the expired texts, -2 the invalid-key
		// texts, -3 the not-activated texts, and any other value is shown as a number in the
		// activated message.
		int sn = DtkL.check();
		// Used only for the short status-bar date; the results area passes the Date object itself
		// to sprintf.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		if (sn == -1)
		{
			Date exp = DtkL.getExpiration();
			activationKeyField.setText(DtkL.ks);
			licenseResultsArea.append(
				LoadResourceBundle.sprintf(
				labels.getString("ToolKitSetupFrame.activationKeyExpMsg"),
				exp));
			licenseStatusText.setText(
				LoadResourceBundle.sprintf(
				labels.getString("ToolKitSetupFrame.expiredMsg"),
				sdf.format(exp)));
		}
		else if (sn == -2)
		{
			activationKeyField.setText(DtkL.ks);
			licenseResultsArea.append(
				labels.getString("ToolKitSetupFrame.notValidActKeyMsg"));
			licenseStatusText.setText(
				labels.getString("ToolKitSetupFrame.invalidLicenseMsg"));
		}
		else if (sn == -3)
		{
			// Only this branch leaves the key field untouched.
			licenseResultsArea.append(
				labels.getString("ToolKitSetupFrame.systemNotActMsg"));
			licenseStatusText.setText(
				labels.getString("ToolKitSetupFrame.notActivatedMsg"));
		}
		else
		{
			activationKeyField.setText(DtkL.ks);
			Date d = DtkL.getExpiration();
			licenseResultsArea.append(
				LoadResourceBundle.sprintf(
				labels.getString("ToolKitSetupFrame.systemActivatedMsg"), sn));
			// A null expiration in the activated branch selects the permanent-license texts;
			// otherwise the expiry date is shown in both places.
			if (d == null)
			{
				licenseResultsArea.append(
					labels.getString("ToolKitSetupFrame.permanentLicMsg"));
				licenseStatusText.setText(
					labels.getString("ToolKitSetupFrame.perLicMsg"));
			}
			else
			{
				licenseResultsArea.append(
					LoadResourceBundle.sprintf(
					labels.getString("ToolKitSetupFrame.willExpOnLicMsg"), d));
				licenseStatusText.setText(
					LoadResourceBundle.sprintf(
					labels.getString("ToolKitSetupFrame.expiresMsg"),
					sdf.format(d)));
			}
		}
		// Appended in every branch, after the case-specific text.
		licenseResultsArea.append(
			labels.getString("ToolKitSetupFrame.ilexContactInfoMsg"));
    }

	void populateDecodesPropsTab()
	{
		DcsToolConfig dtc = DcsToolConfig.instance();
		// Reads the property file into a fresh Properties object; if it cannot be opened, the
		// error is logged at level 5 and the empty set is still loaded into the settings.
		String propFile = dtc.getDecodesPropFile();
		DecodesSettings settings = DecodesSettings.instance();
		java.util.Properties props = new java.util.Properties();
		try
		{
			FileInputStream fis = new FileInputStream(propFile);
			props.load(fis);
			fis.close();
		}
		catch(IOException e)
		{
			Logger.instance().log(5,
				"Cannot open DECODES Properties File '" + propFile + "': " + e);
		}

		settings.loadFromProperties(props);
		// The panel shows whatever DecodesSettings now holds, so Abandon (which calls this method)
		// discards panel edits in favour of the file.
		decodesPropsPanel.loadFromSettings(settings);
    }

	void saveChangesButton_actionPerformed(ActionEvent e)
	{
		DcsToolConfig dtc = DcsToolConfig.instance();
		// Copies every editable field into the singleton before saving; the home field is skipped,
		// since it is read-only.
		dtc.setRetProcDir(retProcField.getText());
		dtc.setUseEditDb(useEditableCheck.isSelected());
		dtc.setTextEditor(textEditorCmdField.getText());
		dtc.setWebBrowser(webBrowserCmdField.getText());
		dtc.setNetListDir(netlistDirField.getText());

		try
		{
			// If save throws, the two env files below are not written and the error dialog names
			// the config file path.
			dtc.save();

			// Also make sure decodes-env.sh and decodes-env.bat are current.
			String home = dtc.getDcsToolHome() + File.separator;
			// Each env file is rewritten with a single line that sets DECODES_INSTALL_DIR to the
			// DECODES home, in sh syntax and in batch syntax.
			PrintWriter fw = new PrintWriter(
				new FileWriter(home + "decodes-env.sh"));
			fw.println("export DECODES_INSTALL_DIR=" + dtc.getDecodesHome());
			fw.close();
			fw = new PrintWriter(new FileWriter(home + "decodes-env.bat"));
			fw.println("set DECODES_INSTALL_DIR=" + dtc.getDecodesHome());
			fw.close();
		}
		catch(IOException ex)
		{
			// The dialog shows the config file path even when an env file write was the one that
			// failed; the message is wrapped at 60 characters.
			String msg = LoadResourceBundle.sprintf(
				labels.getString("ToolKitSetupFrame.savingConfigErr"),
				dtc.getConfigFilePath()) + ex;
			JOptionPane.showMessageDialog(
				this, AsciiUtil.wrapString(msg, 60), "Error!",
				JOptionPane.ERROR_MESSAGE);
		}
	}

	void abandonChangesButton_actionPerformed(ActionEvent e)
	{
		populateConfigTab();
	}

	void checkUpdateButton_actionPerformed(ActionEvent e)
	{
		// A new checker on each press, given this frame as its UpdateMonitor so that its progress
		// lines arrive through println.
		DcsToolUpdateChecker updater = new DcsToolUpdateChecker(this);
		// Cleared before the check starts, so each check shows only its own output.
		updateStatusArea.setText("");
		updater.setVerbose(verboseCheck.isSelected());
		updater.checkForUpdates();
	}

	void activateButton_actionPerformed(ActionEvent e)
	{
		// After trimming, the key must be exactly 12 characters; any other length shows an error
		// and writes nothing.
		String key = activationKeyField.getText().trim();
		if (key.length() != 12)
		{
			String msg = labels.getString("ToolKitSetupFrame.validationKeyErr");
			showError(msg);
			return;
		}
		// Writes the key to the file named by DtkL.mkfn, then calls forceNextCheck and then check,
		// in that order, so that the result shown is computed after the new key file is in place.
		String fn = DtkL.mkfn();
		try
		{
			FileOutputStream fos = new FileOutputStream(new File(fn));
			fos.write(key.getBytes());
			fos.close();
			DtkL.forceNextCheck();
			int sn = DtkL.check();
			// Each negative code gets its own error dialog, and any other value is reported as the
			// activation number; the tab is then refreshed in every case.
			if (sn == -3)
				showError(labels.getString(
					"ToolKitSetupFrame.readingKeyErr"));
			else if (sn == -2)
				showError(labels.getString(
					"ToolKitSetupFrame.notValidKeyErr"));
			else if (sn == -1)
				showError(labels.getString(
					"ToolKitSetupFrame.keyExpiredErr"));
			else JOptionPane.showMessageDialog(this,
				AsciiUtil.wrapString(
				LoadResourceBundle.sprintf(
				labels.getString("ToolKitSetupFrame.productActivatedMsg"),
				sn), 60),
				labels.getString("ToolKitSetupFrame.activatedTitle"),
				JOptionPane.INFORMATION_MESSAGE);
			populateLicenseTab();
		}
		catch(IOException ex)
		{
			// Reached when the key file cannot be written; the dialog names the file, and the
			// license tab is not refreshed.
			String msg = LoadResourceBundle.sprintf(
				labels.getString("ToolKitSetupFrame.writeLicFileErr"), fn) + ex;
			JOptionPane.showMessageDialog(
				this, AsciiUtil.wrapString(msg, 60), "Error!",
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/** UpdateMonitor implementation */
	public void println(String str)
	{
		// Adds a newline to each message and moves the caret to the end of the text, so the scroll
		// pane follows the newest line.
		updateStatusArea.append(str + "\n");
		updateStatusArea.setCaretPosition(
			updateStatusArea.getText().length());
	}

	void saveDecodesPropsButton_actionPerformed(ActionEvent e)
	{
		DcsToolConfig dtc = DcsToolConfig.instance();
		DecodesSettings settings = DecodesSettings.instance();
		// Path is panel to DecodesSettings to Properties to file, the reverse of
		// populateDecodesPropsTab.
		decodesPropsPanel.saveToSettings(settings);
		java.util.Properties props = new java.util.Properties();
		settings.saveToProps(props);
		String propFile = dtc.getDecodesPropFile();
		try
		{
			FileOutputStream fos = new FileOutputStream(propFile);
			// Properties.store overwrites the file, with the given header comment followed by a
			// timestamp comment line.
			props.store(fos, 
				"Tempest DCS Internet Toolkit DECODES Properties");
			fos.close();
		}
		catch(IOException ex)
		{
			// Unlike the config save, a failure here is only logged and no dialog is shown.
			Logger.instance().failure(
				"Cannot save DECODES Properties File '" + propFile + "': " + ex);
		}

	}

	void abandonDecodesPropsButton_actionPerformed(ActionEvent e)
	{
		populateDecodesPropsTab();
	}

	/** Display an error dialog */
	public void showError(String msg)
	{
		// Messages are wrapped at 60 characters so that long paths and exception texts do not
		// widen the dialog.
		JOptionPane.showMessageDialog(
			this, AsciiUtil.wrapString(msg, 60), "Error!",
			JOptionPane.ERROR_MESSAGE);
	}

	public void launchDialog(JDialog dlg)
	{
		Point loc = getLocation();
		Dimension frmSize = getSize();
		Dimension dlgSize = dlg.getPreferredSize();
		// Centers the dialog over the frame: with the frame at (100, 50) and 770x600 and a 300x200
		// dialog, x = (770-300)/2+100 = 335 and y = (600-200)/2+50 = 250; a dialog larger than the
		// frame gets a position above or left of the frame.
		int x = (frmSize.width - dlgSize.width) / 2 + loc.x;
		int y = (frmSize.height - dlgSize.height) / 2 + loc.y;
		dlg.setLocation(x, y);
		dlg.setVisible(true);
	}

}
