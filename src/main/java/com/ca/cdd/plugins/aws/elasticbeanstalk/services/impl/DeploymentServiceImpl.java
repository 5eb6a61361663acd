/*
 * Deploys an S3 artifact to an Elastic Beanstalk environment as a state machine driven by repeated
 * calls. Each call rebuilds the endpoint, task, version label and EB client from the inputs, then
 * reads the state key from the execution context to choose a phase. The first call renames the
 * artifact and requests an application version; later calls wait for the version's creation date,
 * point the environment at it, and wait for a Ready environment running it. Phases write the next
 * state and progress into the context returned with each running result, and any exception becomes
 * a failure result.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.services.impl;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.AWSElasticBeanstalkException;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationVersionDescription;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationVersionRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationVersionsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationVersionsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsResult;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentStatus;
import com.amazonaws.services.elasticbeanstalk.model.S3Location;
import com.amazonaws.services.elasticbeanstalk.model.UpdateEnvironmentRequest;
import com.amazonaws.services.elasticbeanstalk.model.UpdateEnvironmentResult;
import com.amazonaws.services.s3.AmazonS3;
import com.ca.cdd.plugins.aws.elasticbeanstalk.Constants;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.EntityNotFoundException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.InvalidInputException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.ServerException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.TooManyEntitiesFoundException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.objects.Endpoint;
import com.ca.cdd.plugins.aws.elasticbeanstalk.objects.Task;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.DeploymentService;
import com.ca.cdd.plugins.aws.elasticbeanstalk.utils.AwsEbPluginUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deployment service implementation
 *
 * Runs one deployment as a state machine spread over several calls. Each call reads "state"
 * from the execution context and does one phase. It returns a running result that asks to be
 * polled again, with the updated context, until a finished or failed result.
 */
public class DeploymentServiceImpl implements DeploymentService
{
    private static final Logger logger = LoggerFactory.getLogger(DeploymentServiceImpl.class);

    /**
     * Milliseconds the caller is told to wait before the next call; also the time step in the
     * progress estimate.
     */
    private static final int POLLING_INTERVAL = 2000;
    private static final float ESTIMATED_DEPLOY_TIME = 30;
    private static final float MILLISECONDS_IN_SECOND = 1000;
    /**
     * Progress points added per running response: (2000 / 1000) * 100 / 30 ≈ 6.67. The int divided
     * by a float yields a float, so there is no integer truncation.
     */
    private static final float PROGRESS_FACTOR = (POLLING_INTERVAL / MILLISECONDS_IN_SECOND) * 100 / ESTIMATED_DEPLOY_TIME;

    private static final String APP_VERSION_DELIMITER = "_";
    private static final String FILE_VERSION_DELIMITER = "_";

    /**
     * These fields are reassigned from the task inputs at the start of each call and read by every
     * phase method, so the phase methods only work after that setup.
     */
    private Map<String, String> executionContext;
    private AWSElasticBeanstalk eb;
    private String versionLabel;
    private Task task;
    private Endpoint endpoint;
    /**
     * Set only on the first call, which is the only phase that reads it.
     */
    private String versionedArtifactName;

    @Override
    public ExternalTaskResult createAppVersionAndDeploy(ExternalTaskInputs taskInputs)
    {
        ExternalTaskResult output;

        try
        {
            // Execution context - from the task inputs
            executionContext = taskInputs.getExecutionContext() == null ? new HashMap<>() : taskInputs.getExecutionContext();

            // Endpoints details
            Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
            // Supplies the bucket name and is handed to both client factories.
            endpoint = new Endpoint(endpointProperties);

            // Task details
            Map<String, String> taskProperties = taskInputs.getTaskProperties();
            // Supplies the application, environment, S3 key, build number and description used by
            // all phases.
            task = new Task(taskProperties);

            // Rebuilt on every call; for example, application shop with build 42 gives shop_42, so
            // each phase targets the same label while the task properties stay the same.
            versionLabel = buildApplicationVersionName();

            // Prepare the EB client
            eb = AwsEbPluginUtils.getAwsEbClient(endpoint);

            /* Deploying the application to EB happens in the following order:
            1. CREATE the application version and store in EB
            2. DEPLOY the version of the application to an EB environment
            3. CHECK on the current deployment state of the EB environment
            */

            // Execution context updated at the end of each phase so that
            // DARA will be able to understand EB's current state and move to the next phase
            String state = executionContext.get(Constants.STATE);

            // No state indicates this is the first execution
            if (state == null)
            {
                // Order matters: the versioned name must exist before the label check compares
                // against it, and the artifact must sit under that name before the version request
                // points EB at it.
                versionedArtifactName = createVersionedArtifactName();
                validateExistingApplicationVersion();
                copyAndRenameS3Artifact();
                output = createApplicationVersion();
            }
            else
            {
                logger.debug("State is [{}]", state);
                // States advance from CREATING_APP_VERSION to CREATED_APP_VERSION to
                // DEPLOYING_APPLICATION_VERSION. A phase that is not ready yet returns running
                // without changing the state, so the next call repeats it.
                switch (state)
                {
                    case Constants.CREATING_APP_VERSION:
                        output = validateApplicationVersionCreated();
                        break;
                    case Constants.CREATED_APP_VERSION:
                        output = deployAppVersionToEnv();
                        break;
                    case Constants.DEPLOYING_APPLICATION_VERSION:
                        output = validateDeploymentStatus();
                        break;
                    default:
                        // An unknown state fails through the invalid-input handler instead of
                        // being treated as a first run.
                        throw new InvalidInputException(String.format("Invalid execution state received: [%s]", state));
                }
            }
        }
        catch (AWSElasticBeanstalkException e)
        {
            logger.warn("Caught an Elastic Beanstalk exception", e);
            // Each failure response passes the context as found in the task inputs, not the field,
            // with a short code chosen by the exception type.
            output = ExternalTaskResult.createResponseForFailure(
                    Constants.AWS_EB_ERROR,
                    e.getLocalizedMessage(),
                    taskInputs.getExecutionContext());
        }
        catch (ServerException e)
        {
            logger.warn("Data within the Elastic Beanstalk server is inconsistent", e);
            output = ExternalTaskResult.createResponseForFailure(
                    e.getShortMessage(),
                    e.getLocalizedMessage(),
                    taskInputs.getExecutionContext());
        }
        catch (InvalidInputException e)
        {
            logger.warn("An invalid input exception has occurred", e);
            output = ExternalTaskResult.createResponseForFailure(
                    Constants.INVALID_INPUT_MSG,
                    e.getLocalizedMessage(),
                    taskInputs.getExecutionContext());
        }
        catch (Exception e)
        {
            // Any other exception, such as an S3 client error, fails with the generic plugin error
            // code.
            logger.warn("An unexpected exception has occurred", e);
            output = ExternalTaskResult.createResponseForFailure(
                    Constants.PLUGIN_ERROR_MSG,
                    e.getLocalizedMessage(),
                    taskInputs.getExecutionContext());
        }

        return output;
    }

    private String buildApplicationVersionName()
    {
        // Uses the same delimiter as the artifact name, so the label and the renamed file share
        // the build number.
        return task.getAppName() + APP_VERSION_DELIMITER + task.getBuildNumber();
    }

    private ExternalTaskResult deployAppVersionToEnv() throws AWSElasticBeanstalkException
    {
        // Assigning application version to a running environment
        logger.info("Running deployment with versionLabel [{}], envName [{}] and description [{}]",
                versionLabel,
                task.getEnvName(),
                task.getDesc());

        UpdateEnvironmentRequest updateEnvRequest = new UpdateEnvironmentRequest()
                .withVersionLabel(versionLabel)
                .withEnvironmentName(task.getEnvName())
                .withDescription(task.getDesc());

        // Pointing the named environment at the label starts the deployment; the returned status
        // tells whether the environment is already Ready.
        UpdateEnvironmentResult result = eb.updateEnvironment(updateEnvRequest);

        String status = result.getStatus();
        String appURL = result.getEndpointURL();
        logger.debug("Deployment status is [{}], application URL [{}]", status, appURL);
        // Kept in the context because the finished response may be built by a later call, which
        // reads the URL back from there.
        executionContext.put(Constants.DEPLOY_TASK_APPPLICATION_URL, appURL);

        ExternalTaskResult output;

        // If the environment is already ready return success, otherwise keep polling
        if (EnvironmentStatus.Ready.toString().equals(status))
        {
            // Already Ready: finishes now without entering the polling state.
            output = createResponseForFinished();
        }
        else
        {
            // Otherwise the next call polls the environment through validateDeploymentStatus.
            executionContext.put(Constants.STATE, Constants.DEPLOYING_APPLICATION_VERSION);
            output = createResponseForRunning(Constants.DEPLOYING_APPLICATION_VERSION);
        }
        return output;
    }

    private ExternalTaskResult createApplicationVersion() throws Exception
    {
        CreateApplicationVersionRequest versionRequest = new CreateApplicationVersionRequest();
        versionRequest.setVersionLabel(versionLabel);
        versionRequest.setApplicationName(task.getAppName());

        // Configuring the source of the application version
        S3Location s3Location = new S3Location(endpoint.getBucketName(), versionedArtifactName);
        versionRequest.setSourceBundle(s3Location);

        // Lets EB create the application as well if none with that name exists yet.
        versionRequest.setAutoCreateApplication(true);

        logger.info("Creating application version [{}] for application [{}] with bucket [{}] and s3key [{}]",
                versionLabel,
                task.getAppName(),
                endpoint.getBucketName(),
                task.getS3Key());

        // Prepare the execution context for the next phase
        executionContext.put(Constants.STATE, Constants.CREATING_APP_VERSION);

        ExternalTaskResult output;

        // Call the create application version - ignore if application version already exists
        try
        {
            // The state was set to CREATING before this call, so after a successful request the
            // next call polls for the creation date.
            eb.createApplicationVersion(versionRequest);
            output = createResponseForRunning(Constants.CREATING_APP_VERSION);
        }
        catch (AWSElasticBeanstalkException e)
        {
            // Only this exact error code and this exact message count as "already exists"; any
            // difference in EB's wording takes the rethrow path.
            String errMsg = String.format("Application Version %s already exists.", versionLabel);

            // If the application version already exists, do not throw the exception (allow the build to continue).
            // Else, in case another error occurs, re-throw the exception.
            if ("InvalidParameterValue".equals(e.getErrorCode()) && errMsg.equals(e.getErrorMessage()))
            {
                logger.info(errMsg);

                // Prepare the execution context for the next phase
                executionContext.put(Constants.STATE, Constants.CREATED_APP_VERSION);
                // Skips the creation polling because the version exists;
                // validateExistingApplicationVersion already required any existing version to
                // point at the versioned artifact.
                output = createResponseForRunning(Constants.CREATED_APP_VERSION);
            }
            else
            {
                // Any other EB error reaches the caller's EB failure handler.
                throw e;
            }
        }

        return output;
    }

    private ExternalTaskResult validateApplicationVersionCreated() throws Exception
    {
        // Lets find the application version and see if it's ready.
        logger.debug("Validating application version [{}] was created", versionLabel);
        DescribeApplicationVersionsResult result = eb.describeApplicationVersions(
                new DescribeApplicationVersionsRequest().withVersionLabels(versionLabel));

        List<ApplicationVersionDescription> appVersions = result.getApplicationVersions();
        // Any count other than one, zero included, throws TooManyEntitiesFoundException.
        if (appVersions.size() != 1)
        {
            String message = String.format("Got more than one application version with name [%s]", versionLabel);
            throw new TooManyEntitiesFoundException("application version", message);
        }

        ApplicationVersionDescription appVersion = appVersions.get(0);
        Date dateCreated = appVersion.getDateCreated();

        ExternalTaskResult output;

        // Still creating while no creation date is set
        if (dateCreated == null)
        {
            // The state stays CREATING_APP_VERSION, so the next call checks again.
            output = createResponseForRunning(Constants.CREATING_APP_VERSION);
        }
        else
        {
            // The next call deploys the version.
            executionContext.put(Constants.STATE, Constants.CREATED_APP_VERSION);
            output = createResponseForRunning(Constants.CREATED_APP_VERSION);
        }
        return output;
    }

    private void validateExistingApplicationVersion() throws Exception
    {
        logger.debug("Checking existence and validity of application version [{}]", versionLabel);
        // An existing application version must be unique and point to the versioned artifact
        DescribeApplicationVersionsResult result = eb.describeApplicationVersions(
                new DescribeApplicationVersionsRequest().withVersionLabels(versionLabel));

        List<ApplicationVersionDescription> appVersions = result.getApplicationVersions();
        // No existing version passes, because one will be created.
        if (appVersions.size() > 1)
        {
            String message = String.format("Got more than one application version with name [%s]", versionLabel);
            throw new TooManyEntitiesFoundException("application version", message);
        }
        // A single existing version passes only if its source key equals the versioned artifact
        // name. For example, shop_42 must point at app_42.zip, so a rerun of the same build reuses
        // it, while a label bound to other content fails.
        if (appVersions.size() == 1)
        {
            String existingS3Key = appVersions.get(0).getSourceBundle().getS3Key();

            if (!versionedArtifactName.equals(existingS3Key))
            {
                String msg = String.format("Found an invalid existing version label [%s]. " +
                                "Expected source [%s] and found [%s]",
                        versionLabel,
                        versionedArtifactName,
                        existingS3Key);
                // Handled in createAppVersionAndDeploy by the ServerException branch, which takes
                // its short message from this exception.
                throw new ServerException("Invalid version label", msg);
            }
        }
    }

    private ExternalTaskResult validateDeploymentStatus() throws AWSElasticBeanstalkException
    {
        // describe environment request by environment name and version label - check the response
        DescribeEnvironmentsRequest describeEnvironmentsRequest = new DescribeEnvironmentsRequest()
                .withEnvironmentNames(task.getEnvName())
                .withVersionLabel(versionLabel);

        logger.info("Checking deployment status with envName [{}] and versionLabel [{}]",
                task.getEnvName(),
                versionLabel);
        // Filtered by environment name and version label, so an empty result means the environment
        // does not yet run this version.
        DescribeEnvironmentsResult result = eb.describeEnvironments(describeEnvironmentsRequest);

        ExternalTaskResult output;

        if (result.getEnvironments().isEmpty())
        {
            logger.debug("Deployment status with envName [{}] and versionLabel [{}] is not ready",
                    task.getEnvName(),
                    versionLabel);
            // Not deployed yet: keep polling in the same state.
            output = createResponseForRunning(Constants.DEPLOYING_APPLICATION_VERSION);
        }
        else
        {
            // Get environments that are ready
            List<EnvironmentDescription> envDescList = result.getEnvironments()
                    .stream()
                    .filter(currEnvDesc -> EnvironmentStatus.Ready.toString().equals(currEnvDesc.getStatus()))
                    .collect(Collectors.toList());

            // Check if there is at least one environment with ready status
            if (envDescList.isEmpty())
            {
                logger.debug("No environment found with ready status. environment name is [{}]",
                        task.getEnvName());
                // The version is attached, but no matching environment is Ready yet, so keep
                // polling.
                output = createResponseForRunning(Constants.DEPLOYING_APPLICATION_VERSION);
            }
            else
            {
                // Take the first environment description with ready status
                EnvironmentDescription envDesc = envDescList.get(0);

                String status = envDesc.getStatus();
                Boolean isAbortable = envDesc.getAbortableOperationInProgress();

                // Records whether EB reports an abortable operation still in progress on the
                // chosen environment.
                executionContext.put(Constants.IS_ABORTABLE, isAbortable.toString());

                logger.debug("Deployment status check - status is [{}]. deployment can be aborted is [{}]",
                        status,
                        isAbortable);

                // Finishes on the first Ready match; the state key is left as
                // DEPLOYING_APPLICATION_VERSION.
                output = createResponseForFinished();
            }
        }
        return output;
    }

    private float calculateProgress()
    {
        // Get previous progress from session context
        String estimatedProgress = executionContext.get(Constants.ESTIMATED_PROGRESS);

        // A missing value means no running response has been built yet in this deployment, so
        // counting starts at 0.
        float progress = estimatedProgress != null ? Float.parseFloat(estimatedProgress) : 0f;

        // Add progress (don't exceed 100%)
        if (progress + PROGRESS_FACTOR < 100)
        {
            // Added only while the sum stays below 100, for example 0, then 6.67, then 13.33. Once
            // a step would reach 100 the value holds, so a running response never reports 100.
            progress += PROGRESS_FACTOR;
        }

        logger.debug("Deployment estimated progress is [{}%]", progress);
        // Stored back as text so that the next call continues from this value.
        executionContext.put(Constants.ESTIMATED_PROGRESS, Float.toString(progress));
        return progress;
    }

    private void copyAndRenameS3Artifact() throws Exception
    {
        // Get the s3 client
        AmazonS3 s3 = AwsEbPluginUtils.getAwsS3Client(endpoint);

        // Check if descriptive name for the artifact (versionedArtifactName) already exist
        boolean isVersionedArtifactExist = s3.doesObjectExist(endpoint.getBucketName(), versionedArtifactName);

        // Copy s3 artifact to descriptive name for release deployment
        if (isVersionedArtifactExist)
        {
            // Already renamed, for example by an earlier run of the same build, so nothing is
            // copied and the original key is not checked.
            logger.info("Versioned artifact [{}] already exist on S3 bucket [{}]",
                    versionedArtifactName,
                    endpoint.getBucketName());
        }
        else
        {
            boolean isUnversionedArtifactExist = s3.doesObjectExist(endpoint.getBucketName(), task.getS3Key());
            if (!isUnversionedArtifactExist)
            {
                String msg = String.format("The artifact %s you are trying to deploy does not exist in the specified S3 bucket", task.getS3Key());
                // Fails before any copy when neither the versioned object nor the original object
                // exists.
                throw new EntityNotFoundException("S3 Artifact", msg);
            }

            logger.info("Non versioned artifact [{}] was found on S3 bucket [{}]. Copying to [{}]",
                    task.getS3Key(),
                    endpoint.getBucketName(),
                    versionedArtifactName);
            // A copy followed by a delete in the same bucket acts as a rename. The delete only
            // runs after the copy returns, so the artifact survives a failed copy.
            s3.copyObject(endpoint.getBucketName(), task.getS3Key(), endpoint.getBucketName(), versionedArtifactName);

            logger.info("Copy to S3 finished successfully. Deleting Non versioned artifact [{}]", task.getS3Key());

            s3.deleteObject(endpoint.getBucketName(), task.getS3Key());
            logger.info("Non versioned artifact [{}] was deleted successfully", task.getS3Key());
        }
    }

    private String createVersionedArtifactName() throws Exception
    {
        // Splits at the last dot; for example, key archive.tar.gz with build 42 becomes
        // archive.tar_42.gz. A key with no dot is rejected.
        int dot = task.getS3Key().lastIndexOf(".");
        if (dot == -1)
        {
            String msg = String.format("Invalid artifact name (S3 Key) [%s]", task.getS3Key());
            throw new InvalidInputException(msg);
        }
        String fileName = task.getS3Key().substring(0, dot);
        String extension = task.getS3Key().substring(dot + 1);

        return fileName + FILE_VERSION_DELIMITER + task.getBuildNumber() + "." + extension;
    }

    private ExternalTaskResult createResponseForRunning(String state)
    {
        // The state name is passed twice. Each running response advances the progress estimate and
        // asks for the next call after POLLING_INTERVAL milliseconds.
        return ExternalTaskResult.createResponseForRunning(
                state,
                state,
                calculateProgress(),
                POLLING_INTERVAL,
                executionContext);
    }

    private ExternalTaskResult createResponseForFinished()
    {
        // The URL comes from the context, where deployAppVersionToEnv put it in this call or an
        // earlier one; the finished result itself does not carry the context.
        String appURL = executionContext.get(Constants.DEPLOY_TASK_APPPLICATION_URL);
        String msg = String.format("Deployed build number [%s], Application URL [%s]", task.getBuildNumber(), appURL);
        logger.info(msg);

        ExternalTaskResult output = ExternalTaskResult.createResponseForFinished(
                Constants.DEPLOYED,
                msg);

        // The URL and build number are also set on the result as an output parameter and as the
        // deployed build number.
        output.setOutputParameter(Constants.DEPLOY_TASK_APPPLICATION_URL, appURL);
        output.setDeployedBuildNumber(task.getBuildNumber());

        return output;
    }
}
