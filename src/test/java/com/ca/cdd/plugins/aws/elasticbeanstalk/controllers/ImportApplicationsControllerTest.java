/*
 * Checks that importing applications returns every seeded application in seed order with its
 * environments, and that an account with no applications answers 400.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.ELASTIC_BEANSTALK;
import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.endpoint;
import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.Answer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ImportApplicationsControllerTest {

    private static final String IMPORT = "/application-source/applications";

    @Test
    void importsEveryApplicationWithItsEnvironments() throws Exception {
        JsonNode applications = post(IMPORT, Map.of("endPointProperties", endpoint())).json().get("applications");

        List<String> ids = new ArrayList<>();
        applications.forEach(application -> ids.add(application.get("id").asText()));
        // The order follows the seed because the Elastic Beanstalk server keeps applications in a
        // LinkedHashMap.
        assertEquals(List.of("shop", "Shipping", "billing"), ids);
        assertEquals(List.of("shop-prod", "shop-test"), applications.get(0).get("environments").findValuesAsText("name"));
        assertEquals("e-shipprod01", applications.get(1).at("/environments/0/id").asText());
        // An application with no environments is still imported, with an empty list.
        assertEquals(0, applications.get(2).get("environments").size());
    }

    @Test
    void rejectsAnAccountWithoutApplications() throws Exception {
        // The map is shared by every test class in the JVM, so it is copied before clearing and
        // restored in finally; putAll into the empty map brings back seed order. Environments
        // stay, and the import fails on the empty application list alone.
        Map<String, String> seeded = new LinkedHashMap<>(ELASTIC_BEANSTALK.applications);
        ELASTIC_BEANSTALK.applications.clear();
        try {
            Answer answer = post(IMPORT, Map.of("endPointProperties", endpoint()));

            assertEquals(400, answer.status());
            assertEquals("No applications to import. Check your Elastic Beanstalk.", answer.json().get("message").asText());
        } finally {
            ELASTIC_BEANSTALK.applications.putAll(seeded);
        }
    }
}
