/*
 * Static helpers that pick one child out of a DOM node: the first child of a given node type, the
 * first element child with an exact name, or the first text child's value. Each scans children in
 * document order and returns null when nothing matches.
 */
package com.brarilio.client.api.embeddedscripts.soap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XMLTools
{
	public XMLTools()
	{
	}

	public static Node getElementOnlyChild(Node aNode)
	{
		return getTypedOnlyChild(aNode, Node.ELEMENT_NODE);
	}

	public static Node getTextOnlyChild(Node aNode) 
	{
		return getTypedOnlyChild(aNode, Node.TEXT_NODE);
	}

	public static Node getOnlyChildByName(Node aNode, String name) 
	{
		Node tmpNode, toRet = null;
		NodeList list = aNode.getChildNodes();
		int length = (list != null) ? list.getLength():0;
		int j=0;
		short nodeType;
		String nodeName = null;
		while(j < length) 
		{
			tmpNode = list.item(j);
			nodeType = tmpNode.getNodeType();
			nodeName = tmpNode.getNodeName();
			// Only element children count, and the name match is case-sensitive.
			if((nodeType == Node.ELEMENT_NODE) && (name.compareTo(nodeName)==0))
			{
				toRet = tmpNode;
				break;
			}
			j++;
		}
		return toRet;
	}
	public static String getValidValue(Node n)
	{
		Node temp = XMLTools.getTextOnlyChild(n);
		if(temp != null)
		{
			return temp.getNodeValue();
		} else return null;
	}

	/**
	 * The first matching child wins even if more follow, so text "a<b/>c" yields only "a".
	 */
	private static Node getTypedOnlyChild(Node aNode, short type) 
	{
		Node tmpNode;
		NodeList list = aNode.getChildNodes();
		int length = (list != null) ? list.getLength():0;
		int j=0;
		while(j < length) 
		{
			tmpNode = list.item(j);
			if(tmpNode.getNodeType() == type)
			{
				return tmpNode;
			}
			j++;
		}
		return null; 
	}
}
