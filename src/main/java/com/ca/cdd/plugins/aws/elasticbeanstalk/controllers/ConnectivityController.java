/*
 * Exposes POST /api/connectivity-test/connect, which takes a JSON connectivity input and returns
 * the connectivity service's result as JSON.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import com.ca.cdd.plugins.aws.elasticbeanstalk.services.ConnectivityService;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.impl.ConnectivityServiceImpl;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("connectivity-test")
public class ConnectivityController {
   private ConnectivityService connectivityService = new ConnectivityServiceImpl();

    @POST
    @Path("/connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ConnectivityResult connect(ConnectivityInput connectivityInput) {
        // Only the endpoint property map is handed on; any other fields of the input are ignored
        // here.
        return connectivityService.testConnectivity(connectivityInput.getEndPointProperties());
    }

}
