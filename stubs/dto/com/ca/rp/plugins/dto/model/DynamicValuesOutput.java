package com.ca.rp.plugins.dto.model;

import java.util.List;

/*
 * Stand-in for the calling release-orchestration server's own data class DynamicValuesOutput, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class DynamicValuesOutput {

    private final List<SerializablePair> values;
    private final int count;

    public DynamicValuesOutput(List<SerializablePair> values, int count) {
        this.values = values;
        this.count = count;
    }

    public List<SerializablePair> getValues() {
        return values;
    }

    public int getCount() {
        return count;
    }
}
