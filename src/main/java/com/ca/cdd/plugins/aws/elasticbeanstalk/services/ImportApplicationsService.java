package com.ca.cdd.plugins.aws.elasticbeanstalk.services;

import com.ca.rp.plugins.dto.model.ExternalApplicationSourceInput;
import com.ca.rp.plugins.dto.model.ExternalApplicationsResponse;

/**
 * Import applications service
 */
public interface ImportApplicationsService
{
    /**
     * Import applications and environments
     *
     * @return List of applications and environments
     */
    ExternalApplicationsResponse importApplicationsAndEnvironments(ExternalApplicationSourceInput externalApplicationSourceInput);
}
