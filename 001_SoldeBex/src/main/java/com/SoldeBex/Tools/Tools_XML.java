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

public class Tools_XML{
	
	
private static final String[]strings;
	static{
		// Decode the packed string table. Each following part is preceded by its length.
		String[]decoded=new String[8];
		int count=0;
		String packed="";
		int packedLength=packed.length();
		char partLength='\u0003';
		int position=-1;
		int key=126;
		boolean secondBlock=false;
		while(true){
			position++;
			char[]chars=packed.substring(position,position+partLength).toCharArray();
			for(int j=0;j<chars.length;j++){
				int mask;
				switch(j%7){
				case 0:
					mask=13;
					break;
				case 1:
					mask=11;
					break;
				case 2:
					mask=29;
					break;
				case 3:
					mask=8;
					break;
				case 4:
					mask=66;
					break;
				case 5:
					mask=30;
					break;
				default:
					mask=90;
					break;
				}
				chars[j]=(char)(chars[j]^(key^mask));
			}
			decoded[count++]=new String(chars).intern();
			position+=partLength;
			if(position<packedLength){
				partLength=packed.charAt(position);
				continue;
			}
			if(secondBlock){
				break;
			}
			// Continue with the second block, which uses another key.
			packed="";
			packedLength=packed.length();
			partLength='\u0003';
			position=-1;
			key=28;
			secondBlock=true;
		}
		strings=decoded;
	}
	
	/**
	 *  Create a shallow array list of children of type element of the parent without cloning anything.
	 */
	public static ArrayList<Element> getChildListWithTagName(Element elem_in , String tagName_in){

		String[]cachedStrings=Tools_Widget.getCachedStrings();
		try{
			
			ArrayList<Element> returnList = new ArrayList<Element>();
			Node n;
			Element element;
			String name;
			
			NodeList list = elem_in.getChildNodes();
			
			int size = list.getLength();
			for (int i = 0; i < size; i++) {
				n = list.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)n;
					
					
					try{
					name = element.getTagName();
					}catch(Exception e){throw identityException(e);}
					
					
					try{
					if (name.equals(tagName_in)) {
						returnList.add(element);
					}
					}catch(Exception e){throw identityException(e);}
				}
				
				// Without cached strings only the first child is checked.
				if (cachedStrings == null) {
					return returnList;
				}
			}
	
			return returnList;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}




	/**
	 *  Retrieve child from element. If the child doesn't exist and useDefaultIfFails_in is set, create a new one and attach. Return null upon failure.
	 */
	public static Element getChildWithTagName
	(Element element_in , String tagName_in , boolean useDefaultIfFails_in){

	String[]cachedStrings=Tools_Widget.getCachedStrings();
	try {

		Node n;
		Element element;
		String name;

		boolean def = useDefaultIfFails_in;

		NodeList list = element_in.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			n = list.item(i);
			
			try{
			short nodeType = n.getNodeType();
			// Without cached strings the search stops at the first child and a new element is created.
			if (cachedStrings == null) {
				def = nodeType != 0;
				break;
			}
			if (nodeType != Node.ELEMENT_NODE) {
				continue;
			}
			}catch(Exception e){throw identityException(e);}
			
			
			element = (Element) n;
			name = element.getTagName();
			if (name.equals(tagName_in)) {
				return element;
			}
		}

		if (!def) {
			return null;
		}

		element = element_in.getOwnerDocument().createElement(tagName_in);
		element_in.appendChild(element);
		return element;

	} catch (Exception e) {
		ExceptionMonitor.add(e);
		return null;
	}
	}




	/**
	 *  Fill the tree from the root of the XML document.
	 */
	public static void fillTree(Element element_in,JTree tree_in)
	{
		try{

			String rootName = element_in.getTagName();

			DefaultMutableTreeNode treeNodeRoot = new DefaultMutableTreeNode(rootName);

			DefaultTreeModel treeModel = new DefaultTreeModel(treeNodeRoot);

			fillTreeRecursion(element_in,treeNodeRoot);

			tree_in.setModel(treeModel);



		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}




	/**
	 *  Walk the child nodes of the supplied parent. No tree nodes are added.
	 */
	public static void fillTreeRecursion(Element element_in,DefaultMutableTreeNode treeNodeRoot_in)
	{
		
		String[]cachedStrings=Tools_Widget.getCachedStrings();
		try{



	         NodeList nodes = element_in.getChildNodes();

		 for (int i = 0; i < nodes.getLength(); i++) {
		     Node node = nodes.item(i);


				try{
				if(cachedStrings!=null){
			    continue;
				}
				return;
			    }catch(Exception XXXe){throw identityException(XXXe);}
			    
		 }



		}catch(Exception e){
			ExceptionMonitor.add(e);
		}

	}






	/**
	 *  Add comment under element.
	 */
	public static void addComment(Element element_in , String comment_in){
	try{
		Comment comment=element_in.getOwnerDocument().createComment(comment_in);
		element_in.appendChild(comment);
	}catch(Exception e){
		ExceptionMonitor.add(e);
	}
	}


	/**
	 *  Add a block comment under element.
	 */
	public static void addBlockComment(Element element_in , String comment_in){
	try{
		
		element_in.appendChild(element_in.getOwnerDocument().createComment(strings[2]));
		
		element_in.appendChild(element_in.getOwnerDocument().createComment(comment_in));
		
		element_in.appendChild(element_in.getOwnerDocument().createComment(strings[0]));
			

	}catch(Exception e){
		ExceptionMonitor.add(e);
	}
	}


	/**
	 *  Save a boolean value under element.
	 */
	public static void putBoolean(Element element_in , String key_in , boolean value_in){
	try{
		element_in.setAttribute(key_in,Boolean.toString(value_in));
	}catch(Exception e){
		ExceptionMonitor.add(e);
	}
	}




	/**
	 *  Extract a boolean value under element.
	 */
	public static boolean getBoolean(Element element_in , String key_in , boolean default_in){
	try{
		
		if(!element_in.hasAttribute(key_in)){
			return default_in;
		}
		
		String temp=element_in.getAttribute(key_in);
		return Boolean.parseBoolean(temp);

	}catch(Exception e){
		ExceptionMonitor.add(e);
		return default_in;
	}
	}




	/**
	 *  Extract a string value under element.
	 */
	public static String getString(Element element_in , String key_in , String default_in){
	try{
		
		if(!element_in.hasAttribute(key_in)){
			return default_in;
		}
		return element_in.getAttribute(key_in);

	}catch(Exception e){
		ExceptionMonitor.add(e);
		return default_in;
	}
	}


	/**
	 *  Save a Color value under element.
	 */
	public static void putColor(Element element_in , String key_in , Color value_in){
	try{
		element_in.setAttribute(key_in,Integer.toString(value_in.getRGB()));
	}catch(Exception e){
		ExceptionMonitor.add(e);
	}
	}


	/**
	 *  Extract a Color value under element.
	 */
	public static Color getColor(Element element_in , String key_in , Color default_in){
	try{
		
		if(!element_in.hasAttribute(key_in)){
			return default_in;
		}
		
		String temp=element_in.getAttribute(key_in);
		int rgb=Integer.parseInt(temp);
		return new Color(rgb,true);

	}catch(Exception e){
		ExceptionMonitor.add(e);
		return default_in;
	}
	}


	/**
	 *  Extract a int value under element.
	 */
	public static int getInt(Element element_in , String key_in , int default_in){
	try{
		
		if(!element_in.hasAttribute(key_in)){
			return default_in;
		}
		String temp=element_in.getAttribute(key_in);
		return Integer.parseInt(temp);

	}catch(Exception e){
		ExceptionMonitor.add(e);
		return default_in;
	}
	}

	/**
	 *  Extract a double value under element.
	 */
	public static double getDouble(Element element_in , String key_in , double default_in){
	try{
		
		if(!element_in.hasAttribute(key_in)){
			return default_in;
		}
		String temp=element_in.getAttribute(key_in);
		return Double.parseDouble(temp);

	}catch(Exception e){
		ExceptionMonitor.add(e);
		return default_in;
	}
	}




	/**
	 *  Return an empty Document.
	 */
	public static Document createDocument()throws Exception{
	try{
		// Create a new document.
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		
		return doc;
		
	}catch(Exception e){
		ExceptionMonitor.add(e);
		throw e;
	}
	}



	/**
	 *  Return a string representing rough XML.
	 */
	public static String writeDocumentToString(Document doc) throws Exception{
	try{
	
		String tmp = null;

		StringWriter writer = new StringWriter();
		
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		Source src = new DOMSource(doc);
		Result result = new StreamResult(writer);
		transformer.setOutputProperty(strings[5], strings[1]);
		transformer.transform(src, result);
		
		// Get result string.
		tmp = writer.toString();
		
		return tmp;
	
	}catch(Exception e){
		ExceptionMonitor.add(e);
		
		throw e;
	}
	}



	/**
	 *  Save XML to file.
	 */
	public static void writeDocumentToFile(Logger logger_in,Document doc,String fileName) throws Exception{

		
		String[]cachedStrings=Tools_Widget.getCachedStrings();
		try{

			if(logger_in!=null){
				logger_in.log(Level.INFO,strings[4]);
			}


			// Get transformer.
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			Source src = new DOMSource(doc);
			Result result = new StreamResult(new File(fileName));
			
			try{
				transformer.setOutputProperty(strings[7], strings[6]);
				if(logger_in!=null){
					logger_in.log(Level.INFO,strings[3]);
				}
			}catch(Exception e){throw identityException(e);}


			// Write the document to file.
			transformer.transform(src, result);

		}catch(Exception e){
			try {
				if (logger_in != null) {
					logger_in.log(Level.INFO, e.getMessage());
				}
				// The monitor is skipped only when the message was logged and cached strings exist.
				if (logger_in == null || cachedStrings == null) {
					try {
						ExceptionMonitor.add(e);
					}
					catch (Exception XXXe) {
						throw identityException(XXXe);
					}
				}
			}
			catch (Exception PeV) {
				throw identityException(PeV);
			}
			throw e;
		}
	}



	/**
	 *  Save XML to file.
	 */
	public static void writeDocumentToFile(Document doc
	,String fileName) throws Exception{


	try{
		
		writeDocumentToFile(null,doc,fileName);

	}catch(Exception e){
		ExceptionMonitor.add(e);
		throw e;
	}

	}




	/**
	 *  Return the document object if it could be extracted from file. Return null if it could not be read.
	 */
	public static Document readDocument(String path){
	try{
		
		
		if(!Tools_FileSystem.exists_file(path)){
			return null;
		}
		DocumentBuilderFactory dbFac = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities.
		dbFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbFac.newDocumentBuilder();
		Document doc = db.parse(path);
		doc.getDocumentElement().normalize();
		
		return doc;
	
	}catch(Exception e){
		ExceptionMonitor.add(e);
		
		return null;
	}
	}



	/**
	 *  Return the document object if it could be extracted from string.
	 */
	public static Document readDocumentFromString(String text_in){
	try{
		
		ByteArrayInputStream is = new ByteArrayInputStream(text_in.getBytes());
		
		
		DocumentBuilderFactory dbFac = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities.
		dbFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		DocumentBuilder db = dbFac.newDocumentBuilder();

		Document doc = db.parse(is);
		doc.getDocumentElement().normalize();

		

		return doc;
	}catch(Exception e){
		ExceptionMonitor.add(e);
		return null;
	}
	}





private static Exception identityException(Exception e){return e;}




}// end class
