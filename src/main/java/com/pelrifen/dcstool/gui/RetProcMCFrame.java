/*
 * Main Swing window for managing retrieval processes: a single-selection table of processes,
 * buttons and menu items to create, edit, enable, disable and delete them, a scheduler status
 * strip with a UTC clock, and a scheduled-events panel fed by a SchedUIClient thread. Enabling and
 * disabling a process edits the shared RunList, then writes files in the configured process
 * directory or signals the scheduler through a signal file. Whether the scheduler runs is judged
 * only by whether its lock file under the tool home is held. Each updateTime call re-reads that
 * lock and syncs the doSchedulerStartup flag and the status widgets. Open edit windows are tracked
 * in myEditFrames and pruned by a shared close listener.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.exec.RetProcStatus;
import com.pelrifen.dcstool.exec.RunList;
import com.pelrifen.gui.EventsPanel;
import com.pelrifen.util.SignalFileSender;
import com.pelrifen.util.osUtil;

import decodes.gui.SortingListTable;
import decodes.gui.TopFrame;

import ilex.util.AsciiUtil;
import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;
import ilex.util.ProcWaiterThread;
import ilex.util.ServerLock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;

public class RetProcMCFrame
    extends TopFrame
{
	/** Label definitions. */
	private static ResourceBundle labels = null;
	/**
	 * Both bundles are static and shared by all instances; the constructor reloads them, and the
	 * static getters load them lazily if no frame has been built yet.
	 */
	private static ResourceBundle genericLabels = null;

    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
    EventsPanel eventsPanel = new EventsPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	FlowLayout flowLayout2 = new FlowLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JButton deleteButton = new JButton();
	JButton editButton = new JButton();
	JButton newButton = new JButton();
	JButton schedulerButton = new JButton();
	JButton startButton = new JButton();
	JButton stopButton = new JButton();
	JButton viewSchedLogButton = new JButton();

    JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel statusBar = new JLabel();

	JMenuBar jMenuBar1 = new JMenuBar();

	JMenuItem miFileDelete = new JMenuItem();
	JMenuItem miFileEdit = new JMenuItem();
	JMenuItem miFileExit = new JMenuItem();
	JMenuItem miFileNew = new JMenuItem();
	JMenuItem miFileStart = new JMenuItem();
	JMenuItem miFileStop = new JMenuItem();
	JMenuItem miHelpAbout = new JMenuItem();
	JMenuItem miHelpIlex = new JMenuItem();
	JMenuItem miHelpThisScreen = new JMenuItem();
	JMenuItem miHelpTOC = new JMenuItem();
	JMenu jMenuFile = new JMenu();
	JMenu jMenuHelp = new JMenu();

	JPanel actionsPanel = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JPanel statusPanel = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
    JSplitPane jSplitPane1 = new JSplitPane();

	JTextField schedStatusField = new JTextField();
    JTextField utcField = new JTextField();

    TitledBorder titledBorder1;
	TitledBorder titledBorder2;
	SortingListTable retProcTable;
	RetProcTableModel retProcTableModel;
	/**
	 * Day-of-year, then time; updateTime sets it to UTC before each use, so at 12:05:09 UTC on Feb
	 * 1 it formats as "032/12:05:09".
	 */
	SimpleDateFormat myDateFormat = new SimpleDateFormat("DDD/HH:mm:ss");

	/**
	 * When true, closing or exiting this frame ends the JVM; when false, only the window goes
	 * away.
	 */
	boolean exitOnClose;

	/**
	 * Edit frames opened from this window; entries are added on open and removed by childReaper
	 * when they close, so findEditFrame only searches live windows.
	 */
	Vector myEditFrames;
	WindowAdapter childReaper;

	SignalFileSender schedulerSignaler;
	SignalFileSender retProcSignaler;
	
	/**
	 * True when the scheduler button should start the scheduler, false when it should stop it;
	 * derived from the lock state, not set by the user directly.
	 */
	boolean doSchedulerStartup = true;
	private ServerLock schedulerLock;
	SchedUIClient schedUIClient;

	public RetProcMCFrame()
	{
		labels = RetProcMC.getLabels();
		genericLabels = RetProcMC.getGenericLabels();
		myEditFrames = new Vector();
		exitOnClose = false;
		try {
			// The scheduler holds this lock file while running, so a held lock at startup means
			// the scheduler is already up and the button must offer Stop.
			schedulerLock = new ServerLock(
				DcsToolConfig.instance().getDcsToolHome()
				+ File.separator + "scheduler.lock");
			doSchedulerStartup = !schedulerLock.isLocked();
        
			// Builds the widgets, including retProcTable, which the selection-mode call after the
			// try block depends on.
			jbInit();
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			final RetProcMCFrame myframe = this;
			// windowClosed fires after dispose, including the dispose in miFileExit, so cleanup
			// may run twice; cleanupBeforeExit tolerates that.
			this.addWindowListener(
				new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						myframe.cleanupBeforeExit();
						if (myframe.getExitOnClose())
							System.exit(0);
					}
				});
        
			// Shared by all edit frames; Vector.remove returns false for windows not in the list,
			// so only tracked frames produce the debug message.
			childReaper = new WindowAdapter() {
				public void windowClosed(WindowEvent e)
				{
					Window w = e.getWindow();
					if (myEditFrames.remove(w))
					{
						Logger.instance().log(Logger.E_DEBUG1,
						"RetProcEditFrame closed");
					}
				}
			};

			// Signals sent here go to the file named "scheduler" under the tool home; miFileStart
			// uses it to make the scheduler reread the run list.
			schedulerSignaler=new SignalFileSender(
				DcsToolConfig.instance().getDcsToolHome(), "scheduler");
			retProcSignaler=new SignalFileSender(
				DcsToolConfig.instance().getRetProcDir());
		}
	    catch(Exception e)
	    {
		    e.printStackTrace();
	    }
		retProcTable.getSelectionModel()
			.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Starts the background client that fills eventsPanel; cleanupBeforeExit shuts it down.
		schedUIClient = new SchedUIClient(eventsPanel);
		schedUIClient.start();
	}
	
	public void setExitOnClose(boolean tf)
	{
		exitOnClose = tf;
	}
	public boolean getExitOnClose()
	{
		return exitOnClose;
	}
	/**
	 * Nulls the client after shutdown, so a second call, such as from both the Exit item and the
	 * resulting windowClosed event, does nothing.
	 */
	public void cleanupBeforeExit()
	{
		if (schedUIClient != null)
			schedUIClient.shutdown();
		schedUIClient = null;
	}
	//Component initialization
	private void jbInit() throws Exception  
	{
		// The model takes this frame as its owner.
		retProcTableModel = new RetProcTableModel(this);
		retProcTable = new SortingListTable(retProcTableModel,
			RetProcTableModel.columnWidths) {
				public void tableChanged(TableModelEvent e) {
					int row = getSelectedRow();
					super.tableChanged(e);
					if (row != -1)
						setRowSelectionInterval(row,row);
				}
		};	

		contentPane = (JPanel) this.getContentPane();
		// Must run after labels is loaded in the constructor, because the border titles come from
		// the bundle.
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),
			labels.getString("RetProcMCFrame.actionsSelectedProcTitle"));
		titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),
			labels.getString("RetProcMCFrame.currentScheEventsTitle"));
		contentPane.setLayout(borderLayout1);
		this.setSize(new Dimension(1000, 650));
		this.setTitle(labels.getString("RetProcMCFrame.frameTitle"));
		statusBar.setText(" ");
		jMenuFile.setText(genericLabels.getString("file"));
		miFileNew.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileNew_actionPerformed(e);
			}
		});
		jMenuHelp.setText(genericLabels.getString("help"));
		miHelpThisScreen.setText(labels.getString("RetProcMCFrame.thisScreenMenu"));
		miHelpThisScreen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miHelpThisScreen_actionPerformed(e);
			}
		});
		statusPanel.setLayout(borderLayout2);
		actionsPanel.setBorder(titledBorder1);
		actionsPanel.setLayout(gridBagLayout1);
		newButton.setMaximumSize(new Dimension(90, 27));
		newButton.setMinimumSize(new Dimension(90, 27));
		newButton.setPreferredSize(new Dimension(90, 27));
		newButton.setText(genericLabels.getString("new"));
		newButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileNew_actionPerformed(e);
			}
		});
		editButton.setMaximumSize(new Dimension(90, 27));
		editButton.setMinimumSize(new Dimension(90, 27));
		editButton.setPreferredSize(new Dimension(90, 27));
		editButton.setText(genericLabels.getString("edit"));
		editButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileEdit_actionPerformed(e);
			}
		});
		startButton.setMaximumSize(new Dimension(90, 27));
		startButton.setMinimumSize(new Dimension(90, 27));
		startButton.setPreferredSize(new Dimension(90, 27));
		startButton.setText(labels.getString("RetProcMCFrame.enableButton"));
		startButton.setToolTipText(labels.getString("RetProcMCFrame.enableButtonTT"));
		startButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileStart_actionPerformed(e);
			}
		});
		stopButton.setMaximumSize(new Dimension(90, 27));
		stopButton.setMinimumSize(new Dimension(90, 27));
		stopButton.setPreferredSize(new Dimension(90, 27));
		stopButton.setText(labels.getString("RetProcMCFrame.disableButton"));
		stopButton.setToolTipText(labels.getString("RetProcMCFrame.disableButtonTT"));
		stopButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileStop_actionPerformed(e);
			}
		});
		deleteButton.setMaximumSize(new Dimension(90, 27));
		deleteButton.setMinimumSize(new Dimension(90, 27));
		deleteButton.setPreferredSize(new Dimension(90, 27));
		deleteButton.setText(genericLabels.getString("delete"));
		deleteButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileDelete_actionPerformed(e);
			}
		});
		miFileEdit.setText(genericLabels.getString("edit"));
		miFileEdit.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileEdit_actionPerformed(e);
			}
		});
		miFileNew.setText(genericLabels.getString("new"));
		miFileStart.setText(labels.getString("RetProcMCFrame.startMenu"));
		miFileStart.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileStart_actionPerformed(e);
			}
		});
		miFileStop.setText(labels.getString("RetProcMCFrame.stopMenu"));
		miFileStop.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileStop_actionPerformed(e);
			}
		});
		miFileDelete.setText(genericLabels.getString("delete"));
		miFileDelete.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileDelete_actionPerformed(e);
			}
		});
		miFileExit.setText(genericLabels.getString("exit"));
		miFileExit.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miFileExit_actionPerformed(e);
			}
		});
	    miHelpTOC.setText(labels.getString("RetProcMCFrame.tableContentsMenu"));
		miHelpTOC.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miHelpTOC_actionPerformed(e);
			}
		});
		miHelpIlex.setText(labels.getString("RetProcMCFrame.pelriFenIncMenu"));
		miHelpIlex.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miHelpIlex_actionPerformed(e);
			}
		});
		miHelpAbout.setText(labels.getString("RetProcMCFrame.aboutDCSToolKitMenu"));
		miHelpAbout.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				miHelpAbout_actionPerformed(e);
			}
		});
		jPanel2.setLayout(borderLayout3);
		utcField.setBackground(Color.black);
		utcField.setFont(new java.awt.Font("SansSerif", Font.BOLD, 12));
		utcField.setForeground(Color.green);
		utcField.setMinimumSize(new Dimension(100, 21));
		utcField.setPreferredSize(new Dimension(100, 21));
		utcField.setEditable(false);
		utcField.setText("DDD/HH:MM:SS");
		// Shows the logger's time zone ID beside the clock, while updateTime always formats the
		// clock in UTC.
		jLabel1.setText(Logger.instance().getTz().getID() + ": ");
		retProcTable.setToolTipText("");
		jPanel3.setLayout(flowLayout1);
		jPanel4.setLayout(flowLayout2);
		flowLayout2.setAlignment(FlowLayout.LEFT);
		borderLayout3.setHgap(10);
		schedulerButton.setMaximumSize(new Dimension(165, 27));
		schedulerButton.setMinimumSize(new Dimension(165, 27));
		schedulerButton.setPreferredSize(new Dimension(165, 27));
		schedulerButton.setText(labels.getString("RetProcMCFrame.startSchedulerButton"));
		schedulerButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				schedulerButton_actionPerformed(e);
			}
		});
		jLabel2.setText(labels.getString("RetProcMCFrame.schedulerLabel"));
		schedStatusField.setBackground(Color.black);
		schedStatusField.setFont(new java.awt.Font("SansSerif", Font.BOLD, 12));
		schedStatusField.setForeground(Color.green);
		schedStatusField.setMaximumSize(new Dimension(80, Integer.MAX_VALUE));
		schedStatusField.setMinimumSize(new Dimension(80, 21));
		schedStatusField.setPreferredSize(new Dimension(80, 21));
		schedStatusField.setEditable(false);
		// Starting text only; updateTime overwrites it from the real lock state.
		schedStatusField.setText(labels.getString("RetProcMCFrame.runningStatusLabel"));
		viewSchedLogButton.setText(labels.getString("RetProcMCFrame.viewScheLogButton"));
		viewSchedLogButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewSchedLogButton_actionPerformed(e);
			}
		});
		jMenuFile.add(miFileNew);
		jMenuFile.add(miFileEdit);
		jMenuFile.add(miFileStart);
		jMenuFile.add(miFileStop);
		jMenuFile.add(miFileDelete);
		jMenuFile.addSeparator();
		jMenuFile.add(miFileExit);
		jMenuHelp.add(miHelpThisScreen);
		jMenuHelp.add(miHelpTOC);
		jMenuHelp.add(miHelpIlex);
		jMenuHelp.addSeparator();
		jMenuHelp.add(miHelpAbout);
		jMenuBar1.add(jMenuFile);
		jMenuBar1.add(jMenuHelp);
		this.setJMenuBar(jMenuBar1);
		contentPane.add(statusBar, BorderLayout.SOUTH);
		statusPanel.add(actionsPanel, BorderLayout.SOUTH);
		// Grid columns are 0, 1, 3, 4 and 5; column 2 holds nothing, so the enable/disable pair
		// sits in its own group after New and Edit.
		actionsPanel.add(newButton, new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 10, 4, 0), 20, 0));
		actionsPanel.add(editButton, new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 14, 0, 0), 20, 0));
		actionsPanel.add(startButton, new GridBagConstraints(3, 0, 1, 1, 0.2, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 20, 0));
		actionsPanel.add(stopButton, new GridBagConstraints(4, 0, 1, 1, 0.2, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 14, 0, 0), 20, 0));
		actionsPanel.add(deleteButton, new GridBagConstraints(5, 0, 1, 1, 0.2, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 14, 0, 13), 20, 0));
		statusPanel.add(jPanel2, BorderLayout.NORTH);
		jPanel2.add(jPanel3, BorderLayout.EAST);
		jPanel3.add(jLabel1, null);
		jPanel3.add(utcField, null);
		jPanel2.add(jPanel4, BorderLayout.WEST);
		jPanel4.add(jLabel2, null);
		jPanel4.add(schedStatusField, null);
		jPanel4.add(schedulerButton, null);
		jPanel4.add(viewSchedLogButton, null);
		statusPanel.add(jScrollPane1, BorderLayout.CENTER);
		eventsPanel.setBorder(titledBorder2);
		eventsPanel.setMinimumSize(new Dimension(22, 100));
		eventsPanel.setPreferredSize(new Dimension(22, 100));
		jScrollPane1.getViewport().add(retProcTable, null);
		// 0 is JSplitPane.VERTICAL_SPLIT: the process table and buttons go on top, the events
		// panel below, with the divider set 220 pixels down.
		this.jSplitPane1.setOrientation(0);
		this.jSplitPane1.setLastDividerLocation(127);
		contentPane.add(jSplitPane1, java.awt.BorderLayout.CENTER);
		jSplitPane1.add(statusPanel, "top");
		jSplitPane1.add(eventsPanel, "bottom");
		jSplitPane1.setDividerLocation(220);
	}

	/**
	 * Reads the lock first and sets the button, the status field and doSchedulerStartup directly.
	 * It then posts a task that writes the clock and writes the same labels again from the
	 * captured schedRunning value. The lock is rechecked on every call, so a scheduler started or
	 * stopped outside this window shows here on the next call.
	 */
	public void updateTime()
	{
		if (schedulerLock.isLocked())
		{
			schedulerButton.setText(labels.getString("RetProcMCFrame.stopSchedulerButton"));
			schedStatusField.setText(labels.getString("RetProcMCFrame.runningStatusLabel"));
			doSchedulerStartup = false;
		}
		else
		{
			schedStatusField.setText(labels.getString("RetProcMCFrame.stoppedStatusLabel"));
			schedulerButton.setText(labels.getString("RetProcMCFrame.startSchedulerButton"));
			doSchedulerStartup = true;
		}

		final JTextField utc = utcField;
		// Captured as a final local, so the posted task uses the state seen at this call even if
		// the flag changes before it runs.
		final boolean schedRunning = !doSchedulerStartup;
		final JTextField schedStat = schedStatusField;
		final JButton schedButton = schedulerButton;
		myDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				utc.setText(myDateFormat.format(new Date()));
				schedulerButton.setText(
					schedRunning
					? labels.getString("RetProcMCFrame.stopSchedulerButton")
					: labels.getString("RetProcMCFrame.startSchedulerButton"));
				schedStatusField.setText(
					schedRunning
					? labels.getString("RetProcMCFrame.runningStatusLabel")
					: labels.getString("RetProcMCFrame.stoppedStatusLabel"));
			}
		});
	}

	/** Returns selected retproc, or null if none selected. */
	RetProcStatus getSelection(String op)
	{
		// -1 means no row is selected; the op text is inserted into the error message so the user
		// sees which action needed a selection.
		int row = retProcTable.getSelectedRow();
		if (row == -1)
		{
			showError(LoadResourceBundle.sprintf(
				labels.getString("RetProcMCFrame.selectRetProcErr"),
				op));
			return null;
		}
		// Reads the row object through the model, so this is the process at that table index after
		// any sorting.
		return (RetProcStatus)retProcTableModel.getRowObject(row);
	}

	public void showError(String msg)
	{
		Logger.instance().log(Logger.E_WARNING, msg);
		// Wraps the message to lines of at most 60 characters before showing it, and logs it as a
		// warning first.
		JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(msg, 60),
			"Error!", JOptionPane.ERROR_MESSAGE);		
	}

	/**
	 * Matches on the frame's file name with the first ".proc" and all after it cut, so
	 * "daily.proc" matches procname "daily". Frames with no file yet, such as ones from New, never
	 * match. When ".proc" starts the name, idx is 0, and the name is kept whole.
	 */
	RetProcTabFrame findEditFrame(String procname)
	{
		java.util.Iterator it = myEditFrames.iterator();
		while(it.hasNext())
		{
			RetProcTabFrame rpef = (RetProcTabFrame)it.next();
			java.io.File f = rpef.getFile();
			if (f != null)
			{
				String nm = f.getName();
				int idx = nm.indexOf(".proc");
				if (idx > 0)
					nm = nm.substring(0, idx);
				if (procname.equals(nm))
					return rpef;
			}
		}
		return null;
	}

	void miFileEdit_actionPerformed(ActionEvent e)
	{
		RetProcStatus rps = getSelection(
			labels.getString("RetProcMCFrame.editErr"));
		if (rps == null)
			return;
		String procname = rps.getName();

		// An existing window for the same process is brought forward instead of opening a second
		// editor on the same file.
		RetProcTabFrame rpef = findEditFrame(procname);
		if (rpef != null)
		{
			rpef.toFront();
			return;
		}
		rpef = new RetProcTabFrame();
		rpef.setExitOnClose(false);
		Point thisloc = this.getLocation();
		// Places the editor 30 pixels right and 140 pixels above this frame, clamped at the screen
		// top: a frame at (200, 100) gives (230, 0).
		int y = thisloc.y - 140;
		if (y < 0) y = 0;
		rpef.setLocation(thisloc.x + 30, y);
		// Registered and shown before the file is opened, so the frame is tracked even if opening
		// fails.
		myEditFrames.add(rpef);
		rpef.addWindowListener(childReaper);
		rpef.setVisible(true);
		// Builds the path from the configured process directory after expanding environment
		// variables, so "daily" becomes <dir>/daily.proc.
		String filename = 
			EnvExpander.expand(DcsToolConfig.instance().getRetProcDir())
			+ File.separator + procname + ".proc";
		Logger.instance().log(Logger.E_DEBUG1,
			"Opening edit window for '" + filename + "'");
		rpef.openFile(new File(filename));
	}

	public void miFileNew_actionPerformed(ActionEvent e)
	{
		RetProcTabFrame rpef = new RetProcTabFrame();
		rpef.setExitOnClose(false);
		Point thisloc = this.getLocation();
		// Unlike the edit path, y is not clamped, and no file is loaded; the frame starts empty.
		rpef.setLocation(thisloc.x + 30, thisloc.y - 30);
		myEditFrames.add(rpef);
		rpef.addWindowListener(childReaper);
		rpef.setVisible(true);
	}

	void miFileStart_actionPerformed(ActionEvent e)
	{
		RetProcStatus rps = getSelection(
			labels.getString("RetProcMCFrame.startProcessErr"));
		if (rps == null)
			return;
		String procname = rps.getName();
		RunList rl = RunList.instance();
		// Refreshes the shared run list before checking, so a process enabled from elsewhere is
		// seen and not added twice.
		rl.refresh();
		if (rl.isRunning(procname))
		{
			showError(LoadResourceBundle.sprintf(
				labels.getString("RetProcMCFrame.procAlreadyRunningErr"),
				procname));
			return;
		}
		// Saving before signaling means the scheduler reads the updated list when it handles the
		// hangup signal.
		rl.add(procname);
		rl.save();
		try { schedulerSignaler.sendSignal(SignalFileSender.SIGHUP); }
		catch(Exception ex)
		{
			showError(ex.toString());
		}
	}

	void miFileStop_actionPerformed(ActionEvent e)
	{
		RetProcStatus rps = getSelection(
			labels.getString("RetProcMCFrame.stopProcessErr"));
		if (rps == null)
			return;
		String procname = rps.getName();
		RunList rl = RunList.instance();
		rl.refresh();
		// Removes the process from the run list only if present; no scheduler signal is sent on
		// this path.
		if (rl.isRunning(procname))
		{
			rl.remove(procname);
			rl.save();
		}
		try
		{
			// The .lock file in the process directory is deleted whether or not the process was in
			// the run list.
			java.io.File f = new java.io.File(
				DcsToolConfig.instance().getRetProcDir()
				+File.separator+procname+".lock");
			if (f.exists())
				f.delete();
		}
		catch(Exception ex)
		{
			showError(ex.toString());
		}
	}

	void miFileDelete_actionPerformed(ActionEvent e)
	{
		RetProcStatus rps = getSelection(
			labels.getString("RetProcMCFrame.deleteProcessErr"));
		if (rps == null)
			return;
		String procname = rps.getName();
		RunList rl = RunList.instance();
		rl.refresh();
		// A process still in the run list cannot be deleted; it must be disabled first.
		if (rl.isRunning(procname))
		{
			showError(LoadResourceBundle.sprintf(
				labels.getString("RetProcMCFrame.procCurretlyRunningErr"),
				procname));
			return;
		}

		int r = JOptionPane.showConfirmDialog(this,
			LoadResourceBundle.sprintf(
				labels.getString("RetProcMCFrame.deleteInfoMsg"),
				procname),
			labels.getString("RetProcMCFrame.confirmLabel"),
			JOptionPane.YES_NO_OPTION);
		if (r == JOptionPane.YES_OPTION)
		{
			// Clears the selection before deleting, so the row-restoring tableChanged override
			// does not reselect an index whose process is gone.
			retProcTable.clearSelection();
			// Four files per process are removed in turn, each in its own try, so one failure does
			// not stop the others: .stat, .proc, .lock and .sc.
			java.io.File f = new java.io.File(
				DcsToolConfig.instance().getRetProcDir()
				+File.separator+procname+".stat");
			try { f.delete(); }
			catch(Exception ex) { 
				showError(LoadResourceBundle.sprintf(
					labels.getString("RetProcMCFrame.cannotDeleteErr"),
					f.getPath())+ex); }
			f = new java.io.File(
				DcsToolConfig.instance().getRetProcDir()
				+File.separator+procname+".proc");
			try { f.delete(); }
			catch(Exception ex) { 
				showError(LoadResourceBundle.sprintf(
					labels.getString("RetProcMCFrame.cannotDeleteErr"),
					f.getPath())+ex); }
			f = new java.io.File(
				DcsToolConfig.instance().getRetProcDir()
				+File.separator+procname+".lock");
			try { f.delete(); }
			catch(Exception ex) { 
				showError(LoadResourceBundle.sprintf(
					labels.getString("RetProcMCFrame.cannotDeleteErr"),
					f.getPath())+ex); }
			f = new java.io.File(
				DcsToolConfig.instance().getRetProcDir()
				+File.separator+procname+".sc");
			try { f.delete(); }
			catch(Exception ex) { 
				showError(LoadResourceBundle.sprintf(
					labels.getString("RetProcMCFrame.cannotDeleteErr"),
					f.getPath())+ex); }
		}
	}

	void miFileExit_actionPerformed(ActionEvent e)
	{
		// Cleans up before dispose; dispose then fires windowClosed, which calls cleanup again as
		// a no-op and may also exit.
		cleanupBeforeExit();
		this.dispose();
		if (getExitOnClose())
			System.exit(0);
	}

	public void miHelpThisScreen_actionPerformed(ActionEvent e)
	{
	}

	void miHelpTOC_actionPerformed(ActionEvent e)
	{
	}

	void miHelpIlex_actionPerformed(ActionEvent e)
	{
	}

	void miHelpAbout_actionPerformed(ActionEvent e)
	{
		AboutDialog.show(this);
	}

	/**
	 * Acts on doSchedulerStartup: when true, it checks the license, then launches the start script
	 * in the background; otherwise, after confirmation, it deletes the scheduler lock file.
	 */
	void schedulerButton_actionPerformed(ActionEvent e)
	{
		if (doSchedulerStartup)
		{
			// Check for valid license, bail if not.
			int ln = com.pelrifen.dcstool.exec.DtkL.check();
			// -3, -2 and -1 map to can't-read, invalid and expired texts; any other negative value
			// gets a generic message, and zero or more lets the start go ahead.
			if (ln < 0)
			{
				String reason =
					ln == -3 ?
						genericLabels.getString("licenseCantRead")
					: ln == -2 ?
						genericLabels.getString("licenseInvalid")
					: ln == -1 ?
						genericLabels.getString("licenseExpired")
					: "Error during license check";
				String msg = genericLabels.getString("licenseCheckFailed")
						+ " " + reason + ". "
						+ genericLabels.getString("contactIlex");
				Logger.instance().failure(msg);
				showError(msg);
				return;
			}

			// The button and flag switch to the running state before the launch. If the launch
			// fails, only a log entry is made, and the next updateTime resets both from the lock.
			schedulerButton.setText(labels.getString("RetProcMCFrame.stopSchedulerButton"));
			doSchedulerStartup = false;
			StringBuffer sb = new StringBuffer(
				EnvExpander.expand("$DCSTOOL_HOME/bin/sched_start"));
			// On Windows every '/' becomes '\' and ".bat" is appended, so
			// "$DCSTOOL_HOME/bin/sched_start" expands to "...\bin\sched_start.bat".
			if (osUtil.isWindows())
			{
				for(int i=0; i<sb.length(); i++)
					if (sb.charAt(i) == '/')
						sb.setCharAt(i, '\\');
				sb.append(".bat");
			}
			// Passes this GUI's debug level on to the scheduler: at DEBUG2 with a UTC logger the
			// command ends with " -d2 -Y UTC"; at any other level only the -Y part is added.
			int logpri = Logger.instance().getMinLogPriority();
			String dbarg = logpri == Logger.E_DEBUG3 ? " -d3" :
				logpri == Logger.E_DEBUG2 ? " -d2" :
				logpri == Logger.E_DEBUG1 ? " -d1" : "";
			sb.append(dbarg);
			String tzId = Logger.instance().getTz().getID();
			sb.append(" -Y " + tzId);
			String cmd = sb.toString();
			try 
			{ 
				ProcWaiterThread.runBackground(cmd, "Scheduler");
			}
			catch(java.io.IOException ex)
			{
				Logger.instance().log(Logger.E_FAILURE,
					"Cannot execute command '" + cmd + "': " + ex);
			}
		}
		else
		{
			String msg = labels.getString("RetProcMCFrame.stoppingWarningMsg");
			int r = JOptionPane.showConfirmDialog(this, 
				AsciiUtil.wrapString(msg, 60),
				labels.getString("RetProcMCFrame.confirmLabel"),
				JOptionPane.YES_NO_OPTION);
			if (r == JOptionPane.YES_OPTION)
			{
				// Deleting the lock file is the only stop action taken here; the flag and button
				// flip at once, without waiting for the scheduler to exit.
				schedulerLock.deleteLockFile();
				schedulerButton.setText(labels.getString("RetProcMCFrame.startSchedulerButton"));
				doSchedulerStartup = true;
			}
		}
	}

	void viewSchedLogButton_actionPerformed(ActionEvent e)
	{
		// The log is looked up as RetProcScheduler.log directly under the expanded tool home.
		String logname = EnvExpander.expand(
			DcsToolConfig.instance().getDcsToolHome())
			+ File.separator + "RetProcScheduler.log";
		java.io.File f = new java.io.File(logname);
		if (!f.exists())
		{
			showError(
				LoadResourceBundle.sprintf(
					labels.getString("RetProcMCFrame.schedNoLogFileErr"),
					logname));
			return;
		}
		// The editor command and the log path are joined with one space into a single command
		// line.
		String cmd = 
			EnvExpander.expand(DcsToolConfig.instance().getTextEditor())
			+ " " + logname;
		try { ProcWaiterThread.runBackground(cmd, "Editor"); }
		catch (Exception ex)
		{
			showError(LoadResourceBundle.sprintf(
				labels.getString("RetProcMCFrame.errorRunningCmdErr"),
				cmd) + ex);
		}
	}
	
	/**
	 * Lazily loads the shared bundle, so callers can get labels before any frame has been built.
	 */
	public static ResourceBundle getLabels()
	{
		if (labels == null)
			labels = RetProcMC.getLabels();
		return labels;
	}
  
	public static ResourceBundle getGenericLabels()
	{
		if (genericLabels == null)
			genericLabels = RetProcMC.getGenericLabels();
		return genericLabels;
	}
}
