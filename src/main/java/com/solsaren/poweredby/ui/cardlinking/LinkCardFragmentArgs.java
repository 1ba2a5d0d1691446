/*
 * Wraps the one required cardLinkContext argument for the link-card screen and moves it between a
 * Bundle and a typed holder. fromBundle validates an incoming Bundle, and toBundle writes the
 * value back under the same key. Builder creates holders from a value or copies an existing one.
 * The private map keyed by "cardLinkContext" is the only state, and the getter, equals, hashCode
 * and toString all read it.
 */
package com.solsaren.poweredby.ui.cardlinking;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import dosh.core.model.CardLinkContext;

import java.io.Serializable;
import java.util.HashMap;

public class LinkCardFragmentArgs implements NavArgs {
  /**
   * Only "cardLinkContext" is ever put here, and each writer throws on null, so holders from
   * fromBundle or Builder always contain a non-null value.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private LinkCardFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private LinkCardFragmentArgs(HashMap argumentsMap) {
    // Takes a copy of the Builder's map, so the built holder does not follow later Builder
    // changes; the CardLinkContext object itself is shared.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static LinkCardFragmentArgs fromBundle(@NonNull Bundle bundle) {
    LinkCardFragmentArgs __result = new LinkCardFragmentArgs();
    // The Bundle must know which class loader to use before it can unmarshal an app-defined
    // Parcelable or Serializable such as CardLinkContext.
    bundle.setClassLoader(LinkCardFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("cardLinkContext")) {
      // Tests the declared class, not the value, so the result is the same for every Bundle; a
      // class that is neither Parcelable nor Serializable cannot be carried at all.
      if (Parcelable.class.isAssignableFrom(CardLinkContext.class) || Serializable.class.isAssignableFrom(CardLinkContext.class)) {
        CardLinkContext cardLinkContext = (CardLinkContext) bundle.get("cardLinkContext");
        // A present key mapped to null fails the same way as a missing key, so getCardLinkContext
        // never returns null for a holder built here.
        if (cardLinkContext == null) {
          throw new IllegalArgumentException("Argument \"cardLinkContext\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("cardLinkContext", cardLinkContext);
      } else {
        throw new UnsupportedOperationException(CardLinkContext.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // The argument has no default, so a Bundle without the key cannot produce a holder.
      throw new IllegalArgumentException("Required argument \"cardLinkContext\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public CardLinkContext getCardLinkContext() {
    return (CardLinkContext) arguments.get("cardLinkContext");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("cardLinkContext")) {
      CardLinkContext cardLinkContext = (CardLinkContext) arguments.get("cardLinkContext");
      // Prefers putParcelable and falls back to putSerializable. The key is the one fromBundle
      // expects, so a Bundle written here passes fromBundle's checks.
      if (Parcelable.class.isAssignableFrom(CardLinkContext.class) || cardLinkContext == null) {
        __result.putParcelable("cardLinkContext", (Parcelable) Parcelable.class.cast(cardLinkContext));
      } else if (Serializable.class.isAssignableFrom(CardLinkContext.class)) {
        __result.putSerializable("cardLinkContext", (Serializable) Serializable.class.cast(cardLinkContext));
      } else {
        throw new UnsupportedOperationException(CardLinkContext.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    LinkCardFragmentArgs that = (LinkCardFragmentArgs) object;
    if (arguments.containsKey("cardLinkContext") != that.arguments.containsKey("cardLinkContext")) {
      return false;
    }
    // Two holders are equal when both have the key and their CardLinkContext values are equal by
    // CardLinkContext.equals.
    if (getCardLinkContext() != null ? !getCardLinkContext().equals(that.getCardLinkContext()) : that.getCardLinkContext() != null) {
      return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int result = 1;
    // A value whose hash is 9 gives 31 * 1 + 9 = 40, so equal values give equal hashes, as equals
    // requires.
    result = 31 * result + (getCardLinkContext() != null ? getCardLinkContext().hashCode() : 0);
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public String toString() {
    return "LinkCardFragmentArgs{"
        + "cardLinkContext=" + getCardLinkContext()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(LinkCardFragmentArgs original) {
      // Copies the original's entries, so setCardLinkContext on this Builder leaves the original
      // holder unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull CardLinkContext cardLinkContext) {
      if (cardLinkContext == null) {
        throw new IllegalArgumentException("Argument \"cardLinkContext\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cardLinkContext", cardLinkContext);
    }

    @NonNull
    public LinkCardFragmentArgs build() {
      // The new holder copies the map, so each build call gives an instance that is independent of
      // later setter calls.
      LinkCardFragmentArgs result = new LinkCardFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCardLinkContext(@NonNull CardLinkContext cardLinkContext) {
      if (cardLinkContext == null) {
        throw new IllegalArgumentException("Argument \"cardLinkContext\" is marked as non-null but was passed a null value.");
      }
      // Overwrites the previous value and returns this, which allows chained calls before build.
      this.arguments.put("cardLinkContext", cardLinkContext);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public CardLinkContext getCardLinkContext() {
      return (CardLinkContext) arguments.get("cardLinkContext");
    }
  }
}
