/*
 * Error whose short message, for entityType Application, reads "Application not found".
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions;

public class EntityNotFoundException extends ServerException {

    public EntityNotFoundException(String entityType, String detailedMessage) {
        super(String.format("%s not found", entityType), detailedMessage);
    }
}
