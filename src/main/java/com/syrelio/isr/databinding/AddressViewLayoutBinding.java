/*
 * Holds the TextView and the cancel and confirm Buttons of the address_view_layout layout, whose
 * root is a LinearLayout. Instances come only from bind, called either directly on an existing
 * root or through inflate. bind makes sure each field is non-null by throwing as soon as a child
 * id is not found.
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

public final class AddressViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressContent;

  @NonNull
  public final Button cancelAddressButton;

  @NonNull
  public final Button confirmAddressButton;

  private AddressViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addressContent, @NonNull Button cancelAddressButton,
      @NonNull Button confirmAddressButton) {
    this.rootView = rootView;
    this.addressContent = addressContent;
    this.cancelAddressButton = cancelAddressButton;
    this.confirmAddressButton = confirmAddressButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddressViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddressViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for the root's layout params; the root is added to parent
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.address_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddressViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so a layout missing both addressContent and a button reports
      // addressContent.
      id = R.id.addressContent;
      TextView addressContent = (TextView) rootView.findViewById(id);
      if (addressContent == null) {
        break missingId;
      }

      id = R.id.cancelAddressButton;
      Button cancelAddressButton = (Button) rootView.findViewById(id);
      if (cancelAddressButton == null) {
        break missingId;
      }

      id = R.id.confirmAddressButton;
      Button confirmAddressButton = (Button) rootView.findViewById(id);
      if (confirmAddressButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout last, after all three lookups have succeeded.
      return new AddressViewLayoutBinding((LinearLayout) rootView, addressContent,
          cancelAddressButton, confirmAddressButton);
    }
    // getResourceName gives the missing id in package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
