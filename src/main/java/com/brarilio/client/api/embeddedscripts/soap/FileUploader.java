/*
 * Sends one file as a single multipart/form-data POST to the target URL and reads the reply's
 * first line as a SOAP XML envelope. The file bytes are streamed in chunks between a hand-built
 * part header and the closing boundary, with Content-Length computed up front. A non-200 status
 * raises an Exception, and a SOAP-ENV:Fault element raises a SOAPException built by
 * SOAPResponse.unmarshalFault. Otherwise the text three levels below the root element is returned.
 */
package com.brarilio.client.api.embeddedscripts.soap;

import com.dassault_systemes.catweb.base.net.url.PortalURL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/*
* Uploads a file as multipart form data and returns the value of the SOAP response.
*/
class FileUploader
{
	private	String targetURL = null;
	
	public FileUploader(String targetURL)
	{
		this.targetURL = targetURL;
	}


    public String upload(String filename) throws Exception
    {
        HttpURLConnection connection = null;
        OutputStream     out    = null;
        BufferedReader   in     = null;
        File	         inFile = null;
        FileInputStream  inStr  = null;
        PrintWriter      outStr = null;
        String result = null;
        int qty = 0;

		inFile = new File(filename);

	    // The chunk size is a quarter of the file, capped at 5,000,000 bytes, and files under 4
	    // bytes fall back to their full length. A 10-byte file is read in 2-byte chunks. An empty
	    // file gives a zero-length buffer, so read returns 0 and nothing is sent.
	    qty = (int)(inFile.length() / 4);
	    if(qty>5000000)
	        qty=5000000;
	    if(qty==0)
	        qty=(int)inFile.length();

        // Multipart syntax needs each delimiter here to equal "--" plus the boundary in the
        // Content-Type header, so all three strings must change together.
        String header =
        	"-----------------------------7d12198401fa\r\n" + 
        	"Content-Disposition: form-data; name=\"thefile\"; filename=\"" + inFile.getName() + "\"" + "\r\n";
        header = header + "Content-Type: application/octet-stream" + "\r\n" + "\r\n";
        String tail = "\r\n" +
        	"-----------------------------7d12198401fa--\r\n";

	    // Open a connection
       	connection = (HttpURLConnection)new PortalURL(targetURL).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", 
       		"multipart/form-data; boundary=---------------------------7d12198401fa");
		// Content-Length counts the bytes of the header, the file and the tail, as they are sent.
		String lengthStr = Long.toString(header.getBytes().length + inFile.length() + tail.getBytes().length);
        connection.setRequestProperty("Content-Length", lengthStr);
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        out = connection.getOutputStream();
        outStr = new PrintWriter(out);
        // The header ends with the blank CRLF line before the part body.
        outStr.print(header);
        // The PrintWriter is flushed before raw bytes go to out so the header precedes the file
        // data on the shared stream, and the tail is flushed last for the same reason.
        outStr.flush();

        // Read input until no more
        inStr = new FileInputStream(inFile);
        byte buf[] = new byte[qty];
        int sz=inStr.read(buf);
        // read returns -1 at end of file, which ends the loop.
        while (sz>0)
        {
            out.write(buf, 0, sz);
            sz=inStr.read(buf);
        }
        out.flush();
        inStr.close();

        outStr.print(tail);
        outStr.flush();

        // Receive the response
        in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	    
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        
        // Any status other than 200, including other 2xx codes, becomes an Exception carrying the
        // code and message.
        if(responseCode != java.net.HttpURLConnection.HTTP_OK)
        {
        	in.close();
            throw new Exception("HTTP error " + String.valueOf(responseCode) + ": " + responseMessage );
        }

        // Only the first line is parsed, so the whole envelope must arrive on one line.
        result = in.readLine();
        in.close();

	    DOMParser parser = new DOMParser();

	    parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", true);
	    // The response must not pull in external entities
	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    StringReader theStringReader = new StringReader(result);
	    parser.parse(new InputSource(theStringReader));

        // if fault - throws exception!
		Document doc = parser.getDocument();
		if (doc.getElementsByTagName("SOAP-ENV:Fault").getLength() != 0)
		{
	    	SOAPFault fault = SOAPResponse.unmarshalFault(doc);
	    	throw new SOAPException(fault, fault.getDescription());
		}

		// For "<Envelope><Body><Resp>v</Resp></Body></Envelope>" this walks Body, then Resp, then
		// the text node and returns "v". Whitespace text nodes are kept, so whitespace between
		// tags would be picked up instead.
		return doc.getDocumentElement().getFirstChild().getFirstChild().getFirstChild().getNodeValue();
	}
}
