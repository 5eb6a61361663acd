/*
 * Builds a task result through three factories, one per state: a running result carries progress,
 * a polling interval and an execution context, a finished one has a null context, and output
 * parameters and a deployed build number are added afterwards through setters.
 */
package com.ca.rp.plugins.dto.model;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the calling release-orchestration server's own data class ExternalTaskResult, which
 * no registry serves. Written from the plug-in's callers, with only the members they use; Jackson
 * writes its whole state: a running result asks to be polled again with its execution context.
 */
public class ExternalTaskResult {

    public enum TaskState {
        RUNNING, FINISHED, FAILED
    }

    private final TaskState state;
    private final String status;
    private final String message;
    private final Map<String, String> executionContext;
    private final Map<String, String> outputParameters = new HashMap<>();
    private Float progress;
    private Integer pollingInterval;
    private String deployedBuildNumber;

    private ExternalTaskResult(TaskState state, String status, String message, Map<String, String> executionContext) {
        this.state = state;
        this.status = status;
        this.message = message;
        this.executionContext = executionContext;
    }

    public static ExternalTaskResult createResponseForRunning(String status, String message, float progress,
                                                              int pollingInterval, Map<String, String> executionContext) {
        ExternalTaskResult result = new ExternalTaskResult(TaskState.RUNNING, status, message, executionContext);
        result.progress = progress;
        result.pollingInterval = pollingInterval;
        return result;
    }

    public static ExternalTaskResult createResponseForFinished(String status, String message) {
        return new ExternalTaskResult(TaskState.FINISHED, status, message, null);
    }

    public static ExternalTaskResult createResponseForFailure(String status, String message, Map<String, String> executionContext) {
        return new ExternalTaskResult(TaskState.FAILED, status, message, executionContext);
    }

    public void setOutputParameter(String name, String value) {
        outputParameters.put(name, value);
    }

    public void setDeployedBuildNumber(String deployedBuildNumber) {
        this.deployedBuildNumber = deployedBuildNumber;
    }

    public TaskState getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public Map<String, String> getOutputParameters() {
        return outputParameters;
    }

    public Float getProgress() {
        return progress;
    }

    public Integer getPollingInterval() {
        return pollingInterval;
    }

    public String getDeployedBuildNumber() {
        return deployedBuildNumber;
    }
}
