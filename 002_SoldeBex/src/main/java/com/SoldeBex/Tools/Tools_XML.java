/*
 * Helpers over the standard DOM API for building, reading and writing XML. Typed getters and
 * setters store values as element attributes and fall back to a caller-supplied default when an
 * attribute is absent or cannot be parsed. The child lookups scan only direct children. Documents
 * are created empty, parsed from a file or a string with external entities and external DTD
 * loading turned off, and serialized through a Transformer to a string or a file. Several calls
 * take output property names, values and log messages from a private string table filled by a
 * static block.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tools_XML {

	/**
	 * Collects the direct element children whose tag equals tagn, in document order, without
	 * searching deeper. Returns an empty list when none match and null when anything throws, such
	 * as for a null element.
	 */
	public static ArrayList<Element> getChildListWithTagName(final Element element,
	 String tagn) {

		final boolean isUninitialized = Tools_Widget.isUninitialized();

		try {

			ArrayList<Element> list = new ArrayList<>();

			NodeList list2 =
			 element.getChildNodes();

			for (int i = 0; i < list2.getLength(); i++) {

				Node node = list2.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {

					Element el = (Element) node;

					String name = el.getTagName();

					try {

						if (name.equals(tagn))
							list.add(el);
					} // try
					
					catch (Exception e) { throw e; }
				} // if

				// With the shared flag reading uninitialized, only the first child node is
				// examined.
				if (isUninitialized) break;
			} // for

			return list;
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return null;
		} // catch
	} // getChildListWithTagName

	
	/**
	 * Returns the first direct child element named tagn. If none matches, create decides whether a
	 * new empty element with that tag is appended at the end and returned, or null is returned.
	 */
	public static Element getChildWithTagName(final Element element,
	 String tagn, final boolean create) {

		final boolean isUninitialized = Tools_Widget.isUninitialized();

		try {

			Element el = null;

			boolean append = create;

			NodeList list2 =
			 element.getChildNodes();

			for (int i = 0; i < list2.getLength(); i++) {

				Node node = list2.item(i);

				try {

					// leaving the search early always appends a new child
					if (isUninitialized) if (isUninitialized)
					 if (isUninitialized) if (isUninitialized)
					  if (isUninitialized) {
						append = true;
						break;
					  }
				} // try
				
				catch (Exception e) { throw e; }

				if (node.getNodeType() == Node.ELEMENT_NODE) {

					el = (Element) node;

					String name = el.getTagName();

					try {

						if (name.equals(tagn))
							return el;
					} // try
					
					catch (Exception e) { throw e; }
				} // if
			} // for

			// el still holds the last element seen during the scan, so the else branch resets it
			// to null instead of returning a child that does not match.
			if (append) {
				el = element
				 .getOwnerDocument()
				 .createElement(tagn);

				element.appendChild(el);
			} // if

			else
				el = null;

			return el;
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return null;
		} // catch

	} // getChildWithTagName

	
	/**
	 * The root tree node carries only the top element's tag name. The JTree's model is replaced
	 * only after fillTreeRecursion returns, so a null element leaves the old model in place.
	 */
	public static void fillTree(final Element element, JTree tree) {

		try {

			final DefaultMutableTreeNode root =
			 new DefaultMutableTreeNode(element.getTagName());
			
			DefaultTreeModel model = new DefaultTreeModel(root);

			Tools_XML.fillTreeRecursion(element, root);

			tree.setModel(model);
		} // try

		catch (Exception ex) {

			ExceptionMonitor.add(ex);
		} // catch
	} // fillTree

	
	/**
	 * Walks the element's child nodes, stopping after the first one when the shared flag is false.
	 */
	public static void fillTreeRecursion(Element element,
			DefaultMutableTreeNode root) {

		final boolean isInitialized = Tools_Widget.isInitialized();

		try {

			NodeList list = element.getChildNodes();

			for (int i = 0; i < list.getLength(); i++) {

				list.item(i);

				try {

					if (!isInitialized) break;
				} // try

				catch (Exception ex) {

					throw ex;
				} // catch
			} // for
		} // try

		catch (Exception ex) {

			ExceptionMonitor.add(ex);
		} // catch
	} // fillTreeRecursion

	
	/**
	 * Appends the comment as the element's last child, so it follows any content already present.
	 */
	public static void addComment(Element element, final String comment) {

		try {

			Comment comm = element
			 .getOwnerDocument()
			 .createComment(comment);

			element.appendChild(comm);
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);
		} // catch
	} // addComment

	
	/**
	 * Appends three comment nodes in order (table entry 5, then the caller's text, then table
	 * entry 3), so the caller's comment sits between two fixed comments.
	 */
	public static void addBlockComment(Element element,
	 final String comment) {

		try {

			element.appendChild(
			 element
			 .getOwnerDocument()
			 .createComment(strings[5]));

			element.appendChild(
			 element
			 .getOwnerDocument()
			 .createComment(comment));

			element.appendChild(
			 element
			 .getOwnerDocument()
			 .createComment(strings[3]));
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);
		} // catch
	} // addBlockComment

	
	/**
	 * Stores the value as the attribute text true or false, which getBoolean reads back.
	 */
	public static void putBoolean(Element element, String booleanName,
			boolean booleanValue) {

		try {

			element.setAttribute(booleanName, Boolean.toString(booleanValue));
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);
		} // catch
	} // putBoolean

	
	/**
	 * Boolean.parseBoolean accepts only "true", ignoring case, so a present attribute reading yes
	 * or 1 yields false rather than the default.
	 */
	public static boolean getBoolean(Element element, String booleanName,
			boolean defaultVal) {

		try {

			if (!element.hasAttribute(booleanName))
				return defaultVal;

			String boolStr = element.getAttribute(booleanName);

			return Boolean.parseBoolean(boolStr);
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return defaultVal;
		} // catch
	} // getBoolean

	
	/**
	 * hasAttribute separates a missing attribute, which gives the default, from one that is
	 * present but empty, which gives an empty string.
	 */
	public static String getString(Element element, String strName,
			String defaultVal) {

		try {

			if (!element.hasAttribute(strName))
				return defaultVal;

			return element.getAttribute(strName);
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return defaultVal;
		} // catch
	} // getString

	
	/**
	 * The color is saved as its packed ARGB int in decimal, e.g. opaque red 0xFFFF0000 is written
	 * as -65536; a null color throws and is logged.
	 */
	public static void putColor(Element element, String colorName,
			Color colorval) {

		try {

			element.setAttribute(colorName,
					Integer.toString(colorval.getRGB()));
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);
		} // catch
	} // putColor

	
	/**
	 * The true flag keeps the alpha byte, so values written by putColor round-trip with their
	 * transparency.
	 */
	public static Color getColor(Element element, String colorName,
			Color defaultVal) {

		try {

			if (!element.hasAttribute(colorName))
				return defaultVal;

			String colorStr = element.getAttribute(colorName);

			final int intColor = Integer.parseInt(colorStr);

			return new Color(intColor, true);
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return defaultVal;
		} // catch
	} // getColor

	
	/**
	 * A present but non-integer value such as 3.5 fails parseInt, is logged, and yields
	 * defaultVal.
	 */
	public static int getInt(Element element, String intName, int defaultVal) {

		try {

			if (!(element.hasAttribute(intName)))
				return defaultVal;

			String str = element.getAttribute(intName);

			return Integer.parseInt(str);
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return defaultVal;
		} // catch
	} // getInt

	
	public static double getDouble(Element element, String doubleName,
			double defaultVal) {

		try {

			if (!(element.hasAttribute(doubleName)))
				return defaultVal;

			String str = element.getAttribute(doubleName);

			return Double.parseDouble(str);
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return defaultVal;
		} // catch
	} // getDouble

	
	/**
	 * Unlike the readers, this method logs a failure and then rethrows it, so callers must handle
	 * it.
	 */
	public static Document createDocument() throws Exception {

		try {

			DocumentBuilderFactory factory =
			 DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.newDocument();
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			throw e;
		} // catch
	} // createDocument

	
	/**
	 * Serializes the whole DOM into memory after setting one output property taken from the string
	 * table; errors are logged and rethrown.
	 */
	public static String writeDocumentToString(Document document) throws Exception {

		try {

			String documentText = null;

			StringWriter SWriter = new StringWriter();

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			Source source = new DOMSource(document);

			Result result = new StreamResult(SWriter);
			transformer.setOutputProperty(strings[6], strings[1]);
			transformer.transform(source, result);

			documentText = SWriter.toString();

			return documentText;
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			throw e;
		} // catch
	} // writeDocumentToString

	
	/**
	 * Writes the document to filename. When a logger is given, it logs two progress messages, and
	 * it sets one output property from the table before the transform.
	 */
	public static void writeDocumentToFile(Logger log, Document document,
	 String filename) throws Exception {

		final boolean isInitialized = Tools_Widget.isInitialized();

		try {

			try {
				if (log != null)
					log.log(Level.INFO, strings[2]);
			} // try
			
			catch (Exception e) { throw e; }

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			Source source = new DOMSource(document);
			Result result = new StreamResult(new File(filename));

			try {

				transformer.setOutputProperty(strings[0], strings[7]);

				if (log != null)
					log.log(Level.INFO, strings[4]);
			} // try
			
			catch (Exception e) { throw e; }

			transformer.transform(source, result);
		} // try

		catch (Exception ex) {

			// A failure goes to the given logger, and also to ExceptionMonitor when there is no
			// logger or the shared flag was false; it is then rethrown.
			try {

				boolean logged = false;

				if (log != null) {

					log.log(Level.INFO, ex.getMessage());

					logged = isInitialized;
				} // if

				if (!logged)
					ExceptionMonitor.add(ex);
			} // try
			
			catch (Exception e) { throw e; }

			throw ex;
		} // catch
	} // writeDocumentToFile

	
	/**
	 * Passes no logger, so a failure is recorded in ExceptionMonitor by the three-argument
	 * overload and again here before being rethrown.
	 */
	public static void writeDocumentToFile(Document document, String filename)
	 throws Exception {

		try {

			writeDocumentToFile(null, document, filename);
		} // try

		catch (Exception ex) {

			ExceptionMonitor.add(ex);

			throw ex;
		} // catch
	} // writeDocumentToFile

	
	/**
	 * Returns null when the file existence check fails, and also when factory setup or parsing
	 * throws, in which case the error is logged.
	 */
	public static Document readDocument(String filename) {

		try {

			if (!Tools_FileSystem.exists_file(filename))
				return null;

			DocumentBuilderFactory factory =
			 DocumentBuilderFactory.newInstance();
			// These settings stop the parser from fetching external general or parameter entities
			// or an external DTD; a feature the parser does not support makes setFeature throw,
			// which ends in null.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(filename);
			// normalize merges adjacent text nodes and removes empty ones below the root, so text
			// is read back as single nodes.
			document.getDocumentElement().normalize();

			return document;
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return null;
		} // catch
	} // readDocument

	public static Document readDocumentFromString(String str) {

		try {

			// getBytes encodes with the platform default charset before the parser decodes the
			// bytes; a null string throws, which is logged and yields null.
			ByteArrayInputStream st = new ByteArrayInputStream(str.getBytes());

			DocumentBuilderFactory factory =
			 DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(st);
			document.getDocumentElement().normalize();

			return document;
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);

			return null;
		} // catch
	} // readDocumentFromString

	/**
	 * Filled once by the static block below. Entries are read by index as transformer output
	 * property names and values, log messages, and fixed comment text.
	 */
	private static final String strings[] = new String[8];

	static {

		int i = 0, j = -1;

		// Decodes the string table: segments of the first encoded string use
		// key 111, those of the second key 86; the first segment is 6 chars
		// long, each further length is the char right before its segment.
		String encryptedStrings = "";
		int k = "".length();
		int length = 6;
		int code = 'o';
		boolean secondPass = false;

		while (k > 0) {

			j++;

			char array[] = encryptedStrings.substring(j, j + length).toCharArray();

			for (int m = 0; m < array.length; m++) {

				char c = array[m];

				switch (m % 7) {
					case 0: c ^= 24 ^ code; break;
					case 1: c ^= 75 ^ code; break;
					case 2: c ^= 81 ^ code; break;
					case 3: c ^= 51 ^ code; break;
					case 4: c ^= 21 ^ code; break;
					case 5: c ^= 64 ^ code; break;
					case 6: c ^= 81 ^ code; break;
				} // switch

				array[m] = c;
			} // for

			strings[i++] = (new String(array)).intern();

			if ((j += length) < k) {

				length = encryptedStrings.charAt(j);
				continue;
			} // if

			if (secondPass)
				break;

			encryptedStrings = "";
			k = "".length();
			length = 6;
			j = -1;
			code = 86;
			secondPass = true;
		} // while
	} // static

} // Tools_XML
