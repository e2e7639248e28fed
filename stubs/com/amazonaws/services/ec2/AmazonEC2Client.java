// Stand-in for the EC2 client of the AWS SDK for Android (aws-android-sdk-ec2), which the Maven
// registry does not serve. It sends the EC2 query API's DescribeInstances call, signed with the
// served SDK core's AWS4Signer, and reads the XML answer into the model classes beside it.
// The endpoint is https://ec2.<region>.amazonaws.com/ unless the setting (system property)
// "termius.aws.ec2.endpoint" names another one (for instance a local stand-in server).
package com.amazonaws.services.ec2;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Placement;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.util.HttpUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AmazonEC2Client {
    public static final String ENDPOINT_SETTING = "termius.aws.ec2.endpoint";
    private static final String API_VERSION = "2016-11-15";

    private final AWSCredentials credentials;
    private Region region = Region.getRegion(Regions.US_EAST_1);

    public AmazonEC2Client(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Unlike the SDK's AmazonEC2Client, whose describeInstances returns a single page and leaves
     * its NextToken for the caller, this client follows nextToken itself and returns every page's
     * reservations in one result. It also never reads the request, so filters and instance ids in
     * it have no effect.
     */
    public DescribeInstancesResult describeInstances(DescribeInstancesRequest describeInstancesRequest) {
        DescribeInstancesResult result = new DescribeInstancesResult();
        String nextToken = null;
        do {
            Element root = call(nextToken).getDocumentElement();
            for (Element set : children(root, "reservationSet")) {
                for (Element item : children(set, "item")) {
                    result.getReservations().add(readReservation(item));
                }
            }
            nextToken = text(root, "nextToken");
        } while (nextToken != null && !nextToken.isEmpty());
        return result;
    }

    private Document call(String nextToken) {
        String endpoint = System.getProperty(ENDPOINT_SETTING);
        if (endpoint == null || endpoint.isEmpty()) {
            endpoint = "https://ec2." + region.getName() + ".amazonaws.com/";
        }
        DefaultRequest<Void> request = new DefaultRequest<>("AmazonEC2");
        request.setEndpoint(URI.create(endpoint));
        request.setHttpMethod(HttpMethodName.POST);
        request.addParameter("Action", "DescribeInstances");
        request.addParameter("Version", API_VERSION);
        if (nextToken != null) request.addParameter("NextToken", nextToken);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("ec2");
        signer.setRegionName(region.getName());
        signer.sign(request, credentials);

        byte[] body = HttpUtils.encodeParameters(request).getBytes(StandardCharsets.UTF_8);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] answer = readAll(in);
            if (status >= 400) {
                AmazonServiceException error = new AmazonServiceException(new String(answer, StandardCharsets.UTF_8));
                error.setStatusCode(status);
                error.setServiceName("AmazonEC2");
                throw error;
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(answer));
        } catch (AmazonServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new AmazonClientException("EC2 DescribeInstances failed: " + e.getMessage(), e);
        }
    }

    /**
     * Only instance type, platform, architecture, private IP, public DNS name, availability zone
     * and tags are read here. The SDK's client fills every field of Instance and Reservation from
     * the answer.
     */
    private static Reservation readReservation(Element item) {
        Reservation reservation = new Reservation();
        for (Element set : children(item, "instancesSet")) {
            for (Element instanceItem : children(set, "item")) {
                Instance instance = new Instance();
                instance.setInstanceType(text(instanceItem, "instanceType"));
                instance.setPlatform(text(instanceItem, "platform"));
                instance.setArchitecture(text(instanceItem, "architecture"));
                instance.setPrivateIpAddress(text(instanceItem, "privateIpAddress"));
                instance.setPublicDnsName(text(instanceItem, "dnsName"));
                Placement placement = new Placement();
                for (Element p : children(instanceItem, "placement")) {
                    placement.setAvailabilityZone(text(p, "availabilityZone"));
                }
                instance.setPlacement(placement);
                for (Element tagSet : children(instanceItem, "tagSet")) {
                    for (Element tagItem : children(tagSet, "item")) {
                        instance.getTags().add(new Tag(text(tagItem, "key"), text(tagItem, "value")));
                    }
                }
                reservation.getInstances().add(instance);
            }
        }
        return reservation;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) list.add((Element) n);
        }
        return list;
    }

    private static String localName(Node n) {
        String name = n.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static String text(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0).getTextContent().trim();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
