package com.ca.rp.plugins.dto.model;

import java.util.List;

/*
 * Stand-in for the calling release-orchestration server's own data class ExternalApplicationsResponse, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class ExternalApplicationsResponse {

    private List<ExternalApplication> applications;

    public List<ExternalApplication> getApplications() {
        return applications;
    }

    public void setApplications(List<ExternalApplication> applications) {
        this.applications = applications;
    }
}
