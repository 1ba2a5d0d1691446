/*
 * Supplies the navigation action that leads from the link-card success screen to the card link
 * screen. The static factory returns an action object with no arguments set, and
 * setLinkAnotherCard stores a boolean in its map. getArguments turns that map into a Bundle and
 * writes true when nothing was set. getActionId ties the object to its action resource id, and
 * equals and hashCode include that id.
 */
package com.solsaren.poweredby.ui.cardlinking;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.solsaren.poweredby.R;

import java.util.HashMap;

public class LinkCardSuccessFragmentDirections {
  /**
   * Private, so instances come only from the static action factory.
   */
  private LinkCardSuccessFragmentDirections() {
  }

  @NonNull
  public static ActionLinkCardSuccessToCardLinkFragment actionLinkCardSuccessToCardLinkFragment() {
    return new ActionLinkCardSuccessToCardLinkFragment();
  }

  public static class ActionLinkCardSuccessToCardLinkFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionLinkCardSuccessToCardLinkFragment() {
    }

    @NonNull
    public ActionLinkCardSuccessToCardLinkFragment setLinkAnotherCard(boolean linkAnotherCard) {
      // The boolean is boxed into the map, and calling this again overwrites the earlier value.
      this.arguments.put("linkAnotherCard", linkAnotherCard);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("linkAnotherCard")) {
        // Unboxes the stored Boolean that setLinkAnotherCard put in.
        boolean linkAnotherCard = (boolean) arguments.get("linkAnotherCard");
        __result.putBoolean("linkAnotherCard", linkAnotherCard);
      } else {
        // Default: when setLinkAnotherCard was never called, the destination still receives
        // linkAnotherCard = true.
        __result.putBoolean("linkAnotherCard", true);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_linkCardSuccess_to_cardLinkFragment;
    }

    @SuppressWarnings("unchecked")
    public boolean getLinkAnotherCard() {
      return (boolean) arguments.get("linkAnotherCard");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionLinkCardSuccessToCardLinkFragment that = (ActionLinkCardSuccessToCardLinkFragment) object;
      // Compares whether the value was set at all, so an unset action never equals one that was
      // set.
      if (arguments.containsKey("linkAnotherCard") != that.arguments.containsKey("linkAnotherCard")) {
        return false;
      }
      if (getLinkAnotherCard() != that.getLinkAnotherCard()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Worked example: for true and action id N, the hash is (31 + 1) * 31 + N = 992 + N.
      result = 31 * result + (getLinkAnotherCard() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionLinkCardSuccessToCardLinkFragment(actionId=" + getActionId() + "){"
          + "linkAnotherCard=" + getLinkAnotherCard()
          + "}";
    }
  }
}
