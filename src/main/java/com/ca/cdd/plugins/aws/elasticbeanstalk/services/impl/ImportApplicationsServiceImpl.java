package com.ca.cdd.plugins.aws.elasticbeanstalk.services.impl;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.EntityNotFoundException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.InvalidInputException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.objects.Endpoint;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.ImportApplicationsService;
import com.ca.cdd.plugins.aws.elasticbeanstalk.utils.AwsEbPluginUtils;
import com.ca.rp.plugins.dto.model.ExternalApplication;
import com.ca.rp.plugins.dto.model.ExternalApplicationSourceInput;
import com.ca.rp.plugins.dto.model.ExternalApplicationsResponse;
import com.ca.rp.plugins.dto.model.ExternalEnvironment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Service which handles the import process.
 */
public class ImportApplicationsServiceImpl implements ImportApplicationsService {

    private static final Logger logger = LoggerFactory.getLogger(ImportApplicationsServiceImpl.class);

    /**
     * Each call replaces the endpoint and client fields, so they reflect only the latest import.
     */
    private Endpoint endpoint;
    private AWSElasticBeanstalk ebClient;

    /**
     * Get all application and environment data from AWS ElasticBeanstalk and return them parsed as an ExternalApplicationsResponse.
     *
     * @param externalApplicationInput contains the endpoint properties to connect to the AWS ElasticBeanstalk service
     * @return the response containing all applications and environments
     */
    @Override
    public ExternalApplicationsResponse importApplicationsAndEnvironments(ExternalApplicationSourceInput externalApplicationInput) {

        logger.info("Import applications and environments");

        // A null input is rejected before any endpoint or client is built.
        if (externalApplicationInput == null) {
            throw new InvalidInputException("ExternalApplicationInput is empty");
        }

        Map<String, String> endpointProperties = externalApplicationInput.getEndPointProperties();
        endpoint = new Endpoint(endpointProperties);

        ExternalApplicationsResponse externalApplicationsResponse = new ExternalApplicationsResponse();
        ebClient = AwsEbPluginUtils.getAwsEbClient(endpoint);

        DescribeApplicationsResult appsResult = ebClient.describeApplications();
        List<ApplicationDescription> applications = appsResult.getApplications();

        // An account with no applications is an error, not an empty import. An application with no
        // environments still yields an empty environment list.
        if (applications.isEmpty()) {
            String msg = "No applications to import. Check your Elastic Beanstalk.";
            throw new EntityNotFoundException("Application", msg);
        }

        // This makes one describeEnvironments call per application, in application order. The
        // lambda reads the ebClient field, so that field has to be assigned before the stream
        // runs.
        List<ExternalApplication> externalApps = applications.stream().map(
                app -> convertElasticBeanstalkApps(app, convertElasticBeanstalkEnvs(
                        ebClient.describeEnvironments(
                                new DescribeEnvironmentsRequest()
                                        .withApplicationName(app.getApplicationName()))
                                .getEnvironments() ))).collect(Collectors.toList());
        ebClient.shutdown();

        externalApplicationsResponse.setApplications(externalApps);

        return externalApplicationsResponse;
    }

    /**
     * Converts a ElasticBeanstalk application description to a ExternalApplication object
     *
     * @param applicationDescription the application description from the ElasticBeanstalk API
     * @param envs the environments of the application
     * @return the converted ExternalApplication object
     */
    private ExternalApplication convertElasticBeanstalkApps(ApplicationDescription applicationDescription, List<ExternalEnvironment> envs) {
        // The application name serves as both the identifier and the display name.
        return new ExternalApplication(applicationDescription.getApplicationName(), applicationDescription.getApplicationName(), applicationDescription.getDescription(), envs);
    }

    /**
     * Converts a ElasticBeanstalk environment description list to a ExternalEnvironment object list
     *
     * @param ebEnvironments the environment description list from the ElasticBeanstalk API for an application
     * @return the converted list of ExternalEnvironment object
     */
    private List<ExternalEnvironment> convertElasticBeanstalkEnvs(List<EnvironmentDescription> ebEnvironments) {
        // Order follows the API response. Environment id, name and description are copied one to
        // one.
        return ebEnvironments.stream().map(
                env -> new ExternalEnvironment(
                        env.getEnvironmentId(), env.getEnvironmentName(), env.getDescription()))
                .collect(Collectors.toList());
    }

}
