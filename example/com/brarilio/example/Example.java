/*
 * Connects to a script server, runs three JScript snippets and prints each reply. The first adds
 * two typed parameters, the second returns an array of objects that arrives as a record list and
 * is printed sorted by name, and the third builds text from a file sent as a parameter. The
 * arguments are the server URL and the file path, and the context opened first is released at the
 * end.
 */
package com.brarilio.example;

import com.brarilio.client.api.embeddedscripts.BrariLioConnectionString;
import com.brarilio.client.api.embeddedscripts.soap.AttachedFile;
import com.brarilio.client.api.embeddedscripts.soap.ConnectionModel;
import com.brarilio.client.api.embeddedscripts.soap.Parameter;
import com.brarilio.client.api.recordlist.IRecord;
import com.brarilio.client.api.recordlist.IRecordListIterator;
import com.brarilio.client.api.recordlist.IMutableRecord;
import com.brarilio.client.api.recordlist.MutableRecordList;

import java.util.Comparator;

/**
 * Runs three scripts against a script server: usage Example SERVER_URL FILE.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        BrariLioConnectionString cs = new BrariLioConnectionString();
        cs.setUserName("example");
        cs.setUserPassword("example");
        ConnectionModel model = new ConnectionModel(args[0]);
        // execute needs the context opened here; on a model without one it returns null.
        System.out.println("context: " + model.createContext(cs.toString()));

        // 40 and 2 reach the script as variables a and b, and the sum comes back as 42.
        Object sum = model.execute("JScript", "a + b",
                new Parameter[] {new Parameter("a", new Integer(40)), new Parameter("b", new Integer(2))});
        System.out.println("sum: " + sum);

        MutableRecordList rows = (MutableRecordList) model.execute("JScript",
                "[{name: 'pear', qty: 3}, {name: 'apple', qty: 5}, {name: 'fig', qty: 1}]", null);
        final int name = rows.getColumns().indexOf("name");
        // The comparator reads names through the column index found above. false gives an iterator
        // that does not follow later additions, so the rows print apple, fig, pear.
        IRecordListIterator i = rows.getSortedIterator(new Comparator() {
            public int compare(Object a, Object b) {
                return ((String) ((IRecord) a).getValue(name)).compareTo((String) ((IRecord) b).getValue(name));
            }
        }, false);
        while (i.hasNext())
        {
            IMutableRecord r = (IMutableRecord) i.next();
            System.out.println("row: " + r.getValueByName("name") + " " + r.getValueByName("qty"));
        }

        // An AttachedFile parameter becomes the file's text inside the script, so f.length counts
        // its characters.
        Object text = model.execute("JScript", "'file has ' + f.length + ' characters: ' + f",
                new Parameter[] {new Parameter("f", new AttachedFile(args[1]))});
        System.out.println("file: " + text);

        model.releaseContext();
        System.out.println("released");
    }
}
