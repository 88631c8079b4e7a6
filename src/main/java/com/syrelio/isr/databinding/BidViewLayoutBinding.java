/*
 * Maps the bid_view_layout layout to typed fields: a TextView addressTitel and the close and
 * confirm Buttons, under a LinearLayout root. inflate builds the tree and then calls bind. bind
 * searches the root for each id in turn, and at the first one that is absent it throws a
 * NullPointerException carrying that id's resource name.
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

public final class BidViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressTitel;

  @NonNull
  public final Button closeBidButton;

  @NonNull
  public final Button confirmBidButton;

  /**
   * Private, so instances exist only after bind has found all three children.
   */
  private BidViewLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView addressTitel,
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
  public static BidViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent set to false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BidViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.bid_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BidViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed check leave to one shared throw instead of repeating it.
    missingId: {
      id = R.id.addressTitel;
      TextView addressTitel = (TextView) rootView.findViewById(id);
      if (addressTitel == null) {
        break missingId;
      }

      id = R.id.closeBidButton;
      Button closeBidButton = (Button) rootView.findViewById(id);
      if (closeBidButton == null) {
        break missingId;
      }

      id = R.id.confirmBidButton;
      Button confirmBidButton = (Button) rootView.findViewById(id);
      if (confirmBidButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here; a root of another type throws a ClassCastException
      // even when all ids were found.
      return new BidViewLayoutBinding((LinearLayout) rootView, addressTitel, closeBidButton,
          confirmBidButton);
    }
    // For example, if confirmBidButton is missing, id still holds R.id.confirmBidButton and the
    // message ends in id/confirmBidButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
