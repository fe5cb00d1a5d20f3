package com.brarilio.client.api.embeddedscripts.soap;

import com.brarilio.client.api.URL;
import com.brarilio.client.api.recordlist.IMutableColumns;
import com.brarilio.client.api.recordlist.IMutableRecord;
import com.brarilio.client.api.recordlist.MutableRecordList;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XMLDeserializer
{
	private boolean printStatus = false;

	public XMLDeserializer()
	{

	}

	public Object deserializeResponse(Node node) throws SOAPException
	{
		if(node==null)
			return null;
		Object o = null;
		// look for the (elements) node list of STES:ExecuteResponse
		Element envelopeElement = (Element)node;
		NodeList nodeList = envelopeElement.getElementsByTagName("STES:ExecuteResponse");
		// if found, getting the first child,
		// else, the root(soap) child
		Node childNode = (nodeList.getLength()>0) ? nodeList.item(0).getFirstChild() : node.getFirstChild();
		// Only the first child is examined. With no STES:ExecuteResponse the lookup falls back to
		// the root's first child, and a childless node gives null here, which throws a
		// NullPointerException when getAttributes is called.
		NamedNodeMap nodeMap = childNode.getAttributes();
	
		// getAttributes returns null for non-element nodes such as text, and then o stays null and
		// null is returned.
		if(nodeMap != null)
		{
			Node attributeNode = nodeMap.getNamedItem("xsi:type");
			if(attributeNode != null)
			{
				// The type is lowercased and most branches match by containment, so the order of
				// the checks decides the result. "int" is tested before "short" so that
				// "unsignedshort" becomes an Integer, and "short" before "byte" so that
				// "unsignedbyte" becomes a Short. Any type containing "int", for example
				// "xsd:integer", also lands in the int branch.
				String attributeValue = attributeNode.getNodeValue().toLowerCase();
				if(attributeValue.indexOf("string") != -1)
				{
					// the common case of a string, rather use with the specific property
					childNode = XMLTools.getTextOnlyChild(childNode);
					if(childNode == null)
					{
						// A string-typed element with no text child gives an empty string, not
						// null.
						return "";
					}
					return childNode.getNodeValue();
				}
				else if(attributeValue.indexOf("boolean") != -1) 
					o = parseBoolean(childNode);
				else if(attributeValue.indexOf("float") != -1) 
					o = parseFloat(childNode);
				else if(attributeValue.indexOf("double") != -1) 
					o = parseDouble(childNode);
				else if(attributeValue.indexOf("int") != -1 || attributeValue.indexOf("unsignedshort") != -1)
							o = parseInteger(childNode);
				else if(attributeValue.indexOf("short") != -1 || attributeValue.indexOf("unsignedbyte") != -1)
							o = parseShort(childNode); 
				else if(attributeValue.indexOf("byte") != -1 )
						o =parseByte(childNode);
				else if(attributeValue.compareTo("xsd:date") == 0)
				{
					// These exact-match branches assume a text child exists, so an empty date
					// element throws a NullPointerException. An unparseable value makes parseDate
					// return null, and null is returned.
					String dateString = XMLTools.getTextOnlyChild(childNode).getNodeValue();
					Date d = (Date)parseDate(dateString);
					if(d == null)
						return null;
					return new java.sql.Date(d.getTime());
				}
				else if(attributeValue.compareTo("xsd:time") == 0)
				{
					String dateString = XMLTools.getTextOnlyChild(childNode).getNodeValue();
					Date d = (Date)parseDate(dateString);
					if(d == null)
						return null;
					return new Time(d.getTime());
				}
				else if(attributeValue.compareTo("xsd:datetime") == 0)
				{
					String dateString = XMLTools.getTextOnlyChild(childNode).getNodeValue();
					Date d = (Date)parseDate(dateString);
					if(d == null)
						return null;
					return new Timestamp(d.getTime());
				}
				else if(attributeValue.compareTo("sof:url") == 0)
				{
					o = parseURL(childNode);
				}
				else if(attributeValue.indexOf("sof:recordlist") != -1) // the type string can vary, so match by containment
					o = parseRecordList(node);
				else if(attributeValue.compareTo("ixf:xml") == 0)
					o = parseNodeList(childNode);
				else
				{
					//for now, lets just return nodeList
					o = parseNodeList(childNode);
				}
			}
			else
			{
				// lets handle null at its own branch
				if(nodeMap.getNamedItem("xsi:null") != null)
					return null;
				else
					throw new SOAPException("EmbeddedScripts SOAP module - General Parse fault.");
			}
		}
		return o;
	}

	/**
	 * Gives the text used for an empty record field, so that the String constructor of a numeric
	 * column class still succeeds: "0" for Integer and Short, "0.0" for Double, and "" for
	 * everything else.
	 */
	public String getEmptyStringForClass(Class c)
	{
		String s = "";
		if(c == Integer.class || c == Short.class) // if numeric, return 0
			s = "0";
		else if(c == Double.class) // if numeric, return 0
			s = "0.0";
		return s;
	}

	/**
	 * Returns the value of the first text child, or null when the node or its text child is
	 * absent. Exceptions raised here are rewrapped as SOAPException.
	 */
	private String getStringFromNode(Node node) throws SOAPException
	{
		String str = null;
		try
		{
			if(node == null)
				return null;
			Node childNode = XMLTools.getTextOnlyChild(node);
			if(childNode == null)
				return null;
			str = childNode.getNodeValue();
		} 
		catch(Exception exception)
		{
			throw new SOAPException(exception.getMessage());
		}
		return str;
	}

	private Object parseBoolean(Node node) throws SOAPException
	{
		// Only "1" and "true", in any case, give true; everything else, an empty node too, gives
		// false.
		String s = getStringFromNode(node);
		s = s == null ? "" : s.toLowerCase();
		return new Boolean(s.equals("1") || s.equals("true"));
	}

	private Object parseByte(Node node) throws SOAPException
	{
		return Byte.valueOf(getStringFromNode(node));
	}

	/**
	 * Returns null both for strings that match no ISO 8601 form and for parse failures, because
	 * exceptions are swallowed. The date form is tried first, then datetime, then time.
	 */
	private Object parseDate(String s) throws SOAPException
	{
		try
		{
			if(DateTimeUtils.isISO8601DateString(s))
			{
				return DateTimeUtils.ISO8601StringToDate(s);
			}
			else if(DateTimeUtils.isISO8601DateTimeString(s))
			{
				return DateTimeUtils.ISO8601StringToTimeStamp(s);
			}
			else if(DateTimeUtils.isISO8601TimeString(s))
			{
				return DateTimeUtils.ISO8601StringToTime(s);
			}
		}
		catch(Exception ex)
		{
		}
		return null;
	}

	private Object parseDouble(Node node) throws SOAPException
	{
		return Double.valueOf(getStringFromNode(node));
	}

	private Object parseFloat(Node node) throws SOAPException
	{
		return Float.valueOf(getStringFromNode(node));
	}

	private Object parseInteger(Node node) throws SOAPException
	{
		return Integer.valueOf(getStringFromNode(node));
	}

	// RecordList handling
	private Object parseRecordList(Node root) throws SOAPException
	{
		Node node = root;
	
		if(node == null)
			throw new SOAPException("XMLDeserializer - empty response");
		try
		{			
			node = node.getFirstChild().getFirstChild().getFirstChild().getFirstChild();
			MutableRecordList recordList = new MutableRecordList();
			// Events are switched off during the bulk fill and switched back on only after a
			// successful fill.
			recordList.enableMutableRecordListEvents(false);
			IMutableColumns columns = recordList.getColumns();
			columns.enableMutableColumnsEvents(false);
			// iterating over all the column (header) nodes
			while(node != null) 
			{
				// make the colunm caption (internal name)
				Node columnNode = node.getFirstChild();
				String caption = XMLTools.getTextOnlyChild(columnNode).getNodeValue();
				// and the internal type
				String type = XMLTools.getTextOnlyChild(columnNode.getNextSibling()).getNodeValue().toLowerCase();
				// add the column to the record list 
				Class colClass;
				// The type is already lowercased, so the equalsIgnoreCase and compareTo checks
				// behave the same way here.
				if(type.equalsIgnoreCase("xsd:string"))
					colClass = String.class;
				else if(type.equalsIgnoreCase("xsd:boolean"))
					colClass = Boolean.class;
				else if(type.equalsIgnoreCase("xsd:short") || type.equalsIgnoreCase("xsd:smallint"))
					colClass = Short.class;
				else if(type.equalsIgnoreCase("xsd:double"))
					colClass = Double.class;
				else if(type.equalsIgnoreCase("xsd:int") || type.equalsIgnoreCase("xsd:objectidentifier"))
					colClass = Integer.class;
				else if(type.compareTo("xsd:date") == 0)
					colClass = java.sql.Date.class;
				else if(type.compareTo("xsd:time") == 0)
					colClass = Time.class;
				else if(type.compareTo("xsd:datetime") == 0)
					colClass = Timestamp.class;
				else if(type.compareTo("sof:url") == 0)
					colClass = URL.class;
				else if(type.compareTo("xsd:duration") == 0)
				{
					// Duration values are kept as raw strings.
					colClass = String.class;
				}
				else
				{
					System.out.println("\n\n@@@@@@@@@@@@@\n"+type+"\n@@@@@@@@@@@@@");
					// unknown types fall back to Object, and their fields keep the text as sent
					colClass = Object.class;
				}
				
				// The caption serves as both the internal name and the display name, and column
				// order fixes each field's index f.
				columns.addColumn(caption,colClass).setDisplayName(caption);

				// and finally, go to next header node
				node = node.getNextSibling();
			}
			// get to the next node (the one after Headers)
			node = root.getFirstChild().getFirstChild().getFirstChild().getNextSibling().getFirstChild();
			// create a class and list of parameters
			Class[] constructorTypes = new Class[1];
			constructorTypes[0]=String.class;			
			Object[]constructorArgs = new Object[1];
			if(printStatus)
				System.out.println("Then create and fill the record(s).");
			// now, have we a record to serialize? if so, keep adding it to the list
			while(node != null) 
			{
				// Fields are matched to columns by position. A record with more fields than
				// columns makes get(f) throw, which fails the whole list with a SOAPException.
				IMutableRecord currentRecord = recordList.addRecord();
				currentRecord.enableMutableRecordEvents(false);
				if(printStatus)
					System.out.println("Record: "+recordList.size());
				// an current record has all the fields, so lets go over them.
				Node fieldNode = node.getFirstChild();
				int f = 0;
				while(fieldNode != null) 
				{
					Node currentValueNode = XMLTools.getTextOnlyChild(fieldNode);
					if(printStatus)
						System.out.println("currentRecord.getColumns().get(f).getType()");
					Class currentValueClass = currentRecord.getColumns().get(f).getType();
					if(printStatus)
						System.out.println("currentRecord.getColumns().get(f).getType()   V");

					// dual usage as 'as string value' and 'is null'
					if(currentValueNode==null) 
						constructorArgs[0] = getEmptyStringForClass(currentValueClass);
					else
						constructorArgs[0] = currentValueNode.getNodeValue();
					if(printStatus)
						System.out.println("Class: "+currentValueClass.getName());
					Object currentValue = null;
					// time, date, etc. need to use their custom parsers
					if( currentValueClass == java.sql.Date.class)
					{
						// need to use date parse                           
						Date d = (Date)parseDate(((String)constructorArgs[0]));
						if(d == null)
							currentValue = null;
						else                                                                                          
							currentValue =  new java.sql.Date(d.getTime());
					}
					else if( currentValueClass == Time.class)
					{
						// need to use date parse                             
						Date d = (Date)parseDate(((String)constructorArgs[0]));
						if(d == null)
							currentValue = null;
						else
							currentValue  = new java.sql.Time(d.getTime());
					}
					else if( currentValueClass == Timestamp.class)
					{
						// need to use date parse                         
						Date d = (Date)parseDate(((String)constructorArgs[0]));
						if(d == null)
							currentValue = null;
						else
							currentValue  = new java.sql.Timestamp(d.getTime());

					}
					else if( currentValueClass == URL.class )
					{
						// need to use url parse                         
						currentValue = parseURL(fieldNode);
					}
					else if( currentValueClass == Boolean.class )
					{
						// need to use boolean parse                         
						currentValue = parseBoolean(fieldNode);
					}
					else if( currentValueClass == Object.class )
						currentValue = constructorArgs[0];
					else
							currentValue = currentValueClass.getConstructor(constructorTypes).newInstance(constructorArgs);
					if(printStatus)
								System.out.println("Field: "+f+" add");

					currentRecord.setValue(f++,currentValue);
					if(printStatus)
						System.out.println("Field: "+(f-1) +" added");
					fieldNode = fieldNode.getNextSibling();
				}  
				// finally add the record and go to next index
				node = node.getNextSibling();
				currentRecord.enableMutableRecordEvents(true);
			}
			if(printStatus)
				System.out.println("Finished deserializer...");
			recordList.enableMutableRecordListEvents(true);
			columns.enableMutableColumnsEvents(true);
			return recordList;
		} 
		catch(Exception e)
		{
			throw new SOAPException(e.toString());
		}
	}

	private Object parseShort(Node node) throws SOAPException
	{
		return Short.valueOf(getStringFromNode(node));
	}

	private Object parseString(Node node) throws SOAPException
	{
		return getStringFromNode(node);
	}

	/**
	 * Expects text such as "<URL>x</URL><C>y</C>", where the empty forms "<URL/>" and "<C/>" give
	 * a null url and an empty caption. A missing tag produces bad indices, and the resulting
	 * substring exception becomes a SOAPException.
	 */
	private URL parseURL(Node node) throws SOAPException
	{
		try
		{
			String str = getStringFromNode(node);
			if(str == null || str.trim().length() == 0)
				return null;
			String url = "";
			String caption = "";
			// lets make some parsing
			int tagPosL = str.indexOf("<URL>"); // tag start
			int tagPosR = str.indexOf("<URL/>");// tag end (open/close tag
			if(tagPosR == -1)
			tagPosR = str.indexOf("</URL>");// tag end (open/close tag)
			// For example, with "<URL>a</URL>", tagPosL is 0, so the substring runs from 5 to 6
			// and gives "a".
			url = tagPosL == -1 ? null : str.substring((tagPosL+5), tagPosR);// 5 is length of tag <URL>
			//caption
			tagPosL = str.indexOf("<C>"); // tag start
			tagPosR = str.indexOf("<C/>");// tag end (open/close tag
			if(tagPosR == -1)
			tagPosR = str.indexOf("</C>");// tag end (open/close tag)
			caption = tagPosL == -1 ? "" : str.substring((tagPosL+3), tagPosR);// 3 is length of tag <C>
			if(printStatus)
				System.out.println("url: "+ url+"\nCaption: "+caption);
			return new URL(url,caption);
		} 
		catch(Exception e)
		{
			throw new SOAPException(e.toString());
		}
	}

	/**
	 * Returns the children of the node as a live NodeList rather than a copy.
	 */
	private Object parseNodeList(Node node) throws SOAPException
	{
		try
		{
			if(node == null)
				return null;
			return node.getChildNodes();
		} 
		catch(Exception e)
		{
			throw new SOAPException(e.toString());
		}
	}	
}
