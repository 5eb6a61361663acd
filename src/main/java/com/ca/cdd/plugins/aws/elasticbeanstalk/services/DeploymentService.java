package com.ca.cdd.plugins.aws.elasticbeanstalk.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

/**
 * Deployment service
 */
public interface DeploymentService
{

    /**
     * Create an application version and deploy it
     *
     * @param taskInputs Deployment task inputs
     * @return Deployment result
     */
    ExternalTaskResult createAppVersionAndDeploy(ExternalTaskInputs taskInputs);
}
