/*
 * Loads EC2 instances off the main thread for a list of regions, using credentials and a region
 * string read once from the Bundle in the constructor. One client and one describe request are
 * reused for every region. The client's region is switched before each call, so the results from
 * all regions collect in a single list.
 */
package com.server.auditor.ssh.client.aws.instances;

import android.content.Context;
import android.os.Bundle;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;

import java.util.ArrayList;
import java.util.List;

public class InstancesLoader extends androidx.loader.content.AsyncTaskLoader<List<Instance>> {
    private String accessKey;
    private String secretKey;
    private String regions;

    public InstancesLoader(Context context, Bundle params) {
        super(context);
        accessKey = params.getString("access_key");
        secretKey = params.getString("secret_key");
        regions = params.getString("regions");
    }

    // Collects the instances of every space-separated region; null on any failure
    @Override
    public List<Instance> loadInBackground() {
        List<Instance> instances = new ArrayList<>();
        BasicAWSCredentials creds = new BasicAWSCredentials(accessKey, secretKey);
        AmazonEC2Client client = new AmazonEC2Client(creds);

        try {
            DescribeInstancesRequest request = new DescribeInstancesRequest();
            // Region names must be separated by single spaces. An unknown or empty name makes
            // Regions.fromName throw, which throws away every instance found so far. For example,
            // "us-east-1 eu-west-1" queries two regions in that order.
            String[] regionNames = regions.split(" ");
            for (String rn : regionNames) {
                Regions r = Regions.fromName(rn);
                Region region = Region.getRegion(r);
                client.setRegion(region);

                // Each reservation can hold several instances, so they are flattened into the
                // result.
                List<Reservation> reservations = client.describeInstances(request).getReservations();
                for (Reservation reservation : reservations) {
                    List<Instance> list = reservation.getInstances();
                    instances.addAll(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            instances = null;
        }
        return instances;
    }
}
