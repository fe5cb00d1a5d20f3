/*
 * Starts one ScriptServer for the whole class and drives it through ConnectionModel. The tests
 * cover opening and sharing contexts, round trips of typed parameters and dates, script faults,
 * record-list replies, file parameters and released contexts. Small com.sun HttpServer stubs take
 * the server's place where a test needs to see the raw upload body, or needs an HTTP 500 or a
 * reply that is not SOAP. Each test opens its own context, so they share only the server and its
 * URL.
 */
package com.brarilio.client.api.embeddedscripts.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarilio.client.api.embeddedscripts.BrariLioConnectionString;
import com.brarilio.client.api.recordlist.IMutableColumns;
import com.brarilio.client.api.recordlist.IMutableRecord;
import com.brarilio.client.api.recordlist.MutableRecordList;
import com.brarilio.server.ScriptServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionModelTest {

    private static ScriptServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port the server really listens on is read back with getPort rather than assumed, and
        // the URL is built from it.
        server = new ScriptServer(0);
        server.start();
        url = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Logs in with only a user name, which is enough for the server here, and returns a model that
     * already holds the new context.
     */
    private static ConnectionModel open() throws Exception {
        BrariLioConnectionString cs = new BrariLioConnectionString();
        cs.setUserName("ann");
        ConnectionModel model = new ConnectionModel(url);
        model.createContext(cs.toString());
        return model;
    }

    /**
     * Runs a script with no parameters and returns the fault carried by the SOAPException. fail
     * throws, so the last return is never reached; the method still needs it because it returns a
     * value.
     */
    private static SOAPFault faultOf(ConnectionModel model, String script) throws Exception {
        try {
            model.execute("JScript", script, null);
        } catch (SOAPException e) {
            assertNotNull(e.getFault());
            return e.getFault();
        }
        fail("no fault for " + script);
        return null;
    }

    @Test
    public void opensContextAndRefusesEmptyUser() throws Exception {
        BrariLioConnectionString cs = new BrariLioConnectionString();
        cs.setUserName("ann");
        ConnectionModel model = new ConnectionModel(url);
        // createContext returns the handle that identifies the server-side context.
        String handle = model.createContext(cs.toString());
        assertNotNull(handle);
        assertEquals(Integer.valueOf(1), model.execute("JScript", "1", null));

        ConnectionModel again = new ConnectionModel(url);
        // A second model given the same handle through setContextID runs scripts in that context
        // without calling createContext.
        again.setContextID(handle);
        assertEquals(Integer.valueOf(3), again.execute("JScript", "1 + 2", null));

        try {
            // The default connection string has an empty Username. The server refuses it with a
            // Client fault, and the exception message repeats the fault description.
            new ConnectionModel(url).createContext(new BrariLioConnectionString().toString());
            fail("an empty user name was let in");
        } catch (SOAPException e) {
            assertEquals("SOAP-ENV:Client", e.getFault().getCode());
            assertEquals("Login refused", e.getFault().getDescription());
            assertEquals("Login refused", e.getMessage());
            assertNotNull(e.getFault().getDetails());
        }
    }

    @Test
    public void runsScriptWithTypedParameters() throws Exception {
        // A model that never opened a context gets null back instead of an exception.
        assertNull(new ConnectionModel(url).execute("JScript", "1", null));
        ConnectionModel model = open();
        // An Integer and a Short can be mixed, and the sum returns as an Integer, 40 + 2 = 42.
        assertEquals(Integer.valueOf(42), model.execute("JScript", "i + s", new Parameter[] {
                new Parameter("i", Integer.valueOf(40)), new Parameter("s", Short.valueOf((short) 2))}));
        // The language name is matched without regard to case, here and on the next line. Float
        // times Double, 1.5 * 3.0, comes back as Double 4.5.
        assertEquals(Double.valueOf(4.5), model.execute("JavaScript", "f * d", new Parameter[] {
                new Parameter("f", Float.valueOf(1.5f)), new Parameter("d", Double.valueOf(3.0))}));
        // The characters <, > and & survive the trip to the server and back inside the SOAP text.
        assertEquals("a<b>&c!", model.execute("jscript", "t + '!'", new Parameter[] {new Parameter("t", "a<b>&c")}));
        assertEquals(Boolean.FALSE, model.execute("JScript", "!b", new Parameter[] {new Parameter("b", Boolean.TRUE)}));
        // A script that ends in a declaration yields null.
        assertNull(model.execute("JScript", "var x = 1;", null));

        java.sql.Date day = java.sql.Date.valueOf("2020-01-02");
        Time time = Time.valueOf("03:04:05");
        Timestamp stamp = Timestamp.valueOf("2020-01-02 03:04:05.678");
        // One second after the stamp, as a plain java.util.Date that keeps milliseconds.
        java.util.Date when = new java.util.Date(stamp.getTime() + 1000);
        Object[] sent = {day, time, stamp, when};
        // java.sql.Date, Time, Timestamp and java.util.Date all come back as a Timestamp with the
        // same millisecond value.
        for (int i = 0; i < sent.length; i++) {
            Object back = model.execute("JScript", "v", new Parameter[] {new Parameter("v", sent[i])});
            assertEquals(Timestamp.class, back.getClass());
            assertEquals(((java.util.Date) sent[i]).getTime(), ((Timestamp) back).getTime());
        }
        // A Date created in the script returns as a Timestamp too; 60000 ms is one minute later.
        Object later = model.execute("JScript", "new Date(v.getTime() + 60000)", new Parameter[] {new Parameter("v", when)});
        assertEquals(when.getTime() + 60000, ((Timestamp) later).getTime());

        // A thrown Error gives the description "Script error", and its message appears in the
        // details.
        SOAPFault fault = faultOf(model, "throw new Error('boom')");
        assertEquals("Script error", fault.getDescription());
        assertTrue(fault.getDetails(), fault.getDetails().contains("boom"));
        // A syntax error still yields a fault with details that are not empty.
        assertTrue(faultOf(model, "var = ;").getDetails().length() > 0);
        try {
            model.execute("VBScript", "1", null);
            fail("an unknown language ran");
        } catch (SOAPException e) {
            assertEquals("Unknown script language", e.getFault().getDescription());
        }
    }

    @Test
    public void receivesRecordList() throws Exception {
        ConnectionModel model = open();
        // The array of objects becomes a record list with one column per property, in order. The
        // first row's values fix the types, since the second row holds only nulls, and k arrives
        // as 7.
        MutableRecordList list = (MutableRecordList) model.execute("JScript",
                "[{n: 'a', i: k, d: 1.5, s: 'x', b: true, t: new Date(0)}, {n: 'b', i: null, d: null, s: null, b: null, t: null}]",
                new Parameter[] {new Parameter("k", Integer.valueOf(7))});
        IMutableColumns columns = list.getColumns();
        String[] names = {"n", "i", "d", "s", "b", "t"};
        Class[] types = {String.class, Integer.class, Double.class, String.class, Boolean.class, Timestamp.class};
        assertEquals(names.length, columns.size());
        for (int c = 0; c < names.length; c++) {
            assertEquals(names[c], columns.get(c).getName());
            // The display name defaults to the column name.
            assertEquals(names[c], columns.get(c).getDisplayName());
            assertEquals(types[c], columns.get(c).getType());
        }
        assertEquals(2, list.size());
        Iterator it = list.iterator();
        IMutableRecord first = (IMutableRecord) it.next();
        assertEquals("a", first.getValue(0));
        assertEquals(7, first.getValueAsInt(1));
        assertEquals(1.5, first.getValueAsDouble(2), 0.0);
        assertEquals(Boolean.TRUE, first.getValue(4));
        assertEquals(new Timestamp(0), first.getValue(5));
        IMutableRecord second = (IMutableRecord) it.next();
        // A null comes back as its type's default: 0, 0.0, "" and false. The Timestamp column is
        // the exception and stays null.
        assertEquals(Integer.valueOf(0), second.getValue(1));
        assertEquals(Double.valueOf(0.0), second.getValue(2));
        assertEquals("", second.getValue(3));
        assertEquals(Boolean.FALSE, second.getValue(4));
        assertNull(second.getValue(5));

        // An empty array still gives a MutableRecordList, with no records.
        assertEquals(0, ((MutableRecordList) model.execute("JScript", "[]", null)).size());
    }

    @Test
    public void passesFile() throws Exception {
        File f = File.createTempFile("upload", ".txt");
        f.deleteOnExit();
        // CRLF line breaks: 8 + 2 + 8 = 18 bytes, all ASCII, so the character count equals
        // f.length().
        Files.write(f.toPath(), "line one\r\nline two".getBytes(StandardCharsets.UTF_8));
        ConnectionModel model = open();
        // Splitting at \r\n finds the second line, so line breaks arrive unchanged, and
        // file.length is 18.
        assertEquals("line two|" + f.length(), model.execute("JScript", "file.split('\\r\\n')[1] + '|' + file.length",
                new Parameter[] {new Parameter("file", new AttachedFile(f.getPath()))}));
        // An empty file arrives as an empty string.
        assertEquals("", model.execute("JScript", "e", new Parameter[] {
                new Parameter("e", new AttachedFile(File.createTempFile("empty", ".txt").getPath()))}));
        try {
            // A path that does not exist ends in a SOAPException rather than another exception
            // type.
            model.execute("JScript", "1", new Parameter[] {new Parameter("f", new AttachedFile("/no/such/file"))});
            fail("a missing file was uploaded");
        } catch (SOAPException expected) {
        }

        // A one-element array lets the handler lambda store the request body, because a lambda may
        // assign only into an object, not to a local variable.
        final byte[][] sent = new byte[1][];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/up", ex -> {
            sent[0] = ex.getRequestBody().readAllBytes();
            // The stub answers with FileId nested two elements deep, and upload returns that
            // element's text, "id".
            byte[] b = "<E><B><FileId>id</FileId></B></E>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        http.start();
        try {
            assertEquals("id", new FileUploader("http://127.0.0.1:" + http.getAddress().getPort() + "/up").upload(f.getPath()));
            // The body is decoded as ISO-8859-1 so that each byte maps to one character. The
            // file's part ends its headers with the octet-stream type and a blank line, followed
            // by the raw bytes.
            assertTrue(new String(sent[0], StandardCharsets.ISO_8859_1).contains("application/octet-stream\r\n\r\nline one\r\n"));
        } finally {
            // stop(0) sits in finally so the stub frees its port even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void releasedContextIsRefused() throws Exception {
        ConnectionModel model = open();
        // After release, both a script and a second release are refused with "Unknown context".
        model.releaseContext();
        assertEquals("Unknown context", faultOf(model, "1").getDescription());
        try {
            model.releaseContext();
            fail("a context was released twice");
        } catch (SOAPException e) {
            assertEquals("Unknown context", e.getFault().getDescription());
        }
    }

    @Test
    public void transportErrors() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/down", ex -> {
            // 500 with length -1 sends no body at all.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        http.createContext("/html", ex -> {
            byte[] b = "<html>not here</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            try {
                // createContext takes any raw string; it need not come from
                // BrariLioConnectionString.
                new ConnectionModel(base + "/down").createContext("Username=a");
                fail("HTTP 500 passed");
            } catch (SOAPException e) {
                // A transport error carries no fault, and its message starts with the HTTP status.
                // This sets it apart from a SOAP fault.
                assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP error 500: "));
                assertNull(e.getFault());
            }
            try {
                new ConnectionModel(base + "/html").createContext("Username=a");
                fail("a reply that is not SOAP passed");
            } catch (SOAPException e) {
                // A reply that is not SOAP becomes a SOAPException whose message is the raw body.
                assertEquals("<html>not here</html>", e.getMessage());
            }
        } finally {
            http.stop(0);
        }
    }
}
