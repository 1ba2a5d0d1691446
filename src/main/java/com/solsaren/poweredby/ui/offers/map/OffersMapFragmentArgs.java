/*
 * Carries one required argument for the offers map screen: a FeedNavigation deep-link value stored
 * in a private HashMap under "feedNavigationDeepLink". fromBundle checks that the key exists and
 * holds a non-null value. toBundle writes the value back, using Parcelable or Serializable storage
 * depending on what FeedNavigation implements. The nested Builder creates or edits the value, and
 * build copies it into a new instance.
 */
package com.solsaren.poweredby.ui.offers.map;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import dosh.core.deeplink.DeepLinkAction;
import dosh.core.deeplink.DeepLinkAction.FeedNavigation;

import java.io.Serializable;
import java.util.HashMap;

public class OffersMapFragmentArgs implements NavArgs {
  /**
   * Shared by fromBundle, toBundle, equals and the getter, each of which casts the stored value to
   * FeedNavigation.
   */
  private final HashMap arguments = new HashMap();

  private OffersMapFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private OffersMapFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static OffersMapFragmentArgs fromBundle(@NonNull Bundle bundle) {
    OffersMapFragmentArgs __result = new OffersMapFragmentArgs();
    // The class loader is set first so that a parcelled FeedNavigation can be rebuilt with this
    // app's classes.
    bundle.setClassLoader(OffersMapFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("feedNavigationDeepLink")) {
      // This check depends on FeedNavigation itself. If that type implements neither Parcelable
      // nor Serializable, reading throws UnsupportedOperationException before the value is
      // touched.
      if (!Parcelable.class.isAssignableFrom(FeedNavigation.class) && !Serializable.class.isAssignableFrom(FeedNavigation.class)) {
        throw new UnsupportedOperationException(FeedNavigation.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // Bundle.get returns the value whichever way it was stored, so the cast works for either
      // Parcelable or Serializable storage.
      FeedNavigation feedNavigationDeepLink = (FeedNavigation)bundle.get("feedNavigationDeepLink");
      if (feedNavigationDeepLink == null) {
        throw new IllegalArgumentException("Argument \"feedNavigationDeepLink\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("feedNavigationDeepLink", feedNavigationDeepLink);
    } else {
      // There is no default value, so a Bundle without this key is rejected outright.
      throw new IllegalArgumentException("Required argument \"feedNavigationDeepLink\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public DeepLinkAction.FeedNavigation getFeedNavigationDeepLink() {
    return (DeepLinkAction.FeedNavigation) arguments.get("feedNavigationDeepLink");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("feedNavigationDeepLink")) {
      FeedNavigation feedNavigationDeepLink = (FeedNavigation) arguments.get("feedNavigationDeepLink");
      // Parcelable storage is chosen when FeedNavigation implements it, and a null value also
      // takes this branch. Otherwise putSerializable is used, and a type implementing neither
      // interface throws.
      if (Parcelable.class.isAssignableFrom(FeedNavigation.class) || feedNavigationDeepLink == null) {
        __result.putParcelable("feedNavigationDeepLink", Parcelable.class.cast(feedNavigationDeepLink));
      } else if (Serializable.class.isAssignableFrom(FeedNavigation.class)) {
        __result.putSerializable("feedNavigationDeepLink", Serializable.class.cast(feedNavigationDeepLink));
      } else {
        throw new UnsupportedOperationException(FeedNavigation.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    OffersMapFragmentArgs that = (OffersMapFragmentArgs) object;
    // Key presence is compared before the values, so a missing key and a key holding null count as
    // different.
    if (arguments.containsKey("feedNavigationDeepLink") != that.arguments.containsKey("feedNavigationDeepLink")) {
      return false;
    }
    if (getFeedNavigationDeepLink() != null) {
      if (!getFeedNavigationDeepLink().equals(that.getFeedNavigationDeepLink())) {
        return false;
      }
    }
    else {
      if (that.getFeedNavigationDeepLink() != null) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: a value with hash h gives 31*1+h = 31+h, and a null value gives 31.
    result = 31 * result + (getFeedNavigationDeepLink() != null ? getFeedNavigationDeepLink().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "OffersMapFragmentArgs{"
        + "feedNavigationDeepLink=" + getFeedNavigationDeepLink()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(OffersMapFragmentArgs original) {
      // Copies the source's entries, so later setter calls leave the original instance unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull FeedNavigation feedNavigationDeepLink) {
      // Null is rejected before storing, so the builder's map never holds a null deep link.
      if (feedNavigationDeepLink == null) {
        throw new IllegalArgumentException("Argument \"feedNavigationDeepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("feedNavigationDeepLink", feedNavigationDeepLink);
    }

    @NonNull
    public OffersMapFragmentArgs build() {
      // The private constructor copies this map, so later setter calls on the builder do not reach
      // an instance already built.
      OffersMapFragmentArgs result = new OffersMapFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setFeedNavigationDeepLink(@NonNull FeedNavigation feedNavigationDeepLink) {
      if (feedNavigationDeepLink == null) {
        throw new IllegalArgumentException("Argument \"feedNavigationDeepLink\" is marked as non-null but was passed a null value.");
      }
      // Overwrites the previous value and returns this so calls can be chained.
      this.arguments.put("feedNavigationDeepLink", feedNavigationDeepLink);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public FeedNavigation getFeedNavigationDeepLink() {
      return (FeedNavigation) arguments.get("feedNavigationDeepLink");
    }
  }
}
