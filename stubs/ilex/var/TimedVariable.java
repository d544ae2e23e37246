// Stand-in for ilex.var.TimedVariable: a number or text value with a time, flag bits and a source id.
package ilex.var;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A value with a time stamp, flags and a source id. */
public class TimedVariable
{
	private Object value;
	private Date time;
	private int flags;
	private int sourceId;

	/** Builds an empty variable (value 0). */
	public TimedVariable()
	{
		this(0.0);
	}

	/** Builds a numeric variable. */
	public TimedVariable(double v)
	{
		value = v;
	}

	/** @return the time stamp. */
	public Date getTime() { return time; }
	/** Sets the time stamp. */
	public void setTime(Date t) { time = t; }
	/** @return the flag bits. */
	public int getFlags() { return flags; }
	/** Sets the flag bits. */
	public void setFlags(int f) { flags = f; }
	/** @return the source id. */
	public int getSourceId() { return sourceId; }
	/** Sets the source id. */
	public void setSourceId(int id) { sourceId = id; }

	/** Sets a numeric value. */
	public void setValue(double v)
	{
		value = v;
	}

	/** Sets a text value. */
	public void setValue(String v)
	{
		value = v;
	}

	/**
	 * @return the value as a number
	 * @throws NoConversionException if it is text that is not a number
	 */
	public double getDoubleValue()
		throws NoConversionException
	{
		if (value instanceof Double)
			return (Double)value;
		try { return Double.parseDouble(((String)value).trim()); }
		catch (Exception ex)
		{
			throw new NoConversionException("'" + value + "' is not a number");
		}
	}

	/** @return the value as text. */
	public String getStringValue()
	{
		return String.valueOf(value);
	}

	/** @return the time (UTC) and the value. */
	@Override
	public String toString()
	{
		String t = "";
		if (time != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			t = sdf.format(time) + " ";
		}
		return t + getStringValue();
	}
}
