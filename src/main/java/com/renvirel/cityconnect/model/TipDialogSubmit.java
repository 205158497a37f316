/*
 * Holder for a dialog entry to send: tip id, password, message and photo, with no logic of its
 * own.
 */
package com.renvirel.cityconnect.model;

/**
 * A new dialog entry sent by the tipster, with an optional photo.
 */
public class TipDialogSubmit
{
    private String webTipId;
    private String password;
    private String message;
    /**
     * May stay null when no photo is sent; TipDialogPhotoInfo.dataIsNull tells whether a present
     * photo has data.
     */
    private TipDialogPhotoInfo photoInfo;

    public String getWebTipId() { return webTipId; }
    public void setWebTipId(String webTipId) { this.webTipId = webTipId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public TipDialogPhotoInfo getPhotoInfo() { return photoInfo; }
    public void setPhotoInfo(TipDialogPhotoInfo photoInfo) { this.photoInfo = photoInfo; }
}
