package com.SoldeBex.util;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the XML files of the application. The root element is the first child of a
 * written or parsed document.
 */
public class XmlUtil {
	public static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public static Document parseFile(String fileName) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		doc.getDocumentElement().normalize();
		return doc;
	}

	public static void writeDocument(Document doc, String fileName) throws Exception {
		writeDocumentToFile(null, doc, fileName);
	}

	/**
	 * The logger may be null.
	 */
	public static void writeDocumentToFile(Logger logger, Document doc, String fileName) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
		if (logger != null) {
			logger.info("Wrote " + fileName);
		}
	}

	/**
	 * Direct child elements with the tag name, in document order; never null.
	 */
	public static ArrayList<Element> getChildElements(Element parent, String tagName) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tagName)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * First direct child with the tag name. If there is none, a new one is appended when create
	 * is true, else null is returned.
	 */
	public static Element getOrCreateChild(Element parent, String tagName, boolean create) {
		ArrayList<Element> list = getChildElements(parent, tagName);
		if (!list.isEmpty()) {
			return list.get(0);
		}
		if (!create) {
			return null;
		}
		Element child = parent.getOwnerDocument().createElement(tagName);
		parent.appendChild(child);
		return child;
	}

	public static void appendSectionComment(Element el, String text) {
		el.appendChild(el.getOwnerDocument().createComment(text));
	}
}
