package com.brarilio.client.api.embeddedscripts.soap;

/**
 *	This class is a named script parameter; the classes of its name and value pick their xsd types.
 */
public class Parameter
{
	/**
	 * Name and value are stored exactly as given; neither is checked for null here.
	 */
	private Object name = null;
	private Object value = null;

	public Parameter( Object name, Object value )
	{
		this.name = name;
		this.value = value;
	}

	public Object getName(){ return name; }

	public Object getValue(){ return value; }
}
