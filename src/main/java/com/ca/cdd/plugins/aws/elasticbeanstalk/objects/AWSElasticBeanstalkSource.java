/*
 * Artifact sources the plug-in knows; S3 is the only constant.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.objects;

public enum AWSElasticBeanstalkSource {
   S3
}
