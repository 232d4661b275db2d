/*
 * Holds typed references to the licence screen's root layout and its four child views, each looked
 * up once by id. inflate builds the tree from activity_login without attaching it, adds it to the
 * parent only when asked, and then hands it to bind. bind looks up the ids in a fixed order and
 * either returns a filled binding or throws, naming the first id it could not find.
 */
package com.jalsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.jalsarex.R;

/**
 * Binds the licence screen: the key field, the activate button, the buy link and the status line.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnActivate;

  @NonNull
  public final TextInputEditText etKey;

  @NonNull
  public final TextView tvBuy;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so an instance exists only once bind has found every view.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnActivate,
      @NonNull TextInputEditText etKey, @NonNull TextView tvBuy, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.etKey = etKey;
    this.tvBuy = tvBuy;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so bind always receives the layout's own root, whatever
    // parent is given; attaching is then done by hand.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup leaves this labelled block with id still set to the missing view, so the
    // single throw below covers all four views.
    missingId: {
      id = R.id.btnActivate;
      MaterialButton btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.etKey;
      TextInputEditText etKey = ViewBindings.findChildViewById(rootView, id);
      if (etKey == null) {
        break missingId;
      }

      id = R.id.tvBuy;
      TextView tvBuy = ViewBindings.findChildViewById(rootView, id);
      if (tvBuy == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ActivityLoginBinding((LinearLayout) rootView, btnActivate, etKey, tvBuy,
          tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If tvBuy were absent, for example, the message would end with its full resource name, such
    // as com.jalsarex:id/tvBuy.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
