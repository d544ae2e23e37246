// Stand-in for ilex.xml.DomHelper: reads XML files into a DOM and extracts attributes and element content.
package ilex.xml;

import ilex.util.ErrorException;
import ilex.util.Logger;
import ilex.util.TextUtil;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Static DOM helpers. */
public class DomHelper
{
	/**
	 * Parses an XML file.
	 * @param module name for messages
	 * @param file the file name
	 * @return the document
	 * @throws ErrorException if the file cannot be read or parsed
	 */
	public static Document readFile(String module, String file)
		throws ErrorException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(file));
		}
		catch (Exception ex)
		{
			throw new ErrorException(module + ": cannot read XML file '" + file
				+ "': " + ex);
		}
	}

	/** @return the attribute's value, or null when the element lacks it. */
	public static String findAttr(Element elem, String name)
	{
		return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
	}

	/** @return all the text inside the node ("" when empty). */
	public static String getTextContent(Node node)
	{
		String s = node.getTextContent();
		return s == null ? "" : s;
	}

	/** @return the node's inner markup (children serialized as XML text). */
	public static String getFullContent(Node node)
	{
		try
		{
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
				tf.transform(new DOMSource(children.item(i)), new StreamResult(sw));
			return sw.toString();
		}
		catch (Exception ex)
		{
			return getTextContent(node);
		}
	}

	/** @return the content as a boolean, dflt when empty. */
	public static boolean getBooleanContent(Node node, boolean dflt, String module)
	{
		String s = getTextContent(node).trim();
		return s.length() == 0 ? dflt : TextUtil.str2boolean(s);
	}

	/** @return the content as an integer, dflt (with a warning) when empty or not a number. */
	public static int getIntegerContent(Node node, int dflt, String module)
	{
		String s = getTextContent(node).trim();
		try { return Integer.parseInt(s); }
		catch (NumberFormatException ex)
		{
			if (s.length() > 0)
				Logger.instance().warning(module + ": bad integer '" + s + "' in <"
					+ node.getNodeName() + "> -- using " + dflt);
			return dflt;
		}
	}
}
