/*
 * Parses XML files into three models: web pages, web site settings and chart specifications. Each
 * read method loads a DOM document with DomHelper.readFile, creates an empty model and passes it
 * to the matching setFromDoc overload. That overload checks the root tag and its required
 * attributes, then walks the child elements, comparing tag names without regard to case. Page
 * parsing is recursive. Recognized tags become page elements. Other markup and text collect in one
 * StringBuilder, which insertIntermediateText flushes as an InsertElement, so the text keeps its
 * place among the recognized elements.
 */
package com.pelrifen.analysis.web;

import decodes.db.EngineeringUnit;

import ilex.util.ErrorException;
import ilex.util.Logger;
import ilex.util.TextUtil;
import ilex.xml.DomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
Utility for reading web page, web site and chart files from XML.
*/
public class TempestWebXmlIo
{
	/**
	 * Prefix of every thrown WebXmlException message; it is also passed to DomHelper as the
	 * caller's name.
	 */
	public static final String module = "WebPageXmlIo";

	/**
	Driver for command-line testing of this object.
	@param args command-line args, first arg is filename.
	*/
	public static void main(String args[])
		throws Exception
	{
		// Registers a fresh WebSite instance before any page is parsed.
		WebSite.setInstance(new WebSite());
		String fn = args[0];
		// Only names ending in ".page" are parsed. Any other name ends the program with no output.
		if (fn.endsWith(".page"))
		{
			WebPage webPage = readWebPageFile(fn);
			System.out.println("Page '" + webPage.getName() + "' elements:");
			// Prints element classes in page order, which shows where text was split into
			// InsertElements around the recognized tags.
			for(PageElement pe : webPage.getElements())
				System.out.println("  " + pe.getClass().getSimpleName());
		}
	}
	/**
	Reads a web page file from disk
	@param fileName the file name
	@return WebPage object
	@throws WebXmlException on read or parse error
	*/
	public static WebPage readWebPageFile(String fileName)
		throws WebXmlException
	{
		Logger.instance().info("readWebPageFile '" + fileName + "'");
		try
		{
			Document doc = DomHelper.readFile(module, fileName);
			WebPage webPage = new WebPage();
			setFromDoc(webPage, doc, fileName);
			return webPage;
		}
		catch (Exception ex)
		{
			// Every exception lands here, including a WebXmlException from setFromDoc. It is
			// printed with its stack trace and rethrown as a new WebXmlException whose message
			// embeds the original exception's text.
			String msg = module + ": Error reading '" + fileName + "': " + ex;
			System.err.println(msg);
			ex.printStackTrace(System.err);
			throw new WebXmlException(msg);
		}
	}

	public static void setFromDoc(WebPage webPage, Document doc, String fileName)
		throws WebXmlException
	{
		Node element = doc.getDocumentElement();
		// The root tag may be "webpage" in any letter case. The check happens before the name
		// attribute is read, so a wrong file type is reported first.
		if (!element.getNodeName().equalsIgnoreCase("webpage"))
		{
			String msg = module + ": Wrong type of XML file -- top element "
				+ "must be 'webpage'.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		String name = DomHelper.findAttr((org.w3c.dom.Element) element, "name");
		if (name == null)
		{
			String msg = module +": WebPage element missing requred "
				+ "'name' attribute.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		webPage.setName(name);
		// One builder is shared by the whole recursion. The flush after the walk emits whatever
		// text and pass-through markup follow the last recognized tag.
		StringBuilder sb = new StringBuilder();
		webPageFillRecursive(webPage, element.getChildNodes(), fileName, sb);
		insertIntermediateText(sb, webPage);
	}

	/**
	 * Recursive function to fill in Web Page objects from an XML element.
	 * @param webPage The web page
	 * @param nodelist List of child elements
	 * @param fileName For error messages.
	 * @param sb to append intermediate text
	 * @throws WebXmlException on invalid page content
	 */
	private static void webPageFillRecursive(WebPage webPage, NodeList nodelist,
		String fileName, StringBuilder sb)
		throws WebXmlException
	{
		if (nodelist == null)
			return;

		for (int i = 0; i< nodelist.getLength(); i++)
		{
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				PageElement pageElement = null;
				org.w3c.dom.Element elem = (org.w3c.dom.Element)node;
				String elName = node.getNodeName();

				// Pending text is flushed first so it lands before the insert. The body is read
				// with getFullContent, while include reads it with getTextContent. htmlHeader
				// defaults to false, and expand is set only when that attribute is present.
				if (elName.equalsIgnoreCase("insert"))
				{
					insertIntermediateText(sb, webPage);
					boolean htmlHeader = false;
					String s = DomHelper.findAttr(elem, "htmlHeader");
					if (s != null)
						htmlHeader = TextUtil.str2boolean(s);
					InsertElement ie = new InsertElement(
						DomHelper.getFullContent(node), htmlHeader);
					s = DomHelper.findAttr(elem, "expand");
					if (s != null)
						ie.setExpand(TextUtil.str2boolean(s));
					pageElement = ie;
					webPage.addElement(ie);
				}
				else if (elName.equalsIgnoreCase("include"))
				{
					insertIntermediateText(sb, webPage);
					boolean htmlHeader = false;
					String s = DomHelper.findAttr(elem, "htmlHeader");
					if (s != null)
						htmlHeader = TextUtil.str2boolean(s);
					IncludeElement ie = new IncludeElement(
						DomHelper.getTextContent(node), htmlHeader);
					s = DomHelper.findAttr(elem, "expand");
					if (s != null)
						ie.setExpand(TextUtil.str2boolean(s));
					pageElement = ie;
					webPage.addElement(ie);
				}
				else if (elName.equalsIgnoreCase("title"))
				{
					insertIntermediateText(sb, webPage);
					webPage.setTitle(DomHelper.getTextContent(node));
				}
				else if (elName.equalsIgnoreCase("subtitle"))
				{
					insertIntermediateText(sb, webPage);
					webPage.setSubtitle(DomHelper.getTextContent(node));
				}
				else if (elName.equalsIgnoreCase("clearcontext"))
					webPage.addElement(pageElement = new ClearCtxElement());
				else if (elName.equalsIgnoreCase("timerange"))
				{
					// Clearcontext is the only recognized tag added without flushing first. Text
					// pending before it is therefore flushed later and ends up after the
					// ClearCtxElement in element order.
					insertIntermediateText(sb, webPage);
					webPage.addElement(pageElement = node2TimeRange(node));
				}
				else if (elName.equalsIgnoreCase("selecttime"))
				{
					insertIntermediateText(sb, webPage);
					webPage.addElement(pageElement = node2SelectTime(node));
				}
				else if (elName.equalsIgnoreCase("setgroup"))
				{
					insertIntermediateText(sb, webPage);
					webPage.addElement(pageElement = 
						new SetGroupElement(DomHelper.getTextContent(node).trim()));
				}
				else if (elName.equalsIgnoreCase("selectgroup"))
				{
					insertIntermediateText(sb, webPage);
					webPage.addElement(pageElement = node2SelectGroup(node));
				}
				else if (elName.equalsIgnoreCase("selectsite"))
				{
					insertIntermediateText(sb, webPage);
					webPage.addElement(pageElement = node2SelectSite(node));
				}
				else if (elName.equalsIgnoreCase("selectts"))
				{
					insertIntermediateText(sb, webPage);
					webPage.addElement(pageElement = node2SelectTs(node));
				}
				else if (elName.equalsIgnoreCase("googlemap"))
				{
					insertIntermediateText(sb, webPage);
					webPage.addElement(pageElement = node2GoogleMap(node));
				}
				else if (elName.equalsIgnoreCase("chartref"))
				{
					insertIntermediateText(sb, webPage);
					ChartRefElement cre = new ChartRefElement(
						DomHelper.getTextContent(node).trim());
					// Absent or blank width and height leave the element's defaults. A non-integer
					// such as width="50%" throws NumberFormatException, which is logged, and the
					// width stays unchanged.
					String s = DomHelper.findAttr((org.w3c.dom.Element)node, "width");
					if (s != null && s.trim().length() > 0)
						try { cre.setWidth(Integer.parseInt(s.trim())); }
						catch (NumberFormatException ex) 
						{
							Logger.instance().warning("invalid width '" + s + "'");
						}
					s = DomHelper.findAttr((org.w3c.dom.Element)node, "height");
					if (s != null && s.trim().length() > 0)
						try { cre.setHeight(Integer.parseInt(s.trim())); }
					catch (NumberFormatException ex) 
					{
						Logger.instance().warning("invalid height '" + s + "'");
					}
					s = DomHelper.findAttr((org.w3c.dom.Element)node, "persite");
					// persite and perts can only switch the flags on. An absent or false value
					// never calls the setter.
					if (s != null && TextUtil.str2boolean(s.trim()))
						cre.setPerSite(true);
					s = DomHelper.findAttr((org.w3c.dom.Element)node, "perts");
					if (s != null && TextUtil.str2boolean(s.trim()))
						cre.setPerTS(true);
					
					pageElement = cre;
					webPage.addElement(cre);
				}
				else if (elName.equalsIgnoreCase("submit"))
				{
					insertIntermediateText(sb, webPage);
					SubmitElement se = new SubmitElement();
					// The target page is the trimmed body text. buttonText and showAsLink override
					// defaults only when present.
					se.setPage(DomHelper.getTextContent(node).trim());
					String s = DomHelper.findAttr((org.w3c.dom.Element)node, "buttonText");
					if (s != null)
						se.setButtonText(s);
					s = DomHelper.findAttr((org.w3c.dom.Element)node, "showAsLink");
					if (s != null)
						se.setShowAsLink(TextUtil.str2boolean(s));
					pageElement = se;
					webPage.addElement(se);
				}
				else if (elName.equalsIgnoreCase("refinegroup"))
				{
					insertIntermediateText(sb, webPage);
					webPage.addElement(pageElement = node2RefineGroup(node));
				}
				else if (elName.equalsIgnoreCase("background"))
				{
					insertIntermediateText(sb, webPage);
					webPage.setBackground(DomHelper.getTextContent(node));
				}
				
				else
				{
					// Any other tag is written back into the builder as markup, and its children
					// are walked recursively. For example, <p class="x">Hi
					// <chartref>c1</chartref></p> puts `<p class="x">Hi ` in the builder. Chartref
					// then flushes that as an InsertElement and adds its ChartRefElement. `</p>`
					// is left in the builder for a later flush.
					Logger.instance().warning("XHTML webpage "
						+ "element '" + node.getNodeName());
					sb.append("<" + node.getNodeName());
					NamedNodeMap nnm = node.getAttributes();
					for(int ai = 0; nnm != null && ai < nnm.getLength(); ai++)
					{
						Node attr = nnm.item(ai);
						sb.append(" " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"");
					}
					sb.append(">");
					webPageFillRecursive(webPage, node.getChildNodes(), fileName, sb);
					sb.append("</" + node.getNodeName() + ">");
				}
				// Only elements created in this branch are parented here. Inserts made by
				// insertIntermediateText set their own parent.
				if (pageElement != null)
					pageElement.setParent(webPage);
			}
			else if (node.getNodeType() == Node.TEXT_NODE)
				sb.append(node.getNodeValue());
			else
			{
				// Comments, CDATA and other node kinds are only reported on standard output. Their
				// content never reaches the page or the builder.
				System.out.println("Non element node type=" + node.getNodeType()
					+ ", hasChildren=" + node.hasChildNodes()
					+ ", nodeName=" + node.getNodeName()
					+ ", nodeValue=" + node.getNodeValue()
					+ ", hasAttributes=" + node.hasAttributes()
				);
				switch(node.getNodeType())
				{
				case Node.ATTRIBUTE_NODE: System.out.println("ATTRIBUTE_NODE"); break;
				case Node.CDATA_SECTION_NODE: System.out.println("CDATA_SECTION_NODE"); break;
				case Node.COMMENT_NODE: System.out.println("COMMENT_NODE"); break;
				case Node.ENTITY_NODE: System.out.println("ENTITY_NODE"); break;
				case Node.ENTITY_REFERENCE_NODE: System.out.println("ENTITY_REFERENCE_NODE"); break;
				case Node.NOTATION_NODE: System.out.println("NOTATION_NODE"); break;
				}
			}
		}
	}

	/**
	 * Nested timerange children are added in document order. A calendar child of any content turns
	 * calendar use on. Other children are ignored without a warning.
	 */
	private static SelectTimeElement node2SelectTime(Node node)
	{
		SelectTimeElement ste = new SelectTimeElement();
		NodeList children = node.getChildNodes();
		if (children == null)
			return ste;

		for (int i = 0; i < children.getLength(); i++)
		{
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String elName = childNode.getNodeName();
				if (elName.equalsIgnoreCase("timerange"))
					ste.addTimeRange(node2TimeRange(childNode));
				else if (elName.equalsIgnoreCase("calendar"))
					ste.setUseCalendar(true);
			}
		}
		return ste;
	}

	/**
	 * If the string builder has any non-space text, then write an InsertElement
	 * to hold the text and append it to the web page being constructed.
	 * @param sb the text to append
	 * @param wp the web page being constructed
	 */
	private static void insertIntermediateText(StringBuilder sb, WebPage wp)
	{
		// The builder is emptied even when the text is blank, so whitespace between recognized
		// tags is dropped. For example, "\n   " produces no element, while " Hi " becomes an
		// InsertElement "Hi" with htmlHeader false.
		String text = sb.toString().trim();
		sb.setLength(0);
		if (text.length() == 0)
			return;
		InsertElement ie = new InsertElement(text, false);
		ie.setParent(wp);
		wp.addElement(ie);
	}

	private static TimeRangeElement node2TimeRange(Node node)
	{
		// The name may be null. An absent starttime or endtime stays null, and
		// TimeRangeElement.run then skips that side entirely.
		String name = DomHelper.findAttr((org.w3c.dom.Element) node, "name");
		TimeRangeElement tre = new TimeRangeElement(name);
		String start = DomHelper.findAttr((org.w3c.dom.Element) node, "starttime");
		if (start != null)
			tre.setStartTime(start);
		String end = DomHelper.findAttr((org.w3c.dom.Element) node, "endtime");
		if (end != null)
			tre.setEndTime(end);
		return tre;
	}

	private static SelectGroupElement node2SelectGroup(Node node)
	{
		SelectGroupElement gse = new SelectGroupElement();
		String typ = DomHelper.findAttr((org.w3c.dom.Element) node, "type");
		if (typ != null)
			gse.setGroupType(typ);
		// Body text becomes the default group only when it is non-blank, and it is trimmed first.
		String cont = DomHelper.getTextContent(node);
		if (cont != null && cont.trim().length() > 0)
			gse.setDefaultGroup(cont.trim());
		String cas = DomHelper.findAttr((org.w3c.dom.Element) node, "cascadefrom");
		if (cas != null)
			gse.setCascadeFrom(cas);
		String par = DomHelper.findAttr((org.w3c.dom.Element) node, "parentgroup");
		if (par != null)
			gse.setParentGroup(par);
		String label = DomHelper.findAttr((org.w3c.dom.Element) node, "label");
		if (label != null)
			gse.setLabel(label);
		return gse;
	}

	private static SelectSiteElement node2SelectSite(Node node)
	{
		SelectSiteElement sse = new SelectSiteElement();
		// Only cascadefrom and parentgroup are read, and node2SelectTs does the same. An absent
		// attribute leaves the element's default.
		String cas = DomHelper.findAttr((org.w3c.dom.Element) node, "cascadefrom");
		if (cas != null)
			sse.setCascadeFrom(cas);
		String par = DomHelper.findAttr((org.w3c.dom.Element) node, "parentgroup");
		if (par != null)
			sse.setParentGroup(par);
		return sse;
	}

	private static SelectTsElement node2SelectTs(Node node)
	{
		SelectTsElement sts = new SelectTsElement();
		String cas = DomHelper.findAttr((org.w3c.dom.Element) node, "cascadefrom");
		if (cas != null)
			sts.setCascadeFrom(cas);
		String par = DomHelper.findAttr((org.w3c.dom.Element) node, "parentgroup");
		if (par != null)
			sts.setParentGroup(par);
		return sts;
	}
	
	public static WebSite readWebSiteFile(String fileName)
		throws WebXmlException
	{
		Logger.instance().info("readWebSiteFile '" + fileName + "'");
		// Only ErrorException from reading the file is wrapped here. A WebXmlException from
		// setFromDoc propagates unchanged.
		try
		{
			Document doc = DomHelper.readFile(module, fileName);
			WebSite webSite = new WebSite();
			setFromDoc(webSite, doc, fileName);
			return webSite;
		}
		catch (ErrorException ex)
		{
			throw new WebXmlException(module + ": Error reading '" + fileName + "': " + ex);
		}
	}

	public static void setFromDoc(WebSite webSite, Document doc, String fileName)
		throws WebXmlException
	{
		Element element = doc.getDocumentElement();
		// Same root and name checks as the page overload, but for a "website" root.
		if (!element.getNodeName().equalsIgnoreCase("website"))
		{
			String msg = module + ": Wrong type of XML file -- top element "
				+ "must be 'website'.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		String name = DomHelper.findAttr(element, "name");
		if (name == null)
		{
			String msg = module +": WebSite element missing requred "
				+ "'name' attribute.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		webSite.setName(name);

		// Iterate through the elements under the <website> tag.
		NodeList children = element.getChildNodes();
		if (children == null)
			return;
		for (int i = 0; i < children.getLength(); i++)
		{
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String elName = childNode.getNodeName();
				// Text content is read before the tag is matched. A repeated tag calls its setter
				// again with the later text. An unrecognized tag is logged and skipped.
				String txt = DomHelper.getTextContent(childNode);
				if (elName.equalsIgnoreCase("css"))
					webSite.setCss(txt);
				else if (elName.equalsIgnoreCase("north"))
					webSite.setNorthHtmlFile(txt);
				else if (elName.equalsIgnoreCase("south"))
					webSite.setSouthHtmlFile(txt);
				else if (elName.equalsIgnoreCase("background"))
					webSite.setBackground(txt);
				else if (elName.equalsIgnoreCase("top"))
					webSite.setTopPage(txt);
				else if (elName.equalsIgnoreCase("tz"))
					webSite.setTZ(txt);
				else if (elName.equalsIgnoreCase("htmlTableStyle"))
					webSite.setHtmlTableStyle(txt);
				else
					Logger.instance().warning("Unrecognized website element '"
						+ childNode.getNodeName() + " in " + fileName + " (ignored)");
			}
		}
	}

	public static ChartSpec readChartSpec(String fileName)
		throws WebXmlException
	{
		try
		{
			// Same wrapping as readWebSiteFile. Only ErrorException from reading the file is
			// converted.
			Document doc = DomHelper.readFile(module, fileName);
			ChartSpec chartSpec = new ChartSpec();
			setFromDoc(chartSpec, doc, fileName);
			return chartSpec;
		}
		catch (ErrorException ex)
		{
			throw new WebXmlException(module + ": Error reading '" + fileName + "': " + ex);
		}
	}

	public static void setFromDoc(ChartSpec chartSpec, Document doc, String fileName)
		throws WebXmlException
	{
		Element element = doc.getDocumentElement();
		if (!element.getNodeName().equalsIgnoreCase("chart"))
		{
			String msg = module + ": Wrong type of XML file -- top element "
				+ "must be 'chart'.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		
		String name = DomHelper.findAttr(element, "name");
		if (name == null)
		{
			String msg = module +": WebSite element missing requred "
				+ "'name' attribute.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		chartSpec.setChartName(name);

		// Chart files need both name and type on the root. Columnizer and sort are optional.
		String type = DomHelper.findAttr(element, "type");
		if (type == null)
		{
			String msg = module +": WebSite element missing requred "
				+ "'type' attribute.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		chartSpec.setChartType(type);
		
		String columnizer = DomHelper.findAttr(element, "columnizer");
		if (columnizer != null)
			chartSpec.setColumnizer(columnizer);
		String sort = DomHelper.findAttr(element, "sort");
		// Only the first character counts. For example, "desc" or "Down" gives 'D', and "asc" or
		// "x" gives 'A'. An empty or absent value leaves the sort order unset here.
		if (sort != null && sort.length() > 0)
			chartSpec.setSortOrder(sort.charAt(0) == 'd' || sort.charAt(0) == 'D' ? 'D' : 'A');

		// Iterate through the elements under the <chart> tag.
		NodeList children = element.getChildNodes();
		if (children == null)
			return;
		for (int i = 0; i < children.getLength(); i++)
		{
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String elName = childNode.getNodeName();
				// Height and width fall back to -1 when DomHelper cannot read an integer, and
				// download-button falls back to false.
				if (elName.equalsIgnoreCase("title"))
					chartSpec.setTitle(DomHelper.getTextContent(childNode));
				else if (elName.equalsIgnoreCase("subtitle"))
					chartSpec.setSubtitle(DomHelper.getTextContent(childNode));
				else if (elName.equalsIgnoreCase("timerange"))
					chartSpec.setTimeRange(node2TimeRange(childNode));
				else if (elName.equalsIgnoreCase("download-button"))
					chartSpec.setDownloadButton(
						DomHelper.getBooleanContent(childNode, false, module));
				else if (elName.equalsIgnoreCase("download-format"))
					chartSpec.setDownloadFormat(DomHelper.getTextContent(childNode));
				else if (elName.equalsIgnoreCase("setgroup"))
					chartSpec.setGroup(
						new SetGroupElement(DomHelper.getTextContent(childNode).trim()));
				else if (elName.equalsIgnoreCase("refinegroup"))
					chartSpec.refineGroup(node2RefineGroup(childNode));
				else if (elName.equalsIgnoreCase("height"))
					chartSpec.setHeight(DomHelper.getIntegerContent(childNode, -1, module));
				else if (elName.equalsIgnoreCase("width"))
					chartSpec.setWidth(DomHelper.getIntegerContent(childNode, -1, module));
				else if (elName.equalsIgnoreCase("axis"))
				{
					// An axis needs eu, low and high. A missing eu or a missing bound is logged
					// and the axis is skipped.
					Element axel = (Element)childNode;
					String euAbbr = DomHelper.findAttr(axel, "eu");
					String position = DomHelper.findAttr(axel, "position");
					String lows = DomHelper.findAttr(axel, "low");
					String highs = DomHelper.findAttr(axel, "high");
					if (euAbbr == null)
					{
						Logger.instance().warning("Missing 'eu' attribute in axis in "
							+ fileName);
					}
					else
					{
						// Position defaults to "U", and only its first character is passed to
						// addAxis.
						if (position == null || position.length() == 0)
							position = "U";
						if (lows == null || highs == null)
						{
							Logger.instance().warning("Missing 'low' or 'high' attribute in axis"
								+ " in " + fileName);
						}
						else
						{
							// These starting values never reach addAxis. They are overwritten on
							// success, and on failure the continue skips the axis.
							double low = 0.0, high = 100.0;
							try
							{
								low = Double.parseDouble(lows);
								high = Double.parseDouble(highs);
							}
							catch(NumberFormatException ex)
							{
								Logger.instance().warning("Bad 'low' or 'high' attribute in axis"
									+ " in " + fileName + ", must be numbers!");
								// Moves on to the next child. For example, low="0" high="abc" logs
								// a warning and adds no axis.
								continue;
							}
							// The unit is looked up by the abbreviation exactly as written,
							// without trimming.
							EngineeringUnit eu = EngineeringUnit.getEngineeringUnit(euAbbr);
							chartSpec.addAxis(eu, position.charAt(0), low, high);
						}
					}
				}
				
				else
					Logger.instance().warning("Unrecognized chart element '"
						+ childNode.getNodeName() + " in " + fileName + " (ignored)");
			}
		}
	}

	
	private static RefineGroupElement node2RefineGroup(Node node)
	{
		RefineGroupElement gse = new RefineGroupElement();
		// The by attribute is optional. The value is the body text, not trimmed, unlike setgroup.
		String by = DomHelper.findAttr((org.w3c.dom.Element) node, "by");
		if (by != null)
			gse.setBy(by);
		gse.setValue(DomHelper.getTextContent(node));
		return gse;
	}
	
	private static GoogleMapElement node2GoogleMap(Node node)
	{
		GoogleMapElement gme = new GoogleMapElement();
		// Each numeric attribute is trimmed and parsed. A bad value, such as zoom="far", is logged
		// and leaves that property as the constructor set it, and the remaining attributes are
		// still read.
		String x = DomHelper.findAttr((org.w3c.dom.Element) node, "lat");
		if (x != null)
			try { gme.setLat(Double.parseDouble(x.trim())); }
			catch(Exception ex) { Logger.instance().warning(
				"Bad lat attribute value '" + x + "' (ignored)"); }
		x = DomHelper.findAttr((org.w3c.dom.Element) node, "lon");
		if (x != null)
			try { gme.setLon(Double.parseDouble(x.trim())); }
			catch(Exception ex) { Logger.instance().warning(
				"Bad lon attribute value '" + x + "' (ignored)"); }
		x = DomHelper.findAttr((org.w3c.dom.Element) node, "zoom");
		if (x != null)
			try { gme.setZoom(Integer.parseInt(x.trim())); }
			catch(Exception ex) { Logger.instance().warning(
				"Bad zoom attribute value '" + x + "' (ignored)"); }
		x = DomHelper.findAttr((org.w3c.dom.Element) node, "height");
		if (x != null)
			try { gme.setHeight(Integer.parseInt(x.trim())); }
			catch(Exception ex) { Logger.instance().warning(
				"Bad height attribute value '" + x + "' (ignored)"); }
		x = DomHelper.findAttr((org.w3c.dom.Element) node, "width");
		if (x != null)
			try { gme.setWidth(Integer.parseInt(x.trim())); }
			catch(Exception ex) { Logger.instance().warning(
				"Bad width attribute value '" + x + "' (ignored)"); }
		// String attributes are trimmed and set only when present.
		x = DomHelper.findAttr((org.w3c.dom.Element) node, "group");
		if (x != null)
			gme.setGroup(x.trim());
		x = DomHelper.findAttr((org.w3c.dom.Element) node, "key");
		if (x != null)
			gme.setApiKey(x.trim());
		x = DomHelper.findAttr((org.w3c.dom.Element) node, "plotPage");
		if (x != null)
			gme.setPlotPage(x.trim());
		return gme;
	}
	
}
