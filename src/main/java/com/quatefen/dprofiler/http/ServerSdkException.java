/*
 * An IOException that carries an HTTP status code and status message, so code catching IOException
 * can still read the server's reply.
 */
package com.quatefen.dprofiler.http;

import java.io.IOException;

public final class ServerSdkException extends IOException
{
    private final int statusCode;
    private final String statusMessage;
    
    public ServerSdkException(final int statusCode, final String statusMessage)
    {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }
    
    public final int getStatusCode()
    {
        return statusCode;
    }
    
    public final String getStatusMessage()
    {
        return this.statusMessage;
    }
    
    /**
     * The constructor passes no message to IOException, so the superclass message is null and this
     * returns the fallback. For example, status 404 with message Not Found gives HTTP[404]: Not
     * Found.
     */
    @Override
    public final String getMessage()
    {
        final String message = super.getMessage();
        if (message != null && message.length() > 0)
        {
            return message;
        }
        return "HTTP[" + statusCode + "]: " + statusMessage;
    }
}
