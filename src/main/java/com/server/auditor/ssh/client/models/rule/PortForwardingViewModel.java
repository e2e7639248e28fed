package com.server.auditor.ssh.client.models.rule;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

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
        this.setType("Local Rule");
    }

    public String getBoundAddress() {
        return this.boundAddress.f();
    }

    public String getHost() {
        return this.host.f();
    }

    public Long getHostId() {
        return this.hostId.f();
    }

    public String getLabel() {
        return this.label.f();
    }

    public Integer getLocalPort() {
        return this.localPort.f();
    }

    public String getLocalPortText() {
        return this.localPort.f() == null ? "" : this.localPort.f().toString();
    }

    public Integer getRemotePort() {
        return this.remotePort.f();
    }

    public String getRemotePortText() {
        return this.remotePort.f() == null ? "" : this.remotePort.f().toString();
    }

    public MutableLiveData<String> getTypeLiveData() {
        return this.type;
    }

    public String getType() {
        return this.type.f();
    }

    public void setFromModel(RuleDBModel ruleModel) {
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
        this.boundAddress.p(boundAddress);
    }

    public void setHost(String host) {
        this.host.p(host);
    }

    public void setHostId(Long hostId) {
        this.hostId.p(hostId);
    }

    public void setLabel(String label) {
        this.label.p(label);
    }

    public void setLocalPort(Integer localPort) {
        this.localPort.p(localPort);
    }

    public void setRemotePort(Integer remotePort) {
        this.remotePort.p(remotePort);
    }

    public void setType(String type) {
        this.type.p(type);
    }

    public RuleDBModel toRuleDBModel() {
        return new RuleDBModel(this.hostId.f().longValue(), this.type.f(), this.boundAddress.f(), this.localPort.f() != null ? this.localPort.f().intValue() : 0, this.host.f(), this.remotePort.f() != null ? this.remotePort.f().intValue() : 0, this.label.f());
    }
}
