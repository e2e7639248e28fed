package com.server.auditor.ssh.client.iaas.base;

import java.util.List;

// One cloud server offered for import: its name, address, tags and the section (zone) it is listed under.
public class CloudHostItem {
    private final String label;
    private final String address;
    private final List<String> tags;
    private final String section;

    public CloudHostItem(String label, String address, List<String> tags) {
        this(label, address, tags, null);
    }

    public CloudHostItem(String label, String address, List<String> tags, String section) {
        this.label = label;
        this.address = address;
        this.tags = tags;
        this.section = section;
    }

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getSection() {
        return section;
    }
}
