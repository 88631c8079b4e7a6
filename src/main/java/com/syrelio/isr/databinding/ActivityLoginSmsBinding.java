/*
 * Binds activity_login_sms, exposing the FrameLayout container loginSMSF and a label under a
 * RelativeLayout root. bind confirms both views exist before building the binding and otherwise
 * throws a NullPointerException naming the first missing ID.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

/**
 * A view binding for the layout {@code activity_login_sms.xml}
 */
public final class ActivityLoginSmsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * No typed children of this FrameLayout are bound here; anything placed inside it at run time is
   * not part of this binding.
   */
  @NonNull
  public final FrameLayout loginSMSF;

  @NonNull
  public final TextView textView3;

  private ActivityLoginSmsBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout loginSMSF, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.loginSMSF = loginSMSF;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginSmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call, so the inflater returns the layout root rather than the
    // parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_login_sms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginSmsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loginSMSF;
      FrameLayout loginSMSF = rootView.findViewById(id);
      if (loginSMSF == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      // Both lookups have succeeded by this point; the cast needs the root to be a RelativeLayout.
      return new ActivityLoginSmsBinding((RelativeLayout) rootView, loginSMSF, textView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
