/*
 * Binds activity_login_driver, which holds a driver ID field, a phone field, a display-message
 * check box, login and cancel buttons, an error text and two labels, all under a RelativeLayout
 * root. bind looks up the eight views in alphabetical field order. It stops at the first absent
 * view and throws a NullPointerException naming it, and it builds the binding only when all eight
 * are found. The inflate methods create the layout, attach it if asked and pass the root to bind.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

/**
 * A view binding for the layout {@code activity_login_driver.xml}
 */
public final class ActivityLoginDriverBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelLoginBtn;

  @NonNull
  public final CheckBox displayMessage;

  @NonNull
  public final EditText driverId;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button loginDriverBtn;

  @NonNull
  public final EditText phonNumL;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView5;

  /**
   * Private; bind is its only caller, and only after each of the eight lookups has succeeded.
   */
  private ActivityLoginDriverBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelLoginBtn, @NonNull CheckBox displayMessage,
      @NonNull EditText driverId, @NonNull TextView errorText, @NonNull Button loginDriverBtn,
      @NonNull EditText phonNumL, @NonNull TextView textView3, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.cancelLoginBtn = cancelLoginBtn;
    this.displayMessage = displayMessage;
    this.driverId = driverId;
    this.errorText = errorText;
    this.loginDriverBtn = loginDriverBtn;
    this.phonNumL = phonNumL;
    this.textView3 = textView3;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginDriverBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false, so the root is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginDriverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login_driver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginDriverBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump past the constructor call straight to the
    // throw, with id left on the failing view.
    missingId: {
      id = R.id.cancelLoginBtn;
      Button cancelLoginBtn = rootView.findViewById(id);
      if (cancelLoginBtn == null) {
        break missingId;
      }

      id = R.id.displayMessage;
      CheckBox displayMessage = rootView.findViewById(id);
      if (displayMessage == null) {
        break missingId;
      }

      id = R.id.driverId;
      EditText driverId = rootView.findViewById(id);
      if (driverId == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.loginDriverBtn;
      Button loginDriverBtn = rootView.findViewById(id);
      if (loginDriverBtn == null) {
        break missingId;
      }

      // Example: if phonNumL is missing, the five earlier views are found, id becomes
      // R.id.phonNumL, and the thrown message names that ID.
      id = R.id.phonNumL;
      EditText phonNumL = rootView.findViewById(id);
      if (phonNumL == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = rootView.findViewById(id);
      if (textView5 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new ActivityLoginDriverBinding((RelativeLayout) rootView, cancelLoginBtn,
          displayMessage, driverId, errorText, loginDriverBtn, phonNumL, textView3, textView5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
