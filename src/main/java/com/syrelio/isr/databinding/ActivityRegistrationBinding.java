/*
 * Holds typed references to the views of the activity_registration layout: a ConstraintLayout root
 * with four EditTexts, two Guidelines, an ImageView, a Button and two TextViews. An instance comes
 * either from inflate, which builds the layout and then calls bind, or from bind on a root that is
 * already inflated. bind looks up each child by id in a fixed order and creates the binding only
 * when every one is found, so each public field is non-null once an instance exists. The fields
 * are final and point at the live views, which callers then read or change directly.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class ActivityRegistrationBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to ConstraintLayout, so a layout with another
   * root type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText code;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final EditText lastName;

  @NonNull
  public final EditText phoneNumber;

  @NonNull
  public final Button registrationBtn;

  @NonNull
  public final TextView registrationTitle;

  @NonNull
  public final TextView warning;

  /**
   * Private so that only bind creates instances, which means every argument has already been
   * checked for null.
   */
  private ActivityRegistrationBinding(@NonNull ConstraintLayout rootView, @NonNull EditText code,
      @NonNull EditText firstName, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull ImageView headerImage,
      @NonNull EditText lastName, @NonNull EditText phoneNumber, @NonNull Button registrationBtn,
      @NonNull TextView registrationTitle, @NonNull TextView warning) {
    this.rootView = rootView;
    this.code = code;
    this.firstName = firstName;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.headerImage = headerImage;
    this.lastName = lastName;
    this.phoneNumber = phoneNumber;
    this.registrationBtn = registrationBtn;
    this.registrationTitle = registrationTitle;
    this.warning = warning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it, but the
    // inflater never attaches it; attaching happens in the explicit addView below, and then parent
    // must be non-null.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the shared error path below; success
    // leaves through the return at its end.
    missingId: {
      // The lookups run in this order, and if several views are absent only the first of them is
      // reported.
      id = R.id.code;
      EditText code = (EditText) rootView.findViewById(id);
      if (code == null) {
        break missingId;
      }

      id = R.id.firstName;
      EditText firstName = (EditText) rootView.findViewById(id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = (Guideline) rootView.findViewById(id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = (Guideline) rootView.findViewById(id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = (ImageView) rootView.findViewById(id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.lastName;
      EditText lastName = (EditText) rootView.findViewById(id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.phoneNumber;
      EditText phoneNumber = (EditText) rootView.findViewById(id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.registrationBtn;
      Button registrationBtn = (Button) rootView.findViewById(id);
      if (registrationBtn == null) {
        break missingId;
      }

      id = R.id.registrationTitle;
      TextView registrationTitle = (TextView) rootView.findViewById(id);
      if (registrationTitle == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = (TextView) rootView.findViewById(id);
      if (warning == null) {
        break missingId;
      }

      // The root is cast, not looked up, and only after all ten children were found.
      return new ActivityRegistrationBinding((ConstraintLayout) rootView, code, firstName,
          guidelineEnd, guidelineStart, headerImage, lastName, phoneNumber, registrationBtn,
          registrationTitle, warning);
    }
    // getResourceName turns the numeric id into its package:type/name form; for example, if
    // phoneNumber returned null, the message ends in id/phoneNumber.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
