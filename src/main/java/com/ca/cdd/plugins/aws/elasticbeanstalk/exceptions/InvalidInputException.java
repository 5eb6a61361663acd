/*
 * Unchecked error thrown when endpoint or task property maps are missing.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions;

public class InvalidInputException extends RuntimeException {

    public InvalidInputException(String message) {
        super(message);
    }
}
