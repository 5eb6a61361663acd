/*
 * Builds AWS SDK clients for Elastic Beanstalk and S3 from an Endpoint's region, access key and
 * secret key. It also checks that an Endpoint carries those fields plus a bucket name. The
 * builders do not call validateEndpoint themselves, so callers that want blank fields rejected
 * early must validate first.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.utils;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.InvalidInputException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.objects.Endpoint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsEbPluginUtils {

    private static final Logger logger = LoggerFactory.getLogger(AwsEbPluginUtils.class);

    public static AWSElasticBeanstalk getAwsEbClient(Endpoint endpoint) {

        logger.trace("Creating AWS EB client using region [{}]", endpoint.getRegion());

        // Static credentials make the client use exactly these keys rather than looking them up
        // through the SDK's default provider chain.
        AWSCredentialsProvider credProvider = new AWSStaticCredentialsProvider(
                new BasicAWSCredentials(endpoint.getAccessKey(), endpoint.getSecretKey()));

        // A new client is built on every call, and the caller owns it and must shut it down; the
        // services above do this after their requests.
        return AWSElasticBeanstalkClientBuilder.standard()
                .withCredentials(credProvider)
                .withRegion(endpoint.getRegion())
                .build();

    }

    public static AmazonS3 getAwsS3Client(Endpoint endpoint) {

        logger.trace("Creating AWS S3 client using region [{}]", endpoint.getRegion());

        AWSCredentialsProvider credProvider = new AWSStaticCredentialsProvider(
                                new BasicAWSCredentials(endpoint.getAccessKey(), endpoint.getSecretKey()));

        return AmazonS3ClientBuilder.standard()
                .withCredentials(credProvider)
                .withRegion(endpoint.getRegion())
                .build();
    }

    public static void validateEndpoint(Endpoint endpoint) throws Exception {

        // A null or empty value in any of the four fields fails, and the bucket name is required
        // even though neither client builder reads it.
        if (StringUtils.isEmpty(endpoint.getRegion()) ||
                StringUtils.isEmpty(endpoint.getAccessKey()) ||
                StringUtils.isEmpty(endpoint.getSecretKey()) ||
                StringUtils.isEmpty(endpoint.getBucketName())) {

            throw new InvalidInputException("A mandatory endpoint parameter is missing");
        }
    }
}
