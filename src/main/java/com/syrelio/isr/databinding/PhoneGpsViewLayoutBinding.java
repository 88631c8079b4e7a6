/*
 * Inflates the phone GPS layout and binds a notification text view and two buttons to final fields
 * beside its LinearLayout root. Callers get an instance from inflate, which inflates and then
 * calls bind, or from bind on an already inflated view. Either way, a missing view stops
 * construction with an exception.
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

public final class PhoneGpsViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three public view fields are final and set once in the constructor, so they point at the
   * same views for the binding's whole life.
   */
  @NonNull
  public final Button cancelGpsSettingsButton;

  @NonNull
  public final TextView gpsNotificationContent;

  @NonNull
  public final Button openGpsSettingsButton;

  private PhoneGpsViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelGpsSettingsButton, @NonNull TextView gpsNotificationContent,
      @NonNull Button openGpsSettingsButton) {
    this.rootView = rootView;
    this.cancelGpsSettingsButton = cancelGpsSettingsButton;
    this.gpsNotificationContent = gpsNotificationContent;
    this.openGpsSettingsButton = openGpsSettingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneGpsViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneGpsViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phone_gps_view_layout, parent, false);
    // The root is added to parent only when attachToParent is true, and in that case parent must
    // not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneGpsViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error code below with break,
    // skipping the constructor. The block can never finish normally, because its last statement
    // returns.
    missingId: {
      id = R.id.cancelGpsSettingsButton;
      Button cancelGpsSettingsButton = rootView.findViewById(id);
      if (cancelGpsSettingsButton == null) {
        break missingId;
      }

      id = R.id.gpsNotificationContent;
      TextView gpsNotificationContent = rootView.findViewById(id);
      if (gpsNotificationContent == null) {
        break missingId;
      }

      id = R.id.openGpsSettingsButton;
      Button openGpsSettingsButton = rootView.findViewById(id);
      if (openGpsSettingsButton == null) {
        break missingId;
      }

      return new PhoneGpsViewLayoutBinding((LinearLayout) rootView, cancelGpsSettingsButton,
          gpsNotificationContent, openGpsSettingsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
