// Stand-in for the AWS SDK's EC2 model class (see ../AmazonEC2Client.java): the fields the import reads.
package com.amazonaws.services.ec2.model;

import java.util.ArrayList;
import java.util.List;

public class Instance {
    private String instanceType;
    private Placement placement;
    private String platform;
    private String architecture;
    private String privateIpAddress;
    private String publicDnsName;
    private final List<Tag> tags = new ArrayList<>();

    public String getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(String instanceType) {
        this.instanceType = instanceType;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public String getPrivateIpAddress() {
        return privateIpAddress;
    }

    public void setPrivateIpAddress(String privateIpAddress) {
        this.privateIpAddress = privateIpAddress;
    }

    public String getPublicDnsName() {
        return publicDnsName;
    }

    public void setPublicDnsName(String publicDnsName) {
        this.publicDnsName = publicDnsName;
    }

    /**
     * Unlike the SDK's Instance, which also has setTags and withTags, this stub adds tags only
     * through the list this getter returns.
     */
    public List<Tag> getTags() {
        return tags;
    }
}
