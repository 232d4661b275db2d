/*
 * Gives typed, non-null references to the views of the overlay ride card layout. inflate builds
 * the tree and passes it to bind, or a caller hands bind a tree it already has. bind finds each
 * child by id in a fixed order and throws on the first one missing. overlayRoot is the exception:
 * it is not searched for but is the root itself. Every field is final and set once by the private
 * constructor.
 */
package com.jalsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalsarex.R;

public final class OverlayRideCardBinding implements ViewBinding {
  /**
   * The root that bind received. getRoot returns this same object, which is also stored in
   * overlayRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnClose is typed as TextView, so any click handling is attached to a text view, not a Button.
   */
  @NonNull
  public final TextView btnClose;

  @NonNull
  public final ImageView ivLogo;

  /**
   * Refers to the same view as rootView, so callers can reach the root either through this field
   * or through getRoot.
   */
  @NonNull
  public final LinearLayout overlayRoot;

  @NonNull
  public final TextView tvBest;

  @NonNull
  public final TextView tvDistDur;

  @NonNull
  public final TextView tvFare;

  @NonNull
  public final TextView tvLeiPerKm;

  @NonNull
  public final TextView tvLeiPerMin;

  @NonNull
  public final TextView tvNet;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvVerdict;

  /**
   * Private, so every instance comes from bind with all its views already checked.
   */
  private OverlayRideCardBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose,
      @NonNull ImageView ivLogo, @NonNull LinearLayout overlayRoot, @NonNull TextView tvBest,
      @NonNull TextView tvDistDur, @NonNull TextView tvFare, @NonNull TextView tvLeiPerKm,
      @NonNull TextView tvLeiPerMin, @NonNull TextView tvNet, @NonNull TextView tvSource,
      @NonNull TextView tvVerdict) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivLogo = ivLogo;
    this.overlayRoot = overlayRoot;
    this.tvBest = tvBest;
    this.tvDistDur = tvDistDur;
    this.tvFare = tvFare;
    this.tvLeiPerKm = tvLeiPerKm;
    this.tvLeiPerMin = tvLeiPerMin;
    this.tvNet = tvNet;
    this.tvSource = tvSource;
    this.tvVerdict = tvVerdict;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayRideCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left unattached and has no parent to build its layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayRideCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added afterwards when asked. Passing parent lets it supply layout
    // params for the root. attachToParent true with a null parent throws at parent.addView.
    View root = inflater.inflate(R.layout.overlay_ride_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayRideCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failing lookup uses break to leave this block with id still holding the id that was not
    // found. The error path after the block then uses it to name that view.
    missingId: {
      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // The root is cast instead of searched for, because its lookup would search only beneath it.
      // This step has no null check, and it throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout overlayRoot = (LinearLayout) rootView;

      id = R.id.tvBest;
      TextView tvBest = ViewBindings.findChildViewById(rootView, id);
      if (tvBest == null) {
        break missingId;
      }

      id = R.id.tvDistDur;
      TextView tvDistDur = ViewBindings.findChildViewById(rootView, id);
      if (tvDistDur == null) {
        break missingId;
      }

      id = R.id.tvFare;
      TextView tvFare = ViewBindings.findChildViewById(rootView, id);
      if (tvFare == null) {
        break missingId;
      }

      id = R.id.tvLeiPerKm;
      TextView tvLeiPerKm = ViewBindings.findChildViewById(rootView, id);
      if (tvLeiPerKm == null) {
        break missingId;
      }

      id = R.id.tvLeiPerMin;
      TextView tvLeiPerMin = ViewBindings.findChildViewById(rootView, id);
      if (tvLeiPerMin == null) {
        break missingId;
      }

      id = R.id.tvNet;
      TextView tvNet = ViewBindings.findChildViewById(rootView, id);
      if (tvNet == null) {
        break missingId;
      }

      id = R.id.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tvVerdict;
      TextView tvVerdict = ViewBindings.findChildViewById(rootView, id);
      if (tvVerdict == null) {
        break missingId;
      }

      // rootView is cast a second time for the root field, so the root and overlayRoot end up as
      // the same object.
      return new OverlayRideCardBinding((LinearLayout) rootView, btnClose, ivLogo, overlayRoot,
          tvBest, tvDistDur, tvFare, tvLeiPerKm, tvLeiPerMin, tvNet, tvSource, tvVerdict);
    }
    // Only the first missing view in lookup order reaches the message, even if others are absent
    // too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
