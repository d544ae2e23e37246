// Stand-in for decodes.tsdb.VarFlags: the computation flag bits (low nibble) of a sample.
package decodes.tsdb;

import ilex.var.TimedVariable;

/**
 * Flag bits for samples handled by the database and computations. All of them lie in the low four
 * bits, which are not stored with a value.
 */
public class VarFlags
{
	/** Sample was added in the database. */
	public static final int DB_ADDED = 0x1;
	/** Sample was deleted in the database. */
	public static final int DB_DELETED = 0x2;
	/** Sample must be written to the database. */
	public static final int TO_WRITE = 0x4;
	/** Sample must be deleted from the database. */
	public static final int TO_DELETE = 0x8;

	/** @return true if the sample is flagged to be written. */
	public static boolean mustWrite(TimedVariable tv)
	{
		return (tv.getFlags() & TO_WRITE) != 0;
	}

	/** @return true if the sample is flagged to be deleted. */
	public static boolean mustDelete(TimedVariable tv)
	{
		return (tv.getFlags() & TO_DELETE) != 0;
	}

	/** Flags the sample to be written (and not deleted). */
	public static void setToWrite(TimedVariable tv)
	{
		tv.setFlags((tv.getFlags() & ~TO_DELETE) | TO_WRITE);
	}

	/** Flags the sample to be deleted (and not written). */
	public static void setToDelete(TimedVariable tv)
	{
		tv.setFlags((tv.getFlags() & ~TO_WRITE) | TO_DELETE);
	}

	/** Marks the sample as added in the database. */
	public static void setWasAdded(TimedVariable tv)
	{
		tv.setFlags((tv.getFlags() & ~DB_DELETED) | DB_ADDED);
	}

	/** Marks the sample as deleted in the database. */
	public static void setWasDeleted(TimedVariable tv)
	{
		tv.setFlags((tv.getFlags() & ~DB_ADDED) | DB_DELETED);
	}

	/** @return true if the sample is marked as added. */
	public static boolean wasAdded(TimedVariable tv)
	{
		return (tv.getFlags() & DB_ADDED) != 0;
	}
}
