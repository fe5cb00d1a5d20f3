package com.brarilio.client.api.embeddedscripts.soap;

import com.dassault_systemes.catweb.base.net.url.PortalURL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

/**
 * Sends a single SOAP request over HTTP and returns the parsed SOAPResponse; a new instance is
 * created per call.
 */
class ServerConnector
{
    /**
     * enbaling some debug prints
     */
    private boolean debug = false;

    /**
     * Sets the debug flag
     *
     * @param d boolean
     */
    public void setDebug(boolean d)
    {
        debug = d;
    }

    /**
     * Constructs a new ServerConnector.
     */
    public ServerConnector()
    {}

    /**
     * Posts a SOAP request to BRW script at the server end and unmarshals the response.
     *
     * @param soapAction the value of the SOAPAction header field (a required parameter by the SOAP specification)
     * @param apiConURL URL of the API-CON.ASP at the server end, e.g.
     * https://127.0.0.1:80/crossware/link/api-con.asp?object=STES.API2k. The parameter "object" may differ - if a
     * different BRW script is expected to parse the call.
     * @param methodName the SOAP action e.g. "CreateContext","ReleaseContext", "Execute" or whatever function supported
     * by the server end script
     * @param payload SOAP payload (posted to the server)
     * @return the unmarshalled response of the server
     * @throws SOAPException wraps any network error or I/O error of whatever the source is.
     */
    public SOAPResponse postSOAPRequest(String soapAction, PortalURL apiConURL,
                                        String methodName, String payload) throws
            SOAPException
    {
        HttpURLConnection con = null;
        BufferedReader br = null;

        try
        {
            con = (HttpURLConnection)apiConURL.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml");
            // Counts the encoded bytes of the payload, which is sent as it is.
            con.setRequestProperty("Content-Length",
                                   Integer.toString(payload.getBytes().length));
            con.setRequestProperty("SOAPAction", soapAction);

            con.setDoInput(true);
            con.setDoOutput(true);

            // post the SOAP request

            PrintWriter out = new PrintWriter(con.getOutputStream());
            out.print(payload);
            out.flush();

            // obtain the SOAP response

            if (debug)
            {
                if (con.usingProxy())
                {
                    System.out.println("Proxy in use.");
                }
                else
                {
                    System.out.println("No proxy in use.");
                }

                System.out.println("----------------------------------------------------------------");
                System.out.println("request = " + payload);
            }

            // Any status other than 200 is an error, including other 2xx codes.
            int statusCode = con.getResponseCode();
            String statusString = con.getResponseMessage();
            if (statusCode != HttpURLConnection.HTTP_OK)
            {
                throw new SOAPException("HTTP error " +
                                        String.valueOf(statusCode) + ": " +
                                        statusString);
            }

            String response = null;

            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuffer responseBuffer = new StringBuffer();

            int data = 0;
            try
            {
                // Read errors stop reading and are only printed, so a truncated body still goes on
                // to unmarshalling.
                while ((data = br.read()) >= 0)
                {
                    responseBuffer.append((char)data);
                }
            }
            catch (java.io.IOException exIO)
            {
                System.err.println(exIO.toString());
            }
            catch (java.lang.ArrayIndexOutOfBoundsException exI)
            {
                System.err.println(exI.toString());
            }

            response = responseBuffer.toString();
            if (debug)
            {
                System.out.println("statusCode = " + statusCode);
                System.out.println("statusString = " + statusString);
                System.out.println("response = " + response);

                String tmpPath = System.getProperty("user.home") +
                                 File.separatorChar + "brariLio" +
                                 File.separatorChar + "junk" +
                                 File.separatorChar;
                File targetDir = new File(tmpPath);
                boolean traceExists = targetDir.exists();
                if (!traceExists) // may need to create tmp dir
                {
                    traceExists = targetDir.mkdirs();
                }
                if (traceExists) // just add the response example
                {
                    // Names carry the time they were written, so sorted the first is the oldest;
                    // list() is null if the path is not readable as a directory.
                    String[] examplesInDir = targetDir.list();
                    java.util.Arrays.sort(examplesInDir);
                    if (examplesInDir.length >= 10) // only last 10 examples are kept
                    {
                        new File(targetDir, examplesInDir[0]).delete();
                    }

                    File exampleFile =
                            new File(tmpPath + "\\" + "RS" +
                            System.currentTimeMillis() + ".xml");
                    FileWriter fw = new FileWriter(exampleFile);
                    try
                    {
                        fw.write(response);
                        fw.flush();
                    }
                    finally
                    {
                        fw.close();
                    }
                }
            }
            SOAPResponse sr = new SOAPResponse(methodName, response);
            sr.unmarshal();
            return sr;
        }
        catch (SOAPException se)
        {
            throw new SOAPException(se.getFault(), se.getMessage());
        }
        catch (Exception ex)
        {
            throw new SOAPException(ex.toString());
        }
        finally
        {
            // br is null if failure happened before the reader was created; the resulting
            // exception is swallowed here.
            try
            {
                br.close();
            }
            catch (Exception ex)
            {}
        }
    }
}
