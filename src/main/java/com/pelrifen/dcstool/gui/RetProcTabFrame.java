/*
 * A Swing window that edits a RetProcConfig through general and advanced tab panels plus a
 * search-criteria tab, and opens and saves it as a pair of files. The config goes to the chosen
 * path, which Save As gives a ".proc" suffix, and the SearchCriteria goes to a sibling ".sc" file
 * derived by createSCFile. Data flows from file to object in openFile, from object to controls in
 * populateControlsFromObject, and back through populateObjectFromControls when saving or when
 * okToAbandon checks for unsaved edits. New, Open and Exit all pass through okToAbandon first. It
 * may save through the Save path and then reads the outcome from the shared wasSaved flag; closing
 * the window is routed through the same Exit path.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.dcstool.exec.RetProcConfig;
import com.pelrifen.li.ck;
import com.pelrifen.lrgs.gui.SearchCritEditPanel;

import ilex.util.AsciiUtil;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import lrgs.common.SearchCriteria;
import lrgs.common.SearchSyntaxException;

public class RetProcTabFrame
	extends JFrame
{
	/**
	 * Static and shared by every instance; each constructor reloads it from RetProcMC before
	 * jbInit reads from it.
	 */
	private static ResourceBundle labels = null;
	private static ResourceBundle genericLabels = null;
	private String module = "RetProcTabFrame";
	private RetProcGeneralPanel retProcGeneralPanel = 
		new RetProcGeneralPanel();
	private RetProcAdvancedPanel retProcAdvancedPanel;
	private SearchCritEditPanel retProcSearchCriteriaPanel = 
		new SearchCritEditPanel(this);
	private JTabbedPane mainTabbedPane = new JTabbedPane();
	private JMenuBar jMenuBar1 = new JMenuBar();
	private JMenu jMenu1 = new JMenu();
	private JMenuItem menuFileNew = new JMenuItem();
	private JMenuItem menuFileOpen = new JMenuItem();
	private JMenuItem menuFileSave = new JMenuItem();
	private JMenuItem menuFileSaveAs = new JMenuItem();
	private JMenu jMenu2 = new JMenu();
	private JMenuItem menuHelpThisScreen = new JMenuItem();
	private JMenuItem menuHelpTOC = new JMenuItem();
	private JMenuItem menuHelpIlex = new JMenuItem();
	private JMenuItem menuHelpAbout = new JMenuItem();
	private JPanel jPanel1 = new JPanel();
	private JFileChooser myFileChooser;
	private GridBagLayout gridBagLayout6 = new GridBagLayout();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel statusBarPanel = new JPanel();
	private JLabel appStatus = new JLabel();
	private JLabel licenseStatus = new JLabel();
	private JLabel versionStatus = new JLabel();
	private GridBagLayout gridBagLayout7 = new GridBagLayout();

	/**
	 * Config as last opened, saved or reset; okToAbandon compares the controls against it to
	 * detect unsaved edits.
	 */
	private RetProcConfig retProcConfig;
	/**
	 * Null until a file is opened or chosen in Save As; while it is null, Save falls back to Save
	 * As.
	 */
	private File retProcConfigFile;
	/**
	 * Outcome of the last doSave, read by okToAbandon right after it triggers a save; stays false
	 * when Save As is cancelled or a write fails.
	 */
	private boolean wasSaved = false;
	private JMenuItem menuFileExit = new JMenuItem();
	/**
	 * When true, closing the frame ends the whole JVM with System.exit(0) rather than only
	 * disposing the frame.
	 */
	public boolean exitOnClose;

	/**
	 * Criteria shown in the search tab; null after a syntax error in the ".sc" file, which makes
	 * populateControlsFromObject leave that tab untouched.
	 */
	private SearchCriteria searchCriteria;
	/**
	 * Sibling ".sc" file of retProcConfigFile, recomputed by createSCFile before each read or
	 * write.
	 */
	private File scfile;
	private boolean firstRun = true;

	/* Construct the frame */
	public RetProcTabFrame()
	{
		retProcAdvancedPanel = new RetProcAdvancedPanel(this);
		// Labels must be loaded before jbInit, which reads them for every menu, tab and status
		// text.
		labels = RetProcMC.getLabels();
		genericLabels = RetProcMC.getGenericLabels();
		retProcConfig = new RetProcConfig();
		retProcConfigFile = null;
		searchCriteria = new SearchCriteria();
		scfile = null;
		exitOnClose = false;
		final RetProcTabFrame myframe = this;
		// Any failure in here is logged as fatal, but the constructor still returns the frame,
		// possibly half built.
		try
		{
			jbInit();
			myFileChooser = new JFileChooser(
				DcsToolConfig.instance().getRetProcDir());
			myFileChooser.setFileFilter(new RetProcFileFilter1());
			// The frame never closes itself; windowClosing routes through the Exit menu action so
			// unsaved edits are checked first, and only the dispose() there leads to windowClosed.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(
				new java.awt.event.WindowAdapter()
				{
					// Runs after dispose(), so cleanupBeforeExit is reached both from menuFileExit
					// and from here.
					public void windowClosed(WindowEvent e)
					{
						myframe.cleanupBeforeExit();

						if (myframe.getExitOnClose())
							System.exit(0);
					}

					public void windowClosing(WindowEvent e)
					{
						myframe.menuFileExit_actionPerformed(null);
					}
				});
			
			populateControlsFromObject();
			fillStatusBar();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.instance().fatal(module + 
				"Unable to start up. " + e.getMessage());
		}
	}

	public void setExitOnClose(boolean tf)
	{
		exitOnClose = tf;
	}

	public boolean getExitOnClose()
	{
		return exitOnClose;
	}

	public void cleanupBeforeExit()
	{
	}
	
	/**
	 * Builds the menus, tabs and status bar; labels and genericLabels must already be set or the
	 * getString calls fail.
	 */
	private void jbInit()
		throws Exception 
	{
		jMenu1.setText(genericLabels.getString("file"));
		menuFileNew.setText(genericLabels.getString("new"));
		// Alt+N, Alt+O and Alt+S are the accelerators for New, Open and Save; Save As and Exit
		// have none.
		menuFileNew.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.ALT_MASK, false));
		menuFileNew.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuFileNew_actionPerformed(e);
				}
			});
		menuFileOpen.setText(genericLabels.getString("open"));
		menuFileOpen.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.ALT_MASK, false));
		menuFileOpen.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuFileOpen_actionPerformed(e);
				}
			});
		menuFileSave.setText(labels.getString("RetProcTabFrame.save"));
		menuFileSave.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK, false));
		menuFileSave.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuFileSave_actionPerformed(e);
				}
			});
		menuFileSaveAs.setText(labels.getString("RetProcTabFrame.saveAs"));
		menuFileSaveAs.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuFileSaveAs_actionPerformed(e);
				}
			});
		jMenu2.setText(genericLabels.getString("help"));
		menuHelpThisScreen.setText(
			labels.getString("RetProcMCFrame.thisScreenMenu"));
		menuHelpThisScreen.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuHelpThisScreen_actionPerformed(e);
				}
			});
		menuHelpTOC.setText(
			labels.getString("RetProcMCFrame.tableContentsMenu"));
		menuHelpTOC.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuHelpTOC_actionPerformed(e);
				}
			});
		menuHelpIlex.setText(
			labels.getString("RetProcMCFrame.pelriFenIncMenu"));
		menuHelpIlex.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuHelpIlex_actionPerformed(e);
				}
			});
		menuHelpAbout.setText(
			labels.getString("RetProcMCFrame.aboutDCSToolKitMenu"));
		menuHelpAbout.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					menuHelpAbout_actionPerformed(e);
				}
			});
		jPanel1.setLayout(gridBagLayout6);
		jPanel1.setMinimumSize(new Dimension(400, 600));
		jPanel1.setPreferredSize(new Dimension(400, 600));
		this.setTitle(labels.getString("RetProcTabFrame.title"));
		this.getContentPane().setLayout(borderLayout1);
		statusBarPanel.setLayout(gridBagLayout7);
		appStatus.setBorder(BorderFactory.createLoweredBevelBorder());
		appStatus.setText(labels.getString("RetProcTabFrame.appStatusLabel"));
		licenseStatus.setBorder(BorderFactory.createLoweredBevelBorder());
		licenseStatus.setText(
			labels.getString("RetProcTabFrame.licenseStatusLabel"));
		versionStatus.setBorder(BorderFactory.createLoweredBevelBorder());
		versionStatus.setText(
			labels.getString("RetProcTabFrame.versionStatusLabel"));
		menuFileExit.setText(genericLabels.getString("exit"));
		menuFileExit.addActionListener(
			new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					menuFileExit_actionPerformed(e);
				}
			});
		jMenuBar1.add(jMenu1);
		jMenuBar1.add(jMenu2);
		jMenu1.add(menuFileNew);
		jMenu1.add(menuFileOpen);
		jMenu1.addSeparator();
		jMenu1.add(menuFileSave);
		jMenu1.add(menuFileSaveAs);
		jMenu1.addSeparator();
		jMenu1.add(menuFileExit);
		jMenu2.add(menuHelpThisScreen);
		jMenu2.add(menuHelpTOC);
		jMenu2.add(menuHelpIlex);
		jMenu2.addSeparator();
		jMenu2.add(menuHelpAbout);
		this.setJMenuBar(jMenuBar1);
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		// The order of the tabs fixes the indices used elsewhere: 0 is general, 1 is search
		// criteria and 2 is advanced. New and Open reselect index 0.
		mainTabbedPane.addTab(labels.getString("RetProcTabFrame.generalTab"), 
			retProcGeneralPanel);
		mainTabbedPane.addTab(
			labels.getString("RetProcTabFrame.searchCriteriaTab"), 
			retProcSearchCriteriaPanel);
		mainTabbedPane.addTab(
			labels.getString("RetProcTabFrame.advancedTab"), 
			retProcAdvancedPanel);
		// Weights of 1.0 with BOTH fill let the tab pane take all spare space in jPanel1.
		jPanel1.add(mainTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
				3, 1, 0, 0), 55, 1));
		this.getContentPane().add(statusBarPanel, BorderLayout.SOUTH);
		// Weights of 0.5, 0.25 and 0.25 split extra width 2:1:1 among the app, license and version
		// labels; the app label also gets 150 pixels of internal horizontal padding.
		statusBarPanel.add(
			appStatus,
			new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
					2, 2, 2, 2), 150, 0));
		statusBarPanel.add(
			licenseStatus,
			new GridBagConstraints(1, 0, 1, 1, 0.25, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
					2, 2, 2, 2), 0, 0));
		statusBarPanel.add(
			versionStatus,
			new GridBagConstraints(2, 0, 1, 1, 0.25, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
					2, 2, 2, 2), 0, 0));
		this.setSize(new Dimension(650, 700));
	}
	
	/**
	 * Resets both config panels to defaults before filling them, so fields the config does not set
	 * show defaults rather than stale values. Returns early when retProcConfig is null. When
	 * searchCriteria is null, the config tabs are filled but the search tab is neither cleared nor
	 * refilled.
	 */
	public void populateControlsFromObject()
	{
		if (retProcConfig == null)
			return;
		clearToDefaults();
		retProcGeneralPanel.populateControlsFromObject(retProcConfig);
		retProcAdvancedPanel.populateControlsFromObject(retProcConfig);
		
		if (searchCriteria == null)
			return;
		retProcSearchCriteriaPanel.clearFields();
		retProcSearchCriteriaPanel.fillFields(searchCriteria);
	}

	/**
	 * Also marks the title as untitled; openFile later replaces that title with the file name.
	 */
	public void clearToDefaults()
	{
		this.setTitle(labels.getString("RetProcTabFrame.title") + 
			labels.getString("RetProcTabFrame.untitledLabel"));
		retProcGeneralPanel.clearToDefaults();
		retProcAdvancedPanel.clearToDefaults();
	}

	/**
	 * Builds a fresh config by filling it from the general panel and then the advanced panel.
	 * Search criteria are not part of the result, so callers handle that tab separately. Throws
	 * BadFieldException carrying the offending control, which callers focus.
	 */
	public RetProcConfig populateObjectFromControls()
		throws BadFieldException
	{
		RetProcConfig ret = new RetProcConfig();
		ret = retProcGeneralPanel.populateObjectFromControls(ret);
		ret = retProcAdvancedPanel.populateObjectFromControls(ret);
		return ret;
	}

	/**
	 * Drops the current file association and starts from an empty config and empty criteria, once
	 * okToAbandon allows it.
	 */
	void menuFileNew_actionPerformed(ActionEvent e)
	{
		if (!okToAbandon())
			return;
		retProcConfig = new RetProcConfig();
		retProcConfigFile = null;
		searchCriteria = new SearchCriteria();
		populateControlsFromObject();
		mainTabbedPane.setSelectedIndex(0);
		this.setTitle(labels.getString("RetProcTabFrame.title") + 
			labels.getString("RetProcTabFrame.untitledLabel"));
	}

	void menuFileOpen_actionPerformed(ActionEvent e)
	{
		if (!okToAbandon())
			return;
		// A cancelled dialog leaves the current config and file untouched.
		if (JFileChooser.APPROVE_OPTION == myFileChooser.showOpenDialog(this))
		{
			File f = myFileChooser.getSelectedFile();
			openFile(f);
			mainTabbedPane.setSelectedIndex(0);
		}
	}

	public File getFile()
	{
		return retProcConfigFile;
	}

	/**
	 * Reads the config first. If that read fails, an error is shown and the method returns before
	 * touching the controls or retProcConfigFile, though retProcConfig and searchCriteria have
	 * already been replaced with empty objects.
	 */
	void openFile(File f)
	{
		retProcConfig = new RetProcConfig();
		searchCriteria = new SearchCriteria();

		try
		{
			retProcConfig.read(f);
			retProcConfigFile = f;
		}
		catch (IOException ex)
		{
			showError(
				LoadResourceBundle.sprintf(
					labels.getString("RetProcTabFrame.cannotOpenFileErr"), 
					f.getPath()) + ex);
			return;
		}
		// Read warnings are only logged, not shown in a dialog.
		if (retProcConfig.hasReadWarnings())
			showReadWarnings();

		try
		{
			// The ".sc" path is derived from retProcConfigFile, which was set just above on a
			// successful read.
			createSCFile();
			searchCriteria.parseFile(scfile);
		}
		catch (IOException ex)
		{
			showError(
				LoadResourceBundle.sprintf(
					labels.getString("RetProcTabFrame.cannotOpenFileErr"), 
					scfile.getPath()) + ex);
			// An empty searchCriteria clears the search tab when no criteria file could be read.
			searchCriteria = new SearchCriteria();
		}
		catch (SearchSyntaxException ex)
		{
			showError(
				LoadResourceBundle.sprintf(
					labels.getString("RetProcTabFrame.syntaxErrOnFile"), 
					scfile.getPath()) + ex);
			// Null rather than empty, so populateControlsFromObject skips the search tab.
			searchCriteria = null;
		}

		populateControlsFromObject();
		try
		{
			// Called only to validate the freshly loaded values. The returned object is discarded;
			// a bad field gets an error dialog and keyboard focus.
			populateObjectFromControls();
		}
		catch (BadFieldException ex)
		{
			showError(ex.getMessage());
			ex.badField.requestFocus();
		}

		this.setTitle(labels.getString("RetProcTabFrame.title") + 
			retProcConfigFile.getName());
	}

	/**
	 * Logs the message as a warning with the module prefix, then shows it wrapped at 60 characters
	 * in a modal dialog.
	 */
	public void showError(String msg)
	{
		Logger.instance().log(Logger.E_WARNING, module + " " + msg);
		JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(msg, 60), 
			"Error!", JOptionPane.ERROR_MESSAGE);
	}

	public void showReadWarnings()
	{
		for(Iterator it = retProcConfig.getReadWarnings().iterator(); 
			it.hasNext();)
		{
			String warning = (String)it.next();
			Logger.instance().log(Logger.E_WARNING, warning);
		}
	}

	/**
	 * Returns true when there is nothing to lose or the user declines to save. Returns false on
	 * Cancel, on a failed or cancelled save, or when a control holds an invalid value. Example: an
	 * edited field and a Yes answer run Save; if that leads to Save As and the user cancels,
	 * wasSaved stays false and the caller aborts.
	 */
	public boolean okToAbandon()
	{
		RetProcConfig rpc = null;
		try
		{
			rpc = populateObjectFromControls();
		}
		catch(BadFieldException ex)
		{
			showError(ex.getMessage());
			ex.badField.requestFocus();
			return false;
		}
		// Config changes are found with equals against retProcConfig, and criteria changes with
		// the panel's own isChanged; either one alone triggers the prompt.
		boolean tmpbool = retProcSearchCriteriaPanel.isChanged();
boolean tmpbool2 = !retProcConfig.equals(rpc);
		if (!tmpbool2 && !tmpbool)
			return true;

		int r = JOptionPane.showConfirmDialog(this,
			genericLabels.getString("saveChanges"), 
			labels.getString("RetProcMCFrame.confirmLabel"), 
			JOptionPane.YES_NO_CANCEL_OPTION);
		if (r == JOptionPane.YES_OPTION)
		{
			menuFileSave_actionPerformed(null);
			return wasSaved;
		}
		else if (r == JOptionPane.NO_OPTION)
			return true;
		return false;
	}

	/**
	 * With no file yet, saving goes through Save As, which picks the file and calls doSave.
	 * wasSaved is cleared first so that a cancelled chooser reads as not saved.
	 */
	void menuFileSave_actionPerformed(ActionEvent e)
	{
		if (retProcConfigFile == null)
		{
			// Save As does the save itself once a file is chosen.
			wasSaved = false;
			menuFileSaveAs_actionPerformed(e);
		}
		else
			doSave();
	}
	
	/**
	 * Writes the config first, then rebuilds searchCriteria from the search tab and writes it
	 * beside the config. wasSaved becomes true only if both writes succeed; a bad field or an
	 * IOException shows an error and leaves it false.
	 */
	private void doSave()
	{
		wasSaved = false;
		try
		{
			// retProcConfig takes the controls' values here, before the write, and becomes the
			// baseline okToAbandon compares against.
			retProcConfig = populateObjectFromControls();
			retProcConfig.writeToFile(retProcConfigFile);
			searchCriteria = new SearchCriteria();
			retProcSearchCriteriaPanel.fillSearchCrit(searchCriteria);
			createSCFile();
			searchCriteria.saveFile(scfile);
			retProcSearchCriteriaPanel.isChanged();
			wasSaved = true;
		}
		catch(BadFieldException ex)
		{
			showError(ex.getMessage());
			ex.badField.requestFocus();
		}
		catch(IOException ex)
		{
			showError(ex.toString());
		}
	}
	
	/**
	 * Requires retProcConfigFile to be set. Cuts the path at the last ".proc" found anywhere in it
	 * and appends ".sc": "/data/goes.proc" becomes "/data/goes.sc", and "/data/goes", which has no
	 * ".proc", also becomes "/data/goes.sc".
	 */
	private void createSCFile()
	{
		String fn = retProcConfigFile.getPath();
		int idx = fn.lastIndexOf(".proc");
		if (idx != -1)
			fn = fn.substring(0, idx);
		fn = fn + ".sc";
		scfile = new File(fn);
	}

	void menuFileSaveAs_actionPerformed(ActionEvent e)
	{
		if (JFileChooser.APPROVE_OPTION == myFileChooser.showSaveDialog(this))
		{
			String path = myFileChooser.getSelectedFile().getPath();
			// Example: choosing "plan" saves to "plan.proc" with criteria in "plan.sc", while
			// "plan.proc" is kept as it is.
			if (!path.endsWith(".proc"))
				path = path + ".proc";
			retProcConfigFile = new File(path);
			doSave();
			this.setTitle(labels.getString("RetProcTabFrame.title") +
				retProcConfigFile.getName());
			this.repaint();
		}
		else
		{
			this.repaint();
		}
	}

	/**
	 * Reached from the menu and from the window's close button. The frame is disposed only after
	 * okToAbandon agrees, and dispose also fires windowClosed.
	 */
	void menuFileExit_actionPerformed(ActionEvent e)
	{
		if (!okToAbandon())
			return;

		cleanupBeforeExit();
		this.dispose();
		if (getExitOnClose())
			System.exit(0);
	}

	/**Fill in the main status bar at the bottom of the frame.
	*/
	void fillStatusBar()
	{
		this.appStatus.setText(
			labels.getString("RetProcTabFrame.retrievalProcEditTitle"));
		// The codes -1, -2 and -3 each select their own label. Any other value shows an expiry
		// label when ck.exptime is set, and otherwise the permanent-key label filled with the
		// value itself.
		int sn = DtkL.check();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		if (sn == -1)
			licenseStatus.setText(
				LoadResourceBundle.sprintf(
					labels.getString("RetProcTabFrame.expireOn"), 
					sdf.format(ck.exptime)));
		else if (sn == -2)
			licenseStatus.setText(
				labels.getString("RetProcTabFrame.badActivationKey"));
		else if (sn == -3)
			licenseStatus.setText(
				labels.getString("RetProcTabFrame.noActivationKey"));
		else if (ck.exptime != null)
			licenseStatus.setText(
				LoadResourceBundle.sprintf(
					labels.getString("RetProcTabFrame.keyExpires"), 
					sdf.format(ck.exptime)));
		else
			licenseStatus.setText(
				LoadResourceBundle.sprintf(
					labels.getString("RetProcTabFrame.permanentKey"), sn));
		
		// The version and build strings are fixed in the code, not read from configuration.
		versionStatus.setText(
			LoadResourceBundle.sprintf(
				labels.getString("RetProcTabFrame.version"), 
				"4.6b", "Oct 06, 2009"));
	}

	void menuHelpThisScreen_actionPerformed(ActionEvent e)
	{
	}

	void menuHelpTOC_actionPerformed(ActionEvent e)
	{
	}

	void menuHelpIlex_actionPerformed(ActionEvent e)
	{
	}

	/**
	 * The other three Help actions do nothing.
	 */
	void menuHelpAbout_actionPerformed(ActionEvent e)
	{
		AboutDialog.show(this);
	}

}
