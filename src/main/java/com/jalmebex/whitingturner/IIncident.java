package com.jalmebex.whitingturner;

import java.util.List;

/**
 * Receives the incident types chosen in IncidentDialog.
 */
public interface IIncident {

    void selectedIncidents(List<String> incidents);
}
