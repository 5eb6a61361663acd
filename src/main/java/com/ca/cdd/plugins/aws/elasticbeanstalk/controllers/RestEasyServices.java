/*
 * Places every JAX-RS resource in this plug-in under the /api base path.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/api")
public class RestEasyServices extends Application {
}
