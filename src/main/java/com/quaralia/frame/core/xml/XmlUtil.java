package com.quaralia.frame.core.xml;

import android.util.Log;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.List;

/**
 * Reading of XML replies (dom4j). A node is the first element of that name anywhere in the
 * document, in document order (the root included).
 */
public class XmlUtil {

	/** The node's text, trimmed; null when the XML cannot be read or has no such node. */
	public static String getNodeValue(String xml, String nodeName) {
		Element element = findNode(xml, nodeName);
		// getTextTrim takes only this element's own text, without its child elements, trimmed.
		return element == null ? null : element.getTextTrim();
	}

	/**
	 * The node with everything in it as XML text (the node is the root of the result); null when
	 * the XML cannot be read or has no such node.
	 */
	public static String getNodeXml(String xml, String nodeName) {
		Element element = findNode(xml, nodeName);
		return element == null ? null : element.asXML();
	}

	private static Element findNode(String xml, String nodeName) {
		if (xml == null) {
			return null;
		}
		try {
			Document doc = DocumentHelper.parseText(xml);
			return find(doc.getRootElement(), nodeName);
		} catch (DocumentException e) {
			// Unreadable XML is logged and treated as a missing node.
			Log.w("XmlUtil", "unreadable XML: " + e.getMessage());
			return null;
		}
	}

	private static Element find(Element element, String nodeName) {
		// An exact, case-sensitive match on getName, which is the name without a namespace prefix.
		if (nodeName.equals(element.getName())) {
			return element;
		}
		List<Element> children = element.elements();
		// Depth first, so a match inside an earlier child wins over a later sibling, which is
		// document order.
		for (Element child : children) {
			Element found = find(child, nodeName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
