/*
 * Stores a group name in the user context under the key "group" and writes a script call to
 * setGroupByValue with the same name. Each run therefore both records the name and pushes it to
 * the page.
 */
package com.pelrifen.analysis.web;

import java.io.PrintWriter;

public class SetGroupElement extends PageElement
{
	private String groupName;

	/**
	 * Constructor accepts the group name to set.
	 * @param groupName
	 */
	public SetGroupElement(String groupName)
	{
		this.groupName = groupName;
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
	{
		ctx.setProperty("group", groupName);
		out.println("<script type=\"text/javascript\">");
		// The name is inserted into the script's string literal exactly as given.
		out.println("    setGroupByValue(\"" + groupName + "\");");
		out.println("</script>");
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getGroupName()
	{
		return groupName;
	}

}
