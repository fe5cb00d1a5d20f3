/*
 * Stand-in for the portal URL class of the host portal, which no registry serves.
 * It holds only what this library calls and hands every call on to java.net.URL.
 */
package com.dassault_systemes.catweb.base.net.url;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PortalURL
{
    private URL url;

    public PortalURL(String spec) throws MalformedURLException
    {
        url = new URL(spec);
    }

    public URLConnection openConnection() throws IOException
    {
        return url.openConnection();
    }

    public String toString()
    {
        return url.toString();
    }
}
