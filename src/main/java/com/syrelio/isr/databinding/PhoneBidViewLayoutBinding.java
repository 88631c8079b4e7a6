/*
 * Inflates the phone bid layout and exposes its LinearLayout root, a title text view and two
 * buttons as final fields that callers read directly. inflate creates the view tree and hands it
 * to bind, which resolves every field before the private constructor runs.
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

public final class PhoneBidViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressTitel;

  @NonNull
  public final Button closeBidButton;

  @NonNull
  public final Button confirmBidButton;

  private PhoneBidViewLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView addressTitel,
      @NonNull Button closeBidButton, @NonNull Button confirmBidButton) {
    this.rootView = rootView;
    this.addressTitel = addressTitel;
    this.closeBidButton = closeBidButton;
    this.confirmBidButton = confirmBidButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneBidViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned unattached and without layout parameters from a
    // container, so the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneBidViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phone_bid_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneBidViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addressTitel;
      TextView addressTitel = rootView.findViewById(id);
      if (addressTitel == null) {
        break missingId;
      }

      id = R.id.closeBidButton;
      Button closeBidButton = rootView.findViewById(id);
      if (closeBidButton == null) {
        break missingId;
      }

      id = R.id.confirmBidButton;
      Button confirmBidButton = rootView.findViewById(id);
      if (confirmBidButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout. Binding any other root view throws
      // ClassCastException here, after the three lookups have succeeded.
      return new PhoneBidViewLayoutBinding((LinearLayout) rootView, addressTitel, closeBidButton,
          confirmBidButton);
    }
    // Reached only through a break. getResourceName turns the failed ID into a readable name of
    // the form package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
