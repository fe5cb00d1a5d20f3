package com.brarilio.client.api.recordlist;

/**
 * Exception type for record-list level failures.
 */
public class MutableRecordListException extends Exception {

    /** default constructor */
    public MutableRecordListException(){
	super();
    }

    /**
     * constructor specifying a message describing the exception
     * @param reason the reason for the exception
     */
    public MutableRecordListException( String reason ){
	super(reason);
    }

}
