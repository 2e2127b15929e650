/*
 * Implements HttpResponse as a simple holder for response headers, a status line and an entity.
 * Only setHeader(String, String), setStatusLine(StatusLine) and setEntity store anything, and
 * getAllHeaders, getStatusLine and getEntity return that data. A caller fills the object in
 * through those setters before reading it back.
 */
package com.tencent.qalhttp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;

public class QALVolleyHttpResponse implements HttpResponse
{
    /**
     * Holds one value per header name; a second setHeader with the same name replaces the first.
     */
    Map<String,String> headers = new HashMap<>();
    StatusLine statusline;
    HttpEntity httpEntity;
    @Override
    public void addHeader(Header header)
    {

    }

    @Override
    public void addHeader(String name, String value)
    {

    }

    @Override
    public boolean containsHeader(String name)
    {
        return false;
    }

    @Override
    public Header[] getAllHeaders()
    {
        Header[] rheaders = null;
        // The map is created with the object, but the field is package-visible, so this guard
        // returns null if same-package code has set it to null.
        if(headers == null)
        {
            return null;
        }
        // The array has exactly one entry per map key, in HashMap iteration order rather than
        // insertion order; two stored headers give a length-2 array.
        rheaders = new Header[headers.size()];
        int i = 0;
        for(String key : headers.keySet())
        {
            rheaders[i] = new BasicHeader(key,headers.get(key));
            i++;
        }
        return rheaders;
    }

    @Override
    public Header getFirstHeader(String name)
    {
        return null;
    }

    @Override
    public Header[] getHeaders(String name)
    {
        return null;
    }

    @Override
    public Header getLastHeader(String name)
    {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public HttpParams getParams()
    {
        return null;
    }

    @Override
    public ProtocolVersion getProtocolVersion()
    {
        return null;
    }

    @Override
    public HeaderIterator headerIterator()
    {
        return null;
    }

    @Override
    public HeaderIterator headerIterator(String name)
    {
        return null;
    }

    @Override
    public void removeHeader(Header header)
    {

    }

    @Override
    public void removeHeaders(String name)
    {

    }

    @Override
    public void setHeader(Header header)
    {

    }

    @Override
    public void setHeader(String name, String value)
    {
        // For example, setting "Content-Type" twice keeps only the second value.
        headers.put(name,value);
    }

    @Override
    public void setHeaders(Header[] headers)
    {

    }

    @Override
    public void setParams(HttpParams params)
    {

    }

    @Override
    public HttpEntity getEntity()
    {
        return httpEntity;
    }

    @Override
    public Locale getLocale()
    {
        return null;
    }

    @Override
    public StatusLine getStatusLine()
    {
        // This stays null until setStatusLine(StatusLine) has been called.
        return statusline;
    }

    @Override
    public void setEntity(HttpEntity entity)
    {
        // The entity is kept as given and returned unchanged by getEntity.
        this.httpEntity = entity;
    }

    @Override
    public void setLocale(Locale locale)
    {

    }

    @Override
    public void setReasonPhrase(String reason) throws IllegalStateException
    {

    }

    @Override
    public void setStatusCode(int code) throws IllegalStateException
    {

    }

    @Override
    public void setStatusLine(StatusLine statusline)
    {
        this.statusline = statusline;
    }

    @Override
    public void setStatusLine(ProtocolVersion version, int code)
    {

    }

    @Override
    public void setStatusLine(ProtocolVersion version, int code, String reason)
    {

    }

}
