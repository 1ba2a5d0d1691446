/*
 * Exposes the error-modal action on this fragment's directions class by delegating to the
 * graph-wide directions class, so callers get the NavDirections that class builds.
 */
package com.solsaren.poweredby.ui.common.modals;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.solsaren.poweredby.DoshNavGraphErrorModalDirections;

public class ErrorModalFragmentDirections {
  private ErrorModalFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionToErrorModalFragment() {
    return DoshNavGraphErrorModalDirections.actionToErrorModalFragment();
  }
}
