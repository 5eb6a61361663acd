/*
 * Checks the dynamic-values endpoints that list application names and environment names.
 * Application listing needs only the endpoint; environment listing reads the application from
 * pluginServiceContext and answers 400 with a message when that entry is absent or its application
 * has no environments.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.controllers;

import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.endpoint;
import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.Answer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DynamicValuesControllerTest {

    private static List<String> values(JsonNode output) {
        // Every answer must report a count equal to the number of values; findValuesAsText then
        // collects each value field in order.
        assertEquals(output.get("values").size(), output.get("count").asInt());
        return output.get("values").findValuesAsText("value");
    }

    private static Map<String, Object> applicationContext(Map<String, Object> pluginServiceContext) {
        return Map.of("endPointProperties", endpoint(), "pluginServiceContext", pluginServiceContext);
    }

    @Test
    void listsApplicationNamesFilteredAndCapped() throws Exception {
        Map<String, Object> input = Map.of("endPointProperties", endpoint());

        // Filter SH matches both shop and Shipping, so matching ignores case; billing is left out.
        assertEquals(List.of("shop", "Shipping"), values(post("/dynamic-values/applications?filter=SH", input).json()));
        // max_results=1 keeps only the first match in seed order.
        assertEquals(List.of("shop"), values(post("/dynamic-values/applications?filter=SH&max_results=1", input).json()));
    }

    @Test
    void listsEnvironmentNamesOfOneApplication() throws Exception {
        // The context entry is a key and value pair whose value, shop, names the application; the
        // upper-case filter PROD still matches shop-prod.
        JsonNode output = post("/dynamic-values/environments?filter=PROD",
                applicationContext(Map.of("ApplicationName", Map.of("key", 0, "value", "shop")))).json();

        assertEquals(List.of("shop-prod"), values(output));
    }

    @Test
    void rejectsEnvironmentsWithoutApplicationName() throws Exception {
        // An empty context has no ApplicationName entry, which is rejected with 400.
        Answer answer = post("/dynamic-values/environments", applicationContext(Map.of()));

        assertEquals(400, answer.status());
        assertEquals("plugin service context must include 'ApplicationName' entry.", answer.json().get("message").asText());
    }

    @Test
    void rejectsEnvironmentsWhenNoneMatches() throws Exception {
        // billing exists but has no environments, as the import test shows, and this is also
        // rejected with 400.
        Answer answer = post("/dynamic-values/environments",
                applicationContext(Map.of("ApplicationName", Map.of("key", 0, "value", "billing"))));

        assertEquals(400, answer.status());
        assertEquals("No environment found under application name [billing]", answer.json().get("message").asText());
    }
}
