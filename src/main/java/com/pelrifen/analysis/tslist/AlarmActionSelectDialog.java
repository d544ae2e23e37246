/*
 * Modal dialog that lists alarm actions from the database in a sortable table and lets the user
 * pick one or several. The constructor builds an ActionsSelectTableModel, fills it from the
 * database, loads labels from the resource bundles, then lays out the components in jbInit. Select
 * records the first selected row and closes, while Cancel or closing the window clears the choice
 * and marks the dialog cancelled. Callers read getSelectedAlarmAction or getSelectedAlarmActions
 * after the modal show returns.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;

import decodes.gui.SortingListTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class AlarmActionSelectDialog extends JDialog
{
    private JPanel panel1 = new JPanel();
    private JPanel jPanel1 = new JPanel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JButton selectButton = new JButton();
    private JButton cancelButton = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel2 = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private TitledBorder titledBorder1;
    private Border border1;
    private AlarmAction alarmAction;
    private boolean cancelled;
    private TsAlarmSeverityPanel parent;
    private ActionsSelectTableModel alarmActionsListTableModel;
    private SortingListTable alarmActionsListTable;
    private JScrollPane alarmActionsJScrollPane = new JScrollPane();

    private String frameTitle;
    private String titleLabel;
    private String selectButtonLabel;
    private String cancelButtonLabel;

    public AlarmActionSelectDialog(ResourceBundle labelDescriptions,
        TsAlarmSeverityPanel parent)

    {
        // Owned by the editor frame and modal, so showing it blocks the caller until Select,
        // Cancel or a window close.
        super(TsDbEditorFrame.instance(), "", true);
        init(labelDescriptions, parent);
    }

    private void init(ResourceBundle labelDescriptions,
        TsAlarmSeverityPanel parent)
    {
        this.parent = parent;

        // The severity-panel constructor starts with an empty list, so the explicit
        // getAlarmActionList call is what loads rows from the database and sorts them by id.
        alarmActionsListTableModel = new ActionsSelectTableModel(parent);
        alarmActionsListTableModel.getAlarmActionList();

        alarmActionsListTable = new SortingListTable(alarmActionsListTableModel,
            new int[] { 10, 33, 48 });
        alarmActionsListTable.getTableHeader().setReorderingAllowed(false);

        // Multiple-interval selection lets getSelectedAlarmActions return several rows, while
        // getSelectedAlarmAction still reports only the first.
        alarmActionsListTable.getSelectionModel()
            .setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        alarmAction = null;

        frameTitle = labelDescriptions.getString(
                "AlarmActionSelectDialog.frameTitle");

        titleLabel = labelDescriptions.getString(
                "AlarmActionSelectDialog.titleLabel");

        selectButtonLabel = TsDbEditor.getGenericLabels().getString(
                "selectLabel");

        cancelButtonLabel = TsDbEditor.getGenericLabels().getString(
                "cancelLabel");

        // An exception from layout is printed and construction continues.
        try
        {
            jbInit();
            // Pressing Enter triggers Select.
            getRootPane().setDefaultButton(selectButton);
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // The flag is reset after layout, and only the Cancel path sets it.
        cancelled = false;
    }

    void jbInit()
        throws Exception
    {
        titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(
                    new Color(153, 153, 153), 2), titleLabel);
        border1 = BorderFactory.createCompoundBorder(
                    titledBorder1,
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panel1.setLayout(borderLayout1);
        jPanel1.setLayout(flowLayout1);
        selectButton.setText(selectButtonLabel);
        selectButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        selectButton_actionPerformed(e);
                    }
                });

        cancelButton.setText(cancelButtonLabel);
        cancelButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        cancelButton_actionPerformed(e);
                    }
                });
        // Closing through the window frame cancels, as the Cancel button does.
        addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        cancelButton_actionPerformed(null);
                    }
                });

        flowLayout1.setHgap(35);
        flowLayout1.setVgap(10);
        this.setModal(true);
        this.setTitle(frameTitle);
        jPanel2.setLayout(borderLayout2);
        jPanel2.setBorder(border1);
        this.getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(selectButton, null);
        jPanel1.add(cancelButton, null);
        panel1.add(jPanel2, BorderLayout.CENTER);
        // The table sits in the scroll pane's viewport so that long lists scroll.
        alarmActionsJScrollPane.getViewport().add(alarmActionsListTable, null);
        jPanel2.add(alarmActionsJScrollPane, BorderLayout.CENTER);
    }

    void selectButton_actionPerformed(ActionEvent e)
    {
        // getSelectedRow returns the lowest selected index, or -1 when nothing is selected, which
        // leaves the result null.
        int r = alarmActionsListTable.getSelectedRow();
        if (r == -1)
        {
            alarmAction = null;
        }
        else
        {
            alarmAction = alarmActionsListTableModel.getAlarmActionAt(r);
        }
        closeDlg();
    }

    void closeDlg()
    {
        // Hiding ends the modal wait and dispose releases the window, but the table and its
        // selection stay readable for the getters.
        this.setVisible(false);
        this.dispose();
    }

    void cancelButton_actionPerformed(ActionEvent e)
    {
        alarmAction = null;
        cancelled = true;
        closeDlg();
    }

    /**
     * Null when nothing was selected or the dialog was cancelled.
     */
    public AlarmAction getSelectedAlarmAction()
    {
        return alarmAction;
    }

    public AlarmAction[] getSelectedAlarmActions()
    {
        // After a cancel this returns an empty array rather than null, so callers can loop without
        // a check.
        if (cancelled)
            return new AlarmAction[0];

        // Each selected row index is mapped to its alarm action in selection order; for example,
        // rows 0 and 2 give a two-element array.
        int[] idx = alarmActionsListTable.getSelectedRows();
        AlarmAction[] ret = new AlarmAction[idx.length];
        for(int i=0; i<idx.length; i++)
        {
            ret[i] = alarmActionsListTableModel.getAlarmActionAt(idx[i]);
        }
        return ret;
    }
}
