/*
 * Provides typed access to the future_address_view_layout: a LinearLayout root holding accept and
 * cancel Buttons and a futureContent TextView. inflate produces the tree and calls bind, and bind
 * can also wrap an existing tree. All three views must be present under the root; otherwise bind
 * throws rather than returning a partial binding.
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

public final class FutureAddressViewLayoutBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so getRoot returns a LinearLayout without the caller needing a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptFutureButton;

  @NonNull
  public final Button cancelFutureButton;

  @NonNull
  public final TextView futureContent;

  private FutureAddressViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button acceptFutureButton, @NonNull Button cancelFutureButton,
      @NonNull TextView futureContent) {
    this.rootView = rootView;
    this.acceptFutureButton = acceptFutureButton;
    this.cancelFutureButton = cancelFutureButton;
    this.futureContent = futureContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FutureAddressViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FutureAddressViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root, and the following addView
    // attaches it only on request. A null parent at that point would throw NullPointerException.
    View root = inflater.inflate(R.layout.future_address_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FutureAddressViewLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.acceptFutureButton;
      Button acceptFutureButton = rootView.findViewById(id);
      if (acceptFutureButton == null) {
        break missingId;
      }

      id = R.id.cancelFutureButton;
      Button cancelFutureButton = rootView.findViewById(id);
      if (cancelFutureButton == null) {
        break missingId;
      }

      id = R.id.futureContent;
      TextView futureContent = rootView.findViewById(id);
      if (futureContent == null) {
        break missingId;
      }

      // The cast requires the root given to bind to be a LinearLayout; any other type throws
      // ClassCastException.
      return new FutureAddressViewLayoutBinding((LinearLayout) rootView, acceptFutureButton,
          cancelFutureButton, futureContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown with the resource name, e.g. the futureContent entry when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
