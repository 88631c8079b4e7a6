/*
 * Binds the close_app_view_layout layout, a LinearLayout root with two Buttons, one to cancel and
 * one to confirm. inflate builds the tree and passes it to bind. bind looks up both buttons and
 * returns a binding only if both are found; otherwise it throws, naming the one that is missing.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class CloseAppViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelNotificationCloseAppButton;

  @NonNull
  public final Button confirmNotificationCloseAppButton;

  /**
   * Private, so both button fields are known to be non-null from bind's checks.
   */
  private CloseAppViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelNotificationCloseAppButton,
      @NonNull Button confirmNotificationCloseAppButton) {
    this.rootView = rootView;
    this.cancelNotificationCloseAppButton = cancelNotificationCloseAppButton;
    this.confirmNotificationCloseAppButton = confirmNotificationCloseAppButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloseAppViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloseAppViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached below only when attachToParent is true, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.close_app_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloseAppViewLayoutBinding bind(@NonNull View rootView) {
    // id is left at the last id tried, and that is what the error message reports.
    int id;
    missingId: {
      id = R.id.cancelNotificationCloseAppButton;
      Button cancelNotificationCloseAppButton = (Button) rootView.findViewById(id);
      if (cancelNotificationCloseAppButton == null) {
        break missingId;
      }

      // Reached only after the cancel button was found, so if both are absent the cancel id is the
      // one reported.
      id = R.id.confirmNotificationCloseAppButton;
      Button confirmNotificationCloseAppButton = (Button) rootView.findViewById(id);
      if (confirmNotificationCloseAppButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed.
      return new CloseAppViewLayoutBinding((LinearLayout) rootView,
          cancelNotificationCloseAppButton, confirmNotificationCloseAppButton);
    }
    // The resource name, not the bare integer, goes into the message, for example ending in
    // id/confirmNotificationCloseAppButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
