/*
 * Gives typed, non-null references to the ten TextViews of a layout that is included from other
 * layouts, with a LinearLayout as its root. It can build its own tree through inflate, or wrap a
 * tree that already exists through bind. bind searches for each required id in a fixed order,
 * stops at the first one missing and throws, naming it. Only a complete set of views reaches the
 * private constructor, and its final fields never change afterwards.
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

public final class IncludeAppSplitBinding implements ViewBinding {
  /**
   * The view that bind received, returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * All ten public TextViews are found by id under the root and are never null once the binding
   * exists.
   */
  @NonNull
  public final TextView boltCurse;

  @NonNull
  public final TextView boltLei;

  @NonNull
  public final TextView boltLeiKm;

  @NonNull
  public final TextView boltLeiOra;

  @NonNull
  public final TextView colBoltTitle;

  @NonNull
  public final TextView colUberTitle;

  @NonNull
  public final TextView uberCurse;

  @NonNull
  public final TextView uberLei;

  @NonNull
  public final TextView uberLeiKm;

  @NonNull
  public final TextView uberLeiOra;

  /**
   * Private, so instances come only from bind, after each argument has been checked for null.
   */
  private IncludeAppSplitBinding(@NonNull LinearLayout rootView, @NonNull TextView boltCurse,
      @NonNull TextView boltLei, @NonNull TextView boltLeiKm, @NonNull TextView boltLeiOra,
      @NonNull TextView colBoltTitle, @NonNull TextView colUberTitle, @NonNull TextView uberCurse,
      @NonNull TextView uberLei, @NonNull TextView uberLeiKm, @NonNull TextView uberLeiOra) {
    this.rootView = rootView;
    this.boltCurse = boltCurse;
    this.boltLei = boltLei;
    this.boltLeiKm = boltLeiKm;
    this.boltLeiOra = boltLeiOra;
    this.colBoltTitle = colBoltTitle;
    this.colUberTitle = colUberTitle;
    this.uberCurse = uberCurse;
    this.uberLei = uberLei;
    this.uberLeiKm = uberLeiKm;
    this.uberLeiOra = uberLeiOra;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAppSplitBinding inflate(@NonNull LayoutInflater inflater) {
    // The parentless overload passes null and false. The root is then neither attached nor given
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAppSplitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and then added by hand, so inflate and bind follow
    // the same path. attachToParent true with a null parent throws at parent.addView.
    View root = inflater.inflate(R.layout.include_app_split, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAppSplitBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every search, so on a null result the break leaves id naming the view that
    // was not found. Views later in the order are not checked.
    missingId: {
      id = R.id.boltCurse;
      TextView boltCurse = ViewBindings.findChildViewById(rootView, id);
      if (boltCurse == null) {
        break missingId;
      }

      id = R.id.boltLei;
      TextView boltLei = ViewBindings.findChildViewById(rootView, id);
      if (boltLei == null) {
        break missingId;
      }

      id = R.id.boltLeiKm;
      TextView boltLeiKm = ViewBindings.findChildViewById(rootView, id);
      if (boltLeiKm == null) {
        break missingId;
      }

      id = R.id.boltLeiOra;
      TextView boltLeiOra = ViewBindings.findChildViewById(rootView, id);
      if (boltLeiOra == null) {
        break missingId;
      }

      id = R.id.colBoltTitle;
      TextView colBoltTitle = ViewBindings.findChildViewById(rootView, id);
      if (colBoltTitle == null) {
        break missingId;
      }

      id = R.id.colUberTitle;
      TextView colUberTitle = ViewBindings.findChildViewById(rootView, id);
      if (colUberTitle == null) {
        break missingId;
      }

      id = R.id.uberCurse;
      TextView uberCurse = ViewBindings.findChildViewById(rootView, id);
      if (uberCurse == null) {
        break missingId;
      }

      id = R.id.uberLei;
      TextView uberLei = ViewBindings.findChildViewById(rootView, id);
      if (uberLei == null) {
        break missingId;
      }

      id = R.id.uberLeiKm;
      TextView uberLeiKm = ViewBindings.findChildViewById(rootView, id);
      if (uberLeiKm == null) {
        break missingId;
      }

      id = R.id.uberLeiOra;
      TextView uberLeiOra = ViewBindings.findChildViewById(rootView, id);
      if (uberLeiOra == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind is handed a root that is not a LinearLayout.
      return new IncludeAppSplitBinding((LinearLayout) rootView, boltCurse, boltLei, boltLeiKm,
          boltLeiOra, colBoltTitle, colUberTitle, uberCurse, uberLei, uberLeiKm, uberLeiOra);
    }
    // The missing id is turned into its resource name for the exception message. A failure at this
    // point means the given tree lacks that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
