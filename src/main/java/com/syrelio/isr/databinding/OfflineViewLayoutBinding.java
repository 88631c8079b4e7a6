/*
 * Binds offline_view_layout: a LinearLayout root with cancel and confirm Buttons and a TextView
 * whose field is named networkConnectionLostdialogtitle. inflate builds the layout and hands the
 * root to bind. bind resolves the three views and constructs the binding only when none is
 * missing; otherwise it throws with the missing view's name.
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

public final class OfflineViewLayoutBinding implements ViewBinding {
  /**
   * Kept for getRoot; it is the exact view that bind received.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelNotificationSettingsButton;

  @NonNull
  public final Button confirmNotificationSettingsButton;

  @NonNull
  public final TextView networkConnectionLostdialogtitle;

  private OfflineViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelNotificationSettingsButton,
      @NonNull Button confirmNotificationSettingsButton,
      @NonNull TextView networkConnectionLostdialogtitle) {
    this.rootView = rootView;
    this.cancelNotificationSettingsButton = cancelNotificationSettingsButton;
    this.confirmNotificationSettingsButton = confirmNotificationSettingsButton;
    this.networkConnectionLostdialogtitle = networkConnectionLostdialogtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent and attachToParent false; the caller attaches getRoot
    // itself if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater, so root is the layout's own root view. When
    // attachToParent is true it is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.offline_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineViewLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Break exits with id set to the failing lookup, e.g. confirmNotificationSettingsButton when
    // the cancel button exists but the confirm button does not.
    missingId: {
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

      id = R.id.networkConnectionLostdialogtitle;
      TextView networkConnectionLostdialogtitle = rootView.findViewById(id);
      if (networkConnectionLostdialogtitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new OfflineViewLayoutBinding((LinearLayout) rootView, cancelNotificationSettingsButton,
          confirmNotificationSettingsButton, networkConnectionLostdialogtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
