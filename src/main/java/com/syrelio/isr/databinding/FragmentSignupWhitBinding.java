/*
 * Binds the fragment_signup_whit layout, whose FrameLayout root contains an ImageView and a
 * TextView. inflate creates the tree, and bind resolves both views, failing at once if either is
 * absent.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class FragmentSignupWhitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView loagIV;

  @NonNull
  public final TextView textView6;

  private FragmentSignupWhitBinding(@NonNull FrameLayout rootView, @NonNull ImageView loagIV,
      @NonNull TextView textView6) {
    this.rootView = rootView;
    this.loagIV = loagIV;
    this.textView6 = textView6;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupWhitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupWhitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching; when attachToParent is true the root is added to parent
    // afterward, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_signup_whit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignupWhitBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // loagIV is checked first, so if both views are missing the exception names loagIV.
      id = R.id.loagIV;
      ImageView loagIV = rootView.findViewById(id);
      if (loagIV == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = rootView.findViewById(id);
      if (textView6 == null) {
        break missingId;
      }

      return new FragmentSignupWhitBinding((FrameLayout) rootView, loagIV, textView6);
    }
    // Only reached after a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
