/*
 * Holds the Guideline and the TextView of the dialog_nfc_credit_card layout under a
 * ConstraintLayout root. inflate builds the tree and passes it to bind. bind looks up guideline
 * and then textView8, and builds the binding only if both exist; otherwise it throws with the
 * resource name of the missing id.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class DialogNfcCreditCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline is a ConstraintLayout helper that draws nothing, but it is still a view in the
   * tree and needs a lookup.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView textView8;

  private DialogNfcCreditCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNfcCreditCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNfcCreditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached to parent only through the addView below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_nfc_credit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNfcCreditCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // guideline is checked first, so it is the id reported if both views are absent.
      id = R.id.guideline;
      Guideline guideline = (Guideline) rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = (TextView) rootView.findViewById(id);
      if (textView8 == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must be a ConstraintLayout or the cast
      // throws.
      return new DialogNfcCreditCardBinding((ConstraintLayout) rootView, guideline, textView8);
    }
    // getResourceName turns the failed id into package:type/name form, for example ending in
    // id/textView8.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
