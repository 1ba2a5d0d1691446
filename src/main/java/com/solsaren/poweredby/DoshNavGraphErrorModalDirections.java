/*
 * Supplies the navigation directions for the action that opens the error modal, which carries no
 * arguments and only its action id.
 */
package com.solsaren.poweredby;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class DoshNavGraphErrorModalDirections {
  private DoshNavGraphErrorModalDirections() {
  }

  @NonNull
  public static NavDirections actionToErrorModalFragment() {
    return new ActionOnlyNavDirections(R.id.action_to_errorModalFragment);
  }
}
