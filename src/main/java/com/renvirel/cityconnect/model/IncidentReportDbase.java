package com.renvirel.cityconnect.model;

import java.util.ArrayList;

/**
 * A crime report: its incidents and the sex offenders of its area.
 */
public class IncidentReportDbase
{
    private final ArrayList<IncidentDbase> incidents = new ArrayList<IncidentDbase>();
    private final ArrayList<SexOffenderDbase> sexOffenders = new ArrayList<SexOffenderDbase>();

    public ArrayList<IncidentDbase> getIncidents() { return incidents; }
    public ArrayList<SexOffenderDbase> getSexOffenders() { return sexOffenders; }
}
