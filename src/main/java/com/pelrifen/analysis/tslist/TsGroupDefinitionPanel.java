/*
 * Edits one time series group in a tab. setTsGroup keeps the given group as the baseline, reads
 * its stored members and fills the fields from an edited copy. getDataFromFields copies the fields
 * back into that copy, and both saving and change detection depend on it. hasChanged compares the
 * copy with the baseline by name, type, description and the ID sets of members and sub-groups.
 * saveChanges writes the copy, swaps it into the groups list and makes it the new baseline with a
 * fresh copy to edit. setParent must be called before renaming, saving or closing, because those
 * steps reach the frame through parent.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.dbeditor.ChangeTracker;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Editor tab for one time series group: name, type, description, member time series and
 * sub-groups. Saves through TempestTsdb.writeTsGroup.
 */
@SuppressWarnings("serial")
public class TsGroupDefinitionPanel extends TsDbEditorTab
	implements TsEntityOpsController, ChangeTracker
{
	/**
	 * Prefix for this panel's log messages.
	 */
	private String module = "TsGroupDefinitionPanel";
	private ResourceBundle labelDescriptions;
	private TsDbEditorFrame parent;
	/** The group as last loaded or saved (the list's object). */
	private TsGroup oldTsGroup;
	/** The edited copy. */
	private TsGroup tsGroup;

	/**
	 * Read-only; blank while the group's ID is -1.
	 */
	private JTextField groupIdTextField = new JTextField(8);
	private JTextField groupNameTextField = new JTextField(20);
	private JComboBox<String> groupTypeComboBox = new JComboBox<String>();
	private JTextArea descriptionTextArea = new JTextArea(3, 40);
	private TsListSelectPanel membersPanel;
	private TsGroupsListSelectPanel subGroupsPanel;

	private String groupNameRequired;
	private String groupNameErrorMsg;
	private String groupNameExistsErrorMsg;
	private String saveChangesLabel;

	/**
	 * @param labelDescriptions the tsedit bundle
	 */
	public TsGroupDefinitionPanel(ResourceBundle labelDescriptions)
	{
		this.labelDescriptions = labelDescriptions;
		groupNameRequired = labelDescriptions.getString("TsGroupDefinitionPanel.groupNameRequired");
		groupNameErrorMsg = labelDescriptions.getString("TsGroupDefinitionPanel.groupNameErrorMsg");
		groupNameExistsErrorMsg = labelDescriptions.getString(
			"TsGroupDefinitionPanel.groupNameExistsErrorMsg");
		saveChangesLabel = TsDbEditor.getGenericLabels().getString("saveChangesLabel");
		membersPanel = new TsListSelectPanel(TsDbEditorFrame.getTsDb(), labelDescriptions, false);
		membersPanel.setMultipleSelection(true);
		subGroupsPanel = new TsGroupsListSelectPanel(labelDescriptions);
		subGroupsPanel.setMultipleSelection(true);
		jbInit();
	}

	private void jbInit()
	{
		setLayout(new BorderLayout());
		JPanel north = new JPanel(new GridBagLayout());
		groupIdTextField.setEditable(false);
		// The name cannot be typed here; only renamePressed sets it, after its checks.
		groupNameTextField.setEditable(false);
		JButton renameButton = makeButton("TsGroupDefinitionPanel.renameButtonLabel", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				renamePressed();
			}
		});
		JButton newTypeButton = makeButton("TsGroupDefinitionPanel.newTypeButtonLabel", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newTypePressed();
			}
		});
		// Rows 0 to 3 of the grid; column 2 holds the optional button.
		addRow(north, 0, "TsGroupDefinitionPanel.groupIdLabel", groupIdTextField, null);
		addRow(north, 1, "TsGroupDefinitionPanel.groupNameLabel", groupNameTextField, renameButton);
		addRow(north, 2, "TsGroupDefinitionPanel.groupTypeLabel", groupTypeComboBox, newTypeButton);
		descriptionTextArea.setLineWrap(true);
		addRow(north, 3, "TsGroupDefinitionPanel.descriptionLabel",
			new JScrollPane(descriptionTextArea), null);

		JPanel center = new JPanel(new GridLayout(2, 1, 0, 5));
		center.add(makeListPanel("TsGroupDefinitionPanel.membersTitle", membersPanel,
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addMembersPressed();
				}
			},
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Removal changes only the displayed list; the group gets the change when
					// getDataFromFields next copies the fields.
					membersPanel.deleteDataDescriptors(membersPanel.getSelectedDataDescriptors());
				}
			}));
		center.add(makeListPanel("TsGroupDefinitionPanel.subGroupsTitle", subGroupsPanel,
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addSubGroupsPressed();
				}
			},
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					subGroupsPanel.deleteTsGroups(subGroupsPanel.getSelectedTsGroups());
				}
			}));
		add(north, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
		add(new TsEntityOpsPanel(this, labelDescriptions), BorderLayout.SOUTH);
	}

	private JButton makeButton(String key, ActionListener l)
	{
		JButton b = new JButton(labelDescriptions.getString(key));
		b.addActionListener(l);
		return b;
	}

	private void addRow(JPanel p, int row, String labelKey, java.awt.Component field, JButton button)
	{
		// The label column has no weight and aligns right; the field column has weight 1.0, so it
		// takes any extra width.
		p.add(new JLabel(labelDescriptions.getString(labelKey)), new GridBagConstraints(0, row, 1, 1,
			0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 10, 0, 4), 0, 0));
		p.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 4), 0, 0));
		if (button != null)
			p.add(button, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 10), 0, 0));
	}

	private JPanel makeListPanel(String titleKey, JPanel list, ActionListener add, ActionListener remove)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(labelDescriptions.getString(titleKey)));
		p.add(list, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 4));
		buttons.add(makeButton("TsGroupDefinitionPanel.addButtonLabel", add));
		buttons.add(makeButton("TsGroupDefinitionPanel.removeButtonLabel", remove));
		p.add(buttons, BorderLayout.SOUTH);
		return p;
	}

	/**
	 * Sets the frame that holds this tab.
	 * @param parent the editor frame
	 */
	public void setParent(TsDbEditorFrame parent)
	{
		this.parent = parent;
	}

	/**
	 * Loads a group (and, for a stored group, its members from the database) into the editor.
	 * @param g the group to edit; kept as the unchanged baseline
	 */
	public void setTsGroup(TsGroup g)
	{
		oldTsGroup = g;
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		// A group with ID -1 has nothing stored to read, and with no database the members are left
		// as given. Members are read into g itself, the baseline, before the copy is made, so both
		// start with the same members.
		if (g.getGroupId() != -1 && tsDb != null)
		{
			try
			{
				tsDb.readTsGroupMembers(g);
			}
			catch (DbIoException ex)
			{
				// After a read failure the editor still opens with whatever members g already
				// holds.
				Logger.instance().failure(module + " Can not read group members " + ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
			}
		}
		tsGroup = copyGroup(g);
		fillFields();
	}

	private TsGroup copyGroup(TsGroup g)
	{
		// The ID is set on the copy explicitly, because saving and the self-exclusion in
		// addSubGroupsPressed go by the copy's ID.
		TsGroup c = g.copy(g.getGroupName());
		c.setGroupId(g.getGroupId());
		return c;
	}

	private void fillFields()
	{
		groupIdTextField.setText(tsGroup.getGroupId() == -1 ? "" : "" + tsGroup.getGroupId());
		groupNameTextField.setText(tsGroup.getGroupName() == null ? "" : tsGroup.getGroupName());
		groupTypeComboBox.removeAllItems();
		// The empty first item stands for no type; getDataFromFields maps it back to null.
		groupTypeComboBox.addItem("");
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		try
		{
			if (tsDb != null)
				for (TsGroup g : tsDb.getTsGroupList(null))
					addType(g.getGroupType());
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning(module + " Can not list group types " + ex.getMessage());
		}
		// Keeps the group's own type selectable even when the stored list could not be read.
		addType(tsGroup.getGroupType());
		groupTypeComboBox.setSelectedItem(tsGroup.getGroupType() == null ? "" : tsGroup.getGroupType());
		descriptionTextArea.setText(tsGroup.getDescription() == null ? "" : tsGroup.getDescription());
		membersPanel.setDataDescriptorListFromTsGroup(tsGroup.getDataDescriptorList());
		subGroupsPanel.setTsGroupListFromTsGroup(tsGroup.getSubGroupMemberList());
	}

	private void addType(String type)
	{
		// Blank types are skipped because the empty item already means none. Matching is
		// case-sensitive, so "Basin" and "basin" would both be listed.
		if (type == null || type.trim().length() == 0)
			return;
		for (int i = 0; i < groupTypeComboBox.getItemCount(); i++)
			if (type.equals(groupTypeComboBox.getItemAt(i)))
				return;
		groupTypeComboBox.addItem(type);
	}

	/** Asks for a new type with GroupTypeValueDialog and selects it. */
	void newTypePressed()
	{
		GroupTypeValueDialog dlg = new GroupTypeValueDialog(labelDescriptions);
		TsDbEditorFrame.instance().launchDialog(dlg);
		String type = dlg.getValue();
		// A null value (cancelled or blank) leaves the type list and the selection unchanged.
		if (type != null)
		{
			addType(type);
			groupTypeComboBox.setSelectedItem(type);
		}
	}

	/** Asks for a new group name; refuses an empty name or one already listed. */
	void renamePressed()
	{
		String newName = JOptionPane.showInputDialog(this, groupNameRequired);
		if (newName == null)
			return;
		newName = newName.trim();
		if (newName.length() == 0)
		{
			TsDbEditorFrame.instance().showError(groupNameErrorMsg);
			return;
		}
		// A name that differs from the baseline only by case is allowed, so "Flows" can become
		// "FLOWS"; any other name already in the groups list is refused.
		if (!newName.equalsIgnoreCase(oldTsGroup.getGroupName())
			&& parent.getTsGroupsListPanel().tsGroupExistsInList(newName))
		{
			TsDbEditorFrame.instance().showError(groupNameExistsErrorMsg);
			return;
		}
		groupNameTextField.setText(newName);
		// The tab name and title follow the new name at once, but the group takes the name only
		// when the fields are next copied.
		resetTabName(newName);
	}

	/** Adds the time series chosen in a TsDataDescriptorSelectDialog to the members. */
	void addMembersPressed()
	{
		TsDataDescriptorSelectDialog dlg = new TsDataDescriptorSelectDialog(
			TsDbEditorFrame.getTsDb(), labelDescriptions, TsDbEditor.getGenericLabels());
		dlg.setMultipleSelection(true);
		TsDbEditorFrame.instance().launchDialog(dlg);
		// Each chosen series goes into the members list; the group gets them on the next copy of
		// the fields.
		for (DataDescriptor dd : dlg.getSelectedDataDescriptors())
			membersPanel.addTsDd(dd);
	}

	/** Adds the groups chosen from the stored groups (this group excluded) as sub-groups. */
	void addSubGroupsPressed()
	{
		TsGroupsListSelectPanel choose = new TsGroupsListSelectPanel(labelDescriptions);
		choose.setMultipleSelection(true);
		choose.setTsGroupListFromDb();
		// Drops every listed group whose ID equals this group's ID, so a stored group cannot be
		// picked as its own sub-group.
		for (TsGroup g : choose.getAllTsGroupsInList())
			if (g.getGroupId() == tsGroup.getGroupId())
				choose.deleteTsGroup(g);
		choose.setPreferredSize(new java.awt.Dimension(500, 250));
		int r = JOptionPane.showConfirmDialog(this, choose,
			labelDescriptions.getString("TsGroupDefinitionPanel.subGroupsTitle"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Sub-groups are added only when OK is pressed; any other close adds nothing.
		if (r == JOptionPane.OK_OPTION)
			for (TsGroup g : choose.getSelectedTsGroups())
				subGroupsPanel.addTsGroup(g);
	}

	private void resetTabName(String groupName)
	{
		setTabName(groupName);
		JTabbedPane tab = parent.getTsGroupsListTabbedPane();
		// indexOfComponent gives -1 when this panel is not in the pane; then only the tab name
		// changes.
		int idx = tab.indexOfComponent(this);
		if (idx != -1)
			tab.setTitleAt(idx, groupName);
	}

	/**
	 * Copies the fields into the edited group.
	 * @param validateFlag true to report an empty name
	 * @return false when validation failed
	 */
	private boolean getDataFromFields(boolean validateFlag)
	{
		String name = groupNameTextField.getText().trim();
		// Validation checks only the name. With validateFlag false an empty name is still copied,
		// so hasChanged can see it.
		if (validateFlag && name.length() == 0)
		{
			TsDbEditorFrame.instance().showError(groupNameErrorMsg);
			return false;
		}
		tsGroup.setGroupName(name);
		String type = (String)groupTypeComboBox.getSelectedItem();
		// The empty type item and a blank description become null, matching the emptyToNull step
		// in hasChanged, so "" and null count as equal.
		tsGroup.setGroupType(type == null || type.length() == 0 ? null : type);
		String desc = descriptionTextArea.getText().trim();
		tsGroup.setDescription(desc.length() == 0 ? null : desc);
		tsGroup.setDataDescriptorList(membersPanel.getAllDataDescriptorsInList());
		tsGroup.setSubGroupMemberList(subGroupsPanel.getAllTsGroupsInList());
		return true;
	}

	public String getEntityName()
	{
		return "TsGroupDefinitionPanel";
	}

	public void saveEntity()
	{
		if (getDataFromFields(true))
			saveChanges();
	}

	/**
	 * Closes the tab, first asking to save unsaved changes (Yes / No / Cancel).
	 */
	public void closeEntity()
	{
		if (hasChanged())
		{
			// Offers Yes, No and Cancel; Cancel or closing the prompt keeps the tab open.
			int r = JOptionPane.showConfirmDialog(this, saveChangesLabel);
			if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION)
				return;
			// Yes with an empty name or a failed write keeps the tab open, so the edits are not
			// lost; No closes the tab and discards them.
			if (r == JOptionPane.YES_OPTION && (!getDataFromFields(true) || !saveChanges()))
				return;
		}
		parent.getTsGroupsListTabbedPane().remove(this);
	}

	/** Does nothing for this panel. */
	@Override
	public void forceClose()
	{
	}

	/** No corrections for a group. */
	public void correctionsEntity()
	{
	}

	/**
	 * @return true when name, type, description, members or sub-groups differ from the group
	 * as last loaded or saved
	 */
	public boolean hasChanged()
	{
		// Copies the fields into tsGroup first, so calling this also updates the edited copy.
		getDataFromFields(false);
		// The baseline's type and description pass through emptyToNull because the edited copy
		// holds null for blank values; the name is compared as stored, and getDataFromFields trims
		// it.
		if (!TextUtil.strEqual(oldTsGroup.getGroupName(), tsGroup.getGroupName())
			|| !TextUtil.strEqual(emptyToNull(oldTsGroup.getGroupType()), tsGroup.getGroupType())
			|| !TextUtil.strEqual(emptyToNull(oldTsGroup.getDescription()), tsGroup.getDescription()))
			return true;
		// Members are compared as sets of data IDs, so order and duplicates are ignored: members
		// 5, 7 and members 7, 5, 5 count as unchanged.
		HashSet<Integer> oldIds = new HashSet<Integer>();
		HashSet<Integer> newIds = new HashSet<Integer>();
		for (DataDescriptor dd : oldTsGroup.getDataDescriptorList())
			oldIds.add(dd.getDataId());
		for (DataDescriptor dd : tsGroup.getDataDescriptorList())
			newIds.add(dd.getDataId());
		if (!oldIds.equals(newIds))
			return true;
		oldIds.clear();
		newIds.clear();
		// Sub-groups are compared the same way, by group ID.
		for (TsGroup g : oldTsGroup.getSubGroupMemberList())
			oldIds.add(g.getGroupId());
		for (TsGroup g : tsGroup.getSubGroupMemberList())
			newIds.add(g.getGroupId());
		return !oldIds.equals(newIds);
	}

	private static String emptyToNull(String s)
	{
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}

	/**
	 * Writes the edited group to the database and updates the groups list.
	 * @return true on success
	 */
	public boolean saveChanges()
	{
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		if (tsDb == null)
		{
			// Without a database nothing is written and the method returns false.
			Logger.instance().failure(module + ":saveChanges() The TsDb obj is null.");
			return false;
		}
		parent.setStatusLabel("Saving!");
		try
		{
			tsDb.writeTsGroup(tsGroup);
		}
		catch (DbIoException ex)
		{
			Logger.instance().failure(module + " Can not write Ts Group to the Database " + ex.getMessage());
			TsDbEditorFrame.instance().showError(ex.toString());
			return false;
		}
		// Shows the ID the group holds after the write.
		groupIdTextField.setText("" + tsGroup.getGroupId());
		// The list panel gets the baseline object to replace with the saved one.
		parent.getTsGroupsListPanel().modifyTsGroupList(oldTsGroup, tsGroup);
		resetTabName(tsGroup.getGroupName());
		// The saved group becomes the baseline and editing continues on a fresh copy, so
		// hasChanged returns false until a field changes again.
		oldTsGroup = tsGroup;
		tsGroup = copyGroup(oldTsGroup);
		parent.setStatusLabel("Saved Done!");
		return true;
	}
}
