/*
 * Turns an alarm action's properties into a JavaMail session and recipient addresses, then emails
 * one message for each alarm assertion or dismissal. prepareForExec must run first: it fills
 * mailProps, the date format, the time-zone label, session and the address arrays, which
 * assertAlarm, dismissAlarm and send then only read. assertAlarm and dismissAlarm build a subject
 * and body and pass them to send, which posts a text/plain MimeMessage. Any mail failure, at setup
 * or at send time, is rethrown as AlarmActionException with the mail error's message.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailAlarm
	extends AlarmActionExec
{
	private Properties mailProps = new Properties();
	private String host = "localhost";
	private String user = null;
	private String password = null;
	private String to = null;
	private String cc = null;
	private Session session = null;
	InternetAddress []toAddrs = null;
	InternetAddress []ccAddrs = null;
	InternetAddress fromAddr = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private String tzname = null;

	/**
	 * Descriptions returned to callers through listValidProperties; the text of each entry is not
	 * used when the properties are read.
	 */
	private String validProperties[] =
	{
		"mail.smtp.host - default = localhost",
		"mail.smtp.port - default = 25",
		"mail.smtp.user - required",
		"password - default=none non-authenticated connections",
		"from - Email address for return",
		"to - semicolon-separated list of email addresses",
		"cc - optional semicolon-separated list of email addresses",
		"TZ - Timezone for formatting date/time in the message",
		"TZName - How to denote the timezone in the message",
		"timefmt - A SimpleDateParser string for formatting time",
		"debug - default=false"
	};

	@Override
	public String[] listValidProperties()
	{
		return validProperties;
	}

	@Override
	public String getHelpText()
	{
		return "Each alarm event is sent to the specified email address.";
	}

	@Override
	public void prepareForExec()
		throws AlarmActionException
	{
		String s;
		host = action.getProperty("mail.smtp.host");
		if (host != null)
			mailProps.setProperty("mail.smtp.host", host);
		s = action.getProperty("mail.smtp.port");
		if (s != null)
			mailProps.setProperty("mail.smtp.port", s);
		user = action.getProperty("mail.smtp.user");
		if (user != null)
			mailProps.setProperty("mail.smtp.user", user);
		password = action.getProperty("password");
		// A 'mail.smtp.from' property wins over 'from'; whichever is found is both put in the
		// session properties and parsed into fromAddr.
		String from = action.getProperty("mail.smtp.from");
		if (from == null)
			from = action.getProperty("from");
		if (from != null)
			mailProps.setProperty("mail.smtp.from", from);
		to = action.getProperty("to");
		if (to == null)
			throw new AlarmActionException("Missing required 'to' property for email action!");
		cc = action.getProperty("cc");
		boolean debug = false;
		s = action.getProperty("debug");
		if (s != null)
			debug = TextUtil.str2boolean(s);
		s = action.getProperty("timefmt");
		if (s != null)
			sdf = new SimpleDateFormat(s);
		// Applied after any 'timefmt' so that the zone lands on the format actually used; a new
		// SimpleDateFormat built afterwards would lose it.
		s = action.getProperty("TZ");
		if (s != null)
			sdf.setTimeZone(TimeZone.getTimeZone(s));
		tzname = action.getProperty("TZName");
		
		try
		{
			// getInstance returns a new session, so each action uses its own properties.
			session = Session.getInstance(mailProps, null);
			session.setDebug(debug);

			StringTokenizer st = new StringTokenizer(to, "; ");
			int n = st.countTokens();
			if (n == 0)
				throw new AlarmActionException("Empty required 'to' property for email action!");
			toAddrs = new InternetAddress[n];
			int i = 0;
			while(st.hasMoreTokens())
				toAddrs[i++] = new InternetAddress(st.nextToken());
			if (from != null)
				fromAddr = new InternetAddress(from);
			// When cc is missing or holds only separators, ccAddrs stays null and send adds no CC
			// recipients.
			if (cc != null)
			{
				st = new StringTokenizer(cc, "; ");
				n = st.countTokens();
				if (n > 0)
				{
					ccAddrs = new InternetAddress[n];
					int ccIndex = 0;
					while(st.hasMoreTokens())
					{
						String tok = st.nextToken();
						ccAddrs[ccIndex] = new InternetAddress(tok);
						Logger.instance().info("Added cc '" + tok + "'");
						ccIndex++;
					}
				}
			}
		}
		catch (MessagingException ex)
		{
			// Address parsing failures arrive here too, because the AddressException thrown by
			// InternetAddress is a MessagingException.
			throw new AlarmActionException("Cannot initialize email action: " + ex.getMessage());
		}
	}

	/**
	 * Called when an alarm is first asserted in the action table.
	 * @param dd the DataDescriptor with descriptive name for the alarm
	 * @param msg the assertion message
	 * @param assertTime when alarm is asserted
	 */
	@Override
	public void assertAlarm(DataDescriptor dd, String msg, Date assertTime)
		throws AlarmActionException
	{
		String subject = "Alarm asserted on " + dd.getDescriptiveName();
		// With no TZName the time is followed by a single space, which together with the leading
		// space of the next literal gives two spaces.
		String text = "The value at " + sdf.format(assertTime)
			+ (tzname != null ? " " + tzname : " ")
			+ " caused the following alarm to be asserted:\r\n" + msg;
		send(subject, text);
	}

	/**
	 * Called when an alarm is dismissed in the action table.
	 * @param dd the DataDescriptor with descriptive name for the alarm
	 * @param assertTime when alarm was first asserted
	 * @param clearTime when alarm was cleared
	 */
	@Override
	public void dismissAlarm(DataDescriptor dd, Date assertTime, Date clearTime)
		throws AlarmActionException
	{
		String subject = "Alarm dismissed on " + dd.getDescriptiveName();
		String text =
			"At " + sdf.format(clearTime)
			+ (tzname != null ? " " + tzname : " ")
			+ " the alarm on " + dd.getDescriptiveName() + " was dismissed:\r\n";
		// The body states the clear time first and then the original assert time, each formatted
		// and labelled the same way.
		text += "The alarm was previously asserted at " + sdf.format(assertTime)
			+ (tzname != null ? " " + tzname : " ") + "\r\n";
		send(subject, text);
	}

	private void send(String subject, String msgtext)
		throws AlarmActionException
	{
		Logger.instance().info("Sending email with subject '" + subject + "'");
		try
		{
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(fromAddr);
			msg.setRecipients(Message.RecipientType.TO, toAddrs);
			
			for(int i = 0; i < toAddrs.length; i++)
			{
				Logger.instance().info("Sending email to to '" + toAddrs[i].toString() + "'");
			}
			
			if(ccAddrs != null)
			{
				for(int i = 0; i < ccAddrs.length; i++)
				{
					Logger.instance().info("Sending email cc to '" + ccAddrs[i].toString() + "'");
				}
				
				msg.setRecipients(Message.RecipientType.CC, ccAddrs);
			}
			
			msg.setSubject(subject);
			msg.setContent(msgtext, "text/plain");
			// Explicit login is used only when both user and password are set; otherwise
			// Transport.send uses whatever host and port the session properties hold.
			if (password != null && user != null)
			{
				Transport tr = session.getTransport("smtp");
				tr.connect(host, user, password);
				// Transport.send saves changes on its own, but sendMessage does not, so the
				// headers are finalized here before sending.
				msg.saveChanges();
				tr.sendMessage(msg, msg.getAllRecipients());
				tr.close();
			}
			else
				Transport.send(msg);
		}
		catch(MessagingException ex)
		{
			throw new AlarmActionException("Cannot send email action: " + ex.getMessage());
		}
	}
}
