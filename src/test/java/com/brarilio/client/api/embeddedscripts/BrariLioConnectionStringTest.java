/*
 * Checks the connection string's layout: protocol, user name and password always come first, even
 * when empty. DatabaseName, DatabaseID and ReplicaID then follow in that fixed order, whatever
 * order their setters were called in.
 */
package com.brarilio.client.api.embeddedscripts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrariLioConnectionStringTest {

    @Test
    public void userAndPasswordAlwaysThenSetFieldsInOrder() {
        BrariLioConnectionString cs = new BrariLioConnectionString();
        assertEquals("Protocol=BrariLio;Username=;UserPassword=", cs.toString());

        cs.setUserName("ann");
        cs.setUserPassword("pw");
        cs.setReplicaID("r1");
        cs.setDatabaseName("sales");
        assertEquals("Protocol=BrariLio;Username=ann;UserPassword=pw;DatabaseName=sales;ReplicaID=r1",
                cs.toString());
        cs.setDatabaseID("7");
        assertEquals("Protocol=BrariLio;Username=ann;UserPassword=pw;DatabaseName=sales;DatabaseID=7;ReplicaID=r1",
                cs.toString());
    }
}
