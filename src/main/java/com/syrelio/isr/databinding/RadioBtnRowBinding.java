/*
 * Binds a row layout holding a single radio button and keeps it with the row's LinearLayout root.
 * bind is the only path to the private constructor, so radioButtonIp is non-null in any instance.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class RadioBtnRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton radioButtonIp;

  private RadioBtnRowBinding(@NonNull LinearLayout rootView, @NonNull RadioButton radioButtonIp) {
    this.rootView = rootView;
    this.radioButtonIp = radioButtonIp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioBtnRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioBtnRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated against parent without attaching, then added by addView only when
    // attachToParent is true. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.radio_btn_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioBtnRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.radioButtonIp;
      RadioButton radioButtonIp = rootView.findViewById(id);
      if (radioButtonIp == null) {
        break missingId;
      }

      // Reached only after the one lookup has succeeded. The root must be a LinearLayout, or the
      // cast throws.
      return new RadioBtnRowBinding((LinearLayout) rootView, radioButtonIp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
