/*
 * Builds and binds the view_tab_statistici layout. inflate creates the tree and passes its root to
 * bind. By id and in a fixed order, bind resolves a chart view, a MaterialButtonToggleGroup, three
 * MaterialButtons, a nested IncludeAppSplitBinding for an included layout, and a run of text
 * views. The private constructor stores them as final fields only when every lookup succeeds, so a
 * returned binding has no null members. The first missing id ends bind with a NullPointerException
 * naming it.
 */
package com.jalsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.jalsarex.R;
import com.jalsarex.ui.dash.BarChartView;

public final class ViewTabStatisticiBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final BarChartView barChart;

  @NonNull
  public final MaterialButton btnLuna;

  @NonNull
  public final MaterialButton btnSapt;

  @NonNull
  public final MaterialButton btnZi;

  /**
   * periodToggle and the three buttons are separate fields, each found by its own id; bind does
   * not check how the buttons sit relative to the group.
   */
  @NonNull
  public final MaterialButtonToggleGroup periodToggle;

  /**
   * Holds a second binding for the included layout rather than a view; its own fields reach the
   * views inside.
   */
  @NonNull
  public final IncludeAppSplitBinding statAppSplit;

  @NonNull
  public final TextView statBest;

  @NonNull
  public final TextView statBrut;

  @NonNull
  public final TextView statDelta;

  @NonNull
  public final TextView statHonesty;

  @NonNull
  public final TextView statKpi1;

  @NonNull
  public final TextView statKpi2;

  @NonNull
  public final TextView statKpi3;

  @NonNull
  public final TextView statKpi4;

  @NonNull
  public final TextView statKpi5;

  @NonNull
  public final TextView statReconciliation;

  @NonNull
  public final TextView statWorst;

  /**
   * Private, so every instance comes from bind; with many TextView parameters in a row, the order
   * here and in the call in bind must agree, or fields silently point at the wrong views, for
   * example with statKpi1 and statKpi2 swapped.
   */
  private ViewTabStatisticiBinding(@NonNull NestedScrollView rootView,
      @NonNull BarChartView barChart, @NonNull MaterialButton btnLuna,
      @NonNull MaterialButton btnSapt, @NonNull MaterialButton btnZi,
      @NonNull MaterialButtonToggleGroup periodToggle, @NonNull IncludeAppSplitBinding statAppSplit,
      @NonNull TextView statBest, @NonNull TextView statBrut, @NonNull TextView statDelta,
      @NonNull TextView statHonesty, @NonNull TextView statKpi1, @NonNull TextView statKpi2,
      @NonNull TextView statKpi3, @NonNull TextView statKpi4, @NonNull TextView statKpi5,
      @NonNull TextView statReconciliation, @NonNull TextView statWorst) {
    this.rootView = rootView;
    this.barChart = barChart;
    this.btnLuna = btnLuna;
    this.btnSapt = btnSapt;
    this.btnZi = btnZi;
    this.periodToggle = periodToggle;
    this.statAppSplit = statAppSplit;
    this.statBest = statBest;
    this.statBrut = statBrut;
    this.statDelta = statDelta;
    this.statHonesty = statHonesty;
    this.statKpi1 = statKpi1;
    this.statKpi2 = statKpi2;
    this.statKpi3 = statKpi3;
    this.statKpi4 = statKpi4;
    this.statKpi5 = statKpi5;
    this.statReconciliation = statReconciliation;
    this.statWorst = statWorst;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTabStatisticiBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater ignores the layout_ attributes on the layout's root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTabStatisticiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root rather than parent, which is
    // what bind needs; parent still provides layout parameters.
    View root = inflater.inflate(R.layout.view_tab_statistici, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any NestedScrollView root whose descendants hold these ids, not only on views from
   * inflate.
   */
  @NonNull
  public static ViewTabStatisticiBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is written before its lookup, so a break leaves the missing one in id for the
      // message below.
      id = R.id.barChart;
      BarChartView barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.btnLuna;
      MaterialButton btnLuna = ViewBindings.findChildViewById(rootView, id);
      if (btnLuna == null) {
        break missingId;
      }

      id = R.id.btnSapt;
      MaterialButton btnSapt = ViewBindings.findChildViewById(rootView, id);
      if (btnSapt == null) {
        break missingId;
      }

      id = R.id.btnZi;
      MaterialButton btnZi = ViewBindings.findChildViewById(rootView, id);
      if (btnZi == null) {
        break missingId;
      }

      id = R.id.periodToggle;
      MaterialButtonToggleGroup periodToggle = ViewBindings.findChildViewById(rootView, id);
      if (periodToggle == null) {
        break missingId;
      }

      id = R.id.statAppSplit;
      // Typed as View because it is only handed to IncludeAppSplitBinding.bind, which builds the
      // nested binding from it.
      View statAppSplit = ViewBindings.findChildViewById(rootView, id);
      if (statAppSplit == null) {
        break missingId;
      }
      // Created before statBest and the later views are checked, so this nested bind has already
      // run if one of them turns out to be missing.
      IncludeAppSplitBinding binding_statAppSplit = IncludeAppSplitBinding.bind(statAppSplit);

      id = R.id.statBest;
      TextView statBest = ViewBindings.findChildViewById(rootView, id);
      if (statBest == null) {
        break missingId;
      }

      id = R.id.statBrut;
      TextView statBrut = ViewBindings.findChildViewById(rootView, id);
      if (statBrut == null) {
        break missingId;
      }

      id = R.id.statDelta;
      TextView statDelta = ViewBindings.findChildViewById(rootView, id);
      if (statDelta == null) {
        break missingId;
      }

      id = R.id.statHonesty;
      TextView statHonesty = ViewBindings.findChildViewById(rootView, id);
      if (statHonesty == null) {
        break missingId;
      }

      id = R.id.statKpi1;
      // The result is cast to TextView on assignment, so a view with this id but another class
      // fails with ClassCastException rather than at the null check.
      TextView statKpi1 = ViewBindings.findChildViewById(rootView, id);
      if (statKpi1 == null) {
        break missingId;
      }

      id = R.id.statKpi2;
      TextView statKpi2 = ViewBindings.findChildViewById(rootView, id);
      if (statKpi2 == null) {
        break missingId;
      }

      id = R.id.statKpi3;
      TextView statKpi3 = ViewBindings.findChildViewById(rootView, id);
      if (statKpi3 == null) {
        break missingId;
      }

      id = R.id.statKpi4;
      TextView statKpi4 = ViewBindings.findChildViewById(rootView, id);
      if (statKpi4 == null) {
        break missingId;
      }

      id = R.id.statKpi5;
      TextView statKpi5 = ViewBindings.findChildViewById(rootView, id);
      if (statKpi5 == null) {
        break missingId;
      }

      id = R.id.statReconciliation;
      TextView statReconciliation = ViewBindings.findChildViewById(rootView, id);
      if (statReconciliation == null) {
        break missingId;
      }

      id = R.id.statWorst;
      TextView statWorst = ViewBindings.findChildViewById(rootView, id);
      if (statWorst == null) {
        break missingId;
      }

      // Only reached when all lookups passed; throws ClassCastException if the root is not a
      // NestedScrollView.
      return new ViewTabStatisticiBinding((NestedScrollView) rootView, barChart, btnLuna, btnSapt,
          btnZi, periodToggle, binding_statAppSplit, statBest, statBrut, statDelta, statHonesty,
          statKpi1, statKpi2, statKpi3, statKpi4, statKpi5, statReconciliation, statWorst);
    }
    // Example: if statKpi3 is missing, the lookups through statKpi2 succeed, id holds
    // R.id.statKpi3, and the message names it with a resource name of the form
    // package:id/statKpi3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
