package ilex.util;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

/** EnvExpander: properties, then system properties, then environment; unknown names kept. */
public class EnvExpanderTest
{
	@Test
	public void expandsFromPropsSystemThenEnv()
	{
		System.setProperty("EXPTEST_HOME", "/opt/dcs");
		assertEquals("/opt/dcs/procs", EnvExpander.expand("$EXPTEST_HOME/procs"));
		assertEquals("/opt/dcs/x", EnvExpander.expand("${EXPTEST_HOME}/x"));
		assertEquals("$PROCNAME-$DATE(yyDDD)", EnvExpander.expand("$PROCNAME-$DATE(yyDDD)"));
		assertEquals(System.getenv("PATH"), EnvExpander.expand("$PATH"));
		assertNull(EnvExpander.expand(null));
		Properties p = new Properties();
		p.setProperty("tz", "EST");
		p.setProperty("EXPTEST_HOME", "/mine");
		assertEquals("(EST) /mine", EnvExpander.expand("($TZ) $EXPTEST_HOME", p));
	}
}
