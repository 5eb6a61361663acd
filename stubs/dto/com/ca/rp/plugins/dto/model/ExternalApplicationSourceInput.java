package com.ca.rp.plugins.dto.model;

import java.util.Map;

/*
 * Stand-in for the calling release-orchestration server's own data class ExternalApplicationSourceInput, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class ExternalApplicationSourceInput {

    private Map<String, String> endPointProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }
}
