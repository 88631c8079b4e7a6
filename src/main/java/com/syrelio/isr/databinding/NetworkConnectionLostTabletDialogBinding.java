/*
 * Binds network_connection_lost_tablet_dialog, which has a LinearLayout root with a cancel Button
 * and a title TextView and no settings button. inflate builds the layout and calls bind. bind
 * finds both views and constructs the binding, or throws with the name of the one it could not
 * find.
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

public final class NetworkConnectionLostTabletDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelNetworkConnectionLostTabletButton;

  @NonNull
  public final TextView networkConnectionLostdialogtitle;

  private NetworkConnectionLostTabletDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelNetworkConnectionLostTabletButton,
      @NonNull TextView networkConnectionLostdialogtitle) {
    this.rootView = rootView;
    this.cancelNetworkConnectionLostTabletButton = cancelNetworkConnectionLostTabletButton;
    this.networkConnectionLostdialogtitle = networkConnectionLostdialogtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkConnectionLostTabletDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkConnectionLostTabletDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned value is the layout root. addView
    // attaches it afterwards when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.network_connection_lost_tablet_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkConnectionLostTabletDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Two lookups guard the return. If the cancel button is present but the title is not, id has
    // already moved to networkConnectionLostdialogtitle and that name is reported.
    missingId: {
      id = R.id.cancelNetworkConnectionLostTabletButton;
      Button cancelNetworkConnectionLostTabletButton = rootView.findViewById(id);
      if (cancelNetworkConnectionLostTabletButton == null) {
        break missingId;
      }

      id = R.id.networkConnectionLostdialogtitle;
      TextView networkConnectionLostdialogtitle = rootView.findViewById(id);
      if (networkConnectionLostdialogtitle == null) {
        break missingId;
      }

      return new NetworkConnectionLostTabletDialogBinding((LinearLayout) rootView,
          cancelNetworkConnectionLostTabletButton, networkConnectionLostdialogtitle);
    }
    // Resolves the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
