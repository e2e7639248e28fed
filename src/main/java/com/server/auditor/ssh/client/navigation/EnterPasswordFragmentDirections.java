/*
 * Builds the navigation action that moves from the password screen to the phone-number screen and
 * carries one required string argument, "token". The static factory passes the token to the
 * private constructor, which rejects null and stores it in an argument map. getArguments copies
 * the token into a Bundle under the same key for the navigation library. equals and hashCode both
 * look at the token and the action id, so two actions made with equal tokens count as the same
 * destination.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class EnterPasswordFragmentDirections {
  public static ActionEnterPasswordToEnterPhoneNumber actionToEnterPhoneNumber(String token) {
    return new ActionEnterPasswordToEnterPhoneNumber(token);
  }

  public static class ActionEnterPasswordToEnterPhoneNumber implements NavDirections {
    /**
     * Argument map keyed by argument name; the constructor is the only writer and puts just
     * "token".
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Instances come only from the constructor, which always stores a token, so the Bundle
      // always gets one; the check only leaves the key out when it was never set.
      if (arguments.containsKey("token")) {
        String token = (String) arguments.get("token");
        __result.putString("token", token);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_enter_password_to_enter_phone_number;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionEnterPasswordToEnterPhoneNumber that = (ActionEnterPasswordToEnterPhoneNumber) object;
      if (arguments.containsKey("token") != that.arguments.containsKey("token")) {
        return false;
      }
      // Null-safe string comparison, although a null token cannot reach an instance because the
      // constructor throws first.
      if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Uses the usual 31-multiplier mix over the token hash and the action id, the same two
      // values equals compares, so equal actions hash alike.
      result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionEnterPasswordToEnterPhoneNumber(actionId=" + getActionId() + "){"
          + "token=" + getToken()
          + "}";
    }

    @SuppressWarnings("unchecked")
    private ActionEnterPasswordToEnterPhoneNumber(String token) {
      // The token is a required argument, so null fails here rather than producing a Bundle with
      // no token.
      if (token == null) {
        throw new IllegalArgumentException("Argument \"token\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("token", token);
    }

    @SuppressWarnings("unchecked")
    public String getToken() {
      return (String) arguments.get("token");
    }
  }
}
