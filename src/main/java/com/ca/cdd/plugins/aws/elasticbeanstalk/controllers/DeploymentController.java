/*
 * Exposes POST /api/deploy, which runs a deployment when the action query parameter is execute and
 * otherwise returns a failure result instead of throwing.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import com.ca.cdd.plugins.aws.elasticbeanstalk.services.DeploymentService;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.impl.DeploymentServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("deploy")
public class DeploymentController {
    private DeploymentService deploymentService = new DeploymentServiceImpl();

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult execute(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {
        // The check ignores case, so EXECUTE also matches; a missing action is null, fails the
        // check and takes the else branch.
        if ("execute".equalsIgnoreCase(action)) {
            return deploymentService.createAppVersionAndDeploy(taskInputs);
        } else {
            // For action=status this gives "status is not supported for this API as action
            // parameter".
            String detailedMessage = String.format("%s is not supported for this API as %s parameter", action, "action");
            return ExternalTaskResult.createResponseForFailure("Unknown Action", detailedMessage, taskInputs.getExecutionContext());
        }
    }
}
