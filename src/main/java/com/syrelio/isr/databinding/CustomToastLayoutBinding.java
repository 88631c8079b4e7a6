/*
 * Wraps the custom_toast_layout layout, whose LinearLayout root is exposed both by getRoot and as
 * toastLayoutRoot. bind makes no child lookups, so it succeeds for any non-null LinearLayout root.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class CustomToastLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, not a child view.
   */
  @NonNull
  public final LinearLayout toastLayoutRoot;

  private CustomToastLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout toastLayoutRoot) {
    this.rootView = rootView;
    this.toastLayoutRoot = toastLayoutRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached only through the explicit addView below, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.custom_toast_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomToastLayoutBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would be stored silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type makes this cast throw a ClassCastException.
    LinearLayout toastLayoutRoot = (LinearLayout) rootView;

    return new CustomToastLayoutBinding((LinearLayout) rootView, toastLayoutRoot);
  }
}
