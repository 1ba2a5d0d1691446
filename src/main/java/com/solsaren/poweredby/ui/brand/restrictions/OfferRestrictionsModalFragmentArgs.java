/*
 * Carries the one required argument, a SectionContentItem.ContentFeedItemInlineOffer, to the offer
 * restrictions modal screen. fromBundle reads and checks it from a navigation Bundle, Builder
 * assembles or alters it in code, and toBundle writes it back out. Each creation path stores it in
 * a private map under the key inlineOffer and rejects a missing or null value. equals, hashCode
 * and toString depend on that entry alone.
 */
package com.solsaren.poweredby.ui.brand.restrictions;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import dosh.core.SectionContentItem;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class OfferRestrictionsModalFragmentArgs implements NavArgs {
  /**
   * Argument name to value; the one key, inlineOffer, is filled with a non-null value by every
   * route that creates an instance.
   */
  private final HashMap arguments = new HashMap();

  private OfferRestrictionsModalFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private OfferRestrictionsModalFragmentArgs(HashMap argumentsMap) {
    // Copies the Builder's entries into a separate map, so the Builder can keep changing without
    // affecting this instance; the offer object itself is not copied.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static OfferRestrictionsModalFragmentArgs fromBundle(@NonNull Bundle bundle) {
    OfferRestrictionsModalFragmentArgs __result = new OfferRestrictionsModalFragmentArgs();
    // Without this class loader the Bundle could fail to rebuild the offer class when it is read.
    bundle.setClassLoader(OfferRestrictionsModalFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("inlineOffer")) {
      // Checks the declared offer type; a type that is neither Parcelable nor Serializable cannot
      // be read from a Bundle, so an UnsupportedOperationException is thrown.
      if (Parcelable.class.isAssignableFrom(SectionContentItem.ContentFeedItemInlineOffer.class) || Serializable.class.isAssignableFrom(SectionContentItem.ContentFeedItemInlineOffer.class)) {
        SectionContentItem.ContentFeedItemInlineOffer inlineOffer = (SectionContentItem.ContentFeedItemInlineOffer) bundle.get("inlineOffer");
        // A key that is present but holds null fails here, apart from the missing-key case below.
        if (inlineOffer == null) {
          throw new IllegalArgumentException("Argument \"inlineOffer\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("inlineOffer", inlineOffer);
      } else {
        throw new UnsupportedOperationException(SectionContentItem.ContentFeedItemInlineOffer.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // The argument has no default, so an absent key is an error rather than an empty value.
      throw new IllegalArgumentException("Required argument \"inlineOffer\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SectionContentItem.ContentFeedItemInlineOffer getInlineOffer() {
    return (SectionContentItem.ContentFeedItemInlineOffer) arguments.get("inlineOffer");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("inlineOffer")) {
      SectionContentItem.ContentFeedItemInlineOffer inlineOffer = (SectionContentItem.ContentFeedItemInlineOffer) arguments.get("inlineOffer");
      // A null offer goes through putParcelable; otherwise Parcelable storage is chosen before
      // Serializable, based on the declared type.
      if (Parcelable.class.isAssignableFrom(SectionContentItem.ContentFeedItemInlineOffer.class) || inlineOffer == null) {
        __result.putParcelable("inlineOffer", (Parcelable) Parcelable.class.cast(inlineOffer));
      } else if (Serializable.class.isAssignableFrom(SectionContentItem.ContentFeedItemInlineOffer.class)) {
        __result.putSerializable("inlineOffer", (Serializable) Serializable.class.cast(inlineOffer));
      } else {
        throw new UnsupportedOperationException(SectionContentItem.ContentFeedItemInlineOffer.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    OfferRestrictionsModalFragmentArgs that = (OfferRestrictionsModalFragmentArgs) object;
    // Presence must match first; the null-safe value comparison follows.
    if (arguments.containsKey("inlineOffer") != that.arguments.containsKey("inlineOffer")) {
      return false;
    }
    if (getInlineOffer() != null ? !getInlineOffer().equals(that.getInlineOffer()) : that.getInlineOffer() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For an offer whose hashCode is -2: 31 * 1 + (-2) = 29, and a null offer gives 31.
    result = 31 * result + (getInlineOffer() != null ? getInlineOffer().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "OfferRestrictionsModalFragmentArgs{"
        + "inlineOffer=" + getInlineOffer()
        + "}";
  }

  /**
   * Lets callers create the arguments in code, or copy and change existing ones, with the same
   * non-null rule that fromBundle applies.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(OfferRestrictionsModalFragmentArgs original) {
      // Starts from an existing instance's entries so one value can be swapped without touching
      // that instance.
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull SectionContentItem.ContentFeedItemInlineOffer inlineOffer) {
      if (inlineOffer == null) {
        throw new IllegalArgumentException("Argument \"inlineOffer\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("inlineOffer", inlineOffer);
    }

    @NonNull
    public OfferRestrictionsModalFragmentArgs build() {
      OfferRestrictionsModalFragmentArgs result = new OfferRestrictionsModalFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setInlineOffer(@NonNull SectionContentItem.ContentFeedItemInlineOffer inlineOffer) {
      if (inlineOffer == null) {
        throw new IllegalArgumentException("Argument \"inlineOffer\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("inlineOffer", inlineOffer);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SectionContentItem.ContentFeedItemInlineOffer getInlineOffer() {
      // Reads back the value as currently set in the Builder, before build is called.
      return (SectionContentItem.ContentFeedItemInlineOffer) arguments.get("inlineOffer");
    }
  }
}
