package com.ca.rp.plugins.dto.model;

import java.util.Map;

/*
 * Stand-in for the calling release-orchestration server's own data class ExternalTaskInputs, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class ExternalTaskInputs {

    private Map<String, String> endPointProperties;
    private Map<String, String> taskProperties;
    private Map<String, String> executionContext;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public Map<String, String> getTaskProperties() {
        return taskProperties;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }
}
