/*
 * Holds the toolkit's settings in one lazily created shared instance: instance() builds it,
 * clear() sets defaults, and load() finds the home directory, reads dcstool.conf into a Properties
 * table and copies the recognized keys into typed fields. Each setter updates both its field and
 * the table, so save() writes back everything that was loaded plus any changes. Getters for the
 * command and directory values expand environment references by default and return the stored text
 * when passed false.
 */
package com.pelrifen.dcstool;

import com.pelrifen.util.osUtil;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class DcsToolConfig
{
	// The following labels are names or config-file properties:
	public final static String TextEditorLabel = "TextEditor";
	public final static String WebBrowserLabel = "WebBrowser";
	public final static String RetProcDirLabel = "RetProcDir";
	public final static String DecodesHomeLabel = "DECODES_INSTALL_DIR"; 
	public final static String UseEditDbLabel = "UseEditDb"; 
	public final static String NetListDirLabel = "NetListDir"; 

	/** Singleton instance */
	private static DcsToolConfig _instance = null;

	private Properties configData = new Properties();

	// define the properties of the configuration:
	private String textEditor;
	private String webBrowser;
	private String retProcDir;
	private String decodesPropFile;
	private String decodesHome;
	private boolean useEditDb;
	private String netListDir;
	private String dcsToolHome;
	private File dcsConfigFile;

	/**
	 * The first call creates the instance and loads the file; later calls return the same object
	 * without reading the file again.
	 */
	public static DcsToolConfig instance()
	{
		if ( _instance == null )
		{
			_instance = new DcsToolConfig();
			_instance.load();
		}
		return _instance;
	}

	/** Constructor */
	private DcsToolConfig()
	{
		clear();
	}

	/**
	 * Clear all configuration values.
	 */
	public void clear()
	{
		textEditor = null;
		webBrowser = null;
		retProcDir = null;
		decodesPropFile = null;
		// Kept unexpanded here; the getters expand it, and it is what callers get when the file
		// has no DECODES_INSTALL_DIR entry.
		decodesHome = "$DCSTOOL_HOME";
		netListDir = null;
		useEditDb = false;
		configData.clear();
	}

	/**
	 * Read config data out of the DCSTOOL_HOME/dcstool.conf file.
	 */
	public void load()
	{
		// Home comes from the DCSTOOL_HOME system property, falling back to C:/dcstool on Windows,
		// otherwise to user.home, and last to /usr/local/dcstool.
		dcsToolHome = System.getProperty("DCSTOOL_HOME");
		if (dcsToolHome == null)
		{
			if (osUtil.isWindows())
				dcsToolHome = "C:/dcstool";
			else
			{
				dcsToolHome = System.getProperty("user.home");
				if (dcsToolHome == null)
					dcsToolHome = "/usr/local/dcstool";
			}
		}
		
		// Drops one trailing separator so the join below does not double it, e.g. "/home/x/"
		// becomes "/home/x" and the file is "/home/x/dcstool.conf".
		int len = dcsToolHome.length();
		char c = dcsToolHome.charAt(len-1);
		if (c == '/' || c == '\\' || c == File.separatorChar)
			dcsToolHome = dcsToolHome.substring(0, len-1);

		dcsConfigFile = new File(dcsToolHome + File.separator + "dcstool.conf");
		try
		{
			FileInputStream fis = new FileInputStream(dcsConfigFile);
			configData.load(fis);
			fis.close();
		}
		catch (IOException ex)
		{
			// After logging, the process exits with status 1, so no caller goes on with a
			// configuration the file did not supply.
			Logger.instance().log(6,
				"Cannot read DCS Toolkit Config File '" + dcsConfigFile.getPath()
				+ "' (Check DCSTOOL_HOME in environment): "+ex);
			System.exit(1);
		}

		// Keys match case-insensitively, so "texteditor" sets textEditor; keys not matched here
		// stay only in configData, where getProperty and save() still see them.
		Enumeration en = configData.propertyNames();
		while(en.hasMoreElements())
		{
			String nm = (String)en.nextElement();
			if (nm.equalsIgnoreCase(TextEditorLabel))
				textEditor = configData.getProperty(nm);
			else if (nm.equalsIgnoreCase(WebBrowserLabel))
				webBrowser = configData.getProperty(nm);
			else if (nm.equalsIgnoreCase(RetProcDirLabel))
				retProcDir = configData.getProperty(nm);
			else if (nm.equalsIgnoreCase(DecodesHomeLabel))
				decodesHome = configData.getProperty(nm);
			else if (nm.equalsIgnoreCase(UseEditDbLabel))
			{
				String v = configData.getProperty(nm);
				if (v.length() == 0)
					useEditDb = false;
				else
				{
					// Only the first character decides: "Yes" or "true" gives true, while "no",
					// "0" or "1" give false.
					c = v.charAt(0);
					useEditDb = (c == 'y' || c == 'Y' || c == 't' || c == 'T');
				}
			}
			else if (nm.equalsIgnoreCase(NetListDirLabel))
				netListDir = configData.getProperty(nm);
		}
	}

	/**
	 * Saves the current config properties out th dcstool.conf file.
	 * @throws IOException on I/O error
	 */
	public void save() throws IOException
	{
		// Writes to the path computed by load(), including every key in the table, not only the
		// ones modelled by fields.
		FileOutputStream fos = new FileOutputStream(dcsConfigFile);
		save(fos);
		fos.close();
	}

	/**
	 * Saves the current config properties to an OutputStream.
	 * For debugging use.
	 * @throws IOException on I/O error on the passed stream
	 */
	public void save(OutputStream os) throws IOException
	{
		configData.store(os, " DCS Toolkit Configuration");
	}

	public String getProperty(String name)
	{
		return configData.getProperty(name);
	}

	public String getDcsToolHome() { return dcsToolHome; }

	public String getTextEditor()
	{
		return getTextEditor(true);
	}

	public String getTextEditor(boolean expanded)
	{
		// The same expanded/raw choice is used by each of the other path getters below.
		return expanded ? EnvExpander.expand(textEditor) : textEditor;
	}

	public void setTextEditor(String cmd)
	{
		textEditor = cmd;
		configData.setProperty(TextEditorLabel, cmd);
	}

	public String getWebBrowser()
	{
		return getWebBrowser(true);
	}

	public String getWebBrowser(boolean expanded)
	{
		return expanded ? EnvExpander.expand(webBrowser) : webBrowser;
	}

	public void setWebBrowser(String cmd)
	{
		webBrowser = cmd;
		configData.setProperty(WebBrowserLabel, cmd);
	}

	public String getRetProcDir()
	{
		return getRetProcDir(true);
	}

	public String getRetProcDir(boolean expanded)
	{
		return expanded ? EnvExpander.expand(retProcDir) : retProcDir;
	}

	public void setRetProcDir(String dir)
	{
		retProcDir = dir;
		configData.setProperty(RetProcDirLabel, dir);
	}

	public String getDecodesPropFile()
	{
		// Built from the expanded home on every call, e.g. home "/opt/dt" gives "/opt/dt" plus
		// separator plus "decodes.properties".
		return getDecodesHome() + File.separator + "decodes.properties";
	}

	public String getDecodesPropFile(boolean expanded)
	{
		return getDecodesHome(expanded) + File.separator + "decodes.properties";
	}

	public String getDecodesHome()
	{
		return getDecodesHome(true);
	}

	public String getDecodesHome(boolean expanded)
	{
		return expanded ? EnvExpander.expand(decodesHome) : decodesHome;
	}

	public void setDecodesHome(String nm)
	{
		decodesHome = nm;
		configData.setProperty(DecodesHomeLabel, nm);
	}

	public boolean getUseEditDb()
	{
		return useEditDb;
	}
	public void setUseEditDb(boolean tf)
	{
		useEditDb = tf;
		// Stored as "true" or "false", which the first-letter test in load() reads back as the
		// same value.
		configData.setProperty(UseEditDbLabel, tf ? "true" : "false");
	}

	public String getNetListDir() { return getNetListDir(true); }
	public String getNetListDir(boolean expanded) 
	{
		return expanded ? EnvExpander.expand(netListDir) : netListDir;
	}
	public void setNetListDir(String dir)
	{
		netListDir = dir;
		configData.setProperty(NetListDirLabel, dir);
	}
	
	/**
	 * Set only by load(), which instance() always runs before returning a new instance.
	 */
	public String getConfigFilePath() { return dcsConfigFile.getPath(); }
}
