/*
 * Wraps result elements in an ExecuteResponse envelope and checks the value unmarshalled from each
 * one. The cases cover URLs carried as escaped XML, record lists with typed columns, scalar xsd
 * types including the unsigned ones, null, dates and times with offsets, raw XML nodes, and the
 * faults raised for bad fields or a missing type.
 */
package com.brarilio.client.api.embeddedscripts.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brarilio.client.api.URL;
import com.brarilio.client.api.recordlist.IMutableRecord;
import com.brarilio.client.api.recordlist.MutableRecordList;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class SOAPResponseTest {

    /**
     * Builds the full envelope around the given result element, declaring the prefixes that the
     * xsi:type values use.
     */
    private static Object execute(String result) throws SOAPException {
        SOAPResponse r = new SOAPResponse("Execute",
                "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:STES=\"urn:s\" xmlns:sof=\"urn:o\""
                + " xmlns:xsd=\"urn:x\" xmlns:ixf=\"urn:i\"><SOAP-ENV:Body><STES:ExecuteResponse>" + result
                + "</STES:ExecuteResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        // unmarshal must run before getValue reads the converted value.
        r.unmarshal();
        return r.getValue();
    }

    @Test
    public void urlRepliesAndColumns() throws Exception {
        // The value is escaped XML holding URL and C elements. toString and getUrl give the
        // address, and C gives the caption.
        URL url = (URL) execute("<R xsi:type=\"sof:URL\">&lt;URL&gt;http://h/p?q=1&lt;/URL&gt;&lt;C&gt;Home&lt;/C&gt;</R>");
        assertEquals("http://h/p?q=1", url.toString());
        assertEquals("Home", url.getCaption());
        assertEquals("http://h/p?q=1", url.getUrl().toString());
        // An empty URL element gives a null getUrl and keeps the caption.
        url = (URL) execute("<R xsi:type=\"sof:URL\">&lt;URL/&gt;&lt;C&gt;Docs&lt;/C&gt;</R>");
        assertNull(url.getUrl());
        assertEquals("Docs", url.getCaption());

        // H lists the columns, each with a name N and a type T, and Rs holds records of F fields.
        // sof:URL makes a URL column, an empty F gives null, and an empty C gives an empty
        // caption.
        MutableRecordList list = (MutableRecordList) execute("<R xsi:type=\"sof:RecordList\"><H><C><N>link</N><T>sof:URL</T></C></H>"
                + "<Rs><Rec><F>&lt;URL&gt;http://a/b&lt;/URL&gt;&lt;C&gt;B&lt;/C&gt;</F></Rec><Rec><F/></Rec>"
                + "<Rec><F>&lt;URL&gt;http://a.example/x&lt;/URL&gt;&lt;C/&gt;</F></Rec></Rs></R>");
        assertEquals(URL.class, list.getColumns().get(0).getType());
        java.util.Iterator i = list.iterator();
        URL first = (URL) ((IMutableRecord) i.next()).getValue(0);
        assertEquals("http://a/b", first.toString());
        assertEquals("B", first.getCaption());
        assertNull(((IMutableRecord) i.next()).getValue(0));
        URL noCaption = (URL) ((IMutableRecord) i.next()).getValue(0);
        assertEquals("http://a.example/x", noCaption.toString());
        assertEquals("", noCaption.getCaption());
    }

    @Test
    public void recordListsOfOtherTypesAndBadFields() throws Exception {
        MutableRecordList list = (MutableRecordList) execute("<R xsi:type=\"sof:RecordList\"><H><C><N>amount</N><T>xsd:decimal</T></C></H>"
                + "<Rs><Rec><F>1.50</F></Rec></Rs></R>");
        // An unknown column type falls back to Object and keeps the field text unparsed, as
        // "1.50".
        assertEquals(Object.class, list.getColumns().get(0).getType());
        assertEquals("1.50", ((IMutableRecord) list.iterator().next()).getValue(0));
        try {
            // A field that does not parse as its column's number type raises a SOAPException.
            execute("<R xsi:type=\"sof:RecordList\"><H><C><N>n</N><T>xsd:int</T></C></H><Rs><Rec><F>many</F></Rec></Rs></R>");
            fail("a bad number was read");
        } catch (SOAPException expected) {
        }
    }

    @Test
    public void repliesOfEachType() throws Exception {
        assertEquals(Short.valueOf((short) 3), execute("<R xsi:type=\"xsd:short\">3</R>"));
        // Unsigned types widen by one step: unsignedShort gives an Integer, since values up to
        // 65535 do not fit a Short.
        assertEquals(Integer.valueOf(3), execute("<R xsi:type=\"xsd:unsignedShort\">3</R>"));
        assertEquals(Float.valueOf(1.5f), execute("<R xsi:type=\"xsd:float\">1.5</R>"));
        assertEquals(Byte.valueOf((byte) 7), execute("<R xsi:type=\"xsd:byte\">7</R>"));
        // unsignedByte likewise becomes a Short, since values up to 255 do not fit a Byte.
        assertEquals(Short.valueOf((short) 7), execute("<R xsi:type=\"xsd:unsignedByte\">7</R>"));
        // "1" reads as true, and an empty boolean element reads as false.
        assertEquals(Boolean.TRUE, execute("<R xsi:type=\"xsd:boolean\">1</R>"));
        assertEquals(Boolean.FALSE, execute("<R xsi:type=\"xsd:boolean\"/>"));
        assertEquals("", execute("<R xsi:type=\"xsd:string\"/>"));
        // xsi:null yields null whatever type would apply.
        assertNull(execute("<R xsi:null=\"true\"/>"));
        assertEquals(java.sql.Date.class, execute("<R xsi:type=\"xsd:date\">2020-01-02</R>").getClass());
        assertEquals(java.sql.Time.class, execute("<R xsi:type=\"xsd:time\">03:04:05.000</R>").getClass());
        assertEquals(DateTimeUtils.ISO8601StringToTimeStamp("2020-01-02T01:04:05.000Z").getTime(),
                ((java.util.Date) execute("<R xsi:type=\"xsd:dateTime\">2020-01-02T03:04:05.000+02:00</R>")).getTime());
        // An unparseable dateTime gives null rather than an exception.
        assertNull(execute("<R xsi:type=\"xsd:dateTime\">not a date</R>"));
        // ixf:xml returns the element's child nodes, two here.
        NodeList xml = (NodeList) execute("<R xsi:type=\"ixf:xml\"><a/><b/></R>");
        assertEquals(2, xml.getLength());
        try {
            // A result without xsi:type fails with the general parse fault.
            execute("<R>untyped</R>");
            fail("an untyped reply was read");
        } catch (SOAPException e) {
            assertEquals("EmbeddedScripts SOAP module - General Parse fault.", e.getMessage());
        }
    }
}
