package com.pelrifen.analysis.tsdb;

import decodes.tsdb.VarFlags;

/**
Defines flag bits for a data item: value limit checks, rate of change
checks, calibration checks and revision levels.
*/
public class DataFlag extends VarFlags
{
	/**
	 * Low four bits (mask 0x0F) are left for computation use; every field below starts at bit 4 so
	 * none overlaps them.
	 */
	public static final int	RESERVED_4_COMP		= (0x0F);

	/**
	 * Value limit level is a 3-bit code in bits 4-6, not independent bits; compare (f &
	 * VALUE_COLOR_MASK) against a constant, e.g. 0x20 means VWL_RED_HIGH.
	 */
	public static final int VALUE_COLOR_MASK    = (0x7 << 4);
	/**
	Value limit check green is unflagged
	*/
	public static final int VWL_GREEN			= (0 << 4);
	public static final int VWL_YELLOW_HIGH     = (1 << 4);
	public static final int VWL_RED_HIGH        = (2 << 4);
	public static final int VWL_YELLOW_LOW      = (3 << 4);
	public static final int VWL_RED_LOW         = (4 << 4);
	public static final int VWL_REJECT_LOW		= (5 << 4);
	public static final int VWL_REJECT_HIGH		= (6 << 4);
	public static final int VWL_UNUSED3			= (7 << 4);

	/**
	Rate of change limit check
	*/
	public static final int	ROC_WARNING_MASK		= (3 << 7);
	/**
	 * Rate of change is a 2-bit code in bits 7-8, directly above the value limit field.
	 */
	public static final int	ROC_GREEN		    	= (0 << 7);
	/** Rate of change limit violation in positive direction. */
	public static final int	ROC_HIGH_WARNING    	= (1 << 7);
	/** Rate of change limit violation in negative direction. */
	public static final int	ROC_LOW_WARNING     	= (2 << 7);
	/** unused */
	public static final int	ROC_UNUSED          	= (3 << 7);

	/**
	Calibration check flags
	*/
	public static final int	CL_WARNING_MASK			= (7 << 9);
	/**
	 * Calibration is a 3-bit code in bits 9-11.
	 */
	public static final int	CL_GREEN				= (0 << 9);
	public static final int	CL_YELLOW_HIGH			= (1 << 9);
	public static final int	CL_RED_HIGH				= (2 << 9);
	public static final int	CL_YELLOW_LOW			= (3 << 9);
	public static final int	CL_RED_LOW				= (4 << 9);
	public static final int	CL_CHECK_FAILED			= (5 << 9);
	public static final int CL_UNUSED2		        = (6 << 9);
	public static final int CL_UNUSED3		        = (7 << 9);

	/**
	Revision Level Flags at bits 12 & 13.
	Unrevised values are regarded as provisional.
	*/
	public static final int	REV_LEVEL_MASK			= (3 << 12);
	public static final int	RL_PROVISIONAL			= (0 << 12);
	public static final int	RL_REVIEWED				= (1 << 12);
	public static final int RL_APPROVED				= (2 << 12);
	public static final int	RL_REJECTED				= (3 << 12);

	/**
	 * Single-bit flags above the revision field; UNUSED_MASK_3 and RSRVED_ILEX_IFLAGS both cover
	 * bits 28-31, so those bits belong to two named masks.
	 */
	public static final int	DATA_CORRECTED		= (1 << 14);
	public static final int HAS_ANNOTATION		= (1 << 15);
	
	/**
	 * Unused bits.
	 */
	public static final int UNUSED_MASK_3       = (0xFFF << 16);

	/**
	 * Reserved area for value quality flags.
	 */
	public static final int RSRVED_ILEX_IFLAGS  = (0xF << 28);

	/**
	Sets the revision level to one of the statics in this class.
	@return new flags
	*/
	public static int setRevisionLevel(int flag, int revision)
	{
		// The revision argument must already be shifted (one of the RL_ constants); any bits
		// outside REV_LEVEL_MASK would be ORed in unchanged.
		return (flag & ~REV_LEVEL_MASK) | revision;
	}

	/**
	Sets the limit check level to one of the statics in this class.
	@return the modified flags
	*/
	public static int setLimitLevel(int flag, int limit)
	{
		return (flag & ~VALUE_COLOR_MASK) | limit;
	}

	/**
	Sets the rate of change limit level to one of the statics in this class.
	@return the modified flags
	*/
	public static int setROCLimitLevel(int flag, int rocLimit)
	{
		return (flag & ~ROC_WARNING_MASK) | rocLimit;
	}


	/**
	Returns a color code for a specific severity flag.
	@param f - the flag
	@return 2 for red, 1 for yellow, 0 otherwise.
	*/
	public static int getSeverityColor(int f)
	{
		// f must be one isolated field value, not a full flag word: with other bits set no case
		// matches and 0 is returned. VWL_GREEN, ROC_GREEN, CL_GREEN and RL_PROVISIONAL are all 0,
		// so the last case only repeats the default.
		switch(f)
		{
		default:
			return 0;// BLACK
		case VWL_RED_HIGH:
		case VWL_RED_LOW:
		case CL_RED_HIGH:
		case CL_RED_LOW:
			return 2; // RED
		case VWL_YELLOW_HIGH:
		case VWL_YELLOW_LOW:
		case CL_YELLOW_HIGH:
		case CL_YELLOW_LOW:
		case ROC_HIGH_WARNING:
		case ROC_LOW_WARNING:
			return 1; // YELLOW
		case VWL_GREEN:
			return 0; // BLACK
		}
	}

	/** Returns true if the value has been rejected by a limit check or by human review */
	public static boolean isRejected(int f)
	{
		// Each mask is applied before comparing, so bits in other fields do not affect the result.
		return ((f & VALUE_COLOR_MASK) == VWL_REJECT_LOW)
		  || ((f & VALUE_COLOR_MASK) == VWL_REJECT_HIGH)
		  || ((f & REV_LEVEL_MASK) == RL_REJECTED);
	}


	/**
	 * Builds a short code such as "VRH/RCH": value limit part first, a slash only when both parts
	 * exist, and an empty string when both are green.
	 */
	public static String getLimitToDisplay(int flags)
	{
		StringBuilder ret = new StringBuilder("");
		if ((flags & VALUE_COLOR_MASK) == VWL_RED_HIGH)
			ret.append("VRH");
		else if ((flags & VALUE_COLOR_MASK) == VWL_RED_LOW)
			ret.append("VRL");
		else if ((flags & VALUE_COLOR_MASK) == VWL_YELLOW_HIGH)
			ret.append("VYH");
		else if ((flags & VALUE_COLOR_MASK) == VWL_YELLOW_LOW)
			ret.append("VYL");
		else if ((flags & VALUE_COLOR_MASK) == VWL_REJECT_HIGH)
			ret.append("VJH");
		else if ((flags & VALUE_COLOR_MASK) == VWL_REJECT_LOW)
			ret.append("VJL");
		else if ((flags & VALUE_COLOR_MASK) == VWL_GREEN)
			ret.append("");

		if ((flags & ROC_WARNING_MASK) == ROC_HIGH_WARNING)
		{
			if (ret.length() > 0)
				ret.append("/");
			ret.append("RCH");
		}
		else if ((flags & ROC_WARNING_MASK) == ROC_LOW_WARNING)
		{
			if (ret.length() > 0)
				ret.append("/");
			ret.append("RCL");
		}
		return ret.toString();
	}

	/**
	 * REV_LEVEL_MASK has two bits and all four values are listed, so the final " " branch is never
	 * reached.
	 */
	public static String getRevisionToDisplay(int flags)
	{
		if ((flags & REV_LEVEL_MASK) == RL_PROVISIONAL)
			return "P";
		else if ((flags & REV_LEVEL_MASK) == RL_REVIEWED)
			return "R";
		else if ((flags & REV_LEVEL_MASK) == RL_APPROVED)
			return "A";
		else if ((flags & REV_LEVEL_MASK) == RL_REJECTED)
			return "J";
		else
			return " ";
	}
}
