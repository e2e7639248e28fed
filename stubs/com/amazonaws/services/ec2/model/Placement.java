// Stand-in for the AWS SDK's EC2 model class (see ../AmazonEC2Client.java).
package com.amazonaws.services.ec2.model;

public class Placement {
    private String availabilityZone;

    public String getAvailabilityZone() {
        return availabilityZone;
    }

    public void setAvailabilityZone(String availabilityZone) {
        this.availabilityZone = availabilityZone;
    }
}
