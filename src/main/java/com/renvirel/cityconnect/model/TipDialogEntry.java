/*
 * Holder for one entry; TipsoftDataHelper.saveTipDialogEntryToDbase copies its four fields into a
 * tip_dialog_entries row.
 */
package com.renvirel.cityconnect.model;

/**
 * One message of a tip's dialog between the tipster and the agency.
 */
public class TipDialogEntry
{
    /**
     * Together with webTipId, this id selects the row that clearTipDialogsEntryFromDbase deletes.
     */
    private int tipDialogEntryId;
    private String webTipId;
    private String message;
    /**
     * Kept as unparsed text and stored unchanged.
     */
    private String updatedAt;

    public int getTipDialogEntryId() { return tipDialogEntryId; }
    public void setTipDialogEntryId(int tipDialogEntryId) { this.tipDialogEntryId = tipDialogEntryId; }
    public String getWebTipId() { return webTipId; }
    public void setWebTipId(String webTipId) { this.webTipId = webTipId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
}
