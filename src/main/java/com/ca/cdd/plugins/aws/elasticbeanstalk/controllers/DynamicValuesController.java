/*
 * Exposes two POST endpoints under /api/dynamic-values that list applications and environments,
 * passing the JSON body plus the filter and max_results query parameters straight to the
 * dynamic-values service.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import com.ca.cdd.plugins.aws.elasticbeanstalk.Constants;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.DynamicValuesService;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.impl.DynamicValuesServiceImpl;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("dynamic-values")
public class DynamicValuesController {

    private DynamicValuesService dynamicValuesService = new DynamicValuesServiceImpl();

    /**
     * An absent filter arrives as an empty string; an absent max_results arrives as 0, the JAX-RS
     * default for a primitive int, and a non-integer value makes the request fail before this
     * method runs.
     */
    @POST
    @Path("/applications")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getApplications(DynamicValuesInput dynamicValuesInput,
                                               @DefaultValue("") @QueryParam(Constants.FILTER_KEY) String filter,
                                               @QueryParam(Constants.MAX_RESULTS) int maxResult) {
        return dynamicValuesService.getApplications(dynamicValuesInput, filter, maxResult);
    }

    /**
     * Same parameter handling as the applications endpoint; only the service method called
     * differs.
     */
    @POST
    @Path("/environments")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getEnvironments(DynamicValuesInput dynamicValuesInput,
                                               @DefaultValue("") @QueryParam(Constants.FILTER_KEY) String filter,
                                               @QueryParam(Constants.MAX_RESULTS) int maxResult) {
        return dynamicValuesService.getEnvironments(dynamicValuesInput, filter, maxResult);
    }
}
