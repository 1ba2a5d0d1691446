/*
 * Describes the one navigation action from the welcome-offer modal to the error modal. The static
 * factory returns an action object that holds a required Parcelable error payload and reports the
 * action's resource ID. Navigation code reads getActionId and getArguments from that object. The
 * payload can be replaced through the chainable setter before the action is used.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.solsaren.poweredby.R;

import java.io.Serializable;
import java.util.HashMap;

public class WelcomeOfferModalFragmentDirections {
  /**
   * Only the static factory is meant to be used, so this holder is never instantiated.
   */
  private WelcomeOfferModalFragmentDirections() {
  }

  @NonNull
  public static ActionWelcomeOfferModalFragmentToErrorModalFragment actionWelcomeOfferModalFragmentToErrorModalFragment(
      @NonNull Parcelable errorAlertData) {
    // The action's constructor rejects a null payload with IllegalArgumentException.
    return new ActionWelcomeOfferModalFragmentToErrorModalFragment(errorAlertData);
  }

  public static class ActionWelcomeOfferModalFragmentToErrorModalFragment implements NavDirections {
    /**
     * Holds the single "errorAlertData" entry, which is non-null after construction because both
     * the constructor and the setter reject null.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionWelcomeOfferModalFragmentToErrorModalFragment(@NonNull Parcelable errorAlertData) {
      if (errorAlertData == null) {
        throw new IllegalArgumentException("Argument \"errorAlertData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("errorAlertData", errorAlertData);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionWelcomeOfferModalFragmentToErrorModalFragment setErrorAlertData(
        @NonNull Parcelable errorAlertData) {
      if (errorAlertData == null) {
        throw new IllegalArgumentException("Argument \"errorAlertData\" is marked as non-null but was passed a null value.");
      }
      // Replaces the stored value on this same object and returns it, so its equals and hashCode
      // results change after the call.
      this.arguments.put("errorAlertData", errorAlertData);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Bundle getArguments() {
      // A fresh Bundle is built on every call, so changing it does not affect the stored map.
      Bundle __result = new Bundle();
      if (arguments.containsKey("errorAlertData")) {
        Parcelable errorAlertData = (Parcelable) arguments.get("errorAlertData");
        // The declared type is Parcelable, so this branch always runs and the Serializable and
        // exception branches are not reached.
        if (Parcelable.class.isAssignableFrom(Parcelable.class) || errorAlertData == null) {
          __result.putParcelable("errorAlertData", Parcelable.class.cast(errorAlertData));
        } else if (Serializable.class.isAssignableFrom(Parcelable.class)) {
          __result.putSerializable("errorAlertData", Serializable.class.cast(errorAlertData));
        } else {
          throw new UnsupportedOperationException(Parcelable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Resource ID of the action, which navigation uses to look up the destination.
      return R.id.action_welcomeOfferModalFragment_to_errorModalFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Parcelable getErrorAlertData() {
      return (Parcelable) arguments.get("errorAlertData");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionWelcomeOfferModalFragmentToErrorModalFragment that = (ActionWelcomeOfferModalFragmentToErrorModalFragment) object;
      // Key presence is compared first, then the payloads by equals, then the action IDs.
      if (arguments.containsKey("errorAlertData") != that.arguments.containsKey("errorAlertData")) {
        return false;
      }
      if (getErrorAlertData() != null) {
        if (!getErrorAlertData().equals(that.getErrorAlertData())) {
          return false;
        }
      }
      else {
        if (that.getErrorAlertData() != null) {
          return false;
        }
      }
      // For this class the action ID is always the same constant, so this comparison only matters
      // for completeness of the equality rule.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getErrorAlertData() != null ? getErrorAlertData().hashCode() : 0);
      // Example: payload hash h and action ID a give 31*(31*1+h)+a = 961+31*h+a.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionWelcomeOfferModalFragmentToErrorModalFragment(actionId=" + getActionId() + "){"
          + "errorAlertData=" + getErrorAlertData()
          + "}";
    }
  }
}
