package com.ca.rp.plugins.dto.model;

/*
 * Stand-in for the calling release-orchestration server's own data class ExternalEnvironment, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class ExternalEnvironment {

    private final String id;
    private final String name;
    private final String description;

    public ExternalEnvironment(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
