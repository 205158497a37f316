package com.renvirel.cityconnect.model;

/**
 * The photo sent with a dialog entry. Jackson writes the data as base64.
 */
public class TipDialogPhotoInfo
{
    private byte[] data;

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }

    public boolean dataIsNull()
    {
        return data == null;
    }

    public int dataLength()
    {
        return data.length;
    }
}
