package com.brarilio.client.api.embeddedscripts.soap;

import com.dassault_systemes.catweb.base.net.url.PortalURL;

import java.io.CharArrayWriter;
import java.io.File;
import java.util.Date;
import java.util.Hashtable;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class performs SOAP call (SOAP 1.1) and obtains the response.
 *
 * After construct this object, <code>invoke()</code> should be called to execute the SOAP call.
 */
class SOAPCall implements ISOAPCall
{
    /**
     * targetObjectURI - not used in this implementation.
     */
    private String targetObjectURI = null;

    /**
     * name of the method to be invoked at the server end (relative, without namespace qualifiers or prefixes)
     */
    private String methodName = null;

    /**
     * serverURL - a portal URL to the target server e.g. https://127.0.0.1/crossware/link/api-con.asp
     */
    private PortalURL serverURL = null;

    /**
     * the script object to be used at the server end
     */
    private String serverObjectName = null;

    /**
     * enbaling some debug prints
     */
    private boolean debug = false;

    /**
     * the location to upload the attached files to
     */
    private String UploadURL;

    /**
     * Constructs a new SOAPCall object.
     *
     * @param uploadURL the location to upload the attached files to
     */
    public SOAPCall(String uploadURL)
    {
        // The upload URL is kept for every AttachedFile parameter of every Execute request built
        // by this object.
        this.UploadURL = uploadURL;
    }

    /**
     * Posts a request to the server and returns the result.
     *
     * @param serverURL a portal URL to the target server e.g. https://127.0.0.1/crossware/link/api-con.asp
     * @param serverObjectName the script object to be used at the server end
     * @param methodName name of the method to be invoked at the server end (relative, without namespace qualifiers or
     * prefixes)
     * @param methodNameNSURI namespace URI for the invoked method
     * @param params the parameters for the intended service : CreateContext - "ConnectionString"; ReleaseContext -
     * "ContextHandle"; Execute - "ContextHandle", "ScriptLanguage", "Script", "Params"
     *
     * @return a deserialized Object representing the SOAP server response (e.g. a String which was returned from the JS
     * script embedded object located on the server end)
     * @throws SOAPException in case of SOAP protocol error including content validation
     */
    public Object invoke(PortalURL serverURL, String serverObjectName,
                         String methodName, String methodNameNSURI, Hashtable params) throws
            SOAPException
    {
        if (debug)
        {
            System.out.println("serverURL = " + serverURL + "\nserverObjectName = " + serverObjectName +
                               "\nmethodName = " + methodName + "\nmethodNameNSURI = " + methodNameNSURI +
                               "\nparams = " + params);
        }
        // Stored on the instance, so one SOAPCall is not meant to serve concurrent invocations
        // with different targets.
        this.serverURL = serverURL;
        this.serverObjectName = serverObjectName;

        // The request is built and serialized before any connection is opened, so payload errors
        // surface as SOAPException without network traffic.
        Document payloadXML = createPayloadXML(methodName, methodNameNSURI, params);
        String marshalledRequest = marshal(payloadXML);

        ServerConnector sc = new ServerConnector();
        sc.setDebug(debug);
        // serverObjectName doubles as the SOAPAction header value; getValue() is null for
        // ReleaseContext and when no response element is found.
        return (sc.postSOAPRequest(serverObjectName, serverURL, methodName,
                                   marshalledRequest)).getValue();

    }

    /**
     * Builds the SOAP 1.1 envelope for CreateContext, ReleaseContext or Execute; any other method
     * name yields a request element with no children. Every exception, including the
     * SOAPExceptions thrown here, is rewrapped as a SOAPException carrying only its toString text.
     */
    private Document createPayloadXML(String methodName, String methodNameNSURI,
                                      Hashtable params) throws SOAPException
    {
        Document doc = null;
        try
        {
            // prepare a new document
            doc = new DocumentImpl(null);

            // build a SOAP envelope.
            Element envelope = doc.createElement("SOAP-ENV:Envelope");
            envelope.setAttribute("xmlns:SOAP-ENV",
                                  "http://schemas.xmlsoap.org/soap/envelope/");
            envelope.setAttribute("xmlns:SOAP-ENC",
                                  "http://schemas.xmlsoap.org/soap/encoding/");
            doc.appendChild(envelope);

            // build SOAP body
            Element body = doc.createElement("SOAP-ENV:Body");
            envelope.appendChild(body);

            // build the request
            Element request = doc.createElement("STES:" + methodName);
            // The request element uses the prefix STES, which the server response is also searched
            // for in SOAPResponse.
            request.setAttribute("xmlns:STES", methodNameNSURI);

            // The sof prefix is declared only for Execute because only Execute emits
            // sof:DictionaryItem elements.
            if (methodName.equals("Execute"))
            {
                request.setAttribute("xmlns:sof",
                                     "http://www.brarilio.com/dev/ns/SOF/2.0");
            }
            body.appendChild(request);

            // CreateContext does not check params for null, so a null table fails with a
            // NullPointerException that is rewrapped as a SOAPException.
            if (methodName.equals("CreateContext"))
            {
                body.setAttribute("xmlns:xsi",
                                  "http://www.w3.org/2001/XMLSchema-instance");
                body.setAttribute("xmlns:xsd",
                                  "http://www.w3.org/2001/XMLSchema");

                Element connectionString = doc.createElement(
                        "ConnectionString");
                connectionString.setAttribute("xsi:type", "xsd:string");
                // A missing ConnectionString entry yields a text node built from null.
                connectionString.appendChild(doc.createTextNode((String)
                        params.get("ConnectionString")));
                request.appendChild(connectionString);
            }

            if (methodName.equals("ReleaseContext"))
            {
                if (params == null)
                {
                    throw new SOAPException(
                            "Missing parameter for ReleaseContext request.");
                }
                String contextParamName = "ContextHandle";
                body.setAttribute("xmlns:xsi",
                                  "http://www.w3.org/2001/XMLSchema-instance");
                body.setAttribute("xmlns:xsd",
                                  "http://www.w3.org/2001/XMLSchema");

                Element contextHandle = doc.createElement(
                        contextParamName);
                contextHandle.setAttribute("xsi:type", "xsd:string");
                request.appendChild(contextHandle);

                contextHandle.
                        appendChild(doc.createTextNode((String)params.get(contextParamName)));
            }

            // ContextHandle, ScriptLanguage and Script are emitted in this order and without
            // xsi:type, unlike ReleaseContext.
            if (methodName.equals("Execute"))
            {
                if (params == null)
                {
                    throw new SOAPException(
                            "Missing parameters for Execute request.");
                }
                // prepare parameters for contructing the SOAP body for metod = Execute

                // prepare ContextHandle
                String contextParamName = "ContextHandle";
                Element contextHandle = doc.createElement(
                        contextParamName);
                request.appendChild(contextHandle);
                contextHandle.
                        appendChild(doc.createTextNode((String)params.get(contextParamName)));

                // prepare ScriptLanguage
                String scriptLanguageParamName = "ScriptLanguage";
                Element scriptLanguage = doc.createElement(
                        scriptLanguageParamName);
                request.appendChild(scriptLanguage);
                scriptLanguage.
                        appendChild(doc.createTextNode((String)params.get(scriptLanguageParamName)));

                // prepare Script
                String scriptParamName = "Script";
                Element script = doc.createElement(scriptParamName);
                request.appendChild(script);
                // The script goes in a CDATA section so markup characters in the script text need
                // no escaping; a script containing "]]>" would end that section early.
                script.appendChild(
                        doc.createCDATASection(
                        (String)params.get(scriptParamName)));

                // prepare Params
                String paramsParamName = "Params";
                Element paramsEl = doc.createElement(paramsParamName);
                Object paramsObject = params.get(paramsParamName);
                // The Params entry must be a Parameter[]; any other type fails the cast and is
                // reported as a SOAPException. A missing entry counts as zero parameters.
                Parameter[] paramsArray = (Parameter[])paramsObject;
                body.setAttribute("xmlns:xsd",
                                  "http://www.w3.org/2001/XMLSchema");
                body.setAttribute("xmlns:xsi",
                                  "http://www.w3.org/2001/XMLSchema-instance");

                request.appendChild(paramsEl);

                // construct brariLio-style indexed DictionaryItems

                int idx = 0;
                int paramsCount = (paramsArray == null) ? 0 : paramsArray.length;
                if (paramsCount > 0) // do we have at least one parameter for BRW script ?
                {
                    for (int i = 0; i < paramsCount; i++)
                    {
                        Parameter par = paramsArray[i];

                        if (par != null)
                        {
                            idx++;
                            Element dictionaryItem = doc.createElement(
                                    "sof:DictionaryItem");

                            Element parSubEl = doc.createElement(
                                    "key");
                            // Exact class comparison, not instanceof: a subclass falls through and
                            // keeps its full Java class name as the xsd type. Keys have no date or
                            // AttachedFile mapping.
                            String dataTypeName = par.getName().getClass().
                                                  getName();

                            Class objectClass = par.getName().getClass();
                            if (objectClass == Integer.class)
                            {
                                dataTypeName = "int";
                            }
                            else if (objectClass == Float.class)
                            {
                                dataTypeName = "float";
                            }
                            else if (objectClass == Double.class)
                            {
                                dataTypeName = "double";
                            }
                            else if (objectClass == String.class)
                            {
                                dataTypeName = "string";
                            }
                            else if (objectClass == Boolean.class)
                            {
                                dataTypeName = "boolean";
                            }
                            else if (objectClass == Short.class)
                            {
                                dataTypeName = "short";
                            }

                            parSubEl.setAttribute("xsi:type", "xsd:" + dataTypeName);
                            // A null key or value throws a NullPointerException here, aborting the
                            // whole request.
                            parSubEl.appendChild(doc.createTextNode(par.getName().toString()));
                            dictionaryItem.appendChild(parSubEl);

                            parSubEl = doc.createElement("value");
                            dataTypeName = par.getValue().getClass().getName();

                            // Default text for the value; date and time types replace it with ISO
                            // 8601 forms below.
                            String valueToAppend = par.getValue().toString();

                            objectClass = par.getValue().getClass();
                            if (objectClass == Integer.class)
                            {
                                dataTypeName = "int";
                            }
                            else if (objectClass == Float.class)
                            {
                                dataTypeName = "float";
                            }
                            else if (objectClass == Double.class)
                            {
                                dataTypeName = "double";
                            }
                            else if (objectClass == String.class)
                            {
                                dataTypeName = "string";
                            }
                            else if (objectClass == Boolean.class)
                            {
                                dataTypeName = "boolean";
                            }
                            else if (objectClass == Short.class)
                            {
                                dataTypeName = "short";
                            }
                            else if (objectClass == java.sql.Date.class)
                            {
                                dataTypeName = "date";
                            }
                            else if (objectClass == java.sql.Time.class)
                            {
                                dataTypeName = "time";
                            }
                            else if (objectClass == java.sql.Timestamp.class)
                            {
                                // Timestamp must be tested before java.util.Date only in spirit;
                                // since matching is exact, both map to dateTime independently.
                                dataTypeName = "dateTime";
                            }
                            else if (objectClass == Date.class)
                            {
                                dataTypeName = "dateTime";
                            }
                            else if (objectClass == AttachedFile.class)
                            {
                                dataTypeName = "AttachedFile";
                            }

                            // AttachedFile values are typed in the STES namespace and carry a file
                            // name and an upload id instead of text.
                            if (dataTypeName.compareTo("AttachedFile") == 0)
                            {
                                parSubEl.setAttribute("xsi:type", "STES:" + dataTypeName);
                                String fileName = ((AttachedFile)par.getValue()).getFileName();

                                Element fName = doc.createElement(
                                        "Filename");
                                fName.setAttribute("xsi:type", "xsd:string");
                                // Only the last path component is sent as Filename; the full path
                                // is used for the upload.
                                fName.
                                        appendChild(
                                        doc.createTextNode(getFileName(fileName)));
                                parSubEl.appendChild(fName);

                                // The file is uploaded while the request is being built, so a
                                // later failure still leaves the file uploaded.
                                Element fID = doc.createElement("FileId");
                                fID.setAttribute("xsi:type", "xsd:string");

                                // upload the file and reference it by the returned id
                                fID.
                                        appendChild(doc.createTextNode(new
                                        FileUploader(UploadURL).upload(fileName)));
                                parSubEl.appendChild(fID);
                            }
                            else
                            {
                                parSubEl.setAttribute("xsi:type",
                                                      "xsd:" + dataTypeName);

                                if (dataTypeName.compareTo("date") == 0)
                                {
                                    // create date ISO8601 form
                                    valueToAppend = DateTimeUtils.
                                            dateToISO8601String((Date)par.getValue());
                                }
                                else if (dataTypeName.compareTo("time") == 0)
                                {
                                    // create time ISO8601 form
                                    valueToAppend = DateTimeUtils.
                                            timeToISO8601String((Date)par.getValue());
                                }
                                else if (dataTypeName.compareTo("dateTime") == 0)
                                {
                                    // create dateTime ISO8601 form
                                    valueToAppend = DateTimeUtils.
                                            timeStampToISO8601String((Date)par.getValue());
                                }
                                parSubEl.appendChild(doc.createTextNode(
                                        valueToAppend));
                            }
                            dictionaryItem.appendChild(parSubEl);
                            paramsEl.appendChild(dictionaryItem);
                        }
                    }
                }

                // add number of entries within the Params element
                paramsEl.setAttribute("SOAP-ENC:arrayType", "sof:DictionaryItem[" + idx + "]");
            }
            // Returned for any method name; only the three known names add content.
            return doc;
        }
        catch (Exception ex)
        {
            throw new SOAPException(ex.toString());
        }
    }

    /**
     * helper for marshalling a given document to a string.
     *
     * @param soapRequest document to be marshalled
     * @return string representing the given document
     * @throws SOAPException propagated from the Xerces API
     */
    private String marshal(Document soapRequest) throws SOAPException
    {
        CharArrayWriter charWriter = null;
        try
        {
            charWriter = new CharArrayWriter();
            // Serialized as UTF-8 without indenting; the text is later posted through a
            // PrintWriter using the platform charset.
            OutputFormat format = new OutputFormat("xml", "UTF-8", false);
            XMLSerializer ser = new XMLSerializer(charWriter, format);
            ser.asDOMSerializer();
            ser.serialize(soapRequest);
            // strip the XML declaration and the line break after it
            String tmpRet = charWriter.toString();
            // Drops the declaration plus one separator character, which assumes the serializer
            // writes exactly this declaration followed by a single line-break character.
            return tmpRet.
                    substring("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".
                              length() + 1);
        }
        catch (Exception ex)
        {
            throw new SOAPException(ex.toString());
        }

    }

    private String getFileName(String parValue)
    {
        // For example "C:\\docs\\a.txt" gives "a.txt" when the platform separator is a backslash.
        File f = new File(parValue);
        return f.getName();
    }
}
