package ilex.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** QueueLogger indexes as UISvrThread reads them: absolute, null at the end, out of range throws. */
public class QueueLoggerTest
{
	@Test
	public void absoluteIndexesNullAtEndRangeErrors()
		throws Exception
	{
		QueueLogger q = new QueueLogger("t");
		q.setMinLogPriority(Logger.E_INFORMATION);
		q.debug1("dropped");
		q.info("one");
		q.addToQueue("two");
		assertEquals(0, q.getStartIdx());
		assertEquals(2, q.getNextIdx());
		assertTrue(q.getMsg(0).startsWith("INFO    "));
		assertTrue(q.getMsg(0).endsWith(" one"));
		assertEquals("two", q.getMsg(1));
		assertNull(q.getMsg(2));
		try { q.getMsg(3); fail(); }
		catch (IndexRangeException ex) {}
		for (int i = 0; i < 1000; i++)
			q.addToQueue("m" + i);
		assertEquals(2, q.getStartIdx());
		assertEquals("m0", q.getMsg(2));
		try { q.getMsg(1); fail(); }
		catch (IndexRangeException ex) {}
	}
}
