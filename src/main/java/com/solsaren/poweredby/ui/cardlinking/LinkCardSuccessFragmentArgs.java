/*
 * Carries the one required LinkCardSuccessData argument of a navigation destination between a
 * Bundle and a typed object. fromBundle checks the bundle entry and puts it into the private
 * arguments map, and toBundle writes it back as a Parcelable or a Serializable. The nested Builder
 * fills its own map, and build copies that map into a new instance. equals, hashCode and toString
 * all read through the getter, so two instances match when their data values are equal.
 */
package com.solsaren.poweredby.ui.cardlinking;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class LinkCardSuccessFragmentArgs implements NavArgs {
  /**
   * Keyed by the literal "linkCardSuccessData", and every read and write here uses that same
   * string, so a rename must change all of them together.
   */
  private final HashMap arguments = new HashMap();

  private LinkCardSuccessFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private LinkCardSuccessFragmentArgs(HashMap argumentsMap) {
    // putAll copies the mappings, so a later setter call on the Builder does not change an
    // instance that was already built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static LinkCardSuccessFragmentArgs fromBundle(@NonNull Bundle bundle) {
    LinkCardSuccessFragmentArgs __result = new LinkCardSuccessFragmentArgs();
    // The class loader is set before any value is read, so the bundle can rebuild the app's own
    // LinkCardSuccessData class when it unparcels it.
    bundle.setClassLoader(LinkCardSuccessFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("linkCardSuccessData")) {
      // This tests the declared class, not the stored value, so when neither interface applies,
      // any bundle holding the key throws.
      if (Parcelable.class.isAssignableFrom(LinkCardSuccessData.class) || Serializable.class.isAssignableFrom(LinkCardSuccessData.class)) {
        LinkCardSuccessData linkCardSuccessData = (LinkCardSuccessData) bundle.get("linkCardSuccessData");
        // A key that is present but maps to null is rejected just like a missing key, only with a
        // different message.
        if (linkCardSuccessData == null) {
          throw new IllegalArgumentException("Argument \"linkCardSuccessData\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("linkCardSuccessData", linkCardSuccessData);
      } else {
        throw new UnsupportedOperationException(LinkCardSuccessData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"linkCardSuccessData\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public LinkCardSuccessData getLinkCardSuccessData() {
    // Non-null for instances from fromBundle or the Builder, because both reject null before
    // storing.
    return (LinkCardSuccessData) arguments.get("linkCardSuccessData");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // When the key is absent the bundle comes back empty and no exception is thrown.
    if (arguments.containsKey("linkCardSuccessData")) {
      LinkCardSuccessData linkCardSuccessData = (LinkCardSuccessData) arguments.get("linkCardSuccessData");
      // Parcelable is tried first; a null value also goes to putParcelable, because casting null
      // succeeds for any type.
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
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    LinkCardSuccessFragmentArgs that = (LinkCardSuccessFragmentArgs) object;
    // Key presence is compared first, so an instance that lacks the key never equals one that
    // holds it.
    if (arguments.containsKey("linkCardSuccessData") != that.arguments.containsKey("linkCardSuccessData")) {
      return false;
    }
    if (getLinkCardSuccessData() != null ? !getLinkCardSuccessData().equals(that.getLinkCardSuccessData()) : that.getLinkCardSuccessData() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Worked example: a data hash of 5 gives 31 * 1 + 5 = 36. The result depends only on the data
    // value, which keeps it consistent with equals.
    result = 31 * result + (getLinkCardSuccessData() != null ? getLinkCardSuccessData().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "LinkCardSuccessFragmentArgs{" +
        "linkCardSuccessData=" + getLinkCardSuccessData() +
        "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from an existing instance's argument so that only chosen values are replaced before
     * build.
     */
    public Builder(LinkCardSuccessFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull LinkCardSuccessData linkCardSuccessData) {
      if (linkCardSuccessData == null) {
        throw new IllegalArgumentException("Argument \"linkCardSuccessData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("linkCardSuccessData", linkCardSuccessData);
    }

    @NonNull
    public LinkCardSuccessFragmentArgs build() {
      // The private constructor copies this map, so the same Builder can be changed and built
      // again without changing earlier results.
      LinkCardSuccessFragmentArgs result = new LinkCardSuccessFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setLinkCardSuccessData(@NonNull LinkCardSuccessData linkCardSuccessData) {
      if (linkCardSuccessData == null) {
        throw new IllegalArgumentException("Argument \"linkCardSuccessData\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("linkCardSuccessData", linkCardSuccessData);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LinkCardSuccessData getLinkCardSuccessData() {
      return (LinkCardSuccessData) arguments.get("linkCardSuccessData");
    }
  }
}
