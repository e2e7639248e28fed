/*
 * Mutable holder for one connection's label, username, address, key path and port. String fields
 * start empty and their setters reject null through checkNotNullParameter. The port starts at 22,
 * the standard SSH port.
 */
package com.server.auditor.ssh.client.utils2;

import kotlin.jvm.internal.Intrinsics;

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
      Intrinsics.checkNotNullParameter(label, "<set-?>");
      this.label = label;
   }

   public final void setUsername(String username) {
      Intrinsics.checkNotNullParameter(username, "<set-?>");
      this.username = username;
   }

   public final void setAddress(String address) {
      Intrinsics.checkNotNullParameter(address, "<set-?>");
      this.address = address;
   }

   /**
    * Any int is stored as given, including 0, negative values or values above 65535.
    */
   public final void setPort(int port) {
      this.port = port;
   }

   public final void setKeyPath(String keyPath) {
      Intrinsics.checkNotNullParameter(keyPath, "<set-?>");
      this.keyPath = keyPath;
   }
}
