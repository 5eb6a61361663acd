package com.ca.rp.plugins.dto.model;

import java.util.Map;

/*
 * Stand-in for the calling release-orchestration server's own data class DynamicValuesInput, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class DynamicValuesInput {

    private Map<String, String> endPointProperties;
    private Map<String, SerializablePair> pluginServiceContext;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public Map<String, SerializablePair> getPluginServiceContext() {
        return pluginServiceContext;
    }
}
