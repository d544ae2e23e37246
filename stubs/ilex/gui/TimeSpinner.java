// Stand-in for ilex.gui.TimeSpinner: a spinner showing a time of day as HH:mm:ss in a given zone.
package ilex.gui;

import java.awt.FlowLayout;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Time part of a DateTimeCalendar.
 */
public class TimeSpinner extends JPanel
{
	/** The spinner; its editor is a JSpinner.DateEditor with pattern HH:mm:ss. */
	public JSpinner myspinner;

	/**
	 * @param date initial time
	 * @param tzId time zone id
	 */
	public TimeSpinner(Date date, String tzId)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		myspinner = new JSpinner(new SpinnerDateModel(date, null, null, java.util.Calendar.SECOND));
		JSpinner.DateEditor ed = new JSpinner.DateEditor(myspinner, "HH:mm:ss");
		ed.getFormat().setTimeZone(TimeZone.getTimeZone(tzId));
		myspinner.setEditor(ed);
		// re-show the value in the editor's zone
		myspinner.setValue(date);
		ed.getTextField().setValue(date);
		add(myspinner);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		myspinner.setEnabled(enabled);
	}
}
