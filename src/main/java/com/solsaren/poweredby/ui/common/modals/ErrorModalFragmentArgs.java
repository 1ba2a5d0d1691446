/*
 * Carries the one required "errorAlertData" argument, typed as a plain Parcelable, between a
 * Bundle and a typed object for the error modal destination. fromBundle checks the entry and puts
 * it into the private arguments map, and toBundle writes it back. The nested Builder fills its own
 * map and build copies it. equals, hashCode and toString go through the getter, so equality rests
 * on the stored Parcelable's own equals.
 */
package com.solsaren.poweredby.ui.common.modals;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class ErrorModalFragmentArgs implements NavArgs {
  /**
   * Holds only the "errorAlertData" key. Both the instance and the Builder use the same literal.
   */
  private final HashMap arguments = new HashMap();

  private ErrorModalFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ErrorModalFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ErrorModalFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ErrorModalFragmentArgs __result = new ErrorModalFragmentArgs();
    // The class loader is set first so the bundle can rebuild app-defined Parcelable classes when
    // it reads the value.
    bundle.setClassLoader(ErrorModalFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("errorAlertData")) {
      // Parcelable is assignable from itself, so this test always passes and any present, non-null
      // value is stored.
      if (Parcelable.class.isAssignableFrom(Parcelable.class) || Serializable.class.isAssignableFrom(Parcelable.class)) {
        // bundle.get returns Object, so a value under this key that is not a Parcelable fails here
        // with a ClassCastException.
        Parcelable errorAlertData = (Parcelable) bundle.get("errorAlertData");
        if (errorAlertData == null) {
          throw new IllegalArgumentException("Argument \"errorAlertData\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("errorAlertData", errorAlertData);
      } else {
        throw new UnsupportedOperationException(Parcelable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // There is no default, so a bundle without this key can never produce an instance.
      throw new IllegalArgumentException("Required argument \"errorAlertData\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Parcelable getErrorAlertData() {
    return (Parcelable) arguments.get("errorAlertData");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("errorAlertData")) {
      Parcelable errorAlertData = (Parcelable) arguments.get("errorAlertData");
      // With Parcelable as the declared type, every value, null included, is written with
      // putParcelable.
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
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ErrorModalFragmentArgs that = (ErrorModalFragmentArgs) object;
    if (arguments.containsKey("errorAlertData") != that.arguments.containsKey("errorAlertData")) {
      return false;
    }
    // Compares with the value's own equals, so two distinct Parcelables are equal only if their
    // class defines it that way.
    if (getErrorAlertData() != null ? !getErrorAlertData().equals(that.getErrorAlertData()) : that.getErrorAlertData() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Worked example: a value hash of 7 gives 31 * 1 + 7 = 38, and a null value gives 31.
    result = 31 * result + (getErrorAlertData() != null ? getErrorAlertData().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ErrorModalFragmentArgs{" +
        "errorAlertData=" + getErrorAlertData() +
        "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(ErrorModalFragmentArgs original) {
      // Copies the existing instance's mapping so it can be replaced with setErrorAlertData before
      // build.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull Parcelable errorAlertData) {
      if (errorAlertData == null) {
        throw new IllegalArgumentException("Argument \"errorAlertData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("errorAlertData", errorAlertData);
    }

    @NonNull
    public ErrorModalFragmentArgs build() {
      // The private constructor copies the map, so a built instance is not affected by later
      // setter calls.
      ErrorModalFragmentArgs result = new ErrorModalFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setErrorAlertData(@NonNull Parcelable errorAlertData) {
      if (errorAlertData == null) {
        throw new IllegalArgumentException("Argument \"errorAlertData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("errorAlertData", errorAlertData);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Parcelable getErrorAlertData() {
      return (Parcelable) arguments.get("errorAlertData");
    }
  }
}
