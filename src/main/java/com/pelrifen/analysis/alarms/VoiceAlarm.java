/*
 * Turns alarm events into phone calls. prepareForExec reads the Voxeo token, URL and caller id
 * from DecodesSettings, and the Contact-Number, TZ and TZName action properties. It normalises the
 * number to eleven digits and stores it with the settings in voiceProps. assertAlarm then builds a
 * spoken text, and postData sends it as a form-encoded POST to the configured URL. prepareForExec
 * must run before any assertion, because postData reads the number and the Voxeo settings only
 * from voiceProps. Dismissals are logged but produce no call.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.util.DecodesSettings;

import ilex.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Sends alarm notifications as voice calls through a Voxeo server.
 */
public class VoiceAlarm extends AlarmActionExec
{
	/**
	 * Shared between prepareForExec, which fills voxeoTokenId, voxeoUrl, callerId and
	 * ContactNumber, and postData, which reads them back as request parameters.
	 */
	private Properties voiceProps = new Properties();
	private String voxeoTokenId = null;
	private String callerId = null;
	private String calledNum = null;
	private String voxeoUrl = null;
	private String strVoxeoProps = null;
	private StringTokenizer strToken = null;
		
	
	/**
	 * Help strings for the three action properties read in prepareForExec; the text before ' - '
	 * is the key passed to action.getProperty.
	 */
	private String[] validProperties = 
	{ 
		"Contact-Number - The phone numbers to be called .",
		"TZ - Timezone for formatting date/time in the message",
		"TZName - How to denote the timezone in the message"
	};
	
	
	
	@Override
	public void assertAlarm(DataDescriptor dd, String msg, Date assertTime)
		throws AlarmActionException
	{
		String subject = "Alarm asserted on " + dd.getDescriptiveName();
		String date = sdf.format(assertTime);
		// The formatted value follows the pattern MM/dd/yyyy HH:mm:ss, so characters 11 to 18 hold
		// the time and 0 to 9 the date; the message speaks the time first.
		String strdate = date.substring(11, 19) + " : on : "+ date.substring(0, 10);
		// When TZName is unset, only a space is inserted where the zone name would go.
		String text = "The value at "+strdate+ " : " + (tzname != null ? " "+tzname : " ")
			+ " caused the following alarm to be asserted:\r\n";
		text += msg;
		sendVoiceMsg(text);
	}

	@Override
	public void dismissAlarm(DataDescriptor dd, Date assertTime, Date clearTime)
		throws AlarmActionException
	{
		// No call is made for a dismissal; the text is only written to the log.
		String text = "At " + sdf.format(clearTime) 
			+ " the alarm on " + dd.getDisplayName() + " was dismissed:\r\n";
		text += "The alarm was previously asserted at " 
			+ sdf.format(assertTime) + "\r\n";
		Logger.instance().info(text);
	}

	@Override
	public String getHelpText()
	{
		return "A call for each alarm event is made to the specified phone number.";
	}

	@Override
	public String[] listValidProperties()
	{
		return validProperties;
	}

	@Override
	public void prepareForExec()
		throws AlarmActionException
	{
		try {
		readVoxeoProperties();
		
		calledNum = action.getProperty("Contact-Number");
		
		
		String tz = action.getProperty("TZ");
		if (tz != null)
			sdf.setTimeZone(TimeZone.getTimeZone(tz));
		tzname = action.getProperty("TZName");
		
		// validTelnum is reached only for a non-empty number. As a side effect it replaces
		// calledNum with the number stripped of brackets, spaces, dots and hyphens, so the length
		// tests below see digits only. Example: '(555) 123-4567' becomes '5551234567', which has
		// ten digits and gets a leading 1 to give '15551234567'. Eleven digits pass unchanged, and
		// any other length is rejected.
		if(calledNum == null || calledNum.length()==0  ||  validTelnum(calledNum) != true ) 
		{
			Logger.instance().failure(" Invalid phone numeber :"+ calledNum);
			throw new AlarmActionException("Invalid phone numeber :"+ calledNum);
			
		}
		else if( calledNum.length()==10 ) 
		{ calledNum = "1" + calledNum;
		}
		else if( calledNum.length()!=11 ) 
		{
		
			Logger.instance().failure("Invalid phone numeber :"+ calledNum);
			throw new AlarmActionException("Invalid phone numeber :"+ calledNum);
		}
		 voiceProps.setProperty("ContactNumber", calledNum);
		
		
		}
		 
		catch(Exception e) 
		{	Logger.instance().failure("exception is "+ e.getMessage() );
		// Every failure in the block ends here and is rethrown with the invalid-number text. This
		// includes the AlarmActionExceptions thrown above and any exception from
		// readVoxeoProperties.
		throw new AlarmActionException("Invalid phone numeber :"+ calledNum);
		}
	}
		
	
	
	public boolean validTelnum(String strNum) throws AlarmActionException
	{
		if(strNum != null)
		{
		 StringBuilder strNo = new  StringBuilder(strNum);
		 int i =0;
		 while(i < strNo.length())
		 {
			
			 // A separator is deleted in place without advancing i, because deleteCharAt shifts
			 // the next character into position i. Any other non-digit rejects the whole number.
			 if(strNo.charAt(i) !='(' && strNo.charAt(i) !=')' && strNo.charAt(i) !=' ' && strNo.charAt(i) !='.' && strNo.charAt(i) !='-')
			{
				 if(Character.isDigit(strNo.charAt(i)))
				{	++i;
				}
				else
				{
				Logger.instance().failure("Called phone number is not in correct format !");
				 return false;
				}
			}
			else
			{
				strNo.deleteCharAt(i);
			}
		}
			
			
		 calledNum = strNo.toString();
		 return true ;
		}
		// Null input is rejected without touching calledNum.
		return false;	
	
	}
	
		
	private int count = 0;
	
	public  void  readVoxeoProperties() throws AlarmActionException
	{

		DecodesSettings ds = DecodesSettings.instance();
		voxeoTokenId = ds.voxeoTokenId; 
		voxeoUrl =  ds.voxeoUrl; 
		callerId = ds.callerId; 
		// Properties.setProperty rejects null values with a NullPointerException, so all three
		// settings must be present in DecodesSettings for prepareForExec to succeed.
		voiceProps.setProperty("voxeoTokenId",voxeoTokenId);
		voiceProps.setProperty("voxeoUrl",voxeoUrl);
		voiceProps.setProperty("callerId",callerId);

	}
	
	private Vector vctPhone ;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private String tzname = null;
	
	private void sendVoiceMsg(String msgtext)  throws AlarmActionException
	{
		postData(msgtext);
	}

	  
	public static  String sendGetRequest(String endpoint,String requestParameters)
	{
   String result = null;
   if (endpoint.startsWith("http://"))
   {
	  try
	  { //Send a GET request to the servlet
	
		StringBuffer data = new StringBuffer();
		String urlStr = endpoint;
		 
		if (requestParameters != null && requestParameters.length() > 0)
		{
			urlStr += "?" + requestParameters;
		}
		URL url = new URL(urlStr);

		//Send the request to the server
		URLConnection conn = url.openConnection();

		//Read in the response from the server
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = rd.readLine()) != null)
		{    	  
		   // Response lines are joined without their line breaks.
		   sb.append(line);
		}
		rd.close();
	
		result = sb.toString();
		
	} 
	catch (Exception e)
	{
    e.printStackTrace();
    }
	
	}
	return result;
	}
	
	
	
	 
	public void  postData(String msgText) throws  AlarmActionException 
	{
	try
	{ 	
			Logger.instance().debug3("Msg to be played in post request is : \n " +msgText + " \n Phone no  is :" 
			+voiceProps.getProperty("ContactNumber")  );
			String data = URLEncoder.encode("tokenId", "UTF-8") + "=" + URLEncoder.encode(voiceProps.getProperty("voxeoTokenId"), "UTF-8");
			data += "&" + URLEncoder.encode("phonenum", "UTF-8") + "=" + URLEncoder.encode(voiceProps.getProperty("ContactNumber"), "UTF-8");
			data += "&" + URLEncoder.encode("cid", "UTF-8") + "=" + URLEncoder.encode(voiceProps.getProperty("callerId"), "UTF-8");
	        data += "&" + URLEncoder.encode("tts", "UTF-8") + "=" + URLEncoder.encode(msgText, "UTF-8"); 
	      
	
			// Send data
			URL url = new URL(voiceProps.getProperty("voxeoUrl"));
			URLConnection conn = url.openConnection();
			// Enabling output makes the HTTP request a POST whose body is the encoded parameter
			// string built above.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
	        wr.flush();
	
	        // Get the response
	        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        StringBuffer sb = new StringBuffer();
	        String line;
	        while ((line = rd.readLine()) != null)
	        {
	            sb.append(line);
	        }
	       
	        // The response is only logged at debug level; its content does not decide whether the
	        // method succeeds.
	        Logger.instance().debug3("Result from voxeo : post request is  : '"+ sb + "'");
	        wr.close();
	        rd.close();
         
	}
	catch(Exception e )
	{Logger.instance().failure("exception is :" + e.getMessage());
	 // Any I/O or encoding failure becomes an AlarmActionException, so assertAlarm fails for this
	 // event.
	 throw new  AlarmActionException("Problem seding Post request to Voxeo Server: "+e.getMessage());
	 }
	}
}
