package com.ca.cdd.plugins.aws.elasticbeanstalk.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

/**
 * Dynamic values service
 */
public interface DynamicValuesService
{
    /**
     * Get list of applications
     *
     * @param dynamicValuesInput Dynamic values request
     * @param promotionId        DARA promotion ID
     * @param instanceId         DARA instance ID
     * @return List of applications
     */
    DynamicValuesOutput getApplications(DynamicValuesInput dynamicValuesInput, String promotionId, int instanceId);

    /**
     * Get list of environments of an application
     *
     * @param dynamicValuesInput Dynamic values request
     * @param promotionId        DARA promotion ID
     * @param instanceId         DARA instance ID
     * @return List of environments
     */
    DynamicValuesOutput getEnvironments(DynamicValuesInput dynamicValuesInput, String promotionId, int instanceId);
}
