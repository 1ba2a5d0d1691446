/*
 * Builds the navigation action from the alert modal to the link-card success screen, carrying a
 * required LinkCardSuccessData argument. The static factory creates an
 * ActionAlertModalToLinkCardSuccessFragment, whose setter can later replace the value. The
 * navigation component reads getActionId and getArguments from that object to perform the move.
 * Equality and hash codes combine the argument with the action id.
 */
package com.solsaren.poweredby.ui.alerts;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.solsaren.poweredby.R;
import com.solsaren.poweredby.ui.cardlinking.LinkCardSuccessData;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class DoshAlertModalFragmentDirections {
  private DoshAlertModalFragmentDirections() {
  }

  @NonNull
  public static ActionAlertModalToLinkCardSuccessFragment actionAlertModalToLinkCardSuccessFragment(
      @NonNull LinkCardSuccessData linkCardSuccessData) {
    // A null argument is refused by the private constructor with an IllegalArgumentException
    // rather than producing an action.
    return new ActionAlertModalToLinkCardSuccessFragment(linkCardSuccessData);
  }

  public static class ActionAlertModalToLinkCardSuccessFragment implements NavDirections {
    /**
     * Keyed by argument name; only linkCardSuccessData is used, and the constructor always sets it
     * to a non-null value.
     */
    private final HashMap arguments = new HashMap();

    private ActionAlertModalToLinkCardSuccessFragment(@NonNull LinkCardSuccessData linkCardSuccessData) {
      if (linkCardSuccessData == null) {
        throw new IllegalArgumentException("Argument \"linkCardSuccessData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("linkCardSuccessData", linkCardSuccessData);
    }

    /**
     * Replaces the value in place on this same object and returns it for chaining, so anyone
     * already holding the action sees the new value.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public ActionAlertModalToLinkCardSuccessFragment setLinkCardSuccessData(
        @NonNull LinkCardSuccessData linkCardSuccessData) {
      if (linkCardSuccessData == null) {
        throw new IllegalArgumentException("Argument \"linkCardSuccessData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("linkCardSuccessData", linkCardSuccessData);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A fresh Bundle is built on every call, so a value changed by the setter after an earlier
      // call appears in the next one.
      Bundle __result = new Bundle();
      if (arguments.containsKey("linkCardSuccessData")) {
        LinkCardSuccessData linkCardSuccessData = (LinkCardSuccessData) arguments.get("linkCardSuccessData");
        // The declared type decides the storage, Parcelable first and then Serializable; a null
        // value would go through putParcelable, and a type that is neither throws
        // UnsupportedOperationException.
        if (Parcelable.class.isAssignableFrom(LinkCardSuccessData.class) || linkCardSuccessData == null) {
          __result.putParcelable("linkCardSuccessData", (Parcelable) Parcelable.class.cast(linkCardSuccessData));
        } else if (Serializable.class.isAssignableFrom(LinkCardSuccessData.class)) {
          __result.putSerializable("linkCardSuccessData", (Serializable) Serializable.class.cast(linkCardSuccessData));
        } else {
          throw new UnsupportedOperationException(LinkCardSuccessData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_alertModal_to_linkCardSuccessFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LinkCardSuccessData getLinkCardSuccessData() {
      return (LinkCardSuccessData) arguments.get("linkCardSuccessData");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionAlertModalToLinkCardSuccessFragment that = (ActionAlertModalToLinkCardSuccessFragment) object;
      if (arguments.containsKey("linkCardSuccessData") != that.arguments.containsKey("linkCardSuccessData")) {
        return false;
      }
      if (getLinkCardSuccessData() != null ? !getLinkCardSuccessData().equals(that.getLinkCardSuccessData()) : that.getLinkCardSuccessData() != null) {
        return false;
      }
      // Two actions with equal data but different action ids are not equal.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getLinkCardSuccessData() != null ? getLinkCardSuccessData().hashCode() : 0);
      // With a data hash of 5 and an action id of 7: 31 * 1 + 5 = 36, then 31 * 36 + 7 = 1123.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionAlertModalToLinkCardSuccessFragment(actionId=" + getActionId() + "){"
          + "linkCardSuccessData=" + getLinkCardSuccessData()
          + "}";
    }
  }
}
