/*
 * Checks the bit-field helpers of DataFlag. Setting a value-limit, rate-of-change or revision code
 * replaces only that field. A value counts as rejected through a reject limit code or a rejected
 * revision. The display methods turn a flag word into short codes and a severity colour.
 */
package com.pelrifen.analysis.tsdb;

import static org.junit.Assert.*;

import decodes.tsdb.VarFlags;

import org.junit.Test;

/** The flag fields of DataFlag, as stored with values and shown in lists. */
public class DataFlagTest
{
	@Test
	public void codesReplaceTheirFieldOnly()
	{
		// setLimitLevel clears the old value-limit code (yellow high) and writes red high in its
		// place, leaving the rate-of-change warning bits as they were.
		int f = DataFlag.setLimitLevel(DataFlag.VWL_YELLOW_HIGH | DataFlag.ROC_LOW_WARNING, DataFlag.VWL_RED_HIGH);
		assertEquals(DataFlag.VWL_RED_HIGH | DataFlag.ROC_LOW_WARNING, f);
		f = DataFlag.setROCLimitLevel(f, DataFlag.ROC_HIGH_WARNING);
		f = DataFlag.setRevisionLevel(f, DataFlag.RL_APPROVED);
		// Each of the three fields now holds exactly one code, so the whole word is the plain OR
		// of the three codes.
		assertEquals(DataFlag.VWL_RED_HIGH | DataFlag.ROC_HIGH_WARNING | DataFlag.RL_APPROVED, f);
		// The computation flags live in the low nibble, below every DataFlag field.
		assertEquals(0, (VarFlags.TO_WRITE | VarFlags.TO_DELETE | VarFlags.DB_ADDED | VarFlags.DB_DELETED)
			& ~DataFlag.RESERVED_4_COMP);
	}

	@Test
	public void rejectedByLimitOrReview()
	{
		assertTrue(DataFlag.isRejected(DataFlag.VWL_REJECT_LOW | DataFlag.ROC_HIGH_WARNING));
		assertTrue(DataFlag.isRejected(DataFlag.VWL_REJECT_HIGH));
		assertTrue(DataFlag.isRejected(DataFlag.RL_REJECTED));
		// A red limit and an approved revision are both non-rejecting, so together they still give
		// false.
		assertFalse(DataFlag.isRejected(DataFlag.VWL_RED_LOW | DataFlag.RL_APPROVED));
	}

	@Test
	public void displayCodes()
	{
		TempestTsdb db = new TempestTsdb();
		// Value-limit and rate-of-change codes are joined by a slash, value limit first; a word
		// holding only a revision code gives an empty string.
		assertEquals("VRH/RCL", db.flags2LimitCodes(DataFlag.VWL_RED_HIGH | DataFlag.ROC_LOW_WARNING));
		assertEquals("RCH", db.flags2LimitCodes(DataFlag.ROC_HIGH_WARNING));
		assertEquals("", db.flags2LimitCodes(DataFlag.RL_APPROVED));
		assertEquals("VJL", DataFlag.getLimitToDisplay(DataFlag.VWL_REJECT_LOW));
		// With no revision bits set, the revision code shown is P.
		assertEquals("P", db.flags2RevisionCodes(0));
		assertEquals("J", db.flags2RevisionCodes(DataFlag.RL_REJECTED | DataFlag.VWL_YELLOW_LOW));
		assertEquals(2, DataFlag.getSeverityColor(DataFlag.CL_RED_LOW));
		assertEquals(1, DataFlag.getSeverityColor(DataFlag.ROC_LOW_WARNING));
		assertEquals(0, DataFlag.getSeverityColor(DataFlag.VWL_RED_HIGH | DataFlag.ROC_HIGH_WARNING));
	}
}
