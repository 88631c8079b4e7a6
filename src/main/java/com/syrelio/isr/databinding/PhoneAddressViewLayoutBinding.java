/*
 * Inflates the phone address layout and keeps its LinearLayout root, one text view and two buttons
 * as final fields, so callers reach them without repeated lookups. Both inflate overloads end in
 * bind, and bind is the only caller of the private constructor, so an instance exists only once
 * all three views have been found.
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

public final class PhoneAddressViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressContent;

  @NonNull
  public final Button cancelAddressButton;

  @NonNull
  public final Button confirmAddressButton;

  private PhoneAddressViewLayoutBinding(@NonNull LinearLayout rootView,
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
  public static PhoneAddressViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneAddressViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflater only uses parent to build the root's layout
    // parameters. The attach happens below, and with attachToParent true a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.phone_address_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneAddressViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so when a lookup returns null and the block is left, id
      // still names the missing view. Views are checked in this order, and only the first absent
      // one is reported.
      id = R.id.addressContent;
      TextView addressContent = rootView.findViewById(id);
      if (addressContent == null) {
        break missingId;
      }

      id = R.id.cancelAddressButton;
      Button cancelAddressButton = rootView.findViewById(id);
      if (cancelAddressButton == null) {
        break missingId;
      }

      id = R.id.confirmAddressButton;
      Button confirmAddressButton = rootView.findViewById(id);
      if (confirmAddressButton == null) {
        break missingId;
      }

      return new PhoneAddressViewLayoutBinding((LinearLayout) rootView, addressContent,
          cancelAddressButton, confirmAddressButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
