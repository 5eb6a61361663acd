/*
 * Checks the connectivity endpoint: the default endpoint properties report success, and each
 * single changed property reports failure with the exact error text.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.endpoint;
import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ConnectivityControllerTest {

    @Test
    void connectsToTheBucketAndElasticBeanstalk() throws Exception {
        JsonNode result = post("/connectivity-test/connect", Map.of("endPointProperties", endpoint())).json();

        // The whole result is the assertion message, so a failed connect shows the plug-in's
        // errorMessage.
        assertTrue(result.get("success").asBoolean(), result.toString());
    }

    /**
     * Each row gives a property name, its new value and the expected message; the quoted '' makes
     * secretAccessKey an empty string rather than null, and the source row adds a property the
     * defaults do not have.
     */
    @ParameterizedTest
    @CsvSource({
            "s3Bucket, missing, S3 bucket [missing] was not found",
            "source, git, 'Invalid source value: git'",
            "secretAccessKey, '', A mandatory endpoint parameter is missing"})
    void failsWithTheErrorText(String name, String value, String errorMessage) throws Exception {
        JsonNode result = post("/connectivity-test/connect", Map.of("endPointProperties", endpoint(name, value))).json();

        assertFalse(result.get("success").asBoolean());
        assertEquals(errorMessage, result.get("errorMessage").asText());
    }
}
