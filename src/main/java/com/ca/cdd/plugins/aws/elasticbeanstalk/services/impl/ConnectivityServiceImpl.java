/*
 * Checks that an endpoint's settings can reach AWS. It reads the source from the properties,
 * defaulting to S3, and builds an Endpoint into a field that the private checks share. For the S3
 * source it validates that endpoint and confirms the bucket exists. Every source that gets past
 * its own checks then lists Elastic Beanstalk application versions. Any exception along the way is
 * caught and turned into a failed ConnectivityResult carrying its message; otherwise the result
 * stays successful.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.services.impl;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationVersionsResult;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.ca.cdd.plugins.aws.elasticbeanstalk.Constants;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.EntityNotFoundException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.InvalidInputException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.objects.AWSElasticBeanstalkSource;
import com.ca.cdd.plugins.aws.elasticbeanstalk.objects.Endpoint;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.ConnectivityService;
import com.ca.cdd.plugins.aws.elasticbeanstalk.utils.AwsEbPluginUtils;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Test connectivity service implementation
 */
public class ConnectivityServiceImpl implements ConnectivityService
{
    private static final Logger logger = LoggerFactory.getLogger(ConnectivityServiceImpl.class);

    /**
     * Built from the endpoint properties on every path, since the EB check at the end of
     * testConnectivity reads it for every source.
     */
    private Endpoint endpoint;

    @Override
    public ConnectivityResult testConnectivity(Map<String, String> endPointProperties)
    {
        // Starts as a success; only the catch blocks below turn it into a failure, so a run that
        // reaches the end without throwing reports success with no message.
        ConnectivityResult result = new ConnectivityResult(true, null);

        try
        {
            // Only the S3 source needs endpoint validation and an S3 check
            AWSElasticBeanstalkSource elasticBeanstalkSource = getElasticBeanstalkSource(endPointProperties);
            // Built after the source is parsed, so with an invalid source this call fails before
            // the field is replaced.
            endpoint = new Endpoint(endPointProperties);
            switch (elasticBeanstalkSource)
            {
                case S3:
                    AwsEbPluginUtils.validateEndpoint(endpoint);
                    // The bucket check runs before the EB call, so a missing bucket fails the test
                    // without contacting EB.
                    testAwsS3Connectivity();
                    break;
                // Any other source goes straight to the EB check without endpoint validation.
                default:
            }

            // Runs for every source; any exception it throws, including one from building the
            // client, lands in the catch blocks below.
            testAwsEBConnectivity();

        }
        catch (AmazonS3Exception ex)
        {
            // S3 errors report the service's own error message rather than the full exception
            // text; this catch has to precede the general Exception catch.
            logger.info("AWS EB exception caught during connectivity test [{}]", ex.getMessage(), ex);
            result.setSuccess(false);
            result.setErrorMessage(ex.getErrorMessage());
        }
        catch (Exception e)
        {
            // Everything else, including the not-found and invalid-input exceptions thrown in this
            // class, reports the localized exception message.
            logger.info("AWS EB exception caught during connectivity test [{}]", e.getMessage(), e);
            result.setSuccess(false);
            result.setErrorMessage(e.getLocalizedMessage());
        }

        return result;

    }

    private void testAwsEBConnectivity() throws Exception
    {
        logger.debug("Testing AWS EB connectivity");

        AWSElasticBeanstalk ebClient = AwsEbPluginUtils.getAwsEbClient(endpoint);
        // Any successful read proves the client built from the endpoint can reach EB; the versions
        // are only logged.
        DescribeApplicationVersionsResult versions = ebClient.describeApplicationVersions();

        logger.debug("AWS EB connectivity success, existing application versions are {}", versions.toString());
    }

    private void testAwsS3Connectivity() throws Exception
    {
        logger.debug("Testing AWS S3 connectivity");

        AmazonS3 s3 = AwsEbPluginUtils.getAwsS3Client(endpoint);

        // does the bucket exist AND have permission to access it?
        if (!s3.doesBucketExistV2(endpoint.getBucketName()))
        {
            String message = String.format("S3 bucket [%s] was not found", endpoint.getBucketName());
            // A false answer becomes an exception so that testConnectivity turns it into a failed
            // result with this message.
            throw new EntityNotFoundException("S3 bucket", message);
        }

        logger.debug("AWS EB connectivity success, S3 bucket [{}] was found", endpoint.getBucketName());
    }

    /**
     * This method extracts the source from the endpoint properties
     *
     * @param endpointProperties - endpoint details
     * @return - AWS EB Source. By default, it returns S3.
     */
    private AWSElasticBeanstalkSource getElasticBeanstalkSource(Map<String, String> endpointProperties)
    {
        // Used when the map is null or holds no non-empty source value.
        AWSElasticBeanstalkSource awsElasticBeanstalkSource = AWSElasticBeanstalkSource.S3;

        if (endpointProperties != null)
        {
            String source = endpointProperties.get(Constants.ENDPOINT_SOURCE);

            if (StringUtils.isNotEmpty(source))
            {
                try
                {
                    // Upper-cased so that a value such as s3 matches the S3 constant; any other
                    // unknown name fails.
                    awsElasticBeanstalkSource = AWSElasticBeanstalkSource.valueOf(source.toUpperCase());
                }
                catch (IllegalArgumentException e)
                {
                    // Rethrown as InvalidInputException so the reported message names the rejected
                    // value.
                    throw new InvalidInputException(String.format("Invalid source value: %s", source));
                }
            }
        }

        return awsElasticBeanstalkSource;
    }
}
