/*
 * Gives typed, non-null references to the five TextViews of a single row layout under a
 * LinearLayout root. inflate builds one row and passes it to bind, or bind wraps a row that
 * already exists. bind finds each view by id and throws, naming the first one it cannot find. A
 * row's binding stays tied to that one row's views, since its fields are final.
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

import com.jalsarex.R;

public final class RowRideBinding implements ViewBinding {
  /**
   * The row's root, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rideApp;

  @NonNull
  public final TextView rideFare;

  @NonNull
  public final TextView rideLeiKm;

  @NonNull
  public final TextView rideTime;

  @NonNull
  public final TextView rideVerdict;

  /**
   * Private, so bind is the only way in, and it passes the constructor only views it has already
   * found.
   */
  private RowRideBinding(@NonNull LinearLayout rootView, @NonNull TextView rideApp,
      @NonNull TextView rideFare, @NonNull TextView rideLeiKm, @NonNull TextView rideTime,
      @NonNull TextView rideVerdict) {
    this.rootView = rootView;
    this.rideApp = rideApp;
    this.rideFare = rideFare;
    this.rideLeiKm = rideLeiKm;
    this.rideTime = rideTime;
    this.rideVerdict = rideVerdict;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowRideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowRideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated detached, with parent used only for layout params, then added by hand when
    // attachToParent is true. Passing true with a null parent throws at parent.addView.
    View root = inflater.inflate(R.layout.row_ride, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowRideBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress. A null result breaks out with id still pointing at the
    // missing view, and the views after it are not searched.
    missingId: {
      id = R.id.rideApp;
      TextView rideApp = ViewBindings.findChildViewById(rootView, id);
      if (rideApp == null) {
        break missingId;
      }

      id = R.id.rideFare;
      TextView rideFare = ViewBindings.findChildViewById(rootView, id);
      if (rideFare == null) {
        break missingId;
      }

      id = R.id.rideLeiKm;
      TextView rideLeiKm = ViewBindings.findChildViewById(rootView, id);
      if (rideLeiKm == null) {
        break missingId;
      }

      id = R.id.rideTime;
      TextView rideTime = ViewBindings.findChildViewById(rootView, id);
      if (rideTime == null) {
        break missingId;
      }

      id = R.id.rideVerdict;
      TextView rideVerdict = ViewBindings.findChildViewById(rootView, id);
      if (rideVerdict == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row root is not a LinearLayout.
      return new RowRideBinding((LinearLayout) rootView, rideApp, rideFare, rideLeiKm, rideTime,
          rideVerdict);
    }
    // The id left in id is turned into its resource name so the exception says which view the row
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
