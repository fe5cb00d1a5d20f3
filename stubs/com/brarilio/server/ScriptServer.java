/*
 * Stand-in for the BrariLio script server, which can't be had here. It is written from what this
 * client sends and reads (SOAPCall, SOAPResponse, XMLDeserializer, FileUploader) and serves it on
 * 127.0.0.1: CreateContext, Execute and ReleaseContext over SOAP 1.1, with scripts run in Rhino,
 * and file uploads. It has no database and checks no password: sign-in is not rebuilt.
 */
package com.brarilio.server;

import com.brarilio.client.api.embeddedscripts.soap.DateTimeUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ScriptServer
{
    public static final String SCRIPT_PATH = "/brarilio/api/embeddedscripts/1.0/Default.asp";
    public static final String UPLOAD_PATH = "/brarilio/api/upload/1.0/Default.asp";

    private static final String ENVELOPE_START =
            "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:STES=\"http://www.brarilio.com/dev/ns/iplatform/embeddedscripts\""
            + " xmlns:sof=\"http://www.brarilio.com/dev/ns/SOF/2.0\"><SOAP-ENV:Body>";
    private static final String ENVELOPE_END = "</SOAP-ENV:Body></SOAP-ENV:Envelope>";

    private final HttpServer server;
    private final Map<String, Boolean> contexts = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

    /** Binds 127.0.0.1 on the given port; 0 takes a free one. */
    public ScriptServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(SCRIPT_PATH, this::handleScript);
        server.createContext(UPLOAD_PATH, this::handleUpload);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    public static void main(String[] args) throws IOException
    {
        ScriptServer s = new ScriptServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Script server stand-in listening on http://127.0.0.1:" + s.getPort());
    }

    private void handleScript(HttpExchange ex) throws IOException
    {
        String reply;
        try
        {
            Element body = firstElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
                    .getDocumentElement());
            Element call = firstElement(body);
            String method = localName(call);
            if (method.equals("CreateContext"))
                reply = createContext(text(call, "ConnectionString"));
            else if (method.equals("Execute"))
                reply = execute(call);
            else if (method.equals("ReleaseContext"))
                reply = releaseContext(text(call, "ContextHandle"));
            else
                reply = fault("SOAP-ENV:Client", "Unknown method", method);
        }
        catch (Exception e)
        {
            reply = fault("SOAP-ENV:Client", "Bad request", e.toString());
        }
        send(ex, reply);
    }

    private String createContext(String connectionString)
    {
        String user = null;
        for (String pair : connectionString.split(";"))
        {
            if (pair.startsWith("Username="))
                user = pair.substring("Username=".length());
        }
        if (user == null || user.length() == 0)
            return fault("SOAP-ENV:Client", "Login refused", "The connection string names no user.");
        String handle = UUID.randomUUID().toString();
        contexts.put(handle, Boolean.TRUE);
        return response("CreateContext", "<Result xsi:type=\"xsd:string\">" + escape(handle) + "</Result>");
    }

    private String releaseContext(String handle)
    {
        if (handle == null || contexts.remove(handle) == null)
            return fault("SOAP-ENV:Client", "Unknown context", "No context has the handle " + handle + ".");
        return response("ReleaseContext", "");
    }

    private String execute(Element call) throws Exception
    {
        String handle = text(call, "ContextHandle");
        if (handle == null || !contexts.containsKey(handle))
            return fault("SOAP-ENV:Client", "Unknown context", "No context has the handle " + handle + ".");
        String language = text(call, "ScriptLanguage");
        if (!"JScript".equalsIgnoreCase(language) && !"JavaScript".equalsIgnoreCase(language))
            return fault("SOAP-ENV:Client", "Unknown script language", "The language " + language + " is not served.");

        Context cx = Context.enter();
        try
        {
            Scriptable scope = cx.initStandardObjects();
            Element params = child(call, "Params");
            for (Node item = params == null ? null : params.getFirstChild(); item != null; item = item.getNextSibling())
            {
                if (item instanceof Element)
                {
                    Object value = decode(child((Element) item, "value"));
                    if (value instanceof Date)
                        value = cx.newObject(scope, "Date", new Object[] {Double.valueOf(((Date) value).getTime())});
                    ScriptableObject.putProperty(scope, text((Element) item, "key"), Context.javaToJS(value, scope));
                }
            }
            Object result;
            try
            {
                result = cx.evaluateString(scope, text(call, "Script"), "script", 1, null);
            }
            catch (RhinoException e)
            {
                return fault("SOAP-ENV:Server", "Script error", e.getMessage());
            }
            return response("Execute", encodeResult(result));
        }
        finally
        {
            Context.exit();
        }
    }

    /** Turns a Params value into a Java value by its xsi:type. */
    private Object decode(Element value) throws Exception
    {
        String type = value.getAttribute("xsi:type");
        String t = type.substring(type.indexOf(':') + 1);
        if (t.equals("AttachedFile"))
        {
            byte[] data = uploads.get(text(value, "FileId"));
            if (data == null)
                throw new IllegalArgumentException("No upload has the id " + text(value, "FileId") + ".");
            return new String(data, StandardCharsets.UTF_8);
        }
        String s = value.getTextContent();
        if (t.equals("int") || t.equals("short"))
            return Integer.valueOf(s);
        if (t.equals("float") || t.equals("double"))
            return Double.valueOf(s);
        if (t.equals("boolean"))
            return Boolean.valueOf(s);
        if (t.equals("date"))
            return DateTimeUtils.ISO8601StringToDate(s);
        if (t.equals("time"))
            return DateTimeUtils.ISO8601StringToTime(s);
        if (t.equals("dateTime"))
            return DateTimeUtils.ISO8601StringToTimeStamp(s);
        return s;
    }

    /** The script's value as one typed result element. */
    private String encodeResult(Object v)
    {
        v = plain(v);
        if (v == null)
            return "<Result xsi:null=\"true\"/>";
        if (v instanceof NativeArray)
            return "<Result xsi:type=\"sof:RecordList\">" + recordList((NativeArray) v) + "</Result>";
        return "<Result xsi:type=\"" + typeOf(v) + "\">" + escape(textOf(v)) + "</Result>";
    }

    /** Headers from the first row's properties, then one record a row with fields in header order. */
    private String recordList(NativeArray rows)
    {
        Object[] names = rows.size() > 0 && rows.get(0) instanceof Scriptable
                ? ((Scriptable) rows.get(0)).getIds() : new Object[0];
        StringBuilder b = new StringBuilder("<Headers>");
        for (Object name : names)
        {
            b.append("<Header><Name>").append(escape(name.toString())).append("</Name><Type>")
                    .append(typeOf(field(rows.get(0), name))).append("</Type></Header>");
        }
        b.append("</Headers><Records>");
        for (Object row : rows)
        {
            b.append("<Record>");
            for (Object name : names)
            {
                Object v = field(row, name);
                b.append(v == null ? "<F/>" : "<F>" + escape(textOf(v)) + "</F>");
            }
            b.append("</Record>");
        }
        return b.append("</Records>").toString();
    }

    private Object field(Object row, Object name)
    {
        if (!(row instanceof Scriptable))
            return null;
        return plain(ScriptableObject.getProperty((Scriptable) row, name.toString()));
    }

    /** Unwraps Java objects and turns undefined or missing values into null and JS dates into Date. */
    private static Object plain(Object v)
    {
        if (v instanceof Wrapper)
            v = ((Wrapper) v).unwrap();
        if (v instanceof Undefined || v == Scriptable.NOT_FOUND)
            return null;
        if (v instanceof Scriptable && "Date".equals(((Scriptable) v).getClassName()))
            return new Date((long) Context.toNumber(v));
        return v;
    }

    private static boolean isWhole(Object v)
    {
        double d = ((Number) v).doubleValue();
        return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE;
    }

    private static String typeOf(Object v)
    {
        if (v == null || v instanceof CharSequence)
            return "xsd:string";
        if (v instanceof Number)
            return isWhole(v) ? "xsd:int" : "xsd:double";
        if (v instanceof Boolean)
            return "xsd:boolean";
        if (v instanceof Date)
            return "xsd:dateTime";
        return "xsd:string";
    }

    private static String textOf(Object v)
    {
        if (v instanceof Number)
            return isWhole(v) ? Integer.toString(((Number) v).intValue()) : Double.toString(((Number) v).doubleValue());
        if (v instanceof Date)
            return DateTimeUtils.timeStampToISO8601String((Date) v);
        return Context.toString(v);
    }

    private void handleUpload(HttpExchange ex) throws IOException
    {
        String reply;
        try
        {
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
            // ISO-8859-1 keeps one char a byte, so offsets found in the text cut the raw bytes.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            int part = body.indexOf(delimiter);
            int crlf = body.indexOf("\r\n\r\n", part);
            int lf = body.indexOf("\n\n", part);
            int start = (crlf != -1 && (lf == -1 || crlf < lf)) ? crlf + 4 : lf + 2;
            int end = body.lastIndexOf("\r\n" + delimiter);
            if (part == -1 || lf == -1 && crlf == -1 || end < start)
                throw new IllegalArgumentException("No file part in the upload.");
            String id = UUID.randomUUID().toString();
            uploads.put(id, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
            reply = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<SOAP-ENV:Body><FileId>" + id + "</FileId>" + ENVELOPE_END;
        }
        catch (Exception e)
        {
            reply = fault("SOAP-ENV:Client", "Upload refused", e.toString());
        }
        send(ex, reply);
    }

    private static String response(String method, String result)
    {
        return ENVELOPE_START + "<STES:" + method + "Response>" + result + "</STES:" + method + "Response>" + ENVELOPE_END;
    }

    /** Faults go out with status 200, since the client reads no body of any other status. */
    private static String fault(String code, String description, String message)
    {
        return ENVELOPE_START + "<SOAP-ENV:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + escape(description) + "</faultstring><detail><STES:Message>" + escape(String.valueOf(message))
                + "</STES:Message></detail></SOAP-ENV:Fault>" + ENVELOPE_END;
    }

    private static void send(HttpExchange ex, String reply) throws IOException
    {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String localName(Node n)
    {
        String name = n.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element firstElement(Node n)
    {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
        {
            if (c instanceof Element)
                return (Element) c;
        }
        return null;
    }

    private static Element child(Element parent, String name)
    {
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
        {
            if (c instanceof Element && localName(c).equals(name))
                return (Element) c;
        }
        return null;
    }

    private static String text(Element parent, String name)
    {
        Element c = child(parent, name);
        return c == null ? null : c.getTextContent();
    }
}
