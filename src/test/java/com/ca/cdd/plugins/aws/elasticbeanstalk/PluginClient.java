/*
 * Runs the plug-in's REST controllers in process: post turns a body into JSON, sends it through
 * one shared RESTEasy mock dispatcher and returns the status with the parsed reply. The static
 * block first starts the local S3 and Elastic Beanstalk servers from the seed file, then registers
 * the four controllers and the exception mapper, so any test class that touches this one finds
 * both ready. endpoint builds the connection properties the controllers read, and s3 opens a
 * client with those defaults through the plug-in's own utility, so tests can place or check
 * objects in the seeded bucket.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk;

import com.amazonaws.services.s3.AmazonS3;
import com.ca.cdd.plugins.aws.elasticbeanstalk.controllers.ConnectivityController;
import com.ca.cdd.plugins.aws.elasticbeanstalk.controllers.DeploymentController;
import com.ca.cdd.plugins.aws.elasticbeanstalk.controllers.DynamicValuesController;
import com.ca.cdd.plugins.aws.elasticbeanstalk.controllers.ImportApplicationsController;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.handlers.RuntimeExceptionHandler;
import com.ca.cdd.plugins.aws.elasticbeanstalk.objects.Endpoint;
import com.ca.cdd.plugins.aws.elasticbeanstalk.utils.AwsEbPluginUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import standins.ElasticBeanstalkStandIn;
import standins.StandIns;

/**
 * Calls the plug-in as the release-orchestration server does: JSON over RESTEasy's in-memory
 * dispatcher, which holds the controllers and the exception mapper that the container finds. The AWS
 * stand-ins of stubs/aws start once, at the endpoints of the SDK's region file that surefire sets.
 */
public final class PluginClient {

    public record Answer(int status, JsonNode json) {
    }

    public static final ElasticBeanstalkStandIn ELASTIC_BEANSTALK;
    private static final Dispatcher DISPATCHER = MockDispatcherFactory.createDispatcher();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        try {
            // Runs once per JVM, on first use of the class; the relative seed path resolves
            // against the working directory, which must therefore contain stubs/aws.
            ELASTIC_BEANSTALK = StandIns.start(Path.of("stubs/aws/seed.json"));
        } catch (Exception e) {
            // A failed start becomes an initializer error, and every later use of the class in the
            // same JVM then fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        for (Class<?> controller : List.of(ConnectivityController.class, DeploymentController.class,
                DynamicValuesController.class, ImportApplicationsController.class)) {
            // Per-request registration makes RESTEasy build a new controller for each call, so no
            // controller field carries over between posts.
            DISPATCHER.getRegistry().addPerRequestResource(controller);
        }
        // This mapper turns a RuntimeException thrown by a controller into the JSON error body
        // with status 400 that several tests read.
        DISPATCHER.getProviderFactory().registerProvider(RuntimeExceptionHandler.class);
    }

    private PluginClient() {
    }

    public static Answer post(String uri, Object body) throws Exception {
        MockHttpRequest request = MockHttpRequest.post(uri).contentType(MediaType.APPLICATION_JSON)
                .content(MAPPER.writeValueAsBytes(body));
        MockHttpResponse response = new MockHttpResponse();
        DISPATCHER.invoke(request, response);
        return new Answer(response.getStatus(), MAPPER.readTree(response.getContentAsString()));
    }

    /** The endpoint properties of the seeded bucket, with the given name and value pairs changed. */
    public static Map<String, String> endpoint(String... changes) {
        // Copied into a HashMap because Map.of is immutable and the loop below must overwrite
        // entries.
        Map<String, String> endpoint = new HashMap<>(Map.of("region", "us-east-1", "accessKeyID", "key",
                "secretAccessKey", "secret", "s3Bucket", "builds"));
        // Arguments are read as name, value pairs: endpoint("s3Bucket", "missing") replaces builds
        // with missing, and a new name is simply added; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < changes.length; i += 2) {
            endpoint.put(changes[i], changes[i + 1]);
        }
        return endpoint;
    }

    public static AmazonS3 s3() {
        return AwsEbPluginUtils.getAwsS3Client(new Endpoint(endpoint()));
    }
}
