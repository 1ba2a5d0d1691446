/*
 * Carries the one required AlertModalData argument to the alert modal screen. fromBundle reads it
 * from a navigation Bundle, Builder assembles it in code, and toBundle writes it back out. Both
 * creation routes store it in a private map under the key alertModalData and reject a missing or
 * null value, so every instance holds a non-null entry. equals, hashCode and toString look only at
 * that entry.
 */
package com.solsaren.poweredby.ui.alerts;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class DoshAlertModalFragmentArgs implements NavArgs {
  /**
   * Maps argument name to value; the only key ever used is alertModalData.
   */
  private final HashMap arguments = new HashMap();

  private DoshAlertModalFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private DoshAlertModalFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static DoshAlertModalFragmentArgs fromBundle(@NonNull Bundle bundle) {
    DoshAlertModalFragmentArgs __result = new DoshAlertModalFragmentArgs();
    // Sets the class loader so the Bundle can rebuild the app's own Parcelable or Serializable
    // classes when the value is read out.
    bundle.setClassLoader(DoshAlertModalFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("alertModalData")) {
      // This tests the declared type, not the value: if AlertModalData were neither Parcelable nor
      // Serializable it could not travel in a Bundle, and an UnsupportedOperationException is
      // thrown.
      if (Parcelable.class.isAssignableFrom(AlertModalData.class) || Serializable.class.isAssignableFrom(AlertModalData.class)) {
        AlertModalData alertModalData = (AlertModalData) bundle.get("alertModalData");
        if (alertModalData == null) {
          throw new IllegalArgumentException("Argument \"alertModalData\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("alertModalData", alertModalData);
      } else {
        throw new UnsupportedOperationException(AlertModalData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // A missing key fails here because the argument has no default value to fall back on.
      throw new IllegalArgumentException("Required argument \"alertModalData\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public AlertModalData getAlertModalData() {
    return (AlertModalData) arguments.get("alertModalData");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("alertModalData")) {
      AlertModalData alertModalData = (AlertModalData) arguments.get("alertModalData");
      // A null value takes the Parcelable branch so putParcelable stores the null under the key;
      // otherwise the declared type picks Parcelable storage first, then Serializable.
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
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    DoshAlertModalFragmentArgs that = (DoshAlertModalFragmentArgs) object;
    if (arguments.containsKey("alertModalData") != that.arguments.containsKey("alertModalData")) {
      return false;
    }
    // Null-safe comparison of the two values, run only after both sides agree on whether the key
    // is present.
    if (getAlertModalData() != null ? !getAlertModalData().equals(that.getAlertModalData()) : that.getAlertModalData() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Starting from 1, a value whose hashCode is 5 gives 31 * 1 + 5 = 36, and a null value gives
    // 31.
    result = 31 * result + (getAlertModalData() != null ? getAlertModalData().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DoshAlertModalFragmentArgs{"
        + "alertModalData=" + getAlertModalData()
        + "}";
  }

  /**
   * Collects the argument before building; each constructor and the setter put a non-null value,
   * so build always yields an instance with the key set.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(DoshAlertModalFragmentArgs original) {
      // Copies an existing instance's entries so a new value can be set without altering that
      // instance.
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull AlertModalData alertModalData) {
      if (alertModalData == null) {
        throw new IllegalArgumentException("Argument \"alertModalData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("alertModalData", alertModalData);
    }

    @NonNull
    public DoshAlertModalFragmentArgs build() {
      DoshAlertModalFragmentArgs result = new DoshAlertModalFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setAlertModalData(@NonNull AlertModalData alertModalData) {
      if (alertModalData == null) {
        throw new IllegalArgumentException("Argument \"alertModalData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("alertModalData", alertModalData);
      // Returns this same Builder so setter calls can be chained before build.
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AlertModalData getAlertModalData() {
      return (AlertModalData) arguments.get("alertModalData");
    }
  }
}
