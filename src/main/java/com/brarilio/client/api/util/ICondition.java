/*
 * Predicate contract: implementations test any object and answer true or false.
 */
package com.brarilio.client.api.util;

public interface ICondition {
	
	public boolean evaluate(Object object);
	
}
