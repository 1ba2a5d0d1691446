/*
 * Describes the three navigation moves from the card-linking screen. Each move is a NavDirections
 * object that pairs a fixed action id from R.id with one required argument. A static factory per
 * move creates the object, a setter can replace the argument, and getArguments packs the argument
 * into a Bundle under its name for the navigation call. The security-modal action writes the
 * "alertModalData" key that CardSecurityModalFragmentArgs.fromBundle requires, so its Bundle
 * passes that class's validation. Equality and hashing combine the argument with the action id.
 */
package com.solsaren.poweredby.ui.cardlinking;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.solsaren.poweredby.R;
import com.solsaren.poweredby.ui.alerts.AlertModalData;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds only static factories; the private constructor prevents instances.
 */
public class LinkCardFragmentDirections {
  private LinkCardFragmentDirections() {
  }

  /**
   * Accepts any Parcelable, while the other two factories take a specific class. A null argument
   * makes the constructor throw IllegalArgumentException.
   */
  @NonNull
  public static ActionLinkCardToErrorModalFragment actionLinkCardToErrorModalFragment(
      @NonNull Parcelable errorAlertData) {
    return new ActionLinkCardToErrorModalFragment(errorAlertData);
  }

  @NonNull
  public static ActionLinkCardToCardSecurityModalFragment actionLinkCardToCardSecurityModalFragment(
      @NonNull AlertModalData alertModalData) {
    return new ActionLinkCardToCardSecurityModalFragment(alertModalData);
  }

  @NonNull
  public static ActionLinkCardToLinkCardSuccessFragment actionLinkCardToLinkCardSuccessFragment(
      @NonNull LinkCardSuccessData linkCardSuccessData) {
    return new ActionLinkCardToLinkCardSuccessFragment(linkCardSuccessData);
  }

  public static class ActionLinkCardToErrorModalFragment implements NavDirections {
    /**
     * Holds the "errorAlertData" entry. The constructor and the setter both reject null, so the
     * entry is always present and non-null.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionLinkCardToErrorModalFragment(@NonNull Parcelable errorAlertData) {
      if (errorAlertData == null) {
        throw new IllegalArgumentException("Argument \"errorAlertData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("errorAlertData", errorAlertData);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionLinkCardToErrorModalFragment setErrorAlertData(@NonNull Parcelable errorAlertData) {
      if (errorAlertData == null) {
        throw new IllegalArgumentException("Argument \"errorAlertData\" is marked as non-null but was passed a null value.");
      }
      // Overwrites the stored value and returns this, so the change can be chained before the
      // object is handed to navigation.
      this.arguments.put("errorAlertData", errorAlertData);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("errorAlertData")) {
        Parcelable errorAlertData = (Parcelable) arguments.get("errorAlertData");
        // The declared type is Parcelable, which is assignable from itself, so this branch is
        // taken and the value is written with putParcelable.
        if (Parcelable.class.isAssignableFrom(Parcelable.class) || errorAlertData == null) {
          __result.putParcelable("errorAlertData", (Parcelable) Parcelable.class.cast(errorAlertData));
        } else if (Serializable.class.isAssignableFrom(Parcelable.class)) {
          __result.putSerializable("errorAlertData", (Serializable) Serializable.class.cast(errorAlertData));
        } else {
          throw new UnsupportedOperationException(Parcelable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Names the navigation-graph action this object triggers; the id is the same for every
      // instance of the class.
      return R.id.action_linkCard_to_errorModalFragment;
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
      ActionLinkCardToErrorModalFragment that = (ActionLinkCardToErrorModalFragment) object;
      if (arguments.containsKey("errorAlertData") != that.arguments.containsKey("errorAlertData")) {
        return false;
      }
      // Stored values are compared with their own equals, then the action ids, so two instances of
      // this class with equal error data are equal.
      if (getErrorAlertData() != null ? !getErrorAlertData().equals(that.getErrorAlertData()) : that.getErrorAlertData() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
      int result = 1;
      // Folds in the value's hash and then the action id. A value hashing to 7 gives 31 * (31 + 7)
      // + actionId, which is 1178 + actionId, and int overflow wraps silently.
      result = 31 * result + (getErrorAlertData() != null ? getErrorAlertData().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
      // Puts the action id ahead of the argument, so log output tells the three action types
      // apart.
      return "ActionLinkCardToErrorModalFragment(actionId=" + getActionId() + "){"
          + "errorAlertData=" + getErrorAlertData()
          + "}";
    }
  }

  public static class ActionLinkCardToCardSecurityModalFragment implements NavDirections {
    /**
     * Only the "alertModalData" entry is kept, and it is set and checked for null in the
     * constructor.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionLinkCardToCardSecurityModalFragment(@NonNull AlertModalData alertModalData) {
      if (alertModalData == null) {
        throw new IllegalArgumentException("Argument \"alertModalData\" is marked as non-null but was passed a null value.");
      }
      // The value stored here is later written under "alertModalData", the same key that
      // CardSecurityModalFragmentArgs.fromBundle reads and requires to be non-null.
      this.arguments.put("alertModalData", alertModalData);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionLinkCardToCardSecurityModalFragment setAlertModalData(
        @NonNull AlertModalData alertModalData) {
      if (alertModalData == null) {
        throw new IllegalArgumentException("Argument \"alertModalData\" is marked as non-null but was passed a null value.");
      }
      // Replaces the earlier value; returning this lets the caller adjust the data inline before
      // navigating.
      this.arguments.put("alertModalData", alertModalData);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("alertModalData")) {
        AlertModalData alertModalData = (AlertModalData) arguments.get("alertModalData");
        // The declared class AlertModalData decides between putParcelable and putSerializable; the
        // runtime object does not.
        if (Parcelable.class.isAssignableFrom(AlertModalData.class) || alertModalData == null) {
          __result.putParcelable("alertModalData", (Parcelable) Parcelable.class.cast(alertModalData));
        } else if (Serializable.class.isAssignableFrom(AlertModalData.class)) {
          __result.putSerializable("alertModalData", (Serializable) Serializable.class.cast(alertModalData));
        } else {
          throw new UnsupportedOperationException(AlertModalData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Ties this object to the action that opens the card security modal from the link-card
      // screen.
      return R.id.action_linkCard_to_cardSecurityModalFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AlertModalData getAlertModalData() {
      return (AlertModalData) arguments.get("alertModalData");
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
      ActionLinkCardToCardSecurityModalFragment that = (ActionLinkCardToCardSecurityModalFragment) object;
      if (arguments.containsKey("alertModalData") != that.arguments.containsKey("alertModalData")) {
        return false;
      }
      // Value equality uses AlertModalData.equals, and the action-id check follows; the id is
      // constant here, so in practice only the values decide.
      if (getAlertModalData() != null ? !getAlertModalData().equals(that.getAlertModalData()) : that.getAlertModalData() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
      int result = 1;
      // Mirrors equals: the value's hash is mixed first and the action id second, so equal
      // instances produce the same hash.
      result = 31 * result + (getAlertModalData() != null ? getAlertModalData().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
      return "ActionLinkCardToCardSecurityModalFragment(actionId=" + getActionId() + "){"
          + "alertModalData=" + getAlertModalData()
          + "}";
    }
  }

  public static class ActionLinkCardToLinkCardSuccessFragment implements NavDirections {
    /**
     * Keeps the "linkCardSuccessData" entry, which is required and non-null from construction
     * onward.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionLinkCardToLinkCardSuccessFragment(
        @NonNull LinkCardSuccessData linkCardSuccessData) {
      if (linkCardSuccessData == null) {
        throw new IllegalArgumentException("Argument \"linkCardSuccessData\" is marked as non-null but was passed a null value.");
      }
      // Null is refused in the constructor, so getArguments always finds the key populated.
      this.arguments.put("linkCardSuccessData", linkCardSuccessData);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionLinkCardToLinkCardSuccessFragment setLinkCardSuccessData(
        @NonNull LinkCardSuccessData linkCardSuccessData) {
      if (linkCardSuccessData == null) {
        throw new IllegalArgumentException("Argument \"linkCardSuccessData\" is marked as non-null but was passed a null value.");
      }
      // Same null guard as the constructor, so the non-null rule holds after any number of setter
      // calls.
      this.arguments.put("linkCardSuccessData", linkCardSuccessData);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("linkCardSuccessData")) {
        LinkCardSuccessData linkCardSuccessData = (LinkCardSuccessData) arguments.get("linkCardSuccessData");
        // If LinkCardSuccessData implements Parcelable it is stored with putParcelable; otherwise
        // putSerializable is used if it is Serializable.
        if (Parcelable.class.isAssignableFrom(LinkCardSuccessData.class) || linkCardSuccessData == null) {
          __result.putParcelable("linkCardSuccessData", (Parcelable) Parcelable.class.cast(linkCardSuccessData));
        } else if (Serializable.class.isAssignableFrom(LinkCardSuccessData.class)) {
          __result.putSerializable("linkCardSuccessData", (Serializable) Serializable.class.cast(linkCardSuccessData));
        } else {
          // Reached only when LinkCardSuccessData implements neither interface, which would make
          // it impossible to put in a Bundle.
          throw new UnsupportedOperationException(LinkCardSuccessData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The action id the navigation controller uses to find this move's destination.
      return R.id.action_linkCard_to_linkCardSuccessFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LinkCardSuccessData getLinkCardSuccessData() {
      return (LinkCardSuccessData) arguments.get("linkCardSuccessData");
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
      ActionLinkCardToLinkCardSuccessFragment that = (ActionLinkCardToLinkCardSuccessFragment) object;
      if (arguments.containsKey("linkCardSuccessData") != that.arguments.containsKey("linkCardSuccessData")) {
        return false;
      }
      // Falls back to comparing null with null only if the value were null, which the constructor
      // and setter do not allow.
      if (getLinkCardSuccessData() != null ? !getLinkCardSuccessData().equals(that.getLinkCardSuccessData()) : that.getLinkCardSuccessData() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getLinkCardSuccessData() != null ? getLinkCardSuccessData().hashCode() : 0);
      // For a value hashing to 2, the result before adding the id is 31 * (31 + 2) = 1023, and
      // then the action id is added.
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
      // Uses the same format as the other two actions: the class name, then the action id, then
      // the argument.
      return "ActionLinkCardToLinkCardSuccessFragment(actionId=" + getActionId() + "){"
          + "linkCardSuccessData=" + getLinkCardSuccessData()
          + "}";
    }
  }
}
