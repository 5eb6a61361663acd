/*
 * Parses an endpoint property map into region, S3 bucket, access key and secret key, rejecting a
 * null or empty map with InvalidInputException. Keys that are absent are not checked and simply
 * leave the matching field null.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.objects;

import com.ca.cdd.plugins.aws.elasticbeanstalk.Constants;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.InvalidInputException;

import java.util.Map;

public class Endpoint {
    private String region;
    private String bucketName;
    private String accessKey;
    private String secretKey;

    public Endpoint(Map<String, String> endpointProperties) throws InvalidInputException {
        // A map holding only region still passes, leaving bucketName, accessKey and secretKey null
        // for callers to handle.
        if (endpointProperties != null && !endpointProperties.isEmpty()) {
            region = endpointProperties.get(Constants.ENDPOINT_REGION);
            bucketName = endpointProperties.get(Constants.ENDPOINT_S3_BUCKET);
            accessKey = endpointProperties.get(Constants.ENDPOINT_ACCESS_KEY);
            secretKey = endpointProperties.get(Constants.ENDPOINT_SECRET_KEY);
        } else {
            throw new InvalidInputException("Endpoint is empty");
        }
    }

    public String getRegion() {
        return region;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Prints the literal **** where the secret key value would be, so text built from toString
     * does not contain it.
     */
    @Override
    public String toString() {
        return "Endpoint{" +
                "region='" + region + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", secretKey='****" + '\'' +
                '}';
    }
}
