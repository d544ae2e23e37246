// Stand-in for ilex.gui.DateTimeCalendar: a panel with a DateCalendar (child 0) and a TimeSpinner (child 1).
package ilex.gui;

import java.awt.FlowLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Date and time entry: the date text comes from child 0 (DateCalendar), the HH:mm:ss time from child 1 (TimeSpinner).
 */
public class DateTimeCalendar extends JPanel
{
	private DateCalendar dateCalendar;
	private TimeSpinner timeSpinner;
	private SimpleDateFormat fmt;

	/**
	 * @param label label text shown before the date
	 * @param date initial date and time
	 * @param dateFmt SimpleDateFormat pattern of the date part
	 * @param tzId time zone id
	 */
	public DateTimeCalendar(String label, Date date, String dateFmt, String tzId)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		fmt = new SimpleDateFormat(dateFmt + " HH:mm:ss");
		fmt.setTimeZone(TimeZone.getTimeZone(tzId));
		dateCalendar = new DateCalendar(label, date, dateFmt, tzId);
		timeSpinner = new TimeSpinner(date, tzId);
		add(dateCalendar);
		add(timeSpinner);
	}

	/** @return the date and time shown, or null when the text can't be parsed. */
	public Date getDate()
	{
		String t = ((JSpinner.DateEditor)timeSpinner.myspinner.getEditor()).getTextField().getText().trim();
		try
		{
			return fmt.parse(dateCalendar.textFieldEditor.getText().trim() + " " + t);
		}
		catch (ParseException ex)
		{
			return null;
		}
	}

	/** Shows the date and time. */
	public void setDate(Date d)
	{
		dateCalendar.setDate(d);
		if (d != null)
		{
			timeSpinner.myspinner.setValue(d);
			((JSpinner.DateEditor)timeSpinner.myspinner.getEditor()).getTextField().setValue(d);
		}
	}

	/** @return this panel (date and time controls). */
	public JPanel getDateTimePanel()
	{
		return this;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		dateCalendar.setEnabled(enabled);
		timeSpinner.setEnabled(enabled);
	}
}
