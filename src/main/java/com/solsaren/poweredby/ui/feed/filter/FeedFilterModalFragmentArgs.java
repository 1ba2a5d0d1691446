/*
 * Holds the two navigation arguments of a filter modal screen, an array of filter-bar selectors
 * and a feed-navigation deep link, in a private map keyed by argument name. fromBundle reads both
 * values from a Bundle and throws if either key is missing or its value is null. toBundle writes
 * back whatever keys the map holds, so its output can be read again by fromBundle. Builder fills
 * its own map, either from an existing instance or from both values, and build copies that map
 * into a new instance, so later setter calls on the Builder leave an instance already built
 * unchanged.
 */
package com.solsaren.poweredby.ui.feed.filter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import dosh.core.deeplink.DeepLinkAction;
import dosh.core.model.feed.ContentFeedFilterBar;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class FeedFilterModalFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by the strings "filters" and "feedNavigationDeepLink"; each getter casts the
   * stored value back to its type.
   */
  @SuppressWarnings("unchecked")
  private final HashMap arguments = new HashMap();

  private FeedFilterModalFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private FeedFilterModalFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FeedFilterModalFragmentArgs fromBundle(@NonNull Bundle bundle) {
    FeedFilterModalFragmentArgs __result = new FeedFilterModalFragmentArgs();
    // Setting the class loader lets the Bundle find the app's own Parcelable classes when it
    // unparcels the selectors and the deep link.
    bundle.setClassLoader(FeedFilterModalFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("filters")) {
      ContentFeedFilterBar.Selector[] filters;
      // After unparceling, the runtime type of this array is Parcelable[], so casting it straight
      // to Selector[] would throw ClassCastException; copying element by element into a new
      // Selector array avoids that.
      Parcelable[] __array = bundle.getParcelableArray("filters");
      if (__array != null) {
        filters = new ContentFeedFilterBar.Selector[__array.length];
        System.arraycopy(__array, 0, filters, 0, __array.length);
      } else {
        filters = null;
      }
      if (filters == null) {
        throw new IllegalArgumentException("Argument \"filters\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("filters", filters);
    } else {
      throw new IllegalArgumentException("Required argument \"filters\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("feedNavigationDeepLink")) {
      // The test is on the class, not the value, so a given FeedNavigation type always takes the
      // same branch; bundle.get returns the entry whether it was stored as a Parcelable or as a
      // Serializable.
      if (Parcelable.class.isAssignableFrom(DeepLinkAction.FeedNavigation.class) || Serializable.class.isAssignableFrom(DeepLinkAction.FeedNavigation.class)) {
        DeepLinkAction.FeedNavigation feedNavigationDeepLink = (DeepLinkAction.FeedNavigation) bundle.get("feedNavigationDeepLink");
        if (feedNavigationDeepLink == null) {
          throw new IllegalArgumentException("Argument \"feedNavigationDeepLink\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("feedNavigationDeepLink", feedNavigationDeepLink);
      } else {
        throw new UnsupportedOperationException(DeepLinkAction.FeedNavigation.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"feedNavigationDeepLink\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public ContentFeedFilterBar.Selector[] getFilters() {
    return (ContentFeedFilterBar.Selector[]) arguments.get("filters");
  }

  @NonNull
  public DeepLinkAction.FeedNavigation getFeedNavigationDeepLink() {
    return (DeepLinkAction.FeedNavigation) arguments.get("feedNavigationDeepLink");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("filters")) {
      ContentFeedFilterBar.Selector[] filters = (ContentFeedFilterBar.Selector[]) arguments.get("filters");
      __result.putParcelableArray("filters", filters);
    }
    if (arguments.containsKey("feedNavigationDeepLink")) {
      DeepLinkAction.FeedNavigation feedNavigationDeepLink = (DeepLinkAction.FeedNavigation) arguments.get("feedNavigationDeepLink");
      // A null value takes this branch because Parcelable.class.cast(null) returns null, so the
      // key is still written.
      if (Parcelable.class.isAssignableFrom(DeepLinkAction.FeedNavigation.class) || feedNavigationDeepLink == null) {
        __result.putParcelable("feedNavigationDeepLink", (Parcelable) Parcelable.class.cast(feedNavigationDeepLink));
      } else if (Serializable.class.isAssignableFrom(DeepLinkAction.FeedNavigation.class)) {
        __result.putSerializable("feedNavigationDeepLink", (Serializable) Serializable.class.cast(feedNavigationDeepLink));
      } else {
        throw new UnsupportedOperationException(DeepLinkAction.FeedNavigation.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    FeedFilterModalFragmentArgs that = (FeedFilterModalFragmentArgs) object;
    if (arguments.containsKey("filters") != that.arguments.containsKey("filters")) {
      return false;
    }
    // Arrays are compared with Object.equals, that is, by reference, so two instances holding
    // separate arrays with the same selectors are not equal.
    if (getFilters() != null ? !getFilters().equals(that.getFilters()) : that.getFilters() != null) {
      return false;
    }
    if (arguments.containsKey("feedNavigationDeepLink") != that.arguments.containsKey("feedNavigationDeepLink")) {
      return false;
    }
    if (getFeedNavigationDeepLink() != null ? !getFeedNavigationDeepLink().equals(that.getFeedNavigationDeepLink()) : that.getFeedNavigationDeepLink() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Arrays.hashCode hashes the array's elements and gives 0 for a null array; with both values
    // null the result is 31 * (31 * 1 + 0) + 0 = 961.
    result = 31 * result + Arrays.hashCode(getFilters());
    result = 31 * result + (getFeedNavigationDeepLink() != null ? getFeedNavigationDeepLink().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The filters array is printed by its default toString, which shows its type and identity hash
    // rather than its selectors.
    return "FeedFilterModalFragmentArgs{"
        + "filters=" + getFilters()
        + ", feedNavigationDeepLink=" + getFeedNavigationDeepLink()
        + "}";
  }

  public static class Builder {
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    /**
     * Copies the map entries only; the selector array and deep-link object are shared with the
     * original.
     */
    public Builder(FeedFilterModalFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull ContentFeedFilterBar.Selector[] filters, @NonNull DeepLinkAction.FeedNavigation feedNavigationDeepLink) {
      // Checks run in argument order, so a null filters array is reported before the deep link is
      // looked at.
      if (filters == null) {
        throw new IllegalArgumentException("Argument \"filters\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("filters", filters);
      if (feedNavigationDeepLink == null) {
        throw new IllegalArgumentException("Argument \"feedNavigationDeepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("feedNavigationDeepLink", feedNavigationDeepLink);
    }

    @NonNull
    public FeedFilterModalFragmentArgs build() {
      // The constructor copies this map, so the Builder can be changed and built again without
      // affecting this result.
      FeedFilterModalFragmentArgs result = new FeedFilterModalFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setFilters(@NonNull ContentFeedFilterBar.Selector[] filters) {
      if (filters == null) {
        throw new IllegalArgumentException("Argument \"filters\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("filters", filters);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setFeedNavigationDeepLink(@NonNull DeepLinkAction.FeedNavigation feedNavigationDeepLink) {
      if (feedNavigationDeepLink == null) {
        throw new IllegalArgumentException("Argument \"feedNavigationDeepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("feedNavigationDeepLink", feedNavigationDeepLink);
      return this;
    }

    @NonNull
    public ContentFeedFilterBar.Selector[] getFilters() {
      // Both constructors store this key, so the value is present unless the original instance
      // lacked it.
      return (ContentFeedFilterBar.Selector[]) arguments.get("filters");
    }

    @NonNull
    public DeepLinkAction.FeedNavigation getFeedNavigationDeepLink() {
      return (DeepLinkAction.FeedNavigation) arguments.get("feedNavigationDeepLink");
    }
  }
}
