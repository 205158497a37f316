package com.renvirel.cityconnect.exceptions;

/**
 * The server answered with a body that could not be read as the expected object.
 */
public class HTTPUnexpectedResponseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public HTTPUnexpectedResponseException()
    {
        super("Unexpected response from the server.");
    }
}
