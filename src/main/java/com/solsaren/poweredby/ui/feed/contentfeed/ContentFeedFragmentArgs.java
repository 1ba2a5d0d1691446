/*
 * Holds the one required deep-link argument for the content feed screen in a HashMap under the key
 * "deepLink", and converts it to and from an Android Bundle. fromBundle reads and checks an
 * incoming Bundle, and toBundle writes the value back out. The nested Builder lets callers
 * assemble a new instance or copy an existing one before calling build(). fromBundle, the
 * Builder's DeepLinkAction constructor and its setter all reject null, so an instance that comes
 * from one of them carries a non-null deep link.
 */
package com.solsaren.poweredby.ui.feed.contentfeed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import dosh.core.deeplink.DeepLinkAction;

import java.io.Serializable;
import java.util.HashMap;

public class ContentFeedFragmentArgs implements NavArgs {
  /**
   * Raw map shared by all accessors; the key "deepLink" must match the string used in fromBundle,
   * toBundle and the Builder, or the value is not found.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private ContentFeedFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ContentFeedFragmentArgs(HashMap argumentsMap) {
    // Copies the entries into this instance's own map, so later changes to the Builder's map do
    // not reach an instance that was already built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ContentFeedFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ContentFeedFragmentArgs __result = new ContentFeedFragmentArgs();
    // Sets the class loader so the Bundle can rebuild the DeepLinkAction object from parcelled
    // data using this app's classes.
    bundle.setClassLoader(ContentFeedFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("deepLink")) {
      // Only a Parcelable or Serializable type can travel in a Bundle; the test is on the class,
      // not the value, so it gives the same answer on every call.
      if (Parcelable.class.isAssignableFrom(DeepLinkAction.class) || Serializable.class.isAssignableFrom(DeepLinkAction.class)) {
        DeepLinkAction deepLink = (DeepLinkAction) bundle.get("deepLink");
        if (deepLink == null) {
          throw new IllegalArgumentException("Argument \"deepLink\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("deepLink", deepLink);
      } else {
        throw new UnsupportedOperationException(DeepLinkAction.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // A missing key and a present-but-null value both throw, so a successful call always returns
      // args holding a deep link.
      throw new IllegalArgumentException("Required argument \"deepLink\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public DeepLinkAction getDeepLink() {
    // Unchecked cast from the raw map; it returns null only if the key was never stored.
    return (DeepLinkAction) arguments.get("deepLink");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("deepLink")) {
      DeepLinkAction deepLink = (DeepLinkAction) arguments.get("deepLink");
      // Parcelable is tried first, and a null value also goes through putParcelable, so a type
      // implementing both interfaces is written as Parcelable.
      if (Parcelable.class.isAssignableFrom(DeepLinkAction.class) || deepLink == null) {
        __result.putParcelable("deepLink", (Parcelable) Parcelable.class.cast(deepLink));
      } else if (Serializable.class.isAssignableFrom(DeepLinkAction.class)) {
        __result.putSerializable("deepLink", (Serializable) Serializable.class.cast(deepLink));
      } else {
        throw new UnsupportedOperationException(DeepLinkAction.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ContentFeedFragmentArgs that = (ContentFeedFragmentArgs) object;
    // Key presence is compared before the values, so an instance holding null under the key is not
    // equal to one that lacks the key.
    if (arguments.containsKey("deepLink") != that.arguments.containsKey("deepLink")) {
      return false;
    }
    if (getDeepLink() != null ? !getDeepLink().equals(that.getDeepLink()) : that.getDeepLink() != null) {
      return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int result = 1;
    // Example: with a null deep link the result is 31 * 1 + 0 = 31.
    result = 31 * result + (getDeepLink() != null ? getDeepLink().hashCode() : 0);
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public String toString() {
    return "ContentFeedFragmentArgs{" +
        "deepLink=" + getDeepLink() +
      "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Rejects null up front so build() cannot produce args without a deep link.
     */
    public Builder(@NonNull DeepLinkAction deepLink) {
      if (deepLink == null) {
        throw new IllegalArgumentException("Argument \"deepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deepLink", deepLink);
    }

    @SuppressWarnings("unchecked")
    public Builder(ContentFeedFragmentArgs original) {
      // Copies the original's entries, so edits made through this Builder leave the original
      // untouched.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ContentFeedFragmentArgs build() {
      // The constructor copies the map again, so the Builder can still be changed and reused after
      // build().
      ContentFeedFragmentArgs result = new ContentFeedFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setDeepLink(@NonNull DeepLinkAction deepLink) {
      if (deepLink == null) {
        throw new IllegalArgumentException("Argument \"deepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deepLink", deepLink);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DeepLinkAction getDeepLink() {
      return (DeepLinkAction) arguments.get("deepLink");
    }
  }
}
