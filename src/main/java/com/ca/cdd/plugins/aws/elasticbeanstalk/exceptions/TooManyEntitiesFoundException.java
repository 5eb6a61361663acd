/*
 * Error whose short message, for entityType Environment, reads "Too many Environment entities".
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions;

public class TooManyEntitiesFoundException extends ServerException {

    public TooManyEntitiesFoundException(String entityType, String detailedMessage) {
        super(String.format("Too many %s entities", entityType), detailedMessage);
    }
}
