/*
 * Binds activity_home, exposing its image view and text view alongside the RelativeLayout root
 * returned by getRoot. Both inflate methods lead into bind. bind resolves the two views in order
 * and throws a NullPointerException naming the missing ID if either lookup returns null.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

/**
 * A view binding for the layout {@code activity_home.xml}
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot, whose return type matches the
   * layout's root element.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final TextView textView2;

  private ActivityHomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView1,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.imageView1 = imageView1;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView1;
      ImageView imageView1 = rootView.findViewById(id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      return new ActivityHomeBinding((RelativeLayout) rootView, imageView1, textView2);
    }
    // Reached only through a break, so id here is the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
