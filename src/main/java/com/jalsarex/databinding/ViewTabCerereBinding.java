/*
 * Builds and binds the view_tab_cerere layout: inflate creates the tree, and bind finds each
 * required descendant by id, then hands them to the private constructor, which stores them as
 * final fields. No included sub-binding is involved, so every field is a direct view reference.
 * Two of them, heatmap and todayStrip, share the HeatmapView type but are distinct fields with
 * distinct ids. A missing id stops bind with a NullPointerException naming it, so a returned
 * binding never holds a null view.
 */
package com.jalsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.jalsarex.R;
import com.jalsarex.ui.dash.HeatmapView;

public final class ViewTabCerereBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialCardView cardAziStrip;

  @NonNull
  public final MaterialCardView cardHeatmap;

  @NonNull
  public final MaterialCardView cardTopOre;

  @NonNull
  public final MaterialCardView demandEmpty;

  @NonNull
  public final TextView demandEmptyText;

  @NonNull
  public final ProgressBar demandProgress;

  @NonNull
  public final TextView demandSubtitle;

  @NonNull
  public final TextView heatDetail;

  @NonNull
  public final HeatmapView heatmap;

  @NonNull
  public final TextView nextWindow;

  @NonNull
  public final HeatmapView todayStrip;

  @NonNull
  public final LinearLayout topOreList;

  /**
   * Private, so only bind calls it; the order is significant because swapping heatmap and
   * todayStrip, or any two TextView arguments, in the call would compile and silently bind each
   * field to the other view.
   */
  private ViewTabCerereBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialCardView cardAziStrip, @NonNull MaterialCardView cardHeatmap,
      @NonNull MaterialCardView cardTopOre, @NonNull MaterialCardView demandEmpty,
      @NonNull TextView demandEmptyText, @NonNull ProgressBar demandProgress,
      @NonNull TextView demandSubtitle, @NonNull TextView heatDetail, @NonNull HeatmapView heatmap,
      @NonNull TextView nextWindow, @NonNull HeatmapView todayStrip,
      @NonNull LinearLayout topOreList) {
    this.rootView = rootView;
    this.cardAziStrip = cardAziStrip;
    this.cardHeatmap = cardHeatmap;
    this.cardTopOre = cardTopOre;
    this.demandEmpty = demandEmpty;
    this.demandEmptyText = demandEmptyText;
    this.demandProgress = demandProgress;
    this.demandSubtitle = demandSubtitle;
    this.heatDetail = heatDetail;
    this.heatmap = heatmap;
    this.nextWindow = nextWindow;
    this.todayStrip = todayStrip;
    this.topOreList = topOreList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Same root on each call, typed as NestedScrollView.
    return rootView;
  }

  @NonNull
  public static ViewTabCerereBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to build layout parameters from, so the
    // root's layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTabCerereBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout's own root; a given parent only supplies layout
    // parameters at this step.
    View root = inflater.inflate(R.layout.view_tab_cerere, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTabCerereBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup so that the throw below reports the id that was
      // actually missing.
      id = R.id.cardAziStrip;
      MaterialCardView cardAziStrip = ViewBindings.findChildViewById(rootView, id);
      if (cardAziStrip == null) {
        break missingId;
      }

      id = R.id.cardHeatmap;
      MaterialCardView cardHeatmap = ViewBindings.findChildViewById(rootView, id);
      if (cardHeatmap == null) {
        break missingId;
      }

      id = R.id.cardTopOre;
      MaterialCardView cardTopOre = ViewBindings.findChildViewById(rootView, id);
      if (cardTopOre == null) {
        break missingId;
      }

      id = R.id.demandEmpty;
      MaterialCardView demandEmpty = ViewBindings.findChildViewById(rootView, id);
      if (demandEmpty == null) {
        break missingId;
      }

      id = R.id.demandEmptyText;
      TextView demandEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (demandEmptyText == null) {
        break missingId;
      }

      id = R.id.demandProgress;
      ProgressBar demandProgress = ViewBindings.findChildViewById(rootView, id);
      if (demandProgress == null) {
        break missingId;
      }

      id = R.id.demandSubtitle;
      TextView demandSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (demandSubtitle == null) {
        break missingId;
      }

      id = R.id.heatDetail;
      TextView heatDetail = ViewBindings.findChildViewById(rootView, id);
      if (heatDetail == null) {
        break missingId;
      }

      id = R.id.heatmap;
      HeatmapView heatmap = ViewBindings.findChildViewById(rootView, id);
      if (heatmap == null) {
        break missingId;
      }

      id = R.id.nextWindow;
      TextView nextWindow = ViewBindings.findChildViewById(rootView, id);
      if (nextWindow == null) {
        break missingId;
      }

      id = R.id.todayStrip;
      // Looked up by its own id, separately from heatmap above even though both are HeatmapView; a
      // missing todayStrip breaks out here after heatmap has already been found.
      HeatmapView todayStrip = ViewBindings.findChildViewById(rootView, id);
      if (todayStrip == null) {
        break missingId;
      }

      id = R.id.topOreList;
      LinearLayout topOreList = ViewBindings.findChildViewById(rootView, id);
      if (topOreList == null) {
        break missingId;
      }

      // Runs only if all lookups succeeded; throws ClassCastException instead if the root is not a
      // NestedScrollView.
      return new ViewTabCerereBinding((NestedScrollView) rootView, cardAziStrip, cardHeatmap,
          cardTopOre, demandEmpty, demandEmptyText, demandProgress, demandSubtitle, heatDetail,
          heatmap, nextWindow, todayStrip, topOreList);
    }
    // Example: with heatDetail absent, the first seven lookups pass, id keeps R.id.heatDetail, and
    // the message ends in id/heatDetail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
