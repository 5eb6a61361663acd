package com.ca.cdd.plugins.aws.elasticbeanstalk.services;

import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

/**
 * Test connectivity service
 */
public interface ConnectivityService
{
    /**
     * Test connectivity to AWS EB endpoint
     *
     * @param endPointProperties endpoint properties
     * @return connectivity result
     */
    ConnectivityResult testConnectivity(Map<String, String> endPointProperties);
}
