package com.renvirel.cityconnect.model;

/**
 * A new anonymous tip. The password is chosen by the tipster and guards the tip's dialog.
 */
public class SubmitAnonymousTipRequest
{
    private String agencyId;
    private String offenseType;
    private String tipText;
    private String password;

    public String getAgencyId() { return agencyId; }
    public void setAgencyId(String agencyId) { this.agencyId = agencyId; }
    public String getOffenseType() { return offenseType; }
    public void setOffenseType(String offenseType) { this.offenseType = offenseType; }
    public String getTipText() { return tipText; }
    public void setTipText(String tipText) { this.tipText = tipText; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
