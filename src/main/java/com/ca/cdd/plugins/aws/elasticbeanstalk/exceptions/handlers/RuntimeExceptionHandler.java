/*
 * Turns any RuntimeException that escapes a resource method, including the plug-in's own
 * exceptions, into a logged HTTP 400 response carrying a PluginErrorDto.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.handlers;

import com.ca.rp.plugins.dto.error.ErrorCode;
import com.ca.rp.plugins.dto.error.PluginErrorDto;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class RuntimeExceptionHandler implements ExceptionMapper<RuntimeException> {

    private static final Logger log = LoggerFactory.getLogger(RuntimeExceptionHandler.class);

    @Override
    public Response toResponse(RuntimeException e) {
        log.error("Runtime Error: {}", e);
        // Uses getMessage, so for a ServerException the client sees the detailed message, not the
        // short one.
        PluginErrorDto errorDto = new PluginErrorDto(ErrorCode.UNEXPECTED, e.getMessage());
        return Response.status(Response.Status.BAD_REQUEST).entity(errorDto).build();
    }
}
