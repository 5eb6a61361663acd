package com.ca.rp.plugins.dto.error;

/*
 * Stand-in for the calling release-orchestration server's own data class PluginErrorDto, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public class PluginErrorDto {

    private final ErrorCode code;
    private final String message;

    public PluginErrorDto(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
