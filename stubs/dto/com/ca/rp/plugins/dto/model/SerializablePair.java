package com.ca.rp.plugins.dto.model;

import java.io.Serializable;

/*
 * Stand-in for the calling release-orchestration server's own data class SerializablePair, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class SerializablePair {

    private Serializable key;
    private Serializable value;

    public SerializablePair() {
    }

    public SerializablePair(Serializable key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public Serializable getKey() {
        return key;
    }

    public Serializable getValue() {
        return value;
    }
}
