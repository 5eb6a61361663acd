/*
 * Parses a deployment task property map into environment, application, build number, description
 * and S3 key, rejecting a null or empty map with InvalidInputException; keys that are absent leave
 * their field null.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.objects;

import com.ca.cdd.plugins.aws.elasticbeanstalk.Constants;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.InvalidInputException;

import java.util.Map;

public class Task {


    private String envName;
    private String appName;
    private String buildNumber;
    private String s3Key;

    private String desc;

    /**
     * Declares the checked Exception, so callers must catch or declare it even though the only
     * throw here is the unchecked InvalidInputException.
     */
    public Task(Map<String, String> taskProperties) throws Exception {

        if (taskProperties != null && !taskProperties.isEmpty()) {
            envName = taskProperties.get(Constants.DEPLOY_TASK_ENV_NAME);
            desc = taskProperties.get(Constants.DEPLOY_TASK_DESC);
            appName = taskProperties.get(Constants.DEPLOY_TASK_APPLICATION_NAME);
            buildNumber = taskProperties.get(Constants.DEPLOY_TASK_BUILD_NUMBER);
            // The S3 key comes from the task map under the endpoint-section constant s3Key.
            s3Key = taskProperties.get(Constants.ENDPOINT_S3_KEY);
        } else {
            throw new InvalidInputException("There are no task properties.");
        }
    }

    public String getEnvName() {
        return envName;
    }

    public String getAppName() {
        return appName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getS3Key() {
        return s3Key;
    }

    public String getDesc() {
        return desc;
    }
}
