/*
 * Unchecked exception, so throwing methods need no throws clause; the message is optional.
 */
package com.brarilio.client.exceptions;

public class VetoException extends RuntimeException {
	
	public VetoException() {}

	public VetoException(String message) {
		super(message);
	}
	
}
