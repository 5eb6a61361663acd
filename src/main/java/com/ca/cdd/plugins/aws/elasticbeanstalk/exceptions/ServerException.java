package com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions;

/**
 * A short message, which generally represents one or two words, and a message that is a little longer, which is a description
 * of the error
 */
public class ServerException extends RuntimeException {

    private String shortMessage;

    public ServerException(String shortMessage, String detailedMessage) {
        // The detailed text becomes getMessage(), and the short summary is kept separately for
        // callers that want it.
        super(detailedMessage);
        this.shortMessage = shortMessage;
    }

    public String getShortMessage() {
        return shortMessage;
    }
}
