package com.brarilio.client.api.embeddedscripts.soap;

/**
 * Factory class for obtaining a reference to an ISOAPCall subclass implementation.
 */
final class SOAPCallFactory {

  /**
   * Returns a new initialized SOAPCall object. Only a single SOAPCall implementation is available.
   *
   * @param uploadURL the location to upload the attached files to
   */
  public static ISOAPCall getSOAPCall(String uploadURL)

  {
    // Every call returns a fresh object.
    return new SOAPCall(uploadURL);
  }

}
