/*
 * Supplies the navigation routes out of the content feed as NavDirections objects, each pairing an
 * action resource id with a Bundle of arguments. Static factory methods either return an
 * ActionOnlyNavDirections for actions that take no arguments, or build one of three nested classes
 * that keep their arguments in a raw HashMap. Those classes check required arguments for null in
 * the constructor and in chained setters. They turn the map into a Bundle only when getArguments
 * is called, so any setter called before navigation changes what is sent. Equality and hashing
 * cover both the arguments and the action id.
 */
package com.solsaren.poweredby.ui.feed.contentfeed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solsaren.poweredby.R;

import dosh.core.deeplink.DeepLinkAction;

import java.io.Serializable;
import java.util.HashMap;

public class PoweredByContentFeedFragmentDirections {
  /**
   * The private constructor means the class is used only through its static factories.
   */
  private PoweredByContentFeedFragmentDirections() {
  }

  @NonNull
  public static ActionFeedFragmentToAccountSummaryFragment actionFeedFragmentToAccountSummaryFragment(
      @Nullable String accountSummaryHeaderDetail) {
    // The header detail may be null; it is stored as given rather than rejected.
    return new ActionFeedFragmentToAccountSummaryFragment(accountSummaryHeaderDetail);
  }

  @NonNull
  public static NavDirections actionLaunchAccountSummaryFragment() {
    // This action takes no arguments, so ActionOnlyNavDirections is enough and carries only the
    // action id.
    return new ActionOnlyNavDirections(R.id.action_launch_accountSummaryFragment);
  }

  @NonNull
  public static ActionLaunchBrandDetailsFragment actionLaunchBrandDetailsFragment(
      @NonNull DeepLinkAction deepLink) {
    return new ActionLaunchBrandDetailsFragment(deepLink);
  }

  @NonNull
  public static NavDirections actionLaunchOffersMapFragment() {
    return new ActionOnlyNavDirections(R.id.action_launch_offersMapFragment);
  }

  @NonNull
  public static ActionFeedFragmentToBonusModalFragment actionFeedFragmentToBonusModalFragment(
      @NonNull String contentFeedSectionId, @NonNull Parcelable contentFeedItemBonus) {
    // Both arguments are checked in the constructor in this order, so a null section id throws
    // before the bonus is examined.
    return new ActionFeedFragmentToBonusModalFragment(contentFeedSectionId, contentFeedItemBonus);
  }

  @NonNull
  public static NavDirections actionLaunchPoweredByCardsFragment() {
    return new ActionOnlyNavDirections(R.id.action_launch_poweredByCardsFragment);
  }

  public static class ActionFeedFragmentToAccountSummaryFragment implements NavDirections {
    /**
     * Each instance owns its own map; the keys written here must match those read in getArguments
     * and the getters.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionFeedFragmentToAccountSummaryFragment(@Nullable String accountSummaryHeaderDetail) {
      // The key is stored even when the value is null, so containsKey is true for every instance
      // of this class.
      this.arguments.put("accountSummaryHeaderDetail", accountSummaryHeaderDetail);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFeedFragmentToAccountSummaryFragment setAccountSummaryHeaderDetail(
        @Nullable String accountSummaryHeaderDetail) {
      this.arguments.put("accountSummaryHeaderDetail", accountSummaryHeaderDetail);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Because the key is always present, this branch runs for each instance, and the Bundle
      // holds the key even when its string value is null.
      if (arguments.containsKey("accountSummaryHeaderDetail")) {
        String accountSummaryHeaderDetail = (String) arguments.get("accountSummaryHeaderDetail");
        __result.putString("accountSummaryHeaderDetail", accountSummaryHeaderDetail);
      }
      return __result;
    }

    @Override
    @IdRes
    @SuppressWarnings("unchecked")
    public int getActionId() {
      return R.id.action_feedFragment_to_accountSummaryFragment;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getAccountSummaryHeaderDetail() {
      return (String) arguments.get("accountSummaryHeaderDetail");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionFeedFragmentToAccountSummaryFragment that = (ActionFeedFragmentToAccountSummaryFragment) object;
      if (arguments.containsKey("accountSummaryHeaderDetail") != that.arguments.containsKey("accountSummaryHeaderDetail")) {
        return false;
      }
      // Null-safe comparison: two null details count as equal, while a null and a non-null detail
      // do not.
      if (getAccountSummaryHeaderDetail() != null ? !getAccountSummaryHeaderDetail().equals(that.getAccountSummaryHeaderDetail()) : that.getAccountSummaryHeaderDetail() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAccountSummaryHeaderDetail() != null ? getAccountSummaryHeaderDetail().hashCode() : 0);
      // Example: with a null header detail the result is 31 * (31 * 1 + 0) + actionId, which is
      // 961 + actionId.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "ActionFeedFragmentToAccountSummaryFragment(actionId=" + getActionId() + "){"
          + "accountSummaryHeaderDetail=" + getAccountSummaryHeaderDetail()
          + "}";
    }
  }

  public static class ActionLaunchBrandDetailsFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionLaunchBrandDetailsFragment(@NonNull DeepLinkAction deepLink) {
      // The null check comes before the put, so a rejected value never enters the map.
      if (deepLink == null) {
        throw new IllegalArgumentException("Argument \"deepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deepLink", deepLink);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionLaunchBrandDetailsFragment setDeepLink(@NonNull DeepLinkAction deepLink) {
      // Returns this so calls can be chained; the new value replaces the one that getArguments
      // will write later.
      if (deepLink == null) {
        throw new IllegalArgumentException("Argument \"deepLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deepLink", deepLink);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("deepLink")) {
        DeepLinkAction deepLink = (DeepLinkAction) arguments.get("deepLink");
        // Which put method is used depends on what DeepLinkAction implements, and this is tested
        // on the class. Parcelable wins when both interfaces apply, and a null value is written
        // with putParcelable.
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

    @Override
    @IdRes
    @SuppressWarnings("unchecked")
    public int getActionId() {
      return R.id.action_launch_brandDetailsFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DeepLinkAction getDeepLink() {
      return (DeepLinkAction) arguments.get("deepLink");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionLaunchBrandDetailsFragment that = (ActionLaunchBrandDetailsFragment) object;
      // The constructor always stores this key, so presence matches between any two instances and
      // the value comparison below decides the result.
      if (arguments.containsKey("deepLink") != that.arguments.containsKey("deepLink")) {
        return false;
      }
      if (getDeepLink() != null ? !getDeepLink().equals(that.getDeepLink()) : that.getDeepLink() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      // Example: for a deep link whose hashCode is h, the result is 31 * (31 + h) + actionId.
      result = 31 * result + (getDeepLink() != null ? getDeepLink().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "ActionLaunchBrandDetailsFragment(actionId=" + getActionId() + "){"
          + "deepLink=" + getDeepLink()
          + "}";
    }
  }

  public static class ActionFeedFragmentToBonusModalFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionFeedFragmentToBonusModalFragment(@NonNull String contentFeedSectionId,
        @NonNull Parcelable contentFeedItemBonus) {
      if (contentFeedSectionId == null) {
        throw new IllegalArgumentException("Argument \"contentFeedSectionId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentFeedSectionId", contentFeedSectionId);
      // The section id has already been put by this point, but the exception means that no object
      // is returned.
      if (contentFeedItemBonus == null) {
        throw new IllegalArgumentException("Argument \"contentFeedItemBonus\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentFeedItemBonus", contentFeedItemBonus);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFeedFragmentToBonusModalFragment setContentFeedSectionId(
        @NonNull String contentFeedSectionId) {
      // A rejected value throws before the put, so the previously stored section id stays in
      // place.
      if (contentFeedSectionId == null) {
        throw new IllegalArgumentException("Argument \"contentFeedSectionId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentFeedSectionId", contentFeedSectionId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFeedFragmentToBonusModalFragment setContentFeedItemBonus(
        @NonNull Parcelable contentFeedItemBonus) {
      if (contentFeedItemBonus == null) {
        throw new IllegalArgumentException("Argument \"contentFeedItemBonus\" is marked as non-null but was passed a null value.");
      }
      // Replaces the stored bonus; the Bundle built by getArguments picks up whichever value was
      // set last.
      this.arguments.put("contentFeedItemBonus", contentFeedItemBonus);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The section id is written with putString, while the bonus below goes in as a Parcelable.
      if (arguments.containsKey("contentFeedSectionId")) {
        String contentFeedSectionId = (String) arguments.get("contentFeedSectionId");
        __result.putString("contentFeedSectionId", contentFeedSectionId);
      }
      if (arguments.containsKey("contentFeedItemBonus")) {
        Parcelable contentFeedItemBonus = (Parcelable) arguments.get("contentFeedItemBonus");
        // The declared type here is Parcelable itself, so this test holds for every value and the
        // bonus is written with putParcelable.
        if (Parcelable.class.isAssignableFrom(Parcelable.class) || contentFeedItemBonus == null) {
          __result.putParcelable("contentFeedItemBonus", (Parcelable) Parcelable.class.cast(contentFeedItemBonus));
        } else if (Serializable.class.isAssignableFrom(Parcelable.class)) {
          __result.putSerializable("contentFeedItemBonus", (Serializable) Serializable.class.cast(contentFeedItemBonus));
        } else {
          throw new UnsupportedOperationException(Parcelable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    @IdRes
    @SuppressWarnings("unchecked")
    public int getActionId() {
      return R.id.action_feedFragment_to_bonusModalFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getContentFeedSectionId() {
      return (String) arguments.get("contentFeedSectionId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Parcelable getContentFeedItemBonus() {
      return (Parcelable) arguments.get("contentFeedItemBonus");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionFeedFragmentToBonusModalFragment that = (ActionFeedFragmentToBonusModalFragment) object;
      // Each argument is checked for key presence and then for value, the section id first and
      // then the bonus, before the action ids are compared.
      if (arguments.containsKey("contentFeedSectionId") != that.arguments.containsKey("contentFeedSectionId")) {
        return false;
      }
      if (getContentFeedSectionId() != null ? !getContentFeedSectionId().equals(that.getContentFeedSectionId()) : that.getContentFeedSectionId() != null) {
        return false;
      }
      if (arguments.containsKey("contentFeedItemBonus") != that.arguments.containsKey("contentFeedItemBonus")) {
        return false;
      }
      // Bonus equality relies on the Parcelable's own equals; a class that does not override it
      // compares by identity, so two separate but identical-looking bonuses are unequal.
      if (getContentFeedItemBonus() != null ? !getContentFeedItemBonus().equals(that.getContentFeedItemBonus()) : that.getContentFeedItemBonus() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getContentFeedSectionId() != null ? getContentFeedSectionId().hashCode() : 0);
      // The order matters: the hash is ((31 + s) * 31 + b) * 31 + actionId, with s and b the
      // section id and bonus hashes, so swapping these lines changes every hash value.
      result = 31 * result + (getContentFeedItemBonus() != null ? getContentFeedItemBonus().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      // The bonus is printed through its own toString, so what appears depends on the Parcelable
      // class passed in.
      return "ActionFeedFragmentToBonusModalFragment(actionId=" + getActionId() + "){"
          + "contentFeedSectionId=" + getContentFeedSectionId()
          + ", contentFeedItemBonus=" + getContentFeedItemBonus()
          + "}";
    }
  }
}
