package com.brarilio.client.api.embeddedscripts;

import com.brarilio.client.api.embeddedscripts.soap.Parameter;

/**
 *	This interface wraps and defines all methods that can be called
 *	directly by the Embedded scripts Framework.
 */
public interface IConnectionModel
{
	/**
	 *	This method creates a script context in the server.
	 *
	 *	@param connectionString The BrariLio connection info parameter
     *
	 */
	public String createContext( String connectionString ) throws Exception;

   /**
	 *	This method releases the script context.
	 */
	public void releaseContext() throws Exception;

    
    /**
	 *	This method execute the script code.
	 *
	 *  @return the return value of the script or null if nothing returned
     *
	 */	
	public Object execute( String language, String script, Parameter[] params ) throws Exception;

    /**
	 *	This method sets the script context ID that can be later used to communicate with the server 
	 *  in case that context was already created in the past
	 */
	public void setContextID( String BrarilioContextID );
}
