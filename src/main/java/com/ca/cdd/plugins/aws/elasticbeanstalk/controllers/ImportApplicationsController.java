/*
 * Exposes POST /api/application-source/applications, which hands the whole JSON application-source
 * input to the import service and returns the applications-and-environments response it builds.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import com.ca.cdd.plugins.aws.elasticbeanstalk.services.ImportApplicationsService;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.impl.ImportApplicationsServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalApplicationSourceInput;
import com.ca.rp.plugins.dto.model.ExternalApplicationsResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("application-source")
public class ImportApplicationsController {

    private ImportApplicationsService importApplicationsService = new ImportApplicationsServiceImpl();

    @POST
    @Path("/applications")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalApplicationsResponse getApplicationsAndEnvironments(ExternalApplicationSourceInput externalApplicationInput) {
        // No checks or mapping happen here; runtime exceptions from the service reach
        // RuntimeExceptionHandler and become a 400 response.
        return importApplicationsService.importApplicationsAndEnvironments(externalApplicationInput);
    }
}
