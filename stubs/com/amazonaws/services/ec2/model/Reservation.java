// Stand-in for the AWS SDK's EC2 model class (see ../AmazonEC2Client.java).
package com.amazonaws.services.ec2.model;

import java.util.ArrayList;
import java.util.List;

public class Reservation {
    private final List<Instance> instances = new ArrayList<>();

    public List<Instance> getInstances() {
        return instances;
    }
}
