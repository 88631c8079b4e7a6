/*
 * Exposes the three Buttons and the TextView of the activity_tab__pon layout, under a
 * RelativeLayout root, as final fields. inflate creates the view tree and passes it to bind. bind
 * looks up each of the four ids in order and builds the binding only when all are present;
 * otherwise it throws with the resource name of the missing id.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class ActivityTabPonBinding implements ViewBinding {
  /**
   * The view that was passed to bind, cast to RelativeLayout, and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonA2270;

  @NonNull
  public final Button buttonPon;

  @NonNull
  public final Button buttonTub;

  @NonNull
  public final TextView textView;

  private ActivityTabPonBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonA2270,
      @NonNull Button buttonPon, @NonNull Button buttonTub, @NonNull TextView textView) {
    this.rootView = rootView;
    this.buttonA2270 = buttonA2270;
    this.buttonPon = buttonPon;
    this.buttonTub = buttonTub;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTabPonBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is neither attached nor given layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTabPonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout name has a double underscore, and it must match the resource exactly.
    View root = inflater.inflate(R.layout.activity_tab__pon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTabPonBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup so the error path can report which one failed.
    int id;
    missingId: {
      id = R.id.buttonA2270;
      Button buttonA2270 = (Button) rootView.findViewById(id);
      if (buttonA2270 == null) {
        break missingId;
      }

      id = R.id.buttonPon;
      Button buttonPon = (Button) rootView.findViewById(id);
      if (buttonPon == null) {
        break missingId;
      }

      id = R.id.buttonTub;
      Button buttonTub = (Button) rootView.findViewById(id);
      if (buttonTub == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when all four lookups above returned non-null.
      return new ActivityTabPonBinding((RelativeLayout) rootView, buttonA2270, buttonPon,
          buttonTub, textView);
    }
    // Turns the failed id into its resource name, for example ending in id/buttonTub when that
    // button was the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
