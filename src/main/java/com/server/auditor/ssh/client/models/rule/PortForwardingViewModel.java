package com.server.auditor.ssh.client.models.rule;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * Holds the editable fields of a port forwarding rule, each in its own MutableLiveData. A new
 * instance starts with type "Local Rule" and every other field null. setFromModel copies a stored
 * rule in, the getters read the current values, and toRuleDBModel builds a fresh RuleDBModel from
 * them. Only the type is exposed as LiveData for observers.
 */
public class PortForwardingViewModel extends ViewModel {
    private final MutableLiveData<String> type;
    private final MutableLiveData<Integer> localPort;
    private final MutableLiveData<Integer> remotePort;
    private final MutableLiveData<Long> hostId;
    private final MutableLiveData<String> host;
    private final MutableLiveData<String> boundAddress;
    private final MutableLiveData<String> label;

    public PortForwardingViewModel() {
        this.type = new MutableLiveData<>();
        this.localPort = new MutableLiveData<>();
        this.remotePort = new MutableLiveData<>();
        this.hostId = new MutableLiveData<>();
        this.host = new MutableLiveData<>();
        this.boundAddress = new MutableLiveData<>();
        this.label = new MutableLiveData<>();
        // This gives a new rule a default type; setFromModel replaces it when a model is loaded.
        this.setType("Local Rule");
    }

    public String getBoundAddress() {
        return this.boundAddress.getValue();
    }

    public String getHost() {
        return this.host.getValue();
    }

    public Long getHostId() {
        return this.hostId.getValue();
    }

    public String getLabel() {
        return this.label.getValue();
    }

    public Integer getLocalPort() {
        return this.localPort.getValue();
    }

    public String getLocalPortText() {
        // An unset port becomes an empty string, so a text field shows blank; 8080 becomes "8080".
        return this.localPort.getValue() == null ? "" : this.localPort.getValue().toString();
    }

    public Integer getRemotePort() {
        return this.remotePort.getValue();
    }

    public String getRemotePortText() {
        return this.remotePort.getValue() == null ? "" : this.remotePort.getValue().toString();
    }

    public MutableLiveData<String> getTypeLiveData() {
        return this.type;
    }

    public String getType() {
        return this.type.getValue();
    }

    public void setFromModel(RuleDBModel ruleModel) {
        // A null model changes nothing, so the default type and any earlier values remain.
        if (ruleModel != null) {
            this.setType(ruleModel.getType());
            this.setHostId(ruleModel.getHostId());
            this.setLocalPort(ruleModel.getLocalPort());
            this.setRemotePort(ruleModel.getRemotePort());
            this.setHost(ruleModel.getHost());
            this.setBoundAddress(ruleModel.getBoundAddress());
            this.setLabel(ruleModel.getLabel());
        }

    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress.setValue(boundAddress);
    }

    public void setHost(String host) {
        this.host.setValue(host);
    }

    public void setHostId(Long hostId) {
        this.hostId.setValue(hostId);
    }

    public void setLabel(String label) {
        this.label.setValue(label);
    }

    public void setLocalPort(Integer localPort) {
        this.localPort.setValue(localPort);
    }

    public void setRemotePort(Integer remotePort) {
        this.remotePort.setValue(remotePort);
    }

    /**
     * Like every setter here, this uses setValue, which LiveData requires to run on the main
     * thread.
     */
    public void setType(String type) {
        this.type.setValue(type);
    }

    public RuleDBModel toRuleDBModel() {
        // hostId is unboxed, so it must be set first; a null value throws NullPointerException.
        // Unset ports become 0, for example null local and 22 remote give 0 and 22. The string
        // fields are passed through as they are, even when null.
        return new RuleDBModel(this.hostId.getValue().longValue(), this.type.getValue(), this.boundAddress.getValue(), this.localPort.getValue() != null ? this.localPort.getValue().intValue() : 0, this.host.getValue(), this.remotePort.getValue() != null ? this.remotePort.getValue().intValue() : 0, this.label.getValue());
    }
}
