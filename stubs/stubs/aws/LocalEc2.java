// Stand-in for Amazon EC2's query API (ec2.<region>.amazonaws.com), which cannot be reached from here: a small HTTP
// server on 127.0.0.1 (a free port) answering DescribeInstances as the EC2 client stand-in
// (com.amazonaws.services.ec2.AmazonEC2Client) sends it, with the instances a test gave a key pair in a region
// (addInstance). It checks the request's AWS4 signature with the secret of the access key it names, as EC2 does:
// an unknown access key gets 401 AuthFailure, a wrong secret 403 SignatureDoesNotMatch.
// start() points the setting termius.aws.ec2.endpoint (AmazonEC2Client.ENDPOINT_SETTING) at it.
package stubs.aws;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class LocalEc2 {
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, List<String>> instances = new HashMap<>();
    private HttpServer server;
    private String endpoint;

    /** Keeps a running instance of the key pair in the region: its Name tag, public DNS name and type. */
    public synchronized void addInstance(String accessKey, String secretKey, String region, String name,
                                         String publicDnsName, String instanceType) {
        secrets.put(accessKey, secretKey);
        instances.computeIfAbsent(accessKey + "/" + region, k -> new ArrayList<>()).add("<item><instanceType>"
                + instanceType + "</instanceType><placement><availabilityZone>" + region + "a</availabilityZone>"
                + "</placement><dnsName>" + publicDnsName + "</dnsName><tagSet><item><key>Name</key><value>" + name
                + "</value></item></tagSet></item>");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(AmazonEC2Client.ENDPOINT_SETTING, endpoint);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(AmazonEC2Client.ENDPOINT_SETTING);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Credential=<access key>/<date>/<region>/ec2/aws4_request
        String[] scope = authorization == null || !authorization.contains("Credential=") ? new String[0]
                : authorization.split("Credential=")[1].split(",")[0].split("/");
        String secret;
        List<String> listed;
        synchronized (this) {
            secret = scope.length == 5 ? secrets.get(scope[0]) : null;
            listed = secret == null ? null : new ArrayList<>(instances.getOrDefault(scope[0] + "/" + scope[2], List.of()));
        }
        if (secret == null) {
            send(exchange, 401, "<Response><Errors><Error><Code>AuthFailure</Code></Error></Errors></Response>");
            return;
        }
        if (!authorization.equals(signature(exchange, scope, secret))) {
            send(exchange, 403, "<Response><Errors><Error><Code>SignatureDoesNotMatch</Code></Error></Errors></Response>");
            return;
        }
        StringBuilder answer = new StringBuilder("<DescribeInstancesResponse xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\">"
                + "<reservationSet>");
        for (String instance : listed) {
            answer.append("<item><instancesSet>").append(instance).append("</instancesSet></item>");
        }
        send(exchange, 200, answer.append("</reservationSet></DescribeInstancesResponse>").toString());
    }

    // The Authorization header the request carries when signed, at its own time, with this secret.
    private String signature(HttpExchange exchange, String[] scope, String secret) throws IOException {
        DefaultRequest<Void> request = new DefaultRequest<>("AmazonEC2");
        request.setEndpoint(URI.create(endpoint));
        request.setHttpMethod(HttpMethodName.POST);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String parameter : body.split("&")) {
            String[] pair = parameter.split("=", 2);
            request.addParameter(URLDecoder.decode(pair[0], "UTF-8"), pair.length < 2 ? "" : URLDecoder.decode(pair[1], "UTF-8"));
        }
        request.addHeader("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        AWS4Signer signer = new AWS4Signer() {
            {
                try {
                    overriddenDate = format.parse(exchange.getRequestHeaders().getFirst("X-Amz-Date"));
                } catch (Exception e) {
                    overriddenDate = null;
                }
            }
        };
        signer.setServiceName(scope[3]);
        signer.setRegionName(scope[2]);
        signer.sign(request, new BasicAWSCredentials(scope[0], secret));
        return request.getHeaders().get("Authorization");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
