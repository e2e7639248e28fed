// Stand-in for the AWS SDK's EC2 model class (see ../AmazonEC2Client.java): a DescribeInstances call over all instances.
package com.amazonaws.services.ec2.model;

public class DescribeInstancesRequest {
}
