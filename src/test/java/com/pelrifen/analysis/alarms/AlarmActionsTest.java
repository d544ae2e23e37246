package com.pelrifen.analysis.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.sun.net.httpserver.HttpServer;

import decodes.util.DecodesSettings;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Date;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three alarm actions, each made as Severity.init makes it: exec class, setAction,
 * prepareForExec, then assert/dismiss through the AlarmAction.
 */
public class AlarmActionsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fixed assert time; the email and voice tests check its printed form, so they depend on the
	 * time zone properties being UTC.
	 */
	private static final Date T0 = new Date(1700000000000L);

	/**
	 * Takes properties as name/value pairs and sets them all before prepareForExec, which checks
	 * them; an exception from that check propagates here before setExec runs.
	 */
	private static AlarmAction action(AlarmActionExec exec, String... props)
		throws AlarmActionException
	{
		AlarmAction aa = new AlarmAction();
		aa.setActionName("test");
		for(int i = 0; i < props.length; i += 2)
			aa.setProperty(props[i], props[i + 1]);
		exec.setAction(aa);
		exec.prepareForExec();
		aa.setExec(exec);
		return aa;
	}

	/**
	 * Site id 5 and this name are what the tests expect in the alarm texts, e.g.
	 * "(siteId=5)-Stage.Inst.hour".
	 */
	private static DataDescriptor dd()
	{
		DataDescriptor dd = new DataDescriptor(77);
		dd.setSiteId(5);
		dd.setTsName("Stage.Inst.hour");
		return dd;
	}

	@Test
	public void logAlarmAppendsAssertAndDismissToItsFile()
		throws Exception
	{
		File log = new File(tmp.getRoot(), "alarm.log");
		AlarmAction aa = action(new LogAlarm(), "filename", log.getPath(), "tz", "UTC");
		aa.assertAlarm(dd(), "CRITICAL: stage 9.9 ft", T0);
		// Dismisses one hour (3600000 ms) after the assert.
		aa.dismissAlarm(dd(), T0, new Date(T0.getTime() + 3600000L));
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text, text.contains("CRITICAL: stage 9.9 ft"));
		assertTrue(text, text.contains("(siteId=5)-Stage.Inst.hour has been dismissed"));
	}

	@Test
	public void emailAlarmSendsThroughSmtp()
		throws Exception
	{
		// Asks the OS for a free port, then closes the socket so GreenMail can bind that port.
		int port;
		try (ServerSocket ss = new ServerSocket(0))
		{
			port = ss.getLocalPort();
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try
		{
			AlarmAction aa = action(new EmailAlarm(), "mail.smtp.host", "127.0.0.1",
				"mail.smtp.port", "" + port, "from", "tsdb@localhost",
				"to", "ops@localhost; duty@localhost", "TZ", "UTC", "TZName", "UTC");
			aa.assertAlarm(dd(), "WARNING: stage high", T0);
			// Two deliveries are expected because the "to" property lists two addresses separated
			// by a semicolon.
			assertTrue(mail.waitForIncomingEmail(5000, 2));
			MimeMessage m = mail.getReceivedMessages()[0];
			assertEquals("Alarm asserted on (siteId=5) - Stage.Inst.hour", m.getSubject());
			String body = String.valueOf(m.getContent());
			assertTrue(body, body.contains("11/14/2023 22:13:20 UTC"));
			assertTrue(body, body.contains("WARNING: stage high"));
		}
		finally
		{
			mail.stop();
		}
	}

	/** Two email actions send through their own servers; "from" may be left out. */
	@Test
	public void emailAlarmsUseTheirOwnServers()
		throws Exception
	{
		// Held in arrays so the finally block can stop whichever servers did start, even if
		// setting up the second one fails.
		GreenMail[] mail = new GreenMail[2];
		AlarmAction[] aa = new AlarmAction[2];
		try
		{
			for(int i = 0; i < 2; i++)
			{
				int port;
				try (ServerSocket ss = new ServerSocket(0))
				{
					port = ss.getLocalPort();
				}
				mail[i] = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
				mail[i].start();
				aa[i] = i == 0
					? action(new EmailAlarm(), "mail.smtp.host", "127.0.0.1",
						"mail.smtp.port", "" + port, "from", "tsdb@localhost", "to", "ops@localhost")
					: action(new EmailAlarm(), "mail.smtp.host", "127.0.0.1",
						"mail.smtp.port", "" + port, "to", "duty@localhost");
			}
			for(int i = 0; i < 2; i++)
			{
				aa[i].assertAlarm(dd(), "WARNING: stage high", T0);
				assertTrue(mail[i].waitForIncomingEmail(5000, 1));
			}
			// Each server got only its own action's recipient, so the two actions did not share
			// SMTP settings.
			assertEquals("ops@localhost", mail[0].getReceivedMessages()[0].getAllRecipients()[0].toString());
			assertEquals("duty@localhost", mail[1].getReceivedMessages()[0].getAllRecipients()[0].toString());
		}
		finally
		{
			for(GreenMail m : mail)
				if (m != null)
					m.stop();
		}
	}

	@Test
	public void emailAlarmWithoutToFails()
	{
		try
		{
			// No "to" property: prepareForExec must throw, with a message naming 'to'.
			action(new EmailAlarm(), "mail.smtp.host", "127.0.0.1", "from", "tsdb@localhost");
			fail("no 'to' accepted");
		}
		catch(AlarmActionException ex)
		{
			assertTrue(ex.getMessage().contains("'to'"));
		}
	}

	@Test
	public void voiceAlarmPostsToTheSettingsUrl()
		throws Exception
	{
		// Collects the request method and body on the server's handler thread for the checks after
		// stop.
		final StringBuilder posted = new StringBuilder();
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/call", ex ->
		{
			posted.append(ex.getRequestMethod()).append(' ')
				.append(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			// Length 2 matches the "OK" body written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("OK".getBytes());
			ex.close();
		});
		srv.start();
		// The voice action takes its URL, token and caller id from the DecodesSettings singleton,
		// not from its own properties.
		DecodesSettings ds = DecodesSettings.instance();
		ds.voxeoUrl = "http://127.0.0.1:" + srv.getAddress().getPort() + "/call";
		ds.voxeoTokenId = "tok1";
		ds.callerId = "5550001111";
		try
		{
			// "(555) 123-4567" is expected to be posted as 15551234567: punctuation removed and a
			// leading 1 added.
			AlarmAction aa = action(new VoiceAlarm(), "Contact-Number", "(555) 123-4567", "TZ", "UTC");
			aa.assertAlarm(dd(), "stage high", T0);
		}
		finally
		{
			srv.stop(0);
		}
		// Decoded because the body is sent form-encoded.
		String body = URLDecoder.decode(posted.toString(), "UTF-8");
		assertTrue(body, body.startsWith("POST tokenId=tok1&phonenum=15551234567&cid=5550001111&tts="));
		assertTrue(body, body.contains("22:13:20 : on : 11/14/2023"));
		assertTrue(body, body.endsWith("stage high"));
	}

	@Test
	public void voiceAlarmRejectsBadNumbers()
	{
		// Rejected in turn: too few digits, a non-digit character and an empty number.
		for(String num : new String[] { "555-1234", "55512345x7", "" })
		{
			try
			{
				action(new VoiceAlarm(), "Contact-Number", num);
				fail("accepted " + num);
			}
			catch(AlarmActionException ex)
			{
			}
		}
	}
}
