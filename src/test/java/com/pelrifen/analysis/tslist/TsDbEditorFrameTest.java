/*
 * Drives the time-series database editor window through its own buttons and menu actions against
 * the test database, and checks both what the user is told and what ends up stored. One frame is
 * built once, on the event thread, for the whole class, and every test reuses it. Before each
 * test, every editor tab after the first is closed, and the queued answers, the recorded messages
 * and the dialog hook that the GuiDriver statics share are all reset. Tests open editors from the
 * list panels and change fields reached by reflection inside edt blocks. They then assert on tab
 * lookups, on dialog texts and on rows read back through TempestTsdb or plain SQL.
 */
package com.pelrifen.analysis.tslist;

import static com.pelrifen.analysis.tslist.GuiDriver.*;
import static org.junit.Assert.*;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.StatisticsCode;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TestDb;
import com.pelrifen.analysis.tsdb.TsGroup;
import com.pelrifen.gui.JEnumComboBox;

import decodes.gui.EnumComboBox;

import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * TsDbEditorFrame on the test database, built behind the licence check, driven through its buttons.
 */
public class TsDbEditorFrameTest
{
	/**
	 * Stops the driver started at the end of setUp, once all tests of the class have run.
	 */
	@AfterClass
	public static void stopDriver()
	{
		com.pelrifen.analysis.tslist.GuiDriver.stop();
	}

	/**
	 * The database, the label bundle and the single frame are shared by every test and set once in
	 * setUp.
	 */
	private static TempestTsdb db;
	private static ResourceBundle labels;
	private static TsDbEditorFrame frame;

	@BeforeClass
	public static void setUp() throws Exception
	{
		db = TestDb.getDb();
		// The result is not kept here; tests that need the HG data type call the same method
		// again.
		TestDb.dataType("HG");
		// The same bundle is handed to the frame below, so captions and message texts looked up
		// through l match what the frame shows.
		labels = new TsDbEditor().getMyLabelDescriptions();
		// Swing components are built on the event thread; edt runs the block there and hands back
		// its return value.
		frame = edt(() -> {
			TsDbEditorFrame f = new TsDbEditorFrame(db, labels);
			f.setExitOnClose(false);
			f.setVisible(true);
			return f;
		});
		GuiDriver.start();
	}

	@Before
	public void clear() throws Exception
	{
		edt(() -> {
			// Index 0 is left in each pane and every later tab is removed, so editors opened by an
			// earlier test cannot satisfy findEditorFor or findFirstOpenEditor in the next one.
			for (TsDbEditorTabbedPane p : new TsDbEditorTabbedPane[] { frame.getTsListTabbedPane(),
				frame.getTsGroupsListTabbedPane(), frame.getTsAlarmsListTabbedPane() })
				while (p.getTabCount() > 1)
					p.removeTabAt(1);
		});
		// Tests assert on messages.get(0) and on exact message counts, so texts and queued answers
		// from earlier tests must not carry over; the dialog hook is dropped for the same reason.
		messages.clear();
		answers.clear();
		dialogHandler = null;
	}

	private static String l(String key)
	{
		// ResourceBundle.getString throws MissingResourceException for an unknown key, which fails
		// the test instead of letting it look for a button by a wrong caption.
		return labels.getString(key);
	}

	/** The next chooser dialog gets its first row highlighted, then is closed by its window frame. */
	private static void closeNextChooserWithRowHighlighted()
	{
		// The hook receives the next dialog; the first JTable found in it gets row 0 selected, and
		// the dialog is then closed through WINDOW_CLOSING instead of any button.
		dialogHandler = dlg -> {
			find(dlg, JTable.class, null).setRowSelectionInterval(0, 0);
			dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
		};
	}

	/** Opens dd through the list's Open button and returns its editor. */
	private TsDefinitionPanel open(DataDescriptor dd, String tabName) throws Exception
	{
		// The list is refreshed first, so series created by the current test appear before their
		// row is selected by its data id text.
		edt(() -> frame.getTsListPanel().refresh());
		selectRow(frame.getTsListPanel(), "" + dd.getDataId());
		click(frame.getTsListPanel(), l("TsListControlsPanel.openButtonLabel"));
		// Returns null when no tab matches tabName, which callers assert on.
		return (TsDefinitionPanel)frame.getTsListTabbedPane().findEditorFor(tabName);
	}

	private static boolean stored(int dataId) throws Exception
	{
		// Scans the whole descriptor list and returns false when no entry has the id.
		for (DataDescriptor d : db.listDataDescriptors())
			if (d.getDataId() == dataId)
				return true;
		return false;
	}

	private static int count(String sql, Object arg) throws Exception
	{
		// Expects exactly one parameter and at least one result row; a count(*) query always
		// yields one row, so the result of rs.next() is not checked.
		try (PreparedStatement st = db.getConnection().prepareStatement(sql))
		{
			st.setObject(1, arg);
			ResultSet rs = st.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void timeSeriesListOpenDeleteClose() throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		// The series name minus its last three characters is taken as the site name, and the tab
		// name is that site, a dash and the full name; for example, a name "S7-HG" gives
		// "S7-S7-HG".
		String tab = dd.getTsName().substring(0, dd.getTsName().length() - 3) + "-" + dd.getTsName();
		TsDbEditorTabbedPane pane = frame.getTsListTabbedPane();
		TsDefinitionPanel ed = open(dd, tab);
		assertNotNull(ed);
		int tabs = pane.getTabCount();
		// A second Open on the same series must return the existing editor instead of adding a
		// tab, hence the unchanged tab count.
		assertSame(ed, open(dd, tab));
		assertEquals(tabs, pane.getTabCount());

		// The series is still open in an editor, so delete is refused with a message and the row
		// stays stored.
		click(frame.getTsListPanel(), l("TsListControlsPanel.deleteButtonLabel"));
		assertEquals(l("TsListPanel.deleteErrorMsg2"), messages.get(0));
		assertTrue(stored(dd.getDataId()));

		// Nothing was edited, so Close raises no dialog and the message count stays at the single
		// refusal.
		click(ed, l("TsEntityOpsPanel.closeButtonLabel"));
		assertEquals("unchanged editor closes without asking", 1, messages.size());
		assertNull(pane.findEditorFor(tab));
		// No row is reselected; this delete relies on the selection made during the second open.
		click(frame.getTsListPanel(), l("TsListControlsPanel.deleteButtonLabel"));
		assertFalse(stored(dd.getDataId()));
	}

	@Test
	public void newSeriesValidatedThenSavedWithRateOfChange() throws Exception
	{
		String name = TestDb.unique("N");
		// The descriptor exists only in memory; doOpen opens an editor for it without a stored
		// row, so its data id is read back from the editor after saving.
		DataDescriptor nd = new DataDescriptor();
		nd.setSiteId(TestDb.makeSite(name));
		nd.setSite(db.getSiteById(nd.getSiteId()));
		nd.setTsName(name + "-HG");
		nd.setDataType(TestDb.dataType("HG"));
		nd.setDurationCode("hour");
		nd.setStatisticsCode(StatisticsCode.values()[0].toString());
		TsDefinitionPanel ed = edt(() -> frame.getTsListPanel().doOpen(nd));
		TsLimitsAlarmsPanel lim = field(ed, "tsLimitsAlarmsPanel");
		TsIdentificationPanel ident = field(ed, "tsIdentificationPanel");
		// the interval is chosen after the tab opened
		edt(() -> {
			((JEnumComboBox)fieldOf(ident, "intervalComboBox")).setSelection("hour");
			lim.rocPerComboBox.setSelection("hour");
			// field throws a checked exception that the edt block cannot pass on, so it is wrapped
			// the same way fieldOf does.
			try { ((JTextField)field(lim, "upperTextField")).setText("5"); }
			catch (Exception ex) { throw new RuntimeException(ex); }
		});

		// units left empty: reported, nothing written
		click(ed, l("TsEntityOpsPanel.saveButtonLabel"));
		// The first save fails validation: the message names the empty units, and the count shows
		// no descriptor row for the name.
		assertTrue(messages.toString(), messages.get(0).contains(l("TsIdentificationPanel.engNotEmptyLabel")));
		assertEquals(0, count("SELECT count(*) FROM tsdb_data_desc WHERE ts_name = ?", nd.getTsName()));

		// with units the new series saves with its ROC limit (period = the chosen interval)
		edt(() -> ((JTextField)fieldOf(ident, "engUnitsTextField")).setText("ft"));
		click(ed, l("TsEntityOpsPanel.saveButtonLabel"));
		// messages is not cleared between the two saves, so a size of one means the successful
		// save added no dialog.
		assertEquals(messages.toString(), 1, messages.size());
		int id = edt(() -> ((DataDescriptor)fieldOf(ed, "dataDescriptor")).getDataId());
		Limits saved = db.readAllLimits(id).get(0);
		assertEquals(5.0, saved.getHighRateOfChange(), 0.0);
		// The rate-of-change period is stored in seconds, so the hour chosen in the period box
		// gives 60 × 60 = 3600.
		assertEquals(3600, saved.getRateOfChangePeriod());
		// After the save the tab takes its name from the site's display name, not from the name
		// the descriptor was opened with.
		assertEquals(nd.getSite().getDisplayName() + "-" + nd.getTsName(), ed.getTabName());
		edt(() -> frame.getTsListTabbedPane().remove(ed));
	}

	private static Object fieldOf(Object o, String name)
	{
		// Lets reflective lookups run inside edt lambdas, which cannot throw checked exceptions,
		// by rethrowing any failure unchecked.
		try { return field(o, name); } catch (Exception ex) { throw new RuntimeException(ex); }
	}

	@Test
	public void exitRefusedWhileEditorHasUnsavedChanges() throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		String tab = dd.getTsName().substring(0, dd.getTsName().length() - 3) + "-" + dd.getTsName();
		TsDefinitionPanel ed = open(dd, tab);
		TsIdentificationPanel ident = field(ed, "tsIdentificationPanel");
		TsLimitsAlarmsPanel lim = field(ed, "tsLimitsAlarmsPanel");
		// findFirstOpenEditor is expected to be null while the editor holds no edits, so it
		// reports only editors with unsaved changes.
		assertNull("nothing changed yet", edt(() -> frame.getTsListTabbedPane().findFirstOpenEditor()));
		// The limit text is deliberately not a number: the change check on exit must notice the
		// edit without validating that field.
		edt(() -> {
			((JTextArea)fieldOf(ident, "descriptionTextArea")).setText("changed");
			((JTextField)fieldOf(lim, "upperTextField")).setText("not a number");
		});

		// Called directly with a null event; afterwards the frame must still be displayable, with
		// the changed editor selected.
		edt(() -> frame.jMenuFileExit_actionPerformed(null));
		// only the refusal: the unvalidated change check raises no error or season dialog
		assertEquals(1, messages.size());
		assertEquals(l("TsDbEditorFrame.errorMsg1"), messages.get(0));
		assertTrue(frame.isDisplayable());
		assertSame(ed, frame.getTsListTabbedPane().getSelectedComponent());

		// Close asks Yes/No/Cancel; No drops the changes and closes the tab
		answers.add(JOptionPane.NO_OPTION);
		click(ed, l("TsEntityOpsPanel.closeButtonLabel"));
		assertNull(frame.getTsListTabbedPane().findEditorFor(tab));
		assertNull(edt(() -> frame.getTsListTabbedPane().findFirstOpenEditor()));
	}

	@Test
	public void tabsAreFoundByNameAfterRenameAndWithoutSite() throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		String site = dd.getTsName().substring(0, dd.getTsName().length() - 3);
		TsDefinitionPanel ed = open(dd, site + "-" + dd.getTsName());
		String rename = l("TsIdentificationPanel.paramNameRenameButtonLabel");
		// Each rename takes its new name from the next queued answer.
		answers.add("Other");
		click(ed, rename);
		// The editor is found under its new name, so the pane's lookup follows renames rather than
		// the name used at opening.
		assertSame(ed, frame.getTsListTabbedPane().findEditorFor(site + "-Other"));
		// Renaming to the lowercased stored name still finds the editor under the stored spelling.
		answers.add(dd.getTsName().toLowerCase());
		click(ed, rename);
		assertSame("back to the stored name", ed,
			frame.getTsListTabbedPane().findEditorFor(site + "-" + dd.getTsName()));
		edt(() -> frame.getTsListTabbedPane().remove(ed));

		// a series whose site is gone opens as unknown-unknown and cannot be deleted while open
		DataDescriptor orphan = TestDb.makeDescriptor("hour", "ft");
		// Moves the series to site id -7, and the tab it opens under is then named with the
		// unknown label on both sides of the dash.
		try (PreparedStatement st = db.getConnection().prepareStatement(
			"UPDATE tsdb_data_desc SET site_id = -7 WHERE data_id = ?"))
		{
			st.setInt(1, orphan.getDataId());
			st.executeUpdate();
		}
		String unknown = l("TsListPanel.tabNameUnknown") + "-" + l("TsListPanel.tabNameUnknown");
		TsDefinitionPanel oed = open(orphan, unknown);
		assertNotNull(oed);
		// The delete acts on the row selected by open, which is the orphan's.
		click(frame.getTsListPanel(), l("TsListControlsPanel.deleteButtonLabel"));
		assertEquals(l("TsListPanel.deleteErrorMsg2"), messages.get(messages.size() - 1));
		assertTrue(stored(orphan.getDataId()));
		edt(() -> frame.getTsListTabbedPane().remove(oed));
		// Removed through the API once its editor tab is gone.
		db.deleteDataDescriptor(orphan);
	}

	@Test
	public void limitsValidationAndSeasonDeletion() throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		// Two seasons, each with a yellow high of 10 and value limits enabled, are written with
		// matching season definitions, so the editor opens with seasons that can be deleted.
		ArrayList<Limits> seasons = new ArrayList<Limits>();
		Properties defs = db.readSeasonProperty();
		for (String[] s : new String[][] { { "Spring", "Mar 01 00:00:00", "May 31 23:59:59" },
			{ "Fall", "Sep 01 00:00:00", "Nov 30 23:59:59" } })
		{
			Limits lim = new Limits(dd.getDataId());
			lim.seasonName = s[0];
			lim.seasonStartDate = s[1];
			lim.seasonEndDate = s[2];
			lim.yellowHighValue = 10;
			lim.valueLimitsEnabled = true;
			lim.setLimitState(1);
			seasons.add(lim);
			// Each definition is stored under the season's name, as the start and end joined by a
			// space.
			defs.setProperty(s[0], s[1] + " " + s[2]);
		}
		db.writeLimits(seasons, dd);
		db.writeSeasonProperty(defs);
		String tab = dd.getTsName().substring(0, dd.getTsName().length() - 3) + "-" + dd.getTsName();
		TsDefinitionPanel ed = open(dd, tab);
		TsLimitsAlarmsPanel lim = field(ed, "tsLimitsAlarmsPanel");
		// Loading stored limits into the editor must not count as a change.
		assertFalse(edt(() -> ed.hasChanged()));

		// a bad value: reported only when validating
		edt(() -> ((JTextField)fieldOf(lim, "upperTextField")).setText("x"));
		// With validation off, the bad text is accepted quietly (true, no message); with it on,
		// the same text fails and the message names the upper limit.
		assertTrue(edt(() -> lim.getLimitsArrayDataFromFields(false)));
		assertTrue(messages.isEmpty());
		assertFalse(edt(() -> lim.getLimitsArrayDataFromFields(true)));
		assertTrue(messages.toString(), messages.get(0).contains(l("TsLimitsAlarmsPanel.upperErrMsg")));
		// Emptied so that the later Close concerns only the deleted season.
		edt(() -> ((JTextField)fieldOf(lim, "upperTextField")).setText(""));

		// deleting a season is a change, so Close asks before dropping it
		click(lim, "Delete Season");
		assertTrue(edt(() -> ed.hasChanged()));
		// CANCEL keeps the editor open: the prompt is the generic save-changes text and the tab is
		// still found.
		answers.add(JOptionPane.CANCEL_OPTION);
		// Cleared so the prompt lands at index 0.
		messages.clear();
		click(ed, l("TsEntityOpsPanel.closeButtonLabel"));
		assertEquals(TsDbEditor.getGenericLabels().getString("saveChangesLabel"), messages.get(0));
		assertSame(ed, frame.getTsListTabbedPane().findEditorFor(tab));
		edt(() -> frame.getTsListTabbedPane().remove(ed));
	}

	@Test
	public void groupEditorSavesMembersAndSubGroups() throws Exception
	{
		DataDescriptor a = TestDb.makeDescriptor("hour", "ft");
		DataDescriptor b = TestDb.makeDescriptor("day", "ft");
		TsGroup sub = new TsGroup();
		sub.setGroupName(TestDb.unique("Sub"));
		db.writeTsGroup(sub);
		String name = TestDb.unique("G");
		// Taken by the name prompt that New raises; the editor tab is then named after the group.
		answers.add(name);
		click(frame.getTsGroupsListPanel(), l("TsListControlsPanel.newButtonLabel"));
		TsGroupDefinitionPanel ed = (TsGroupDefinitionPanel)frame.getTsGroupsListTabbedPane().findEditorFor(name);
		assertNotNull(ed);
		TsListSelectPanel members = field(ed, "membersPanel");
		TsGroupsListSelectPanel subs = field(ed, "subGroupsPanel");
		// Closing the series chooser by its window frame with a row highlighted adds nothing.
		closeNextChooserWithRowHighlighted();
		click(ed, l("TsGroupDefinitionPanel.addButtonLabel"));
		assertEquals(0, (int)edt(() -> members.getAllDataDescriptorsInList().size()));
		edt(() -> {
			// Members are added through the panels' own methods rather than through the chooser,
			// on the event thread.
			members.addTsDd(a);
			members.addTsDd(b);
			subs.addTsGroup(sub);
		});
		assertTrue(edt(() -> ed.hasChanged()));
		click(ed, l("TsEntityOpsPanel.saveButtonLabel"));
		// A successful save resets hasChanged.
		assertFalse(edt(() -> ed.hasChanged()));

		// Read back from the database: two member series and the single sub-group, matched by its
		// stored id.
		TsGroup back = db.getTsGroupByName(name);
		db.readTsGroupMembers(back);
		assertEquals(2, back.getDataDescriptorList().size());
		assertEquals(sub.getGroupId(), back.getSubGroupMemberList().get(0).getGroupId());

		// delete is refused while open; after Close it removes the group
		selectRow(frame.getTsGroupsListPanel(), "" + back.getGroupId());
		click(frame.getTsGroupsListPanel(), l("TsListControlsPanel.deleteButtonLabel"));
		assertEquals(l("TsGroupsListPanel.deleteErrorMsg2"), messages.get(messages.size() - 1));
		// Everything was saved, so Close asks nothing and no answer needs to be queued.
		click(ed, l("TsEntityOpsPanel.closeButtonLabel"));
		selectRow(frame.getTsGroupsListPanel(), "" + back.getGroupId());
		click(frame.getTsGroupsListPanel(), l("TsListControlsPanel.deleteButtonLabel"));
		assertNull(db.getTsGroupByName(name));
	}

	@Test
	public void alarmSeverityAndActionEditorsSave() throws Exception
	{
		TsAlarmsListPanel alarms = frame.getTsAlarmsListPanel();
		String sev = TestDb.unique("Sev");
		// doSeverityNew prompts for the name and takes this queued answer.
		answers.add(sev);
		TsAlarmSeverityPanel sed = edt(() -> alarms.doSeverityNew());
		click(sed, l("TsEntityOpsPanel.saveButtonLabel"));
		assertEquals(1, count("SELECT count(*) FROM tsdb_severity WHERE severity_name = ?", sev));
		// Severity tabs are named "S:" followed by the name; for example, "Sev1" gives "S:Sev1".
		assertEquals("S:" + sev, sed.getTabName());

		String act = TestDb.unique("Act");
		answers.add(act);
		TsAlarmActionPanel aed = edt(() -> alarms.doActionNew());
		EnumComboBox type = field(aed, "actionTypeComboBox");
		edt(() -> type.setSelection("Log"));
		click(aed, l("TsEntityOpsPanel.saveButtonLabel"));
		// Besides the name, only the action type picked in the combo box is checked.
		assertEquals(1, count("SELECT count(*) FROM tsdb_alarm_action WHERE action_name = ? AND action_type = 'Log'", act));
		// Closing the action chooser by its window frame with a row highlighted adds nothing.
		TableModel actions = field(sed, "alarmActionsListTableModel");
		closeNextChooserWithRowHighlighted();
		// Invoked directly with a null event rather than through a button caption.
		edt(() -> sed.alarmActionsAddButton_actionPerformed(null));
		assertEquals(0, (int)edt(() -> actions.getRowCount()));
		click(sed, l("TsEntityOpsPanel.closeButtonLabel"));
		click(aed, l("TsEntityOpsPanel.closeButtonLabel"));
		// The severity gained no action and the action was saved, so no editor in the alarms pane
		// holds unsaved changes.
		assertNull(frame.getTsAlarmsListTabbedPane().findFirstOpenEditor());
	}

	@Test
	public void autoCreateExclusionDialogSaves() throws Exception
	{
		String site = TestDb.unique("Ace");
		int siteId = TestDb.makeSite(site);
		int dtId = TestDb.dataType("HG").getId();
		// Every dialog passes through the hook; only the exclusion dialog is filled in and saved,
		// and other dialogs are ignored by it.
		dialogHandler = dlg -> {
			if (dlg instanceof TsACEDialog)
			{
				((JTextField)fieldOf(dlg, "siteNameTextField")).setText(site);
				((JEnumComboBox)fieldOf(dlg, "dataTypeComboBox")).setSelection("HG");
				((TsACEDialog)dlg).saveButton_actionPerformed(null);
			}
		};
		click(frame.getTsACExcludeListPanel(), l("TsACEListSelectPanel.newButtonLabel"));
		boolean found = false;
		for (AutoCreateExclude ace : db.getAutoCreateExcludeList())
			found |= ace.getSiteId() == siteId && ace.getDataTypeId() == dtId;
		// Printing messages on failure shows any error the dialog reported.
		assertTrue(messages.toString(), found);
	}
}
