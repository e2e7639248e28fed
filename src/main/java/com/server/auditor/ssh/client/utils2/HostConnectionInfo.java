package com.server.auditor.ssh.client.utils2;

import u.e0.d.l;

public final class HostConnectionInfo {
   private String label = "";
   private String username = "";
   private String address = "";
   private String keyPath = "";
   private int port = 22;

   public final String getLabel() {
      return this.label;
   }

   public final String getUsername() {
      return this.username;
   }

   public final String getAddress() {
      return this.address;
   }

   public final int getPort() {
      return this.port;
   }

   public final String getKeyPath() {
      return this.keyPath;
   }

   public final void setLabel(String label) {
      l.e(label, "<set-?>");
      this.label = label;
   }

   public final void setUsername(String username) {
      l.e(username, "<set-?>");
      this.username = username;
   }

   public final void setAddress(String address) {
      l.e(address, "<set-?>");
      this.address = address;
   }

   public final void setPort(int port) {
      this.port = port;
   }

   public final void setKeyPath(String keyPath) {
      l.e(keyPath, "<set-?>");
      this.keyPath = keyPath;
   }
}
