/*
 * Carries one required string argument, alertId, for a navigation destination, kept in an untyped
 * map. fromBundle reads and checks it from a Bundle, and toBundle writes it back. Builder creates
 * a new instance or copies an existing one, can replace the value, and then calls build(). equals
 * and hashCode look only at alertId.
 */
package com.solsaren.poweredby.ui.onboarding.education;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class EducationalAlertDialogFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private EducationalAlertDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private EducationalAlertDialogFragmentArgs(HashMap argumentsMap) {
    // Copies the entries, so later Builder changes to its own map do not reach an instance that is
    // already built.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static EducationalAlertDialogFragmentArgs fromBundle(@NonNull Bundle bundle) {
    EducationalAlertDialogFragmentArgs result = new EducationalAlertDialogFragmentArgs();
    // Sets the class loader before any value is read, so the bundle resolves classes through this
    // app's loader.
    bundle.setClassLoader(EducationalAlertDialogFragmentArgs.class.getClassLoader());
    // A missing key and an explicit null value both throw, so every instance that is created holds
    // a non-null alertId.
    if (bundle.containsKey("alertId")) {
      String alertId;
      alertId = bundle.getString("alertId");
      if (alertId == null) {
        throw new IllegalArgumentException("Argument \"alertId\" is marked as non-null but was passed a null value.");
      }
      result.arguments.put("alertId", alertId);
    } else {
      throw new IllegalArgumentException("Required argument \"alertId\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getAlertId() {
    // Unchecked cast; only strings are ever stored under this key.
    return (String) arguments.get("alertId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    // For alertId "a1", the bundle gets one entry, and fromBundle on that bundle returns args
    // equal to this one.
    if (arguments.containsKey("alertId")) {
      String alertId = (String) arguments.get("alertId");
      __outBundle.putString("alertId", alertId);
    }
    return __outBundle;
  }

  @Override
  @SuppressWarnings("RedundantIfStatement")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }

    EducationalAlertDialogFragmentArgs that = (EducationalAlertDialogFragmentArgs) object;
    // Checks whether the key is present before comparing values; two null values count as equal.
    if (arguments.containsKey("alertId") != that.arguments.containsKey("alertId")) {
      return false;
    }
    if (getAlertId() != null ? !getAlertId().equals(that.getAlertId()) : that.getAlertId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Gives 31 plus the alertId hash, or 31 when it is absent, which matches equals.
    result = 31 * result + (getAlertId() != null ? getAlertId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "EducationalAlertDialogFragmentArgs{"
        + "alertId=" + getAlertId()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(EducationalAlertDialogFragmentArgs original) {
      // Copies the original's map, so edits through this builder leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String alertId) {
      if (alertId == null) {
        throw new IllegalArgumentException("Argument \"alertId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("alertId", alertId);
    }

    @NonNull
    public EducationalAlertDialogFragmentArgs build() {
      // Does not reset the builder; each call returns its own copy of the current map.
      EducationalAlertDialogFragmentArgs result = new EducationalAlertDialogFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setAlertId(@NonNull String alertId) {
      // Checks at runtime because the @NonNull annotation does not stop a null passed from Java
      // code.
      if (alertId == null) {
        throw new IllegalArgumentException("Argument \"alertId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("alertId", alertId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAlertId() {
      return (String) arguments.get("alertId");
    }
  }
}
