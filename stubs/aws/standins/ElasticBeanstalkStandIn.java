/*
 * Answers Elastic Beanstalk query actions from seeded in-memory lists, one request at a time.
 * Unlike the AWS service, it checks no request signature or credentials, so any access key and
 * secret are accepted, and every error it returns is a Sender fault with status 400.
 */
package standins;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/*
 * Stand-in for AWS Elastic Beanstalk, which commands other machines and is not rebuilt here: an HTTPS
 * server on 127.0.0.1 that keeps applications, application versions and environments in memory and
 * answers, in the SDK's XML, the query-API actions that the plug-in calls. An updated environment
 * answers Updating, and the DescribeEnvironments after the next one shows it Ready.
 */
public class ElasticBeanstalkStandIn {

    /** Application name to description, in seed order. */
    public final Map<String, String> applications = new LinkedHashMap<>();
    final List<Version> versions = new ArrayList<>();
    /** Each environment holds its fields as DescribeEnvironments writes them. */
    final List<Map<String, String>> environments = new ArrayList<>();

    record Version(String application, String label, String bucket, String key, String created) {
        String xml() {
            return tag("ApplicationName", application) + tag("VersionLabel", label)
                    + "<SourceBundle>" + tag("S3Bucket", bucket) + tag("S3Key", key) + "</SourceBundle>"
                    + tag("DateCreated", created);
        }
    }

    private static final class ServiceError extends RuntimeException {
        private final String code;

        ServiceError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    ElasticBeanstalkStandIn(JsonNode seed) {
        for (JsonNode app : seed.get("applications")) {
            String name = app.get("ApplicationName").asText();
            applications.put(name, app.get("Description").asText());
            for (JsonNode env : app.get("environments")) {
                Map<String, String> environment = new LinkedHashMap<>();
                env.fields().forEachRemaining(field -> environment.put(field.getKey(), field.getValue().asText()));
                environment.put("ApplicationName", name);
                environment.put("Status", "Ready");
                environment.put("AbortableOperationInProgress", "false");
                environments.add(environment);
            }
        }
    }

    void start(int port, SSLContext sslContext) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameAndValue[0], UTF_8), nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], UTF_8) : "");
        }
        String action = params.get("Action");
        String requestId = "<RequestId>" + UUID.randomUUID() + "</RequestId>";
        int status = 200;
        String body;
        try {
            body = "<" + action + "Response><" + action + "Result>" + answer(action, params) + "</" + action + "Result>"
                    + "<ResponseMetadata>" + requestId + "</ResponseMetadata></" + action + "Response>";
        } catch (ServiceError e) {
            status = 400;
            body = "<ErrorResponse><Error><Type>Sender</Type>" + tag("Code", e.code) + tag("Message", e.getMessage())
                    + "</Error>" + requestId + "</ErrorResponse>";
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String action, Map<String, String> params) {
        String application = params.get("ApplicationName");
        String label = params.get("VersionLabel");
        switch (String.valueOf(action)) {
            case "DescribeApplications":
                // Any ApplicationNames filter is ignored and all applications are listed, whereas
                // AWS returns only the named ones.
                return "<Applications>" + applications.entrySet().stream()
                        .map(app -> "<member>" + tag("ApplicationName", app.getKey()) + tag("Description", app.getValue()) + "</member>")
                        .collect(Collectors.joining()) + "</Applications>";
            case "DescribeApplicationVersions":
                // ApplicationName is ignored here, so matching versions of every application are
                // returned; AWS limits the list to the named application.
                List<String> labels = members(params, "VersionLabels");
                return "<ApplicationVersions>" + versions.stream()
                        .filter(version -> labels.isEmpty() || labels.contains(version.label()))
                        .map(version -> "<member>" + version.xml() + "</member>")
                        .collect(Collectors.joining()) + "</ApplicationVersions>";
            case "DescribeEnvironments":
                List<String> names = members(params, "EnvironmentNames");
                String answer = "<Environments>" + environments.stream()
                        .filter(env -> application == null || application.equals(env.get("ApplicationName")))
                        .filter(env -> names.isEmpty() || names.contains(env.get("EnvironmentName")))
                        .filter(env -> label == null || label.equals(env.get("VersionLabel")))
                        .map(env -> "<member>" + fields(env) + "</member>")
                        .collect(Collectors.joining()) + "</Environments>";
                // The update that this answer still showed is done by the next one.
                environments.forEach(env -> env.replace("Status", "Updating", "Ready"));
                return answer;
            case "CreateApplicationVersion":
                if (!applications.containsKey(application)) {
                    if (!"true".equals(params.get("AutoCreateApplication"))) {
                        throw new ServiceError("InvalidParameterValue", "No Application named '" + application + "' found.");
                    }
                    applications.put(application, "");
                }
                if (findVersion(application, label) != null) {
                    throw new ServiceError("InvalidParameterValue", "Application Version " + label + " already exists.");
                }
                Version version = new Version(application, label, params.get("SourceBundle.S3Bucket"),
                        params.get("SourceBundle.S3Key"), Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
                versions.add(version);
                return "<ApplicationVersion>" + version.xml() + "</ApplicationVersion>";
            case "UpdateEnvironment":
                String name = params.get("EnvironmentName");
                Map<String, String> env = environments.stream().filter(e -> e.get("EnvironmentName").equals(name)).findFirst()
                        .orElseThrow(() -> new ServiceError("InvalidParameterValue", "No Environment found for EnvironmentName = '" + name + "'."));
                if (findVersion(env.get("ApplicationName"), label) == null) {
                    throw new ServiceError("InvalidParameterValue", "No Application Version named '" + label + "' found.");
                }
                env.put("VersionLabel", label);
                if (params.containsKey("Description")) {
                    env.put("Description", params.get("Description"));
                }
                env.put("Status", "Updating");
                return fields(env);
            default:
                throw new ServiceError("InvalidAction", "Could not find operation " + action + ".");
        }
    }

    private Version findVersion(String application, String label) {
        return versions.stream().filter(v -> v.application().equals(application) && v.label().equals(label)).findFirst().orElse(null);
    }

    /** The values of a list parameter: NAME.member.1, NAME.member.2, ... */
    private static List<String> members(Map<String, String> params, String name) {
        return params.entrySet().stream().filter(param -> param.getKey().startsWith(name + ".member."))
                .map(Map.Entry::getValue).collect(Collectors.toList());
    }

    private static String fields(Map<String, String> fields) {
        return fields.entrySet().stream().map(field -> tag(field.getKey(), field.getValue())).collect(Collectors.joining());
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }
}
