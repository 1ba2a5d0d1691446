/*
 * Carries the one required alertModalData argument for the card security modal and moves it
 * between a Bundle and a typed holder. fromBundle reads and validates the value from an incoming
 * Bundle, and toBundle writes it back under the same key. Builder assembles a holder from a value
 * or from an existing holder. Every path stores the value in a private map under "alertModalData",
 * so the getter, equals, hashCode and toString all read that one entry.
 */
package com.solsaren.poweredby.ui.cardlinking;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.solsaren.poweredby.ui.alerts.AlertModalData;

import java.io.Serializable;
import java.util.HashMap;

public class CardSecurityModalFragmentArgs implements NavArgs {
  /**
   * Maps argument names to values. Only the "alertModalData" key is written, and each writer
   * rejects null, so a holder made by fromBundle or Builder always has that entry set to a
   * non-null value.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private CardSecurityModalFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private CardSecurityModalFragmentArgs(HashMap argumentsMap) {
    // Copies the Builder's entries, so later changes to the Builder's map leave this instance
    // unchanged; the AlertModalData object itself is shared, not copied.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static CardSecurityModalFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CardSecurityModalFragmentArgs __result = new CardSecurityModalFragmentArgs();
    // Sets the class loader the Bundle uses to unmarshal custom classes, so that bundle.get below
    // can resolve AlertModalData instead of failing with a class-not-found error.
    bundle.setClassLoader(CardSecurityModalFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("alertModalData")) {
      // A Bundle can carry a custom object only as Parcelable or Serializable. The check is made
      // on the declared class, not on the stored value, so it gives the same outcome on every
      // call.
      if (Parcelable.class.isAssignableFrom(AlertModalData.class) || Serializable.class.isAssignableFrom(AlertModalData.class)) {
        AlertModalData alertModalData = (AlertModalData) bundle.get("alertModalData");
        // A key that is present but holds null is rejected just like a missing key, which keeps
        // the non-null contract of getAlertModalData.
        if (alertModalData == null) {
          throw new IllegalArgumentException("Argument \"alertModalData\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("alertModalData", alertModalData);
      } else {
        throw new UnsupportedOperationException(AlertModalData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"alertModalData\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public AlertModalData getAlertModalData() {
    // Returns the same object that fromBundle or Builder stored, not a copy.
    return (AlertModalData) arguments.get("alertModalData");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("alertModalData")) {
      AlertModalData alertModalData = (AlertModalData) arguments.get("alertModalData");
      // Parcelable wins when the class implements both interfaces. The key matches the one
      // fromBundle reads, so passing toBundle's output to fromBundle restores the same value.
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

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    CardSecurityModalFragmentArgs that = (CardSecurityModalFragmentArgs) object;
    // Presence of the key is compared first. The values are then compared with
    // AlertModalData.equals, and two nulls count as equal.
    if (arguments.containsKey("alertModalData") != that.arguments.containsKey("alertModalData")) {
      return false;
    }
    if (getAlertModalData() != null ? !getAlertModalData().equals(that.getAlertModalData()) : that.getAlertModalData() != null) {
      return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int result = 1;
    // Starting from 1, a value that hashes to 5 gives 31 * 1 + 5 = 36, and a null value gives 31;
    // this agrees with equals.
    result = 31 * result + (getAlertModalData() != null ? getAlertModalData().hashCode() : 0);
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public String toString() {
    return "CardSecurityModalFragmentArgs{"
        + "alertModalData=" + getAlertModalData()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(CardSecurityModalFragmentArgs original) {
      // Starts from a copy of an existing holder's entries, so the value can be replaced without
      // touching the original holder.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull AlertModalData alertModalData) {
      if (alertModalData == null) {
        throw new IllegalArgumentException("Argument \"alertModalData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("alertModalData", alertModalData);
    }

    @NonNull
    public CardSecurityModalFragmentArgs build() {
      // Each call passes the map to a new instance, which copies it. Building, then calling
      // setAlertModalData, then building again therefore yields two independent holders.
      CardSecurityModalFragmentArgs result = new CardSecurityModalFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setAlertModalData(@NonNull AlertModalData alertModalData) {
      if (alertModalData == null) {
        throw new IllegalArgumentException("Argument \"alertModalData\" is marked as non-null but was passed a null value.");
      }
      // Replaces any earlier value and returns the same Builder so that calls can be chained.
      this.arguments.put("alertModalData", alertModalData);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AlertModalData getAlertModalData() {
      return (AlertModalData) arguments.get("alertModalData");
    }
  }
}
