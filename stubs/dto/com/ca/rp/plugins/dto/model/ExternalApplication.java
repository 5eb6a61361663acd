package com.ca.rp.plugins.dto.model;

import java.util.List;

/*
 * Stand-in for the calling release-orchestration server's own data class ExternalApplication, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class ExternalApplication {

    private final String id;
    private final String name;
    private final String description;
    private final List<ExternalEnvironment> environments;

    public ExternalApplication(String id, String name, String description, List<ExternalEnvironment> environments) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.environments = environments;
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

    public List<ExternalEnvironment> getEnvironments() {
        return environments;
    }
}
