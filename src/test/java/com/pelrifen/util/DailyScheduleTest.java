package com.pelrifen.util;

import static org.junit.Assert.*;

import decodes.util.TimeOfDay;

import org.junit.Test;

/** DailySchedule: the next run is the first slot (UTC midnight + start + k * interval) after now. */
public class DailyScheduleTest
{
	@Test
	public void nextRunIsFirstSlotAfterNow()
	{
		long before = System.currentTimeMillis();
		DailySchedule ds = new DailySchedule(TimeOfDay.hhmmss2seconds("01:00:00"),
			TimeOfDay.hhmmss2seconds("00:30:00"));
		long next = ds.getNextRunTime();
		// With a start of 01:00 and a step of 00:30, the slots fall on whole half hours, which are
		// multiples of 1,800,000 ms since the epoch.
		assertEquals(0L, next % 1800000L);
		assertTrue(next >= before && next - before <= 1800000L);
		assertFalse(ds.isTimeToRun());

		// start 4000 s, interval 3600 s: slots at 400 s past each hour
		ds = new DailySchedule(4000, 3600);
		next = ds.getNextRunTime();
		assertEquals(400000L, next % 3600000L);
		assertTrue(next - System.currentTimeMillis() <= 3600000L);
	}

	@Test
	public void justRanSkipsMissedSlots()
		throws Exception
	{
		// Start 0 and interval 1 s give a slot every second.
		DailySchedule ds = new DailySchedule(0, 1);
		long first = ds.getNextRunTime();
		Thread.sleep(2500L);
		assertTrue(ds.isTimeToRun());
		ds.justRan();
		long next = ds.getNextRunTime();
		assertTrue(next >= System.currentTimeMillis() - 1000L);
		// After 2.5 s, justRan skips every missed slot at once instead of stepping one slot, so
		// the next run is at least 2 s after the first.
		assertTrue(next - first >= 2000L);
	}
}
