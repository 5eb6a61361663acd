/*
 * Checks that a controller's RuntimeException reaches the caller as status 400 with code
 * UNEXPECTED and the exception's own message.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.handlers;

import static com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.cdd.plugins.aws.elasticbeanstalk.PluginClient.Answer;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RuntimeExceptionHandlerTest {

    @Test
    void turnsARuntimeExceptionIntoBadRequestWithItsMessage() throws Exception {
        // An empty body has no endPointProperties, which makes the import controller throw.
        Answer answer = post("/application-source/applications", Map.of());

        assertEquals(400, answer.status());
        assertEquals("UNEXPECTED", answer.json().get("code").asText());
        assertEquals("Endpoint is empty", answer.json().get("message").asText());
    }
}
