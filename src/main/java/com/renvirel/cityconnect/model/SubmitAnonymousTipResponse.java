/*
 * Holder for the two fields of the server's answer, webTipId and message, each null until set;
 * nothing is validated.
 */
package com.renvirel.cityconnect.model;

/**
 * The server's answer to a new tip.
 */
public class SubmitAnonymousTipResponse
{
    private String webTipId;
    private String message;

    public String getWebTipId() { return webTipId; }
    public void setWebTipId(String webTipId) { this.webTipId = webTipId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
