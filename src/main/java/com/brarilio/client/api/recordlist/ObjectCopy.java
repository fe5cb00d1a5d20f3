/*
 * Clones an object by casting it to ObjectCopy and calling clone.
 */
package com.brarilio.client.api.recordlist;

class ObjectCopy {

    public static Object cloneObject(Object obj)
	throws CloneNotSupportedException {
	return ( (ObjectCopy) obj).clone();
    }

}
