package standins;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

/*
 * Starts the AWS stand-ins of stubs/aws on 127.0.0.1, at the endpoints of the SDK's region file (system
 * property com.amazonaws.regions.RegionUtils.fileOverride): S3Proxy, a real S3 server, with jclouds'
 * in-memory "transient" blob store and no authentication, and the Elastic Beanstalk stand-in. Both speak
 * HTTPS with a self-signed key that keytool makes once. The seed file names the bucket to create and the
 * applications with their environments.
 */
public final class StandIns {

    private static final String PASSWORD = "stand-ins";

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
        Region region = RegionUtils.getRegions().get(0);
        System.out.printf("Stand-ins for %s: S3 at %s, Elastic Beanstalk at %s%n", region.getName(),
                endpoint(region, "s3"), endpoint(region, "elasticbeanstalk"));
    }

    public static ElasticBeanstalkStandIn start(Path seedFile) throws Exception {
        JsonNode seed = new ObjectMapper().readTree(seedFile.toFile());
        Region region = RegionUtils.getRegions().get(0);
        SSLContext sslContext = sslContext(Path.of("target", "stand-ins.p12"));

        BlobStore blobStore = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
        blobStore.createContainerInLocation(null, seed.get("bucket").asText());
        S3Proxy.builder().blobStore(blobStore).secureEndpoint(endpoint(region, "s3")).sslContext(sslContext).build().start();

        ElasticBeanstalkStandIn elasticBeanstalk = new ElasticBeanstalkStandIn(seed);
        elasticBeanstalk.start(endpoint(region, "elasticbeanstalk").getPort(), sslContext);
        return elasticBeanstalk;
    }

    private static URI endpoint(Region region, String service) {
        return URI.create("https://" + region.getServiceEndpoint(service));
    }

    private static SSLContext sslContext(Path keyStore) throws Exception {
        if (!Files.exists(keyStore)) {
            Files.createDirectories(keyStore.getParent());
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-ins", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyStore.toString(), "-storepass", PASSWORD).inheritIO().start().waitFor();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(KeyStore.getInstance(keyStore.toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        return sslContext;
    }
}
