/*
 * Gives typed, non-null references to the views of the dashboard layout so callers do not look
 * each one up themselves. A caller gets an instance from inflate, which builds the view tree and
 * passes it to bind, or calls bind directly on a tree that already exists. bind resolves every
 * required id, wraps the three included tab layouts in their own bindings, and fails on the first
 * id it cannot find. Every field is final and set once by the private constructor, so a binding
 * keeps pointing at the same views for its whole life.
 */
package com.jalsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsarex.R;

public final class ActivityDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final ViewFlipper flipper;

  @NonNull
  public final View liveDot;

  @NonNull
  public final TextView liveLabel;

  /**
   * Binding for an included layout, so its inner views are reached through it rather than through
   * this class.
   */
  @NonNull
  public final ViewTabAziBinding tabAzi;

  @NonNull
  public final ViewTabCerereBinding tabCerere;

  @NonNull
  public final ViewTabStatisticiBinding tabStats;

  private ActivityDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull ImageButton btnSettings,
      @NonNull ViewFlipper flipper, @NonNull View liveDot, @NonNull TextView liveLabel,
      @NonNull ViewTabAziBinding tabAzi, @NonNull ViewTabCerereBinding tabCerere,
      @NonNull ViewTabStatisticiBinding tabStats) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.btnSettings = btnSettings;
    this.flipper = flipper;
    this.liveDot = liveDot;
    this.liveLabel = liveLabel;
    this.tabAzi = tabAzi;
    this.tabCerere = tabCerere;
    this.tabStats = tabStats;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params from, so the root
    // gets whatever params it is later given when added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, and attaching is done by the next step. Passing
    // parent still lets it supply layout params for the root. Calling with attachToParent true and
    // a null parent reaches parent.addView and throws.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its id into id before searching. When a lookup returns null, the break
    // leaves the block with id still naming that view, so only the first missing view in this
    // order is reported.
    missingId: {
      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.flipper;
      ViewFlipper flipper = ViewBindings.findChildViewById(rootView, id);
      if (flipper == null) {
        break missingId;
      }

      id = R.id.liveDot;
      View liveDot = ViewBindings.findChildViewById(rootView, id);
      if (liveDot == null) {
        break missingId;
      }

      id = R.id.liveLabel;
      TextView liveLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveLabel == null) {
        break missingId;
      }

      id = R.id.tabAzi;
      View tabAzi = ViewBindings.findChildViewById(rootView, id);
      if (tabAzi == null) {
        break missingId;
      }
      // The included root is found first, then handed to that layout's own bind. That bind throws
      // for its own missing ids before this binding is ever built.
      ViewTabAziBinding binding_tabAzi = ViewTabAziBinding.bind(tabAzi);

      id = R.id.tabCerere;
      View tabCerere = ViewBindings.findChildViewById(rootView, id);
      if (tabCerere == null) {
        break missingId;
      }
      ViewTabCerereBinding binding_tabCerere = ViewTabCerereBinding.bind(tabCerere);

      id = R.id.tabStats;
      View tabStats = ViewBindings.findChildViewById(rootView, id);
      if (tabStats == null) {
        break missingId;
      }
      ViewTabStatisticiBinding binding_tabStats = ViewTabStatisticiBinding.bind(tabStats);

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new ActivityDashboardBinding((LinearLayout) rootView, bottomNav, btnSettings, flipper,
          liveDot, liveLabel, binding_tabAzi, binding_tabCerere, binding_tabStats);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
