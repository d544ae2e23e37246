/*
 * Builds a single column of seven labelled buttons and turns each click into a call on the
 * TsCorrectionsPanel passed in. The constructor reads all seven labels from the ResourceBundle
 * first. jbInit then attaches one listener per button, sets the label text and lays the buttons
 * out in a grid. Each listener only calls its own package-private handler, and each handler makes
 * one no-argument call on the parent, so the panel holds no state beyond its components.
 */
package com.pelrifen.analysis.tscorrections;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ChartOperationsButtonsPanel extends JPanel
{
    /**
     * Target of every button click. It is dereferenced only when a handler runs, so a null parent
     * fails on the first click, not at construction.
     */
    private TsCorrectionsPanel myParent;

    private BorderLayout mainBorderLayout = new BorderLayout();
    private JPanel chartOperationsButtonPanel = new JPanel();
    private GridBagLayout chartOperationsPanelGridBagLayout = new GridBagLayout();
    private JButton interpolateButton = new JButton();
    private JButton correctButton = new JButton();
    private JButton rejectButton = new JButton();
    private JButton addConstButton = new JButton();
    private JButton revertButton = new JButton();
    private JButton reviewedButton = new JButton();
    private JButton approvedButton = new JButton();

    /**
     * Filled by the constructor and read by jbInit through setText, so they must be set before
     * jbInit runs or the buttons would show no text.
     */
    private String interpolateButtonLabel,
                   correctButtonLabel,
                   rejectButtonLabel,
                   addConstButtonLabel,
                   revertButtonLabel,
                   reviewedButtonLabel,
                   approvedButtonLabel;


    /**
     * getString throws MissingResourceException for a missing key, and these calls sit outside the
     * try, so a missing label stops construction and the exception reaches the caller.
     */
    public ChartOperationsButtonsPanel(TsCorrectionsPanel parent, ResourceBundle labelDescriptions)
    {
        myParent = parent;
        interpolateButtonLabel = labelDescriptions.getString("ChartOperationsButtonsPanel.interpolateButton");
        correctButtonLabel = labelDescriptions.getString("ChartOperationsButtonsPanel.correctButton");
        rejectButtonLabel = labelDescriptions.getString("ChartOperationsButtonsPanel.rejectButton");
        addConstButtonLabel = labelDescriptions.getString("ChartOperationsButtonsPanel.addConstButton");
        revertButtonLabel = labelDescriptions.getString("ChartOperationsButtonsPanel.revertButton");
        reviewedButtonLabel = labelDescriptions.getString("ChartOperationsButtonsPanel.reviewedButton");
        approvedButtonLabel = labelDescriptions.getString("ChartOperationsButtonsPanel.approvedButton");

        // Only exceptions from jbInit are caught here. One is printed and the panel is left as far
        // as jbInit got, possibly with some buttons unwired or not added.
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        // Each anonymous listener forwards the event to the matching handler below; the handlers
        // never read the event itself.
        interpolateButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                interpolateButton_actionPerformed(e);
            }
        });
        correctButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                correctButton_actionPerformed(e);
            }
        });
        rejectButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                rejectButton_actionPerformed(e);
            }
        });
        addConstButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addConstButton_actionPerformed(e);
            }
        });
        revertButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                revertButton_actionPerformed(e);
            }
        });
        reviewedButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                reviewedButton_actionPerformed(e);
            }
        });
        approvedButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                approvedButton_actionPerformed(e);
            }
        });
        // The inner grid panel sits in the centre of a BorderLayout, so it takes whatever space
        // this panel is given.
        this.setLayout(mainBorderLayout);
        chartOperationsButtonPanel.setLayout(chartOperationsPanelGridBagLayout);
        interpolateButton.setText(interpolateButtonLabel);
        correctButton.setText(correctButtonLabel);
        rejectButton.setText(rejectButtonLabel);
        addConstButton.setText(addConstButtonLabel);
        revertButton.setText(revertButtonLabel);
        reviewedButton.setText(reviewedButtonLabel);
        approvedButton.setText(approvedButtonLabel);
        this.add(chartOperationsButtonPanel, BorderLayout.CENTER);
        // All buttons share column 0 and take rows 0 to 6 in this order. HORIZONTAL fill stretches
        // each button to the column width, which the widest label sets, so all buttons end up
        // equally wide. Weights of 0.0 keep the column at that width and leave spare space around
        // the grid.
        chartOperationsButtonPanel.add(interpolateButton,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5), 0, 0));
        chartOperationsButtonPanel.add(correctButton,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5), 0, 0));
        chartOperationsButtonPanel.add(rejectButton,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5), 0, 0));
        chartOperationsButtonPanel.add(addConstButton,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5), 0, 0));
        chartOperationsButtonPanel.add(revertButton,
                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5), 0, 0));
        // A top inset of 30 instead of 5 opens a gap above the reviewed button, setting the
        // reviewed and approved buttons apart from the five above.
        chartOperationsButtonPanel.add(reviewedButton,
                new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(30, 0, 0, 5), 0, 0));
        chartOperationsButtonPanel.add(approvedButton,
                new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5), 0, 0));
    }

    /**
     * Handlers are package-private and ignore the event. Each one delegates to the parent, so what
     * a click does is decided in TsCorrectionsPanel.
     */
    void interpolateButton_actionPerformed(ActionEvent e)
    {
        myParent.interpolatePressed();
    }

    void correctButton_actionPerformed(ActionEvent e)
    {
        myParent.correctPressed();
    }

    void rejectButton_actionPerformed(ActionEvent e)
    {
        myParent.rejectPressed();
    }

    void addConstButton_actionPerformed(ActionEvent e)
    {
        myParent.addConstPressed();
    }

    void revertButton_actionPerformed(ActionEvent e)
    {
        myParent.revertPressed();
    }

    void reviewedButton_actionPerformed(ActionEvent e)
    {
        myParent.reviewedPressed();
    }

    void approvedButton_actionPerformed(ActionEvent e)
    {
        myParent.approvedPressed();
    }

}
