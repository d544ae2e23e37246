// Stand-in for decodes.comp.HasLookupTable: what a rating table reader fills (points, shifts, offset, period).
package decodes.comp;

import java.util.Date;

/**
 * Implemented by objects that a rating table reader fills.
 */
public interface HasLookupTable
{
	/** Passes a name/value property found in the table file. */
	void setProperty(String name, String value);

	/** Adds one independent/dependent point. */
	void addPoint(double indep, double dep);

	/** Adds one shift point. */
	void addShift(double indep, double shift);

	/** Sets the offset applied to the independent value. */
	void setXOffset(double xo);

	/** Sets the start of the period the table is valid for. */
	void setBeginTime(Date bt);

	/** Sets the end of the period the table is valid for. */
	void setEndTime(Date et);

	/** Removes all points. */
	void clearTable();
}
