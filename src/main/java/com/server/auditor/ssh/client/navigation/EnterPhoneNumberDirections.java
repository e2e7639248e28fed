/*
 * Builds the navigation action that carries a required token string from the phone-number step to
 * the token step. The static factory creates the action. The action keeps its one argument in a
 * map, copies it into a Bundle when asked, and reports a fixed action id. Equality, hashing and
 * the text form all use the token and that id.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class EnterPhoneNumberDirections {
  @NonNull
  public static ActionEnterPhoneNumberToEnterTokenNumber enterTokenAction(@NonNull String token) {
    return new ActionEnterPhoneNumberToEnterTokenNumber(token);
  }

  public static class ActionEnterPhoneNumberToEnterTokenNumber implements NavDirections {
    @SuppressWarnings("CanBeFinal")
    private final HashMap arguments = new HashMap();

    private ActionEnterPhoneNumberToEnterTokenNumber(@NonNull String token) {
      // Rejects null at run time because the annotation does not stop a Java caller from passing
      // null. The token is the only argument the action stores.
      if (token == null) {
        throw new IllegalArgumentException("Argument \"token\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("token", token);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always puts this key, so the Bundle always holds the token under the same
      // key it is read from.
      if (this.arguments.containsKey("token")) {
        String token = (String) this.arguments.get("token");
        __result.putString("token", token);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_enter_phone_number_to_enter_token_number;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getToken() {
      return (String) this.arguments.get("token");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || ActionEnterPhoneNumberToEnterTokenNumber.class != object.getClass()) {
          return false;
      }
      ActionEnterPhoneNumberToEnterTokenNumber that = (ActionEnterPhoneNumberToEnterTokenNumber) object;
      if (arguments.containsKey("token") != that.arguments.containsKey("token")) {
          return false;
      }
      // Compares the tokens with null handling first, then the action id. Two actions built from
      // equal tokens are equal.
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
      // Uses the usual multiply-by-31 fold over the same two values that equals compares, so equal
      // actions hash alike.
      result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionEnterPhoneNumberToEnterTokenNumber(actionId=" + getActionId() + "){"
          + "token=" + getToken()
          + "}";
    }
  }
}
