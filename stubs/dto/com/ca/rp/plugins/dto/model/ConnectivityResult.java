package com.ca.rp.plugins.dto.model;

/*
 * Stand-in for the calling release-orchestration server's own data class ConnectivityResult, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class ConnectivityResult {

    private boolean success;
    private String errorMessage;

    public ConnectivityResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
