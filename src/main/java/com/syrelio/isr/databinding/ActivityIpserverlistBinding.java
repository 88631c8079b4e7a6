/*
 * Binds activity_ipserverlist: a finish button, an image, a list view and a label under a
 * RelativeLayout root. Callers inflate through one of the two factory methods or pass an existing
 * view to bind. Either way, bind checks the four views one by one and will not build a binding if
 * any of them is missing.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

/**
 * A view binding for the layout {@code activity_ipserverlist.xml}
 */
public final class ActivityIpserverlistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button finshIp;

  @NonNull
  public final ImageView imageView2;

  /**
   * The field name drops the underscore of its layout ID ipserver_list, so search the layout file
   * by that ID, not by the field name.
   */
  @NonNull
  public final ListView ipserverList;

  @NonNull
  public final TextView textView3;

  private ActivityIpserverlistBinding(@NonNull RelativeLayout rootView, @NonNull Button finshIp,
      @NonNull ImageView imageView2, @NonNull ListView ipserverList, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.finshIp = finshIp;
    this.imageView2 = imageView2;
    this.ipserverList = ipserverList;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIpserverlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIpserverlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is passed to inflate, but the view is not attached there. Attaching
    // happens below only on request, so the returned root is always the layout's own.
    View root = inflater.inflate(R.layout.activity_ipserverlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIpserverlistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.finshIp;
      Button finshIp = rootView.findViewById(id);
      if (finshIp == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.ipserver_list;
      ListView ipserverList = rootView.findViewById(id);
      if (ipserverList == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      return new ActivityIpserverlistBinding((RelativeLayout) rootView, finshIp, imageView2,
          ipserverList, textView3);
    }
    // getResourceName gives the package-qualified name of the missing view's ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
