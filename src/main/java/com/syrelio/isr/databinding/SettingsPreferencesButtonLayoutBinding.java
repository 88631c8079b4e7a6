/*
 * Inflates the settings preferences button layout and keeps its LinearLayout root, two buttons and
 * a text view as final fields for direct access. bind resolves exitButton, failerReg and
 * registrationButton in that order and builds the instance only if all three exist. The inflate
 * overloads feed a freshly inflated root into bind.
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

public final class SettingsPreferencesButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button exitButton;

  @NonNull
  public final TextView failerReg;

  @NonNull
  public final Button registrationButton;

  private SettingsPreferencesButtonLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button exitButton, @NonNull TextView failerReg,
      @NonNull Button registrationButton) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.failerReg = failerReg;
    this.registrationButton = registrationButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsPreferencesButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach set to false, so the returned root belongs to no
    // container yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsPreferencesButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_preferences_button_layout, parent, false);
    // With attachToParent true, a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsPreferencesButtonLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.exitButton;
      Button exitButton = rootView.findViewById(id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.failerReg;
      TextView failerReg = rootView.findViewById(id);
      if (failerReg == null) {
        break missingId;
      }

      id = R.id.registrationButton;
      Button registrationButton = rootView.findViewById(id);
      if (registrationButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new SettingsPreferencesButtonLayoutBinding((LinearLayout) rootView, exitButton,
          failerReg, registrationButton);
    }
    // Only a break out of the labeled block reaches here, with id still set to the lookup that
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
