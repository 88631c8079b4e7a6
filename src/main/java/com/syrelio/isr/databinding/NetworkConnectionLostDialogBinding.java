/*
 * Binds network_connection_lost_dialog, a LinearLayout root containing a title TextView plus
 * cancel and open-settings Buttons. inflate creates the layout from its resource and passes the
 * root to bind. bind resolves the three views by ID and either constructs the binding with all of
 * them or throws, naming the first one that is missing.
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

public final class NetworkConnectionLostDialogBinding implements ViewBinding {
  /**
   * The root view itself; getRoot returns it so the caller can display or attach the whole layout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelNetworkConnectionLostButton;

  @NonNull
  public final TextView networkConnectionLostdialogtitle;

  @NonNull
  public final Button openSettingsButton;

  private NetworkConnectionLostDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelNetworkConnectionLostButton,
      @NonNull TextView networkConnectionLostdialogtitle, @NonNull Button openSettingsButton) {
    this.rootView = rootView;
    this.cancelNetworkConnectionLostButton = cancelNetworkConnectionLostButton;
    this.networkConnectionLostdialogtitle = networkConnectionLostdialogtitle;
    this.openSettingsButton = openSettingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkConnectionLostDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no parent for resolving layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkConnectionLostDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that the call returns the inflated root; attaching is
    // left to the explicit addView.
    View root = inflater.inflate(R.layout.network_connection_lost_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkConnectionLostDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.cancelNetworkConnectionLostButton;
      Button cancelNetworkConnectionLostButton = rootView.findViewById(id);
      if (cancelNetworkConnectionLostButton == null) {
        break missingId;
      }

      id = R.id.networkConnectionLostdialogtitle;
      TextView networkConnectionLostdialogtitle = rootView.findViewById(id);
      if (networkConnectionLostdialogtitle == null) {
        break missingId;
      }

      id = R.id.openSettingsButton;
      Button openSettingsButton = rootView.findViewById(id);
      if (openSettingsButton == null) {
        break missingId;
      }

      // Reached only with all three views non-null; the LinearLayout cast throws
      // ClassCastException for any other root type.
      return new NetworkConnectionLostDialogBinding((LinearLayout) rootView,
          cancelNetworkConnectionLostButton, networkConnectionLostdialogtitle, openSettingsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message ends with the resource name of the missing view, e.g. the
    // openSettingsButton entry if only that lookup failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
