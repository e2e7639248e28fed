/*
 * Tests the loader behind the EC2 instance listing. Before each test a JDK HttpServer on a
 * loopback port answers every request with canned DescribeInstances XML, and the EC2 endpoint
 * property is pointed at it; after each test both are undone. The handler records each request's
 * Authorization header and form body, so tests can check signing, paging and which regions were
 * queried. Paging is driven by the nextToken: the first page carries one, and a request that sends
 * it gets the second page, which carries none.
 */
package com.server.auditor.ssh.client.aws.instances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.Instance;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * AWS import: the EC2 instance listing the import screen loads, against a local stand-in of
 * the EC2 query API (the EC2 stand-in's endpoint setting points at it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InstancesLoaderTest {

    /**
     * One reservation with one instance tagged Name=web. The nextToken at the end makes the loader
     * ask for another page.
     */
    private static final String PAGE_1 = "<DescribeInstancesResponse xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\">"
            + "<reservationSet><item><instancesSet><item>"
            + "<instanceType>t2.micro</instanceType><placement><availabilityZone>us-east-1a</availabilityZone></placement>"
            + "<architecture>x86_64</architecture><privateIpAddress>10.0.0.5</privateIpAddress>"
            + "<dnsName>ec2-1-2-3-4.compute.amazonaws.com</dnsName>"
            + "<tagSet><item><key>Name</key><value>web</value></item></tagSet>"
            + "</item></instancesSet></item></reservationSet><nextToken>page2</nextToken></DescribeInstancesResponse>";
    /**
     * This page has no nextToken, so paging for a region stops here. The platform field tells this
     * instance apart from the first.
     */
    private static final String PAGE_2 = "<DescribeInstancesResponse xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\">"
            + "<reservationSet><item><instancesSet><item>"
            + "<instanceType>t3.small</instanceType><placement><availabilityZone>us-east-1b</availabilityZone></placement>"
            + "<platform>windows</platform><privateIpAddress>10.0.0.6</privateIpAddress><dnsName/>"
            + "</item></instancesSet></item></reservationSet></DescribeInstancesResponse>";

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    /**
     * A test sets this before loading to make every response carry this status with an AuthFailure
     * body.
     */
    private int status = 200;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            // The header and body are joined with a bar, so one string can be checked for both the
            // signature scope and the query action.
            requests.add(exchange.getRequestHeaders().getFirst("Authorization") + "|" + body);
            // The second page is returned only when the body carries the first page's token, so a
            // loader that did not follow paging would stop at one instance.
            String answer = status != 200 ? "<Response><Errors><Error><Code>AuthFailure</Code></Error></Errors></Response>"
                    : body.contains("NextToken=page2") ? PAGE_2 : PAGE_1;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The port chosen at creation (0 means any free port) is read back here after start and
        // written into the endpoint URL.
        System.setProperty(AmazonEC2Client.ENDPOINT_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        System.clearProperty(AmazonEC2Client.ENDPOINT_SETTING);
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * Builds the loader's Bundle under the keys access_key, secret_key and regions. The regions
     * value is a single space-separated string.
     */
    private static InstancesLoader loader(String regions) {
        Bundle params = new Bundle();
        params.putString("access_key", "AKIDEXAMPLE");
        params.putString("secret_key", "secret");
        params.putString("regions", regions);
        return new InstancesLoader(RuntimeEnvironment.getApplication(), params);
    }

    @Test
    public void instancesOfEveryPageAreListedFromASignedDescribeInstancesCall() {
        List<Instance> instances = loader("us-east-1").loadInBackground();

        assertEquals(2, instances.size());
        Instance web = instances.get(0);
        assertEquals("t2.micro", web.getInstanceType());
        assertEquals("us-east-1a", web.getPlacement().getAvailabilityZone());
        assertEquals("ec2-1-2-3-4.compute.amazonaws.com", web.getPublicDnsName());
        assertEquals("10.0.0.5", web.getPrivateIpAddress());
        assertEquals("Name", web.getTags().get(0).getKey());
        assertEquals("web", web.getTags().get(0).getValue());
        assertEquals("windows", instances.get(1).getPlatform());

        // One region takes two requests, the first page and the nextToken page. The first request
        // must carry a SigV4 header with this access key, scoped to us-east-1 and ec2.
        assertEquals(2, requests.size());
        String first = requests.get(0);
        assertEquals(true, first.startsWith("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/"));
        assertEquals(true, first.contains("/us-east-1/ec2/aws4_request"));
        assertEquals(true, first.contains("Action=DescribeInstances"));
    }

    @Test
    public void eachSpaceSeparatedRegionIsAsked() {
        List<Instance> instances = loader("us-east-1 eu-west-1").loadInBackground();

        // Each region yields both pages, so two regions give four instances. Request index 2 is
        // the first request for the second region, signed for eu-west-1.
        assertEquals(4, instances.size());
        assertEquals(true, requests.get(2).contains("/eu-west-1/ec2/aws4_request"));
    }

    @Test
    public void rejectedKeysGiveNoList() {
        status = 401;
        // A 401 with an error body makes loadInBackground return null rather than an empty list.
        assertNull(loader("us-east-1").loadInBackground());
    }
}
