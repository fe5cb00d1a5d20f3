package com.brarilio.client.api.embeddedscripts.soap;

import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Represents a response of the server to a SOAP request. Can be a fault or an actual response for the method was called.
 */
class SOAPResponse
{
    /**
     * True when this response represents a SOAP <fault> element. False by default.
     */
    private boolean isFault = false;

    /**
     * Fault data, null in the case when this SOAPFault does not represent a SOAP fault
     */
    private SOAPFault fault = null;

    /**
     * SOAP method name which was invoked at the server end.
     */
    private String methodName = null;

    /**
     * SOAP resonse as a string
     */
    private String payload;

    /**
     * Response returned by the server deserialized to an Object. It can be considered a sort of a re-construction of the
     * object sent to the server upon it's state at the server end.
     */
    private Object value;

    /**
     * Construct a new uninitialized SOAPResponse object.
     *
     * @param methodName the SOAP method that was called
     * @param payload the SOAP response from the server
     */
    public SOAPResponse(String methodName, String payload)
    {
        this.methodName = methodName;
        this.payload = payload;
    }

    /**
     * Returns a Java Object deserialized from the SOAP response. Avoid invoking this method before unmarshal() method
     * is called.
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Unmarshals and deserializes the raw payload XML to an object.
     */
    public void unmarshal() throws SOAPException
    {
        Document doc = null;

        try
        {
            // Plain text search, done before parsing, so a non-SOAP reply such as an HTML error
            // page becomes the exception message in full.
            if (payload.indexOf("SOAP-ENV:Envelope") == -1) // the payload is not a SOAP message
            {
                throw new SOAPException(payload); // return the whole payload for debugging
            }

            DOMParser parser = new DOMParser();
            parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace",
                              false);
            // do not resolve external entities in the server response
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // TO DO - handle charsets, encoding etc

            StringReader sr = new StringReader(payload);
            InputSource is = new InputSource(sr);
            parser.parse(is);

            doc = parser.getDocument();

            // try to unmarshal the response

            if (doc.getElementsByTagName("SOAP-ENV:Fault").getLength() != 0)
            {
                // The fault is recorded on this object before the exception is thrown, so isFault
                // and getFault reflect it even though unmarshal fails.
                SOAPFault sf = unmarshalFault(doc);
                isFault = true;
                fault = sf;
                throw new SOAPException(sf, sf.getDescription());
            }
            else
            {
                // obtain the nodes with responce name
                NodeList responseNodes =
                        doc.getElementsByTagName("STES:" + methodName +
                                                 "Response");

                // Response lookup order: STES-prefixed, then unprefixed, then NS2-prefixed; the
                // first match wins and the rest are ignored.
                if (responseNodes.getLength() == 0) // try unqualified responce tag
                {
                    responseNodes =
                            doc.getElementsByTagName(methodName + "Response");

                    if (responseNodes.getLength() == 0) // try 'NS2:' prefixed version if any
                    {
                        responseNodes =
                                doc.getElementsByTagName("NS2:" + methodName +
                                "Response");
                    }
                }

                if (responseNodes.getLength() != 0) // do we have at least one response item ?
                {
                    // we now have a response in its DOM form

                    Node responseNode = responseNodes.item(0);

                    if (responseNode != null)
                    {
                        // unmarshal the response - typically hashtable / vector / string / number e.g.

                        XMLDeserializer desXML = new XMLDeserializer();

                        // ReleaseContext responses are not deserialized, so value stays null.
                        if (!methodName.startsWith("ReleaseContext"))
                        {
                            if (methodName.equals("CreateContext"))
                            {
                                value = desXML.deserializeResponse(responseNode);
                            }
                            else
                            {
                                // Other methods deserialize from the first child of the document
                                // element, not from the matched response node.
                                value =
                                        desXML.deserializeResponse(doc.getDocumentElement().getFirstChild());
                            }
                        }
                    }
                }
            }
        }
        catch (SOAPException se)
        {

            // Rebuilt to keep fault and message; the stack trace of the original is not carried
            // over.
            throw new SOAPException(se.getFault(), se.getMessage());
        }
        catch (Exception ex)
        {
            throw new SOAPException(ex.toString());
        }
    }

    /**
     * Internal helper that returns a SOAPFault data from a SOAP <fault> document.
     *
     * @param faultDoc the document representing the <fault> element
     */
    public static SOAPFault unmarshalFault(Document faultDoc) throws
            SOAPException
    {
        try
        {
            String faultcode = null;
            String faultstring = null;
            String errorMessage = null;

            // When several faultcode elements exist, the last one wins; an empty element throws
            // and becomes a SOAPException.
            NodeList fcodes = faultDoc.getElementsByTagName("faultcode");

            for (int i = 0; i < fcodes.getLength(); i++)
            {
                faultcode =
                        fcodes.item(i).getFirstChild().getNodeValue(); // the value is held by the text child node
            }

            NodeList fstrings = faultDoc.getElementsByTagName("faultstring");

            for (int i = 0; i < fstrings.getLength(); i++)
            {
                faultstring =
                        fstrings.item(i).getFirstChild().getNodeValue(); // the value is held by the text child node
            }

            // insert the error description if available
            NodeList errors = faultDoc.getElementsByTagName("STES:Message");
            // Only the first STES:Message element is used.
            if (errors.getLength() > 0)
            {
                errorMessage =
                        XMLTools.getTextOnlyChild(errors.item(0)).
                        getNodeValue();
            }
            return new SOAPFault(faultcode, faultstring, errorMessage);
        }
        catch (Exception ex)
        {
            throw new SOAPException(ex.getMessage());
        }
    }

    /**
     * Returns true if this response represents a SOAP <code>fault</code> element, false otherwise.
     */
    public boolean isFault()
    {
        return isFault;
    }

    /**
     * Returns the SOAPFault representing this fault. Avoid calling this method when isFault() return false.
     */
    public SOAPFault getFault()
    {
        return fault;
    }
}
