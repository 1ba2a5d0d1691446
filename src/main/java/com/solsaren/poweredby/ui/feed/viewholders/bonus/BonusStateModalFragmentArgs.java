/*
 * Carries the two required navigation arguments for a bonus-state modal: a section ID string and a
 * Parcelable bonus item. They are held in a private HashMap keyed by the argument names.
 * fromBundle reads and validates them from an incoming Bundle, and toBundle writes them back under
 * the same keys. The nested Builder assembles or edits a set of values, and build copies that set
 * into a new instance. Every path that fills the map stores both entries as non-null, so the
 * getters return them without further checks.
 */
package com.solsaren.poweredby.ui.feed.viewholders.bonus;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class BonusStateModalFragmentArgs implements NavArgs {
  /**
   * Keys are "contentFeedSectionId" and "contentFeedItemBonus". fromBundle, toBundle, equals and
   * the getters all read this raw map and cast each value back to its declared type.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance used only by fromBundle, which then fills the map itself.
   */
  private BonusStateModalFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private BonusStateModalFragmentArgs(HashMap argumentsMap) {
    // Copies the entries so the Builder's own map can keep changing after build without altering
    // this instance. The String and Parcelable values are shared, not cloned.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static BonusStateModalFragmentArgs fromBundle(@NonNull Bundle bundle) {
    BonusStateModalFragmentArgs __result = new BonusStateModalFragmentArgs();
    // The class loader is set before any read so that the Parcelable bonus value is unmarshalled
    // with this app's class loader.
    bundle.setClassLoader(BonusStateModalFragmentArgs.class.getClassLoader());
    // A missing key and a key mapped to null both end in IllegalArgumentException, because neither
    // argument has a default value.
    if (bundle.containsKey("contentFeedSectionId")) {
      String contentFeedSectionId;
      contentFeedSectionId = bundle.getString("contentFeedSectionId");
      if (contentFeedSectionId == null) {
        throw new IllegalArgumentException("Argument \"contentFeedSectionId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentFeedSectionId", contentFeedSectionId);
    } else {
      throw new IllegalArgumentException("Required argument \"contentFeedSectionId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("contentFeedItemBonus")) {
      // The declared type is Parcelable itself, so this check always passes and never throws.
      if (!Parcelable.class.isAssignableFrom(Parcelable.class) && !Serializable.class.isAssignableFrom(Parcelable.class)) {
        throw new UnsupportedOperationException(Parcelable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      Parcelable contentFeedItemBonus;
      // Reads with the untyped get and casts the result, so a value of another type under this key
      // raises ClassCastException here.
      contentFeedItemBonus = (Parcelable)bundle.get("contentFeedItemBonus");
      if (contentFeedItemBonus == null) {
        throw new IllegalArgumentException("Argument \"contentFeedItemBonus\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentFeedItemBonus", contentFeedItemBonus);
    } else {
      throw new IllegalArgumentException("Required argument \"contentFeedItemBonus\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public String getContentFeedSectionId() {
    return (String) arguments.get("contentFeedSectionId");
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public Parcelable getContentFeedItemBonus() {
    return (Parcelable) arguments.get("contentFeedItemBonus");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Each key is written only if present. Instances from fromBundle or Builder hold both keys, so
    // the resulting Bundle passes fromBundle's checks again.
    if (arguments.containsKey("contentFeedSectionId")) {
      String contentFeedSectionId = (String) arguments.get("contentFeedSectionId");
      __result.putString("contentFeedSectionId", contentFeedSectionId);
    }
    if (arguments.containsKey("contentFeedItemBonus")) {
      Parcelable contentFeedItemBonus = (Parcelable) arguments.get("contentFeedItemBonus");
      // With Parcelable as the declared type the first condition is always true, so the value is
      // stored with putParcelable and the later branches are not reached.
      if (Parcelable.class.isAssignableFrom(Parcelable.class) || contentFeedItemBonus == null) {
        __result.putParcelable("contentFeedItemBonus", Parcelable.class.cast(contentFeedItemBonus));
      } else if (Serializable.class.isAssignableFrom(Parcelable.class)) {
        __result.putSerializable("contentFeedItemBonus", Serializable.class.cast(contentFeedItemBonus));
      } else {
        throw new UnsupportedOperationException(Parcelable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    BonusStateModalFragmentArgs that = (BonusStateModalFragmentArgs) object;
    // Key presence is compared before values, so an instance holding a key mapped to null would
    // not equal one that lacks the key.
    if (arguments.containsKey("contentFeedSectionId") != that.arguments.containsKey("contentFeedSectionId")) {
      return false;
    }
    if (getContentFeedSectionId() != null) {
      if (!getContentFeedSectionId().equals(that.getContentFeedSectionId())) {
        return false;
      }
    }
    else {
      if (that.getContentFeedSectionId() != null) {
        return false;
      }
    }
    if (arguments.containsKey("contentFeedItemBonus") != that.arguments.containsKey("contentFeedItemBonus")) {
      return false;
    }
    if (getContentFeedItemBonus() != null) {
      if (!getContentFeedItemBonus().equals(that.getContentFeedItemBonus())) {
        return false;
      }
    }
    else {
      if (that.getContentFeedItemBonus() != null) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: with section hash h1 and bonus hash h2 the result is 31*(31*1+h1)+h2 =
    // 961+31*h1+h2. A null value contributes 0.
    result = 31 * result + (getContentFeedSectionId() != null ? getContentFeedSectionId().hashCode() : 0);
    result = 31 * result + (getContentFeedItemBonus() != null ? getContentFeedItemBonus().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Uses each value's own toString, giving for example
    // BonusStateModalFragmentArgs{contentFeedSectionId=abc, contentFeedItemBonus=...}.
    return "BonusStateModalFragmentArgs{"
        + "contentFeedSectionId=" + getContentFeedSectionId()
        + ", contentFeedItemBonus=" + getContentFeedItemBonus()
        + "}";
  }

  /**
   * Mutable builder whose map is copied on build, so one builder can produce several independent
   * instances.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(BonusStateModalFragmentArgs original) {
      // Copies the source's entries, so setters on this builder never change the original args
      // object.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String contentFeedSectionId, @NonNull Parcelable contentFeedItemBonus) {
      // Values are checked in order. A null section ID throws before anything is stored, while a
      // null bonus throws after the section ID has already been put.
      if (contentFeedSectionId == null) {
        throw new IllegalArgumentException("Argument \"contentFeedSectionId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentFeedSectionId", contentFeedSectionId);
      if (contentFeedItemBonus == null) {
        throw new IllegalArgumentException("Argument \"contentFeedItemBonus\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentFeedItemBonus", contentFeedItemBonus);
    }

    @NonNull
    public BonusStateModalFragmentArgs build() {
      BonusStateModalFragmentArgs result = new BonusStateModalFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setContentFeedSectionId(@NonNull String contentFeedSectionId) {
      if (contentFeedSectionId == null) {
        throw new IllegalArgumentException("Argument \"contentFeedSectionId\" is marked as non-null but was passed a null value.");
      }
      // Overwrites any earlier value and returns this so calls can be chained.
      this.arguments.put("contentFeedSectionId", contentFeedSectionId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setContentFeedItemBonus(@NonNull Parcelable contentFeedItemBonus) {
      if (contentFeedItemBonus == null) {
        throw new IllegalArgumentException("Argument \"contentFeedItemBonus\" is marked as non-null but was passed a null value.");
      }
      // Same overwrite-and-chain pattern as the section ID setter.
      this.arguments.put("contentFeedItemBonus", contentFeedItemBonus);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public String getContentFeedSectionId() {
      return (String) arguments.get("contentFeedSectionId");
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Parcelable getContentFeedItemBonus() {
      return (Parcelable) arguments.get("contentFeedItemBonus");
    }
  }
}
