/*
 * Holds login and database settings and renders them as one semicolon-separated Protocol=BrariLio
 * key=value string.
 */
package com.brarilio.client.api.embeddedscripts;

/**
 * This class wraps BrariLio's connection settings.
 */
public class BrariLioConnectionString
{
	/**
	 * The user name and password default to empty and are always emitted, while the three database
	 * fields default to null and are emitted only once set.
	 */
	private String		userName = "";
	private String		userPassword  = "";
	private String		dbName = null;
	private String		replicaID = null;
	private String		dbID = null;

	public void setUserName( String userNm ) { userName = userNm; }
	public void setUserPassword( String password ) { userPassword = password; }
	public void setDatabaseName( String name ) { dbName = name; } 
	public void setReplicaID( String id ) { replicaID = id; } 
	public void setDatabaseID( String id ) { dbID = id; }
	
	public String getUserName() { return userName; }
	
	/**
	 * With user "u", password "p" and only a database name "d", the result is
	 * "Protocol=BrariLio;Username=u;UserPassword=p;DatabaseName=d".
	 */
	public String toString()
	{
		StringBuffer buff = new StringBuffer("Protocol=BrariLio");
		buff.append(";Username=" + userName);
		buff.append(";UserPassword=" + userPassword);
		if(dbName != null) buff.append(";DatabaseName=" + dbName );
		if(dbID != null) buff.append(";DatabaseID=" +dbID);
		if(replicaID != null) buff.append(";ReplicaID=" + replicaID);

		return buff.toString();
	}
}
