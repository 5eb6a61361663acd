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
     * @param filter             Text that the returned names must contain
     * @param maxResult          Most names to return
     * @return List of applications
     */
    DynamicValuesOutput getApplications(DynamicValuesInput dynamicValuesInput, String filter, int maxResult);

    /**
     * Get list of environments of an application
     *
     * @param dynamicValuesInput Dynamic values request
     * @param filter             Text that the returned names must contain
     * @param maxResult          Most names to return
     * @return List of environments
     */
    DynamicValuesOutput getEnvironments(DynamicValuesInput dynamicValuesInput, String filter, int maxResult);
}
