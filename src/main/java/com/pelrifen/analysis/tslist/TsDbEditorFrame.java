package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.TopFrame;
import decodes.util.DecodesSettings;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
Frame for TsDbEditor GUI.
*/
public class TsDbEditorFrame 
	extends TopFrame
{
	private String frameTitle;
	private String timeSeriesTabLabel;
	private String listTabLabel;
	private String tsGroupsTabLabel;
	private String alarmsTabLabel;
	private String excludeTabLabel;
	private String fileMenuLabel;
	private String fileMenuLabelExit;
	private String connectionMenuLabel;
	private String helpMenuLabel;
	private String errorMsg1;
	
	/** Content pane */
	private JPanel contentPane;
	private JLabel statusBar = new JLabel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTabbedPane topLevelTabs = new JTabbedPane();
	private JPanel timeSeriesTab = new JPanel();
	private JPanel timeSeriesListTab = new JPanel();
	private BorderLayout timeSeriesBorderLayout = new BorderLayout();
	private BorderLayout timeSeriesListBorderLayout = new BorderLayout();
	private TsDbEditorTabbedPane tsListTabbedPane = new TsDbEditorTabbedPane();
	private TsListPanel tsListPanel;
	
	private JPanel tsGroupsTab = new JPanel();
	private JPanel tsGroupsListTab = new JPanel();
	private BorderLayout tsGroupsBorderLayout = new BorderLayout();
	private BorderLayout tsGroupsListBorderLayout = new BorderLayout();
	private TsDbEditorTabbedPane tsGroupsListTabbedPane = new TsDbEditorTabbedPane();
	private TsGroupsListPanel tsGroupsListPanel;
	
	private JPanel alarmsTab = new JPanel();
	private JPanel alarmsListTab = new JPanel();
	private BorderLayout alarmsBorderLayout = new BorderLayout();
	private BorderLayout alarmsListBorderLayout = new BorderLayout();
	private TsDbEditorTabbedPane alarmsListTabbedPane = new TsDbEditorTabbedPane();
	private TsAlarmsListPanel alarmsListPanel;
	
	private JPanel acExcludeTab = new JPanel();
	private JPanel acExcludeListTab = new JPanel();
	private BorderLayout acExcludeBorderLayout = new BorderLayout();
	private BorderLayout acExcludeListBorderLayout = new BorderLayout();
	private TsDbEditorTabbedPane acExcludeListTabbedPane = new TsDbEditorTabbedPane();
	private TsACEListPanel acExcludeListPanel;
	
	private JMenuBar jMenuBar = new JMenuBar();
	private JMenu jMenuFile = new JMenu();
	private JMenuItem jMenuFileSaveAll = new JMenuItem();
	private JMenuItem jMenuFileCloseAll = new JMenuItem();
	private JMenuItem jMenuFileExit = new JMenuItem();
	private JMenu jMenuConnection = new JMenu();
	private JMenu jMenuHelp = new JMenu();
	private JMenuItem jMenuHelpAbout = new JMenuItem();
	
	/** The connection to the Tempest database */
	private static TempestTsdb tsDb;
	
	/** This stores the properties variable that tells us which DataType Standard we use.
	 */ 	
	private static String dataTypeStandard;


	/** 
	 * If true, call System.exit when window closes. 
	 */
	private boolean exitOnClose = true;
	private String module = "TsDbEditorFrame";
	
	private static TsDbEditorFrame instance = null;
	/**
	 * Returns the most recently constructed frame, or null if none has been built yet.
	 */
	public static TsDbEditorFrame getInstance() {
		return instance;
	}
	
	/**
	 * Constructor
	 * @param tsDbIn The TsDb to bind to.
	 * @param labelDescriptions The resource bundle properties
	 */
	public TsDbEditorFrame(TempestTsdb tsDbIn, ResourceBundle labelDescriptions)
	{
		// The connection is held in a static field, so building a second frame replaces the
		// connection every other user of getTsDb() sees.
		tsDb = null;
		setTsDb(tsDbIn);
		
		// The data type standard is static as well and is reset here from DecodesSettings each
		// time a frame is built.
		dataTypeStandard = null;
		setDataTypeStandard(DecodesSettings.instance().dataTypeStdPreference);
		Logger.instance().info(module+" dataTypeStdPreference From Decodes.properties = " +
				dataTypeStandard);
		
		frameTitle = labelDescriptions.getString("TsDbEditorFrame.tsViewFrameTitle")
			+ ": " + DecodesSettings.instance().editDatabaseLocation;
		timeSeriesTabLabel = labelDescriptions.getString("TsDbEditorFrame.timeSeriesTabLabel");
		listTabLabel = labelDescriptions.getString("TsDbEditorFrame.listTabLabel");
		fileMenuLabel = labelDescriptions.getString("TsDbEditorFrame.fileMenuLabel");
		fileMenuLabelExit = labelDescriptions.getString("TsDbEditorFrame.fileMenuLabel.exit");
		connectionMenuLabel = labelDescriptions.getString("TsDbEditorFrame.connectionMenuLabel");
		helpMenuLabel = labelDescriptions.getString("TsDbEditorFrame.helpMenuLabel");
		tsGroupsTabLabel = labelDescriptions.getString("TsDbEditorFrame.tsGroupsTabLabel");
		alarmsTabLabel = labelDescriptions.getString("TsDbEditorFrame.alarmsTabLabel");
		excludeTabLabel = labelDescriptions.getString("TsDbEditorFrame.excludeTabLabel");
		errorMsg1 = labelDescriptions.getString("TsDbEditorFrame.errorMsg1");
		exitOnClose = true;		// this is default for stand-alone usage.
		
		// tsListPanel is the only panel given the connection; the other panels are built without
		// it and read the connection from the static getter when they need it.
		tsListPanel = new TsListPanel(tsDb, labelDescriptions);
		tsGroupsListPanel = new TsGroupsListPanel(labelDescriptions);
		alarmsListPanel = new TsAlarmsListPanel(labelDescriptions);
		acExcludeListPanel = new TsACEListPanel(labelDescriptions);
		
		// A failure in jbInit is only printed, so the frame can still come up with part of its
		// layout missing.
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Parents are set only after jbInit so the panels already sit inside the tabs; before this
		// call a panel's parent is null and its open and delete actions cannot reach the tabbed
		// panes.
		tsListPanel.setParent(this);
		tsGroupsListPanel.setParent(this);
		alarmsListPanel.setParent(this);
		acExcludeListPanel.setParent(this);
		
		// Closing the window goes through the same checks as File/Exit.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The window close box and File/Exit share one path, so unsaved editors block closing
		// either way.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				jMenuFileExit_actionPerformed(null);
			}
		});
		
		// instance is set last, so during construction getInstance() still returns the previous
		// frame, or null for the first one.
		instance = this;
	}

	/**
	 * If called by other GUIs, set this option to 'false' in order to avoid 
	 * exit the entire application.
	 * @param tf true or false
	 */
	public void setExitOnClose(boolean tf)
	{
		exitOnClose = tf;
	}
	
	private void jbInit() throws Exception
	{
		contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(borderLayout1);
		// The starting size is smaller than the preferred size, so the window opens at 863x980
		// until it is packed or resized.
		this.setSize(new Dimension(863, 980));
		this.setPreferredSize(new Dimension(998, 1391));
		this.setTitle(frameTitle);
		statusBar.setText(" ");
		contentPane.setPreferredSize(new Dimension(990, 1350));
		topLevelTabs.setTabPlacement(JTabbedPane.LEFT);
		
		jMenuFile.setText(fileMenuLabel);
		// Only Exit is placed in the File menu; the Save All and Close All items are created but
		// never added to it.
		jMenuFile.add(jMenuFileExit);

		jMenuFileExit.setText(fileMenuLabelExit);
		jMenuFileExit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jMenuFileExit_actionPerformed(e);
			}
		});
		
		jMenuBar.add(jMenuFile);
		jMenuConnection.setText(connectionMenuLabel);
		
		jMenuHelp.setText(helpMenuLabel);
		
		jMenuBar.add(jMenuConnection);
		jMenuBar.add(jMenuHelp);
		this.setJMenuBar(jMenuBar);

		
//------------------- Adding the TopLevelTab level
		contentPane.add(topLevelTabs, BorderLayout.CENTER);
		
//------------------- Adding the Time Series Tab		
		timeSeriesTab.setLayout(timeSeriesBorderLayout);
		timeSeriesListTab.setLayout(timeSeriesListBorderLayout);
		topLevelTabs.add(timeSeriesTab, timeSeriesTabLabel);	// Adding the Time Series Tab to Top Level Specs
		
		timeSeriesTab.add(tsListTabbedPane, BorderLayout.CENTER);	// Adding the tsListTabbedPane to the timeSeriesTab
		tsListTabbedPane.add(timeSeriesListTab, listTabLabel);		// Adding the timeSeriesListTab to the tsListTabbedPane
		timeSeriesListTab.add(tsListPanel, BorderLayout.CENTER);	// Adding the tsListPanel to the timeSeriesListTab
		
//------------------- Adding the TS Groups Tab		
		tsGroupsTab.setLayout(tsGroupsBorderLayout);
		tsGroupsListTab.setLayout(tsGroupsListBorderLayout);
		topLevelTabs.add(tsGroupsTab, tsGroupsTabLabel);	// Adding the tsGroupsTab to the topLevelTabs
		
		tsGroupsTab.add(tsGroupsListTabbedPane, BorderLayout.CENTER);	// Adding the tsGroupsListTabbedPane to the tsGroupsTab
		tsGroupsListTabbedPane.add(tsGroupsListTab, listTabLabel);	// Adding the tsGroupsListTab to the tsGroupsListTabbedPane
		tsGroupsListTab.add(tsGroupsListPanel, BorderLayout.CENTER);	// The tsGroupsListPanel to the tsGroupsListTab

//-------------------- Adding the Alarms Tab
		alarmsTab.setLayout(alarmsBorderLayout);
		alarmsListTab.setLayout(alarmsListBorderLayout);
		topLevelTabs.add(alarmsTab, alarmsTabLabel);		// Adding the alarmsTab to the topLevelTabs
		
		alarmsTab.add(alarmsListTabbedPane, BorderLayout.CENTER);	// Adding the alarmsListTabbedPane to the alarmsTab
		alarmsListTabbedPane.add(alarmsListTab, listTabLabel);		// Adding the alarmsListTab to the alarmsListTabbedPane
		alarmsListTab.add(alarmsListPanel, BorderLayout.CENTER);	// Adding the alarmsListPanel to the alarmsListTab
		
//-------------------- Adding the ACExclusion Tab
		acExcludeTab.setLayout(acExcludeBorderLayout);
		acExcludeListTab.setLayout(acExcludeListBorderLayout);
		topLevelTabs.add(acExcludeTab, excludeTabLabel);		// Adding the acExcludeTab to the topLevelTabs
		
		acExcludeTab.add(acExcludeListTabbedPane, BorderLayout.CENTER);	// Adding the acExcludeListTabbedPane to the acExcludeTab
		acExcludeListTabbedPane.add(acExcludeListTab, listTabLabel);    // Adding the acExcludeListTab to the acExcludeListTabbedPane
		acExcludeListTab.add(acExcludeListPanel, BorderLayout.CENTER);	// Adding the acExcludeListPanel to the acExcludeListTab
	}

	
	/**
	 * Looks for open editors in the time series, groups and alarms panes, in that order, and
	 * selects the first one found. The AC exclusion pane is not checked, so editors left open
	 * there do not block exit.
	 */
	public void jMenuFileExit_actionPerformed(ActionEvent e)
	{	
		TsDbEditorTab openEd;
		
		if ((openEd = tsListTabbedPane.findFirstOpenEditor()) != null)
		{
			topLevelTabs.setSelectedComponent(timeSeriesTab);
			tsListTabbedPane.setSelectedComponent(openEd);
		}
		else if ((openEd = tsGroupsListTabbedPane.findFirstOpenEditor()) != null)
		{
			topLevelTabs.setSelectedComponent(tsGroupsTab);
			tsGroupsListTabbedPane.setSelectedComponent(openEd);
		}
		else if ((openEd = alarmsListTabbedPane.findFirstOpenEditor()) != null)
		{
			topLevelTabs.setSelectedComponent(alarmsTab);
			alarmsListTabbedPane.setSelectedComponent(openEd);
		}
		
		// openEd holds the result of the last search that ran, so it is non-null exactly when one
		// of the three panes has an open editor.
		if (openEd != null)
		{
			// The error goes through TopFrame.instance() rather than this frame.
			TopFrame.instance().showError(errorMsg1);
		}
		else
		{
			// The application exits or this frame is disposed only when none of the checked panes
			// has an open editor.
			if (exitOnClose)
				System.exit(0);
			else
				dispose();
		}
	}

	public TsDbEditorTabbedPane getTsListTabbedPane()
	{
		return tsListTabbedPane;
	}
	
	public TsListPanel getTsListPanel()
	{
		return tsListPanel;
	}
	
	public TsDbEditorTabbedPane getTsGroupsListTabbedPane()
	{
		return tsGroupsListTabbedPane;
	}
	
	public TsGroupsListPanel getTsGroupsListPanel()
	{
		return tsGroupsListPanel;
	}
	
	public TsDbEditorTabbedPane getTsAlarmsListTabbedPane()
	{
		return alarmsListTabbedPane;
	}
	
	public TsAlarmsListPanel getTsAlarmsListPanel()
	{
		return alarmsListPanel;
	}
	
	public TsDbEditorTabbedPane getTsACExcludeListTabbedPane()
	{
		return acExcludeListTabbedPane;
	}
	
	public TsACEListPanel getTsACExcludeListPanel()
	{
		return acExcludeListPanel;
	}
	
	public static TempestTsdb getTsDb()
	{
		return tsDb;
	}
	
	public static void setTsDb(TempestTsdb tsDbIn)
	{
		tsDb = tsDbIn;
	}
	
	public static String getDataTypeStandard()
	{
		return dataTypeStandard;
	}
	
	public static void setDataTypeStandard(String dataTypeStandard)
	{
		TsDbEditorFrame.dataTypeStandard = dataTypeStandard;
	}

	public void setStatusLabel(String msg)
	{
		statusBar.setText(msg);
	}


}
