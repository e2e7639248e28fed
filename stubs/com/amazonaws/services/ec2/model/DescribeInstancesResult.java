// Stand-in for the AWS SDK's EC2 model class (see ../AmazonEC2Client.java).
package com.amazonaws.services.ec2.model;

import java.util.ArrayList;
import java.util.List;

public class DescribeInstancesResult {
    private final List<Reservation> reservations = new ArrayList<>();

    public List<Reservation> getReservations() {
        return reservations;
    }
}
