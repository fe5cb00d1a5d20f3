/*
 * Pairs a caption with a PortalURL parsed from a string; the URL may be left null, and toString
 * renders only the URL.
 */
package com.brarilio.client.api;

import com.dassault_systemes.catweb.base.net.url.PortalURL;

import java.net.MalformedURLException;

public class URL
{
    private PortalURL 			url = null;
    private String 			caption = "";

    public URL() {
    }

    public URL(String urlstring, String c) throws MalformedURLException {
        setUrl(urlstring);
        setCaption(c);
    }

    public void setCaption(String c) {
        caption = c;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * A null string clears the URL instead of being parsed, while a malformed string throws from
     * the PortalURL constructor before the field is assigned.
     */
    public void setUrl(String url2) throws MalformedURLException {
        if (url2 == null)
            url = null;
        else
            url = new PortalURL(url2);
    }

    public PortalURL getUrl() {
        return url;
    }

    public String toString() {
        return url.toString();

    }
}
