/*
 * Copies a text file, resolved against ctx.getSitedefPath(), line by line into the page. It writes
 * during the header phase or the body phase depending on the htmlHeader flag. When expand is set,
 * each line first passes through EnvExpander with the context's properties.
 */
package com.pelrifen.analysis.web;

import ilex.util.EnvExpander;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class IncludeElement 
	extends PageElement
{
	private String filename;
	private boolean htmlHeader;
	private boolean expand;
	
	public IncludeElement(String filename, boolean htmlHeader)
	{
		this.filename = filename;
		this.htmlHeader = htmlHeader;
	}

	@Override
	public void run(PrintWriter writer, UserContext ctx)
	{
		// Exactly one of run and htmlHeader writes the file, and the htmlHeader flag decides
		// which.
		if (!htmlHeader)
			output(writer, ctx);
	}

	private void output(PrintWriter writer, UserContext ctx)
	{
		BufferedReader br = null;
		String sitedefPath = ctx.getSitedefPath();
		File toInclude = new File(sitedefPath, filename);
		try
		{
			br = new BufferedReader(new FileReader(toInclude));
			String s;
			while((s = br.readLine()) != null)
			{
				writer.println(
					expand ? EnvExpander.expand(s, ctx.getProperties()) : s);
			}
		}
		catch(IOException ex)
		{
			writer.println("Error reading '" + toInclude.getPath() + "': "
				+ ex);
		}
		finally
		{
			// A failure while closing is ignored so it cannot hide the page output.
			if (br != null)
				try { br.close(); } catch(Exception ex) {}
		}
	}
	
	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getFilename()
	{
		return filename;
	}

	@Override
	public void htmlHeader(PrintWriter writer, UserContext ctx)
	{
		if (htmlHeader)
			output(writer, ctx);
	}

	public void setExpand(boolean tf)
	{
		expand = tf;
	}

}
