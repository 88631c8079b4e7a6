/*
 * Binds the gps_view_layout, a LinearLayout root with a TextView for the notification text and two
 * Buttons, one to open settings and one to cancel. inflate builds the layout and calls bind, which
 * finds the three views by ID and fails on the first one that is absent. The fields are final, so
 * a binding keeps pointing at the same views for its whole lifetime.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class GpsViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelGpsSettingsButton;

  @NonNull
  public final TextView gpsNotificationContent;

  @NonNull
  public final Button openGpsSettingsButton;

  private GpsViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelGpsSettingsButton, @NonNull TextView gpsNotificationContent,
      @NonNull Button openGpsSettingsButton) {
    this.rootView = rootView;
    this.cancelGpsSettingsButton = cancelGpsSettingsButton;
    this.gpsNotificationContent = gpsNotificationContent;
    this.openGpsSettingsButton = openGpsSettingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling inflate with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attaching is done by addView below, so that the returned
    // root, not parent, goes to bind.
    View root = inflater.inflate(R.layout.gps_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsViewLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Lookups run cancel, content and open in turn. If both buttons are missing,
    // cancelGpsSettingsButton is the one reported, because break leaves the block before id is
    // reassigned.
    missingId: {
      id = R.id.cancelGpsSettingsButton;
      Button cancelGpsSettingsButton = rootView.findViewById(id);
      if (cancelGpsSettingsButton == null) {
        break missingId;
      }

      id = R.id.gpsNotificationContent;
      TextView gpsNotificationContent = rootView.findViewById(id);
      if (gpsNotificationContent == null) {
        break missingId;
      }

      id = R.id.openGpsSettingsButton;
      Button openGpsSettingsButton = rootView.findViewById(id);
      if (openGpsSettingsButton == null) {
        break missingId;
      }

      return new GpsViewLayoutBinding((LinearLayout) rootView, cancelGpsSettingsButton,
          gpsNotificationContent, openGpsSettingsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
