/*
 * Shows five read-only counts, each under a localized label, in a two-column grid; the categories
 * (rejected, missing, red critical, yellow warning, green good) match the five counters that
 * TsCorrectionsPanelHelper.setNumberOfValuesInChart passes to the parent panel. The constructor
 * reads the label texts from the resource bundle and then builds the layout in jbInit. After that,
 * callers push each count in as a string through its setter and can read back whatever text a
 * field currently holds through its getter.
 */
package com.pelrifen.analysis.tscorrections;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ValuesPlotInChartPanel extends JPanel {
    TsCorrectionsPanel myParent;
    BorderLayout mainBorderLayout = new BorderLayout();
    JPanel numberOfValuesPanel = new JPanel();
    GridBagLayout numberOfValuesPanelGridBagLayout = new GridBagLayout();
    /**
     * Created in jbInit rather than at declaration, so it stays null if jbInit fails before
     * reaching that step.
     */
    TitledBorder numberOfValuesTitledBorder;

    /**
     * Label and text field pairs share a grid row: rejected is row 0, missing row 1, red critical
     * row 2, yellow warning row 3, green good row 4.
     */
    JLabel rejectedLabel = new JLabel();
    JLabel missingLabel = new JLabel();
    JLabel redCriticalLabel = new JLabel();
    JLabel yellowWarningLabel = new JLabel();
    JLabel greenGoodLabel = new JLabel();
    JTextField rejectedTextField = new JTextField();
    JTextField missingTextField = new JTextField();
    JTextField redCriticalTextField = new JTextField();
    JTextField yellowWarningTextField = new JTextField();
    JTextField greenGoodTextField = new JTextField();

    /*Labels relative to the Number of Values Plotted in the Chart panel*/
    String rejectedLabelStr;
    String missingLabelStr;
    String redCriticalLabelStr;
    String yellowWarningLabelStr;
    String greenGoodLabelStr;
	
	/**
	 * Constructor.
	 */
	public ValuesPlotInChartPanel(TsCorrectionsPanel parent,
		ResourceBundle labelDescriptions)
	{
		myParent = parent;
		// The label strings must be filled before jbInit runs, because jbInit copies them into the
		// JLabels; a colon is appended here so the bundle entries hold only the bare words.
		// ResourceBundle.getString throws MissingResourceException for an absent key, and these
		// calls sit outside the try, so a missing key aborts construction.
		rejectedLabelStr = labelDescriptions.getString(
			"ValuesPlotInChartPanel.rejected") + ":";
		missingLabelStr = labelDescriptions.getString(
			"ValuesPlotInChartPanel.missing") + ":";
		redCriticalLabelStr = labelDescriptions.getString(
			"ValuesPlotInChartPanel.redCritical") + ":";
		yellowWarningLabelStr = labelDescriptions.getString(
			"ValuesPlotInChartPanel.yellowWarning") + ":";
		greenGoodLabelStr = labelDescriptions.getString(
			"ValuesPlotInChartPanel.greenGood") + ":";
		try
		{
			// Any exception from building the layout is only printed, so the panel can come out
			// partly assembled rather than failing construction.
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private void jbInit() throws Exception {
        setLayout(mainBorderLayout);
        numberOfValuesPanel.setLayout(numberOfValuesPanelGridBagLayout);
        // The etched border gets an empty title, so the panel shows a frame with no heading text.
        numberOfValuesTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.
                white, new Color(148, 145, 140)), "");
        numberOfValuesPanel.setBorder(numberOfValuesTitledBorder);
        rejectedLabel.setText(rejectedLabelStr);
        missingLabel.setText(missingLabelStr);
        redCriticalLabel.setText(redCriticalLabelStr);
        yellowWarningLabel.setText(yellowWarningLabelStr);
        greenGoodLabel.setText(greenGoodLabelStr);
        // The fields are display-only; the counts come in through the setters, never from typing.
        rejectedTextField.setEditable(false);
        missingTextField.setEditable(false);
        redCriticalTextField.setEditable(false);
        yellowWarningTextField.setEditable(false);
        greenGoodTextField.setEditable(false);
        this.add(numberOfValuesPanel, BorderLayout.CENTER);
        // Text fields go in column 1 with weightx 1.0 and horizontal fill, so they take all extra
        // width while the labels keep their natural size; ipadx 27 widens each field beyond its
        // empty preferred width, and the right inset of 6 keeps it off the border.
        numberOfValuesPanel.add(rejectedTextField,
                                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                      , GridBagConstraints.WEST,
                                                       GridBagConstraints.
                                                       HORIZONTAL,
                                                       new Insets(0, 0, 0, 6),
                                                       27, 1));
        // Rows after the first get a top inset of 2 to space them; row 0 uses 0 so it sits
        // directly under the border.
        numberOfValuesPanel.add(missingTextField,
                                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                                      , GridBagConstraints.WEST,
                                                       GridBagConstraints.
                                                       HORIZONTAL,
                                                       new Insets(2, 0, 0, 6),
                                                       27, 1));
        numberOfValuesPanel.add(redCriticalTextField,
                                new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                                                      , GridBagConstraints.WEST,
                                                       GridBagConstraints.
                                                       HORIZONTAL,
                                                       new Insets(2, 0, 0, 6),
                                                       27, 1));
        numberOfValuesPanel.add(yellowWarningTextField,
                                new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                                                      , GridBagConstraints.WEST,
                                                       GridBagConstraints.
                                                       HORIZONTAL,
                                                       new Insets(2, 0, 0, 6),
                                                       27, 1));
        numberOfValuesPanel.add(greenGoodTextField,
                                new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                                                      , GridBagConstraints.WEST,
                                                       GridBagConstraints.
                                                       HORIZONTAL,
                                                       new Insets(2, 0, 0, 6),
                                                       27, 1));
        // Labels go in column 0 with weightx 0 and east anchoring, so their text lines up against
        // the fields on the right.
        numberOfValuesPanel.add(rejectedLabel,
                                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                      , GridBagConstraints.EAST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(0, 2, 0, 0),
                                                       3, 1));
        numberOfValuesPanel.add(missingLabel,
                                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                      , GridBagConstraints.EAST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(2, 2, 0, 0),
                                                       3, 1));
        // The green good label is added before red and yellow, but GridBagLayout places components
        // by their gridy values, not by the order of add calls, so it still lands in row 4 next to
        // its field.
        numberOfValuesPanel.add(greenGoodLabel,
                                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                                      , GridBagConstraints.EAST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(2, 2, 0, 0),
                                                       3, 1));
        numberOfValuesPanel.add(redCriticalLabel,
                                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                      , GridBagConstraints.EAST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(2, 2, 0, 0),
                                                       3, 1));
        numberOfValuesPanel.add(yellowWarningLabel,
                                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                                      , GridBagConstraints.EAST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(2, 2, 0, 0),
                                                       3, 1));
    }

    /**
     * Takes an already formatted string; the caller converts the count, so any text, including an
     * empty string, is shown as given.
     */
    public void setRejectedTextField(String value){
        rejectedTextField.setText(value);
    }

    /**
     * Returns the field's current text, which is an empty string until a setter has been called,
     * since the field is created with no text.
     */
    public String getRejectedTextField(){
        return rejectedTextField.getText();
    }

    public void setMissingTextField(String value){
        missingTextField.setText(value);
    }

    public String getMissingTextField(){
        return missingTextField.getText();
    }

    public void setRedCriticalTextField(String value){
        redCriticalTextField.setText(value);
    }

    public String getRedCriticalTextField(){
        return redCriticalTextField.getText();
    }

    public void setYellowWarningTextField(String value){
        yellowWarningTextField.setText(value);
    }

    public String getYellowWarningTextField(){
        return yellowWarningTextField.getText();
    }

    public void setGreenGoodTextField(String value){
        greenGoodTextField.setText(value);
    }

    public String getGreenGoodTextField(){
        return greenGoodTextField.getText();
    }
}
