// Stand-in for ilex.gui.DateCalendar: a labelled text field holding a date in a given format and zone.
package ilex.gui;

import java.awt.FlowLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Date part of a DateTimeCalendar: label and editable date text.
 */
public class DateCalendar extends JPanel
{
	/** The date text, in the panel's format. */
	public JTextField textFieldEditor = new JTextField(9);
	/** The label shown before the date. */
	public JLabel textLabel;
	private SimpleDateFormat fmt;

	/**
	 * @param label text of the label
	 * @param date initial date
	 * @param dateFmt SimpleDateFormat pattern
	 * @param tzId time zone id
	 */
	public DateCalendar(String label, Date date, String dateFmt, String tzId)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		fmt = new SimpleDateFormat(dateFmt);
		fmt.setTimeZone(TimeZone.getTimeZone(tzId));
		textLabel = new JLabel(label == null ? "" : label);
		add(textLabel);
		add(textFieldEditor);
		setDate(date);
	}

	/** @return the date in the text field (midnight), or null when it can't be parsed. */
	public Date getDate()
	{
		try
		{
			return fmt.parse(textFieldEditor.getText().trim());
		}
		catch (ParseException ex)
		{
			return null;
		}
	}

	/** Shows the date in the text field. */
	public void setDate(Date d)
	{
		textFieldEditor.setText(d == null ? "" : fmt.format(d));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		textFieldEditor.setEnabled(enabled);
		textLabel.setEnabled(enabled);
	}
}
