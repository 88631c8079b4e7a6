/*
 * Inflates the permission request dialog layout and exposes its CardView root plus two image
 * views, two text views and a button as final fields. inflate builds the tree and passes it to
 * bind, which looks up all five children by ID and only then calls the private constructor. The
 * first ID that cannot be found ends binding with an exception naming it.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class RequestPermissionDialogBinding implements ViewBinding {
  /**
   * The root is a CardView, not a LinearLayout, so getRoot returns CardView and bind casts to that
   * type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView cancelBtn;

  @NonNull
  public final TextView globalMessageTitle;

  @NonNull
  public final ImageView gpsOffIcon;

  @NonNull
  public final Button requestPermissionBtn;

  @NonNull
  public final TextView specificMessage;

  private RequestPermissionDialogBinding(@NonNull CardView rootView,
      @NonNull ImageView cancelBtn, @NonNull TextView globalMessageTitle,
      @NonNull ImageView gpsOffIcon, @NonNull Button requestPermissionBtn,
      @NonNull TextView specificMessage) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.globalMessageTitle = globalMessageTitle;
    this.gpsOffIcon = gpsOffIcon;
    this.requestPermissionBtn = requestPermissionBtn;
    this.specificMessage = specificMessage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestPermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.request_permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestPermissionDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The five lookups run in the order cancelBtn, globalMessageTitle, gpsOffIcon,
      // requestPermissionBtn, specificMessage. If gpsOffIcon and specificMessage are both absent,
      // id holds the gpsOffIcon ID at the break, and only that view is named.
      id = R.id.cancelBtn;
      ImageView cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.globalMessageTitle;
      TextView globalMessageTitle = rootView.findViewById(id);
      if (globalMessageTitle == null) {
        break missingId;
      }

      id = R.id.gpsOffIcon;
      ImageView gpsOffIcon = rootView.findViewById(id);
      if (gpsOffIcon == null) {
        break missingId;
      }

      id = R.id.requestPermissionBtn;
      Button requestPermissionBtn = rootView.findViewById(id);
      if (requestPermissionBtn == null) {
        break missingId;
      }

      id = R.id.specificMessage;
      TextView specificMessage = rootView.findViewById(id);
      if (specificMessage == null) {
        break missingId;
      }

      // Casting to CardView fails with ClassCastException if the inflated or passed-in root is any
      // other view type.
      return new RequestPermissionDialogBinding((CardView) rootView, cancelBtn, globalMessageTitle,
          gpsOffIcon, requestPermissionBtn, specificMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
