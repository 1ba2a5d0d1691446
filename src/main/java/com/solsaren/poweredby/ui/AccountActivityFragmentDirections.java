/*
 * Offers one factory for the navigation action from the account summary screen to the feed screen,
 * built from the action id alone with no arguments.
 */
package com.solsaren.poweredby.ui;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solsaren.poweredby.R;

public class AccountActivityFragmentDirections {
  private AccountActivityFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionAccountSummaryFragmentToFeedFragment() {
    return new ActionOnlyNavDirections(R.id.action_accountSummaryFragment_to_feedFragment);
  }
}
