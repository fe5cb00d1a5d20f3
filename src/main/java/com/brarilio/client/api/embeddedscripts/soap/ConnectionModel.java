/*
 * Implements the script client over SOAP. The constructor derives a script endpoint and an upload
 * endpoint from one server base URL. createContext gets a context handle from the server and
 * stores it, execute sends scripts under that handle, and releaseContext ends the context. The
 * stored handle is shared state, so createContext or setContextID must run before execute, which
 * otherwise returns null without contacting the server. Each call takes an ISOAPCall from
 * SOAPCallFactory, built with the upload URL, and invokes the SmartESEngine object in the fixed
 * namespace.
 */
package com.brarilio.client.api.embeddedscripts.soap;

import com.dassault_systemes.catweb.base.net.url.PortalURL;
import com.brarilio.client.api.embeddedscripts.IConnectionModel;

import java.util.Hashtable;

public class ConnectionModel implements IConnectionModel
{
 	private String 					targetObjectURI = null;
 	private PortalURL 					url = null;
    private String					BrarilioContextID = null;
    private String					serverObjectName = "SmartESEngine";
    private String					methodNameNSURI = "http://www.brarilio.com/dev/ns/iplatform/embeddedscripts";
    public boolean					debug = false;
    private String                  UploadManagerURL;
    
    public ConnectionModel(String serverURL) throws Exception
    {    
        setTargetURL(serverURL + "/brarilio/api/embeddedscripts/1.0/Default.asp");
        UploadManagerURL = serverURL + "/brarilio/api/upload/1.0/Default.asp";
    }

	public void setContextID( String contextID ) { this.BrarilioContextID = contextID; }

    private void setTargetURL(String URL) throws Exception
    {
    	String		host = null;    
    	String		portNumber = null;
    	String		targetObjectPath = null;
    	String		protocol = null;

    	targetObjectURI = URL;
    
    	protocol = targetObjectURI.substring(0, 4);
    
    	host = targetObjectURI.substring(7, targetObjectURI.indexOf('/', 7));
    
    	if(targetObjectURI.indexOf(':', 7) != -1)
    	{
    		portNumber = targetObjectURI.substring(targetObjectURI.indexOf(':', 7)+1, targetObjectURI.indexOf('/', 7));
    	}
    
    	targetObjectPath = targetObjectURI.substring(targetObjectURI.indexOf(host)+host.length());
    
    	if (protocol == null || host == null || targetObjectPath == null)
        	throw new Exception ("Invalid URL address");
   		else
   		{
			if(debug) System.err.println("======> Connecting to: " + targetObjectURI);
        	url = new PortalURL(URL);
   		}
    }
    
	public String createContext( String connectionString ) throws Exception
	{
		Object result = null;
		String methodName = "CreateContext";
        ISOAPCall soapcall = SOAPCallFactory.getSOAPCall(UploadManagerURL);
        
        //Register the parameters
        Hashtable parameters = new Hashtable();
        parameters.put("ConnectionString", connectionString);
        
        //Make the call and get the result
        result = soapcall.invoke(url, serverObjectName , 
                        methodName, methodNameNSURI, parameters);
        // A null result leaves any earlier handle in place, so the method then returns that
        // previous ID, or null if none was set.
        if(result !=null)
        {
            BrarilioContextID = (String)result;
        }  
        
        return BrarilioContextID;
    }
 
    public void releaseContext() throws Exception
    {
		String methodName = "ReleaseContext";
        
        //Register the parameters
        Hashtable parameters = new Hashtable();
        // The current handle is sent as stored and is not cleared afterwards. Hashtable rejects
        // null values, so releasing with no handle set throws a NullPointerException here.
        parameters.put("ContextHandle", BrarilioContextID);
        
        //Make the call and get the result
        SOAPCallFactory.getSOAPCall(UploadManagerURL).invoke(url, 
										serverObjectName, 
										methodName, methodNameNSURI, 
										parameters);
    }
    
    
	public Object execute( String language, String script, Parameter[] params ) throws Exception
	{
		Object result = null;
		String methodName = "Execute";

    	if( BrarilioContextID != null )
    	{
	        //Register the parameters
	        Hashtable parameters = new Hashtable();
	        parameters.put("ContextHandle", BrarilioContextID );
	        parameters.put("ScriptLanguage", language );
	        parameters.put("Script", script );
    		// Params is left out of the request when null, because Hashtable.put throws on a null
    		// value.
    		if( params != null )
		        parameters.put("Params", params);
	        
	        //Make the call and get the result
	        result = SOAPCallFactory.getSOAPCall(UploadManagerURL).invoke(url, 
											serverObjectName, 
											methodName, methodNameNSURI, parameters);
	        return result;
		}
		return null;
    }
}
