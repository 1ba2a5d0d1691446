/*
 * Holds four navigation arguments for a search-criteria feed screen in a private map keyed by
 * argument name: an int container id, an optional prefill search term, an optional search-edit
 * deep link and a required feed-navigation deep link. fromBundle requires all four keys to be
 * present but throws on a null value only for the feed-navigation link; the term and the
 * search-edit link may be stored as null. toBundle writes every key the map holds, nulls included,
 * so a Bundle it produces passes the key checks in fromBundle. Builder fills its own map and build
 * copies it into a new instance.
 */
package com.solsaren.poweredby.ui.feed.search;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import dosh.core.deeplink.DeepLinkAction;

import java.io.Serializable;
import java.util.HashMap;

public class SearchCriteriaFeedFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by the four argument names; getters cast the stored values, and the int is held
   * boxed as an Integer.
   */
  @SuppressWarnings("unchecked")
  private final HashMap arguments = new HashMap();

  private SearchCriteriaFeedFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private SearchCriteriaFeedFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SearchCriteriaFeedFragmentArgs fromBundle(@NonNull Bundle bundle) {
    SearchCriteriaFeedFragmentArgs __result = new SearchCriteriaFeedFragmentArgs();
    // Lets the Bundle load the app's own deep-link classes when it unparcels them below.
    bundle.setClassLoader(SearchCriteriaFeedFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("containerId")) {
      int containerId;
      // Bundle.getInt returns 0 when the stored value is not an int, so a wrongly typed entry
      // reads as container id 0 instead of failing.
      containerId = bundle.getInt("containerId");
      __result.arguments.put("containerId", containerId);
    } else {
      throw new IllegalArgumentException("Required argument \"containerId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("prefillSearchTerm")) {
      String prefillSearchTerm;
      // getString returns null for a null or non-String value; either way the key is stored, so a
      // present-but-null term is accepted.
      prefillSearchTerm = bundle.getString("prefillSearchTerm");
      __result.arguments.put("prefillSearchTerm", prefillSearchTerm);
    } else {
      throw new IllegalArgumentException("Required argument \"prefillSearchTerm\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("searchEditDeepLink")) {
      if (Parcelable.class.isAssignableFrom(DeepLinkAction.SearchEdit.class) || Serializable.class.isAssignableFrom(DeepLinkAction.SearchEdit.class)) {
        // Unlike the feed-navigation link below, a null search-edit link is stored without
        // complaint, matching its @Nullable getter.
        DeepLinkAction.SearchEdit searchEditDeepLink = (DeepLinkAction.SearchEdit) bundle.get("searchEditDeepLink");
        __result.arguments.put("searchEditDeepLink", searchEditDeepLink);
      } else {
        throw new UnsupportedOperationException(DeepLinkAction.SearchEdit.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"searchEditDeepLink\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("feedNavigationDeepLink")) {
      if (Parcelable.class.isAssignableFrom(DeepLinkAction.FeedNavigation.class) || Serializable.class.isAssignableFrom(DeepLinkAction.FeedNavigation.class)) {
        // A stored value of another type makes this cast throw ClassCastException; a null value is
        // rejected just after.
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

  public int getContainerId() {
    // The cast unboxes the Integer, which would throw NullPointerException if the key were absent;
    // fromBundle and both Builder constructors always store it.
    return (int) arguments.get("containerId");
  }

  @Nullable
  public String getPrefillSearchTerm() {
    return (String) arguments.get("prefillSearchTerm");
  }

  @Nullable
  public DeepLinkAction.SearchEdit getSearchEditDeepLink() {
    return (DeepLinkAction.SearchEdit) arguments.get("searchEditDeepLink");
  }

  @NonNull
  public DeepLinkAction.FeedNavigation getFeedNavigationDeepLink() {
    return (DeepLinkAction.FeedNavigation) arguments.get("feedNavigationDeepLink");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("containerId")) {
      int containerId = (int) arguments.get("containerId");
      __result.putInt("containerId", containerId);
    }
    if (arguments.containsKey("prefillSearchTerm")) {
      String prefillSearchTerm = (String) arguments.get("prefillSearchTerm");
      // putString keeps the key even for a null term, so fromBundle's containsKey check still
      // passes on the way back.
      __result.putString("prefillSearchTerm", prefillSearchTerm);
    }
    if (arguments.containsKey("searchEditDeepLink")) {
      DeepLinkAction.SearchEdit searchEditDeepLink = (DeepLinkAction.SearchEdit) arguments.get("searchEditDeepLink");
      // A null link takes the Parcelable branch because Parcelable.class.cast(null) returns null,
      // so the key is written with a null value rather than dropped.
      if (Parcelable.class.isAssignableFrom(DeepLinkAction.SearchEdit.class) || searchEditDeepLink == null) {
        __result.putParcelable("searchEditDeepLink", (Parcelable) Parcelable.class.cast(searchEditDeepLink));
      } else if (Serializable.class.isAssignableFrom(DeepLinkAction.SearchEdit.class)) {
        __result.putSerializable("searchEditDeepLink", (Serializable) Serializable.class.cast(searchEditDeepLink));
      } else {
        throw new UnsupportedOperationException(DeepLinkAction.SearchEdit.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("feedNavigationDeepLink")) {
      DeepLinkAction.FeedNavigation feedNavigationDeepLink = (DeepLinkAction.FeedNavigation) arguments.get("feedNavigationDeepLink");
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
    SearchCriteriaFeedFragmentArgs that = (SearchCriteriaFeedFragmentArgs) object;
    // Each argument is compared in two steps: first whether both maps hold the key, then whether
    // the values match, with null equal only to null.
    if (arguments.containsKey("containerId") != that.arguments.containsKey("containerId")) {
      return false;
    }
    // Compared as unboxed ints, so this needs the key to be present in both instances.
    if (getContainerId() != that.getContainerId()) {
      return false;
    }
    if (arguments.containsKey("prefillSearchTerm") != that.arguments.containsKey("prefillSearchTerm")) {
      return false;
    }
    if (getPrefillSearchTerm() != null ? !getPrefillSearchTerm().equals(that.getPrefillSearchTerm()) : that.getPrefillSearchTerm() != null) {
      return false;
    }
    if (arguments.containsKey("searchEditDeepLink") != that.arguments.containsKey("searchEditDeepLink")) {
      return false;
    }
    if (getSearchEditDeepLink() != null ? !getSearchEditDeepLink().equals(that.getSearchEditDeepLink()) : that.getSearchEditDeepLink() != null) {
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
    // The int goes in as is and each null value adds 0; for container id 5 with all three other
    // values null, the steps are 36, 1116, 34596 and 1072476.
    result = 31 * result + getContainerId();
    result = 31 * result + (getPrefillSearchTerm() != null ? getPrefillSearchTerm().hashCode() : 0);
    result = 31 * result + (getSearchEditDeepLink() != null ? getSearchEditDeepLink().hashCode() : 0);
    result = 31 * result + (getFeedNavigationDeepLink() != null ? getFeedNavigationDeepLink().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Null values print as the text "null".
    return "SearchCriteriaFeedFragmentArgs{"
        + "containerId=" + getContainerId()
        + ", prefillSearchTerm=" + getPrefillSearchTerm()
        + ", searchEditDeepLink=" + getSearchEditDeepLink()
        + ", feedNavigationDeepLink=" + getFeedNavigationDeepLink()
        + "}";
  }

  /**
   * Mutable counterpart of the args class; its map starts either as a copy of an existing
   * instance's entries or with all four keys set by the full constructor.
   */
  public static class Builder {
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    public Builder(SearchCriteriaFeedFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(int containerId, @Nullable String prefillSearchTerm, @Nullable DeepLinkAction.SearchEdit searchEditDeepLink, @NonNull DeepLinkAction.FeedNavigation feedNavigationDeepLink) {
      // The three values before the feed-navigation link are stored without checks, so the Builder
      // can hold a null term and a null search-edit link.
      this.arguments.put("containerId", containerId);
      this.arguments.put("prefillSearchTerm", prefillSearchTerm);
      this.arguments.put("searchEditDeepLink", searchEditDeepLink);
      // If this throws, the constructor never completes, so the values already put are discarded
      // with the half-built Builder.
      if (feedNavigationDeepLink == null) {
        throw new IllegalArgumentException("Argument \"feedNavigationDeepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("feedNavigationDeepLink", feedNavigationDeepLink);
    }

    @NonNull
    public SearchCriteriaFeedFragmentArgs build() {
      SearchCriteriaFeedFragmentArgs result = new SearchCriteriaFeedFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setContainerId(int containerId) {
      // Overwrites the previous container id; any int, including 0 or a negative value, is
      // accepted.
      this.arguments.put("containerId", containerId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setPrefillSearchTerm(@Nullable String prefillSearchTerm) {
      // Passing null keeps the key with a null value rather than removing it.
      this.arguments.put("prefillSearchTerm", prefillSearchTerm);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setSearchEditDeepLink(@Nullable DeepLinkAction.SearchEdit searchEditDeepLink) {
      this.arguments.put("searchEditDeepLink", searchEditDeepLink);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setFeedNavigationDeepLink(@NonNull DeepLinkAction.FeedNavigation feedNavigationDeepLink) {
      // Rejects null before storing, so the Builder's map never holds a null feed-navigation link
      // after construction.
      if (feedNavigationDeepLink == null) {
        throw new IllegalArgumentException("Argument \"feedNavigationDeepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("feedNavigationDeepLink", feedNavigationDeepLink);
      return this;
    }

    @SuppressWarnings("unchecked")
    public int getContainerId() {
      // Unboxes without a null check; both constructors store this key, so it is present unless
      // the copied original lacked it.
      return (int) arguments.get("containerId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getPrefillSearchTerm() {
      return (String) arguments.get("prefillSearchTerm");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public DeepLinkAction.SearchEdit getSearchEditDeepLink() {
      return (DeepLinkAction.SearchEdit) arguments.get("searchEditDeepLink");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DeepLinkAction.FeedNavigation getFeedNavigationDeepLink() {
      return (DeepLinkAction.FeedNavigation) arguments.get("feedNavigationDeepLink");
    }
  }
}
