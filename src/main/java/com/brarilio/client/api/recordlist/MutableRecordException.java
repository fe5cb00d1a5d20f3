package com.brarilio.client.api.recordlist;

/**
 * Thrown when a value cannot be stored in a record, including a type mismatch.
 */
public class MutableRecordException extends Exception {

    /** default constructor */
    public MutableRecordException(){
	super();
    }

    /**
     * constructor specifying a message describing the exception
     * @param reason the reason for the exception
     */
    public MutableRecordException( String reason ){
	super(reason);
    }

}
