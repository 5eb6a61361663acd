/*
 * Drives the execute action of the deploy endpoint against the local S3 and Elastic Beanstalk
 * servers. Each call answers with a state and an executionContext; while the state is RUNNING the
 * test posts again with that context, which carries the deployment's progress from one call to the
 * next. The bucket and the Elastic Beanstalk server live for the whole JVM, so each test uses its
 * own build number, and the second test shows that reusing one meets the earlier version.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.endpoint;
import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.post;
import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.s3;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DeploymentControllerTest {

    private static final String EXECUTE = "/deploy?action=execute";

    /**
     * Application shop and environment shop-prod are ones the seeded account holds;
     * executionContext is empty on a first call and the previous answer's context on later ones.
     */
    private static Map<String, Object> deployment(String s3Key, String build, Object executionContext) {
        return Map.of("endPointProperties", endpoint(),
                "taskProperties", Map.of("ApplicationName", "shop", "EnvironmentName", "shop-prod",
                        "BuildNumber", build, "s3Key", s3Key, "Description", "build " + build),
                "executionContext", executionContext);
    }

    @Test
    void deploysThroughEveryPhaseUntilFinished() throws Exception {
        s3().putObject("builds", "app.zip", "a build");

        JsonNode result = post(EXECUTE, deployment("app.zip", "42", Map.of())).json();
        // Allows ten further calls; an updated environment reads Ready only on a later describe,
        // so several RUNNING answers come before FINISHED.
        for (int polls = 0; "RUNNING".equals(result.get("state").asText()) && polls < 10; polls++) {
            result = post(EXECUTE, deployment("app.zip", "42", result.get("executionContext"))).json();
        }

        assertEquals("FINISHED", result.get("state").asText(), result.toString());
        assertEquals("shop-prod.elasticbeanstalk.test", result.at("/outputParameters/ApplicationURL").asText());
        assertEquals("42", result.get("deployedBuildNumber").asText());
        // The artifact is renamed during deployment: app.zip becomes app_42.zip, with the build
        // number placed before the extension, and the original key is removed.
        assertTrue(s3().doesObjectExist("builds", "app_42.zip"));
        assertFalse(s3().doesObjectExist("builds", "app.zip"));
    }

    @Test
    void existingVersionLabelContinuesOnlyOnItsOwnArtifact() throws Exception {
        s3().putObject("builds", "app.zip", "a build");
        // This call creates the version for build 50; its answer is ignored.
        post(EXECUTE, deployment("app.zip", "50", Map.of()));

        JsonNode same = post(EXECUTE, deployment("app.zip", "50", Map.of())).json();
        assertEquals("RUNNING", same.get("state").asText(), same.toString());
        // Repeating the same key and build resumes after the version-creation step instead of
        // failing on the existing version.
        assertEquals("Created application version", same.at("/executionContext/state").asText());

        // Same build number, different key: the existing version belongs to another artifact, so
        // the deployment fails.
        JsonNode other = post(EXECUTE, deployment("other.zip", "50", Map.of())).json();
        assertEquals("FAILED", other.get("state").asText());
        assertEquals("Invalid version label", other.get("status").asText());
    }

    @Test
    void rejectsAnS3KeyWithoutExtension() throws Exception {
        // A key with no dot has no extension to put the build number before.
        JsonNode result = post(EXECUTE, deployment("app", "51", Map.of())).json();

        assertEquals("FAILED", result.get("state").asText());
        assertEquals("Invalid artifact name (S3 Key) [app]", result.get("message").asText());
    }

    @Test
    void failsNamingTheMissingArtifact() throws Exception {
        JsonNode result = post(EXECUTE, deployment("missing.zip", "52", Map.of())).json();

        assertEquals("FAILED", result.get("state").asText());
        assertEquals("The artifact missing.zip you are trying to deploy does not exist in the specified S3 bucket",
                result.get("message").asText());
    }

    @Test
    void failsForAnUnknownAction() throws Exception {
        // The body carries only an empty executionContext, which is enough to reach the action
        // check; the unsupported action is named in the message.
        JsonNode result = post("/deploy?action=abort", Map.of("executionContext", Map.of())).json();

        assertEquals("FAILED", result.get("state").asText());
        assertEquals("abort is not supported for this API as action parameter", result.get("message").asText());
    }
}
