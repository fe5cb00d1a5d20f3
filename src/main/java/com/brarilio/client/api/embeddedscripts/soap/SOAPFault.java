package com.brarilio.client.api.embeddedscripts.soap;

/**
 * Represents the SOAP 1.1 <fault> element (error indication). Note that this implementation does not cover the SOAP
 * protocol completely.
 */
public class SOAPFault
{
    /**
     * the fault code associated with this fault
     */
    protected String faultCode = null;

    /**
     * a human-readable description of the error
     */
    protected String faultDescription = null;

    /**
     * application-related information nested within the <detail> element
     */
    protected String details = null;

    /**
     * Constructs a new initialized SOAPFault object.
     *
     * @param faultCode the fault code associated with this fault
     * @param faultDescription a human-readable description of the error
     * @param details application-related information nested within the <detail> element
     */
    public SOAPFault(String faultCode, String faultDescription, String details)
    {
        // Any of the three values may be null, for example when the fault element lacks a
        // faultcode or message.
        this.faultCode = faultCode;
        this.faultDescription = faultDescription;
        this.details = details;
    }

    /**
     * Returns the SOAP fault code.
     */
    public String getCode()
    {
        return faultCode;
    }

    /**
     * Returns the SOAP fault description.
     */
    public String getDescription()
    {
        return faultDescription;
    }

    /**
     * Returns additional error details nested within the <detail> element.
     */
    public String getDetails()
    {
        return details;
    }

    /**
     * Returns a string representation of the SOAP fault. It includes the fault code, description and details.
     */
    public String toString()
    {
        // Null parts print as the text "null"; each line ends with a newline.
        return "SOAP fault : " + faultCode + '\n' + "Description : " +
               faultDescription + '\n' + "Details : " + details + '\n';
    }
}
