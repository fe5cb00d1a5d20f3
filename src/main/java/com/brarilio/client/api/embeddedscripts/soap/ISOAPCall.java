package com.brarilio.client.api.embeddedscripts.soap;

import com.dassault_systemes.catweb.base.net.url.PortalURL;

import java.util.Hashtable;

/*
* Generalized interface to invoke a SOAP call
*/
interface ISOAPCall 
{
	/**
	 * Sends methodName with the parameter table to objectURI at url; failures are reported as
	 * SOAPException.
	 */
	Object invoke(	PortalURL url, 
					String objectURI,
					String methodName, String methodNameNSURI, 
					Hashtable parameters) throws SOAPException;
}
