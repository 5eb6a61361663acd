/*
 * Shared string constants: query-parameter names read by the dynamic-values endpoints, message
 * texts, and the map keys that Endpoint and Task use to pull values out of the endpoint and task
 * property maps. Keys must match the incoming property names exactly, because they are looked up
 * with Map.get and a mismatch quietly yields null.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk;

/**
 * This class holds the constants to be used by the plug-ins
 *
 */
public class Constants {

   /**
    * Query parameter names for the filter text and the result cap on the dynamic-values endpoints;
    * renaming either changes the request URLs callers must send.
    */
   public static final String FILTER_KEY = "filter";
   public static final String MAX_RESULTS = "max_results";

   /*****************
    * Messages and Errors
    **************************/
   public static final String DEPLOYED = "Deployed";

   public static final String PLUGIN_ERROR_MSG = "Internal Plug-in Error";
   public static final String INVALID_INPUT_MSG = "Invalid Input";
   public static final String AWS_EB_ERROR = "AWS Elastic Beanstalk Error";

   /*****************
    * API Call Constants
    **************************/
   public static final String IS_ABORTABLE = "isAbortable";
   public static final String ESTIMATED_PROGRESS = "progress";
   public static final String STATE = "state";

   public static final String CREATING_APP_VERSION = "Creating application version";
   public static final String CREATED_APP_VERSION = "Created application version";
   public static final String DEPLOYING_APPLICATION_VERSION = "Deploying application version";

    /*****************
    * Endpoint Input Keys
    **************************/
    public static final String ENDPOINT_S3_BUCKET = "s3Bucket";
    public static final String ENDPOINT_SECRET_KEY = "secretAccessKey";
    public static final String ENDPOINT_ACCESS_KEY = "accessKeyID";
    public static final String ENDPOINT_REGION = "region";
    public static final String ENDPOINT_SOURCE = "source";
    /**
     * Read by Task from the task properties, not by Endpoint from the endpoint properties.
     */
    public static final String ENDPOINT_S3_KEY ="s3Key";

    /*****************
     * Task Input Keys
     **************************/
   public static final String DEPLOY_TASK_ENV_NAME = "EnvironmentName";
   public static final String DEPLOY_TASK_DESC = "Description";
   public static final String DEPLOY_TASK_APPLICATION_NAME = "ApplicationName";
   public static final String DEPLOY_TASK_BUILD_NUMBER = "BuildNumber";
   public static final String DEPLOY_TASK_APPPLICATION_URL = "ApplicationURL";
}
