package com.brarilio.client.api.embeddedscripts.soap;

/**
 * Represents an exception related to SOAP request.
 */
public class SOAPException extends Exception
{
    /**
     * fault data
     */
    private SOAPFault fault;

    /**
     * Constructs a new SOAPException with an associated fault object and a given error description.
     *
     * @param fault a fault to be associated with this exception, may be <code>null</code>
     * @param descr an additional description of the error
     */
    public SOAPException(SOAPFault fault, String descr)
    {
        // The fault may be null; toString then appends only an empty string after the newline.
        super(descr);
        this.fault = fault;
    }

    /**
     * Constructs a new SOAPException with no associated fault object and a given error description.
     *
     * @param descr an additional description of the error
     */
    public SOAPException(String descr)
    {
        this(null, descr);
    }

    /**
     * Fault data associated with this error. May be <code>null</code> if this exception is constructed without
     * associating it with a fault.
     *
     * @param fault a fault to be associated with this exception
     */
    public void setFault(SOAPFault fault)
    {
        this.fault = fault;
    }

    /**
     * Returns the associated SOAPFault or <code>null</code> if no SOAPFault has been associated with this exception.
     */
    public SOAPFault getFault()
    {
        return fault;
    }

    /**
     * Returns a string representation of the exception, includes the descrption only. See toString() method for a
     * complete representation.
     */
    public String getMessage()
    {
        return super.getMessage();
    }

    /**
     * Returns a full string representation of the exception.
     */
    public String toString()
    {
        // Always ends the message with a newline, even when no fault is attached.
        return getMessage() + "\n" + ((getFault() == null) ? "" :
                                      getFault().toString());
    }
}
