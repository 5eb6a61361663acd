package com.ca.rp.plugins.dto.error;

/*
 * Stand-in for the calling release-orchestration server's own data class ErrorCode, which no registry
 * serves. Written from the plug-in's callers, with only the members they use; Jackson binds it.
 */
public enum ErrorCode {
    UNEXPECTED
}
