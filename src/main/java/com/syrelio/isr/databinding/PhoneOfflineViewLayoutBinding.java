/*
 * Inflates the phone offline layout, which exposes two buttons and no text view, and keeps them
 * with its LinearLayout root as final fields. bind checks both IDs in turn and builds the instance
 * only when both are found. inflate is a shortcut that inflates the layout resource first.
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

public final class PhoneOfflineViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelNotificationSettingsButton;

  @NonNull
  public final Button confirmNotificationSettingsButton;

  private PhoneOfflineViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelNotificationSettingsButton,
      @NonNull Button confirmNotificationSettingsButton) {
    this.rootView = rootView;
    this.cancelNotificationSettingsButton = cancelNotificationSettingsButton;
    this.confirmNotificationSettingsButton = confirmNotificationSettingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneOfflineViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root, so the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneOfflineViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phone_offline_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneOfflineViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the cancel button is missing, id keeps its value and the confirm button is never looked
      // up, so only the first missing ID is reported.
      id = R.id.cancelNotificationSettingsButton;
      Button cancelNotificationSettingsButton = rootView.findViewById(id);
      if (cancelNotificationSettingsButton == null) {
        break missingId;
      }

      id = R.id.confirmNotificationSettingsButton;
      Button confirmNotificationSettingsButton = rootView.findViewById(id);
      if (confirmNotificationSettingsButton == null) {
        break missingId;
      }

      return new PhoneOfflineViewLayoutBinding((LinearLayout) rootView,
          cancelNotificationSettingsButton, confirmNotificationSettingsButton);
    }
    // The thrown message joins a fixed prefix with the resource name, so logs show which view ID
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
