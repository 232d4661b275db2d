/*
 * Builds and binds the view_tab_azi layout. Either inflate method creates the view tree and hands
 * its root to bind. bind looks up each required descendant by id in a fixed order and passes the
 * results to the private constructor. A returned instance keeps final references to the scroll
 * root, to each view it found, and to a nested IncludeAppSplitBinding for an included layout. The
 * constructor runs only after every lookup has succeeded, so none of those references is null.
 * Instead, the first missing id ends bind with a NullPointerException that names it.
 */
package com.jalsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.jalsarex.R;
import com.jalsarex.ui.dash.GoalRingView;
import com.jalsarex.ui.dash.SplitBarView;

/**
 * All fields are final and set once, so the binding always points at the same view objects, though
 * those views can still be changed through these references.
 */
public final class ViewTabAziBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView acceptCount;

  @NonNull
  public final TextView acceptPerApp;

  @NonNull
  public final TextView acceptRate;

  @NonNull
  public final SplitBarView appShare;

  /**
   * Not a view but a second binding built from the included layout's root, so the included views
   * are reached through its own fields.
   */
  @NonNull
  public final IncludeAppSplitBinding appSplit;

  @NonNull
  public final MaterialButton btnOcrToggle;

  @NonNull
  public final MaterialButton btnTestOverlay;

  @NonNull
  public final MaterialCardView cardHero;

  @NonNull
  public final TextView chipAcces;

  @NonNull
  public final TextView chipOcr;

  @NonNull
  public final TextView chipOverlay;

  @NonNull
  public final TextView goalEta;

  @NonNull
  public final TextView goalPct;

  @NonNull
  public final GoalRingView goalRing;

  @NonNull
  public final TextView goalTargetLabel;

  @NonNull
  public final TextView heroDelta;

  @NonNull
  public final TextView heroNet;

  @NonNull
  public final TextView heroReconciliation;

  @NonNull
  public final TextView kpiCurse;

  @NonNull
  public final TextView kpiLeiCursa;

  @NonNull
  public final TextView kpiLeiKm;

  @NonNull
  public final TextView kpiLeiOra;

  @NonNull
  public final LinearLayout rideLog;

  @NonNull
  public final TextView rideLogEmpty;

  @NonNull
  public final TextView setupHint;

  @NonNull
  public final TextView sharePctBolt;

  @NonNull
  public final TextView sharePctUber;

  @NonNull
  public final TextView timeLiber;

  @NonNull
  public final TextView timeOnline;

  @NonNull
  public final TextView timePasager;

  @NonNull
  public final SplitBarView timeSplit;

  /**
   * Private, so only bind creates instances and each one has passed every null check; the
   * parameter order must match the argument list in bind, because neighbouring parameters share
   * types and a swap would still compile.
   */
  private ViewTabAziBinding(@NonNull NestedScrollView rootView, @NonNull TextView acceptCount,
      @NonNull TextView acceptPerApp, @NonNull TextView acceptRate, @NonNull SplitBarView appShare,
      @NonNull IncludeAppSplitBinding appSplit, @NonNull MaterialButton btnOcrToggle,
      @NonNull MaterialButton btnTestOverlay, @NonNull MaterialCardView cardHero,
      @NonNull TextView chipAcces, @NonNull TextView chipOcr, @NonNull TextView chipOverlay,
      @NonNull TextView goalEta, @NonNull TextView goalPct, @NonNull GoalRingView goalRing,
      @NonNull TextView goalTargetLabel, @NonNull TextView heroDelta, @NonNull TextView heroNet,
      @NonNull TextView heroReconciliation, @NonNull TextView kpiCurse,
      @NonNull TextView kpiLeiCursa, @NonNull TextView kpiLeiKm, @NonNull TextView kpiLeiOra,
      @NonNull LinearLayout rideLog, @NonNull TextView rideLogEmpty, @NonNull TextView setupHint,
      @NonNull TextView sharePctBolt, @NonNull TextView sharePctUber, @NonNull TextView timeLiber,
      @NonNull TextView timeOnline, @NonNull TextView timePasager, @NonNull SplitBarView timeSplit) {
    this.rootView = rootView;
    this.acceptCount = acceptCount;
    this.acceptPerApp = acceptPerApp;
    this.acceptRate = acceptRate;
    this.appShare = appShare;
    this.appSplit = appSplit;
    this.btnOcrToggle = btnOcrToggle;
    this.btnTestOverlay = btnTestOverlay;
    this.cardHero = cardHero;
    this.chipAcces = chipAcces;
    this.chipOcr = chipOcr;
    this.chipOverlay = chipOverlay;
    this.goalEta = goalEta;
    this.goalPct = goalPct;
    this.goalRing = goalRing;
    this.goalTargetLabel = goalTargetLabel;
    this.heroDelta = heroDelta;
    this.heroNet = heroNet;
    this.heroReconciliation = heroReconciliation;
    this.kpiCurse = kpiCurse;
    this.kpiLeiCursa = kpiLeiCursa;
    this.kpiLeiKm = kpiLeiKm;
    this.kpiLeiOra = kpiLeiOra;
    this.rideLog = rideLog;
    this.rideLogEmpty = rideLogEmpty;
    this.setupHint = setupHint;
    this.sharePctBolt = sharePctBolt;
    this.sharePctUber = sharePctUber;
    this.timeLiber = timeLiber;
    this.timeOnline = timeOnline;
    this.timePasager = timePasager;
    this.timeSplit = timeSplit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the same root on every call; the override narrows the return type from View to
    // NestedScrollView.
    return rootView;
  }

  @NonNull
  public static ViewTabAziBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no container to create layout parameters from, so the
    // layout_ attributes on the layout's root are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTabAziBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so inflate returns the inflated root itself rather than
    // parent, while a non-null parent still supplies layout parameters for it.
    View root = inflater.inflate(R.layout.view_tab_azi, parent, false);
    // parent must be non-null when attachToParent is true, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run after the optional attach, so if a view is missing, the root has already
    // been added to parent when bind throws.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants hold these ids, not only one made by inflate; the root
   * itself must also be a NestedScrollView for the cast at the end.
   */
  @NonNull
  public static ViewTabAziBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup so that after a break it still holds the id that was not
      // found; moving the assignment below the check would report the previous id.
      id = R.id.acceptCount;
      // findChildViewById searches the children of rootView and their subtrees, not rootView
      // itself, and yields null when no view has the id; the result is cast to TextView on
      // assignment, so a view of another class fails with ClassCastException here.
      TextView acceptCount = ViewBindings.findChildViewById(rootView, id);
      if (acceptCount == null) {
        break missingId;
      }

      id = R.id.acceptPerApp;
      TextView acceptPerApp = ViewBindings.findChildViewById(rootView, id);
      if (acceptPerApp == null) {
        break missingId;
      }

      id = R.id.acceptRate;
      TextView acceptRate = ViewBindings.findChildViewById(rootView, id);
      if (acceptRate == null) {
        break missingId;
      }

      id = R.id.appShare;
      SplitBarView appShare = ViewBindings.findChildViewById(rootView, id);
      if (appShare == null) {
        break missingId;
      }

      id = R.id.appSplit;
      // Kept as a plain View because it is only handed to the included layout's own binding class,
      // not used as a widget.
      View appSplit = ViewBindings.findChildViewById(rootView, id);
      if (appSplit == null) {
        break missingId;
      }
      // Built as soon as its root is found and before the remaining lookups, so this nested bind
      // has already run even if a later id in this method turns out to be missing.
      IncludeAppSplitBinding binding_appSplit = IncludeAppSplitBinding.bind(appSplit);

      id = R.id.btnOcrToggle;
      MaterialButton btnOcrToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnOcrToggle == null) {
        break missingId;
      }

      id = R.id.btnTestOverlay;
      MaterialButton btnTestOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnTestOverlay == null) {
        break missingId;
      }

      id = R.id.cardHero;
      MaterialCardView cardHero = ViewBindings.findChildViewById(rootView, id);
      if (cardHero == null) {
        break missingId;
      }

      id = R.id.chipAcces;
      TextView chipAcces = ViewBindings.findChildViewById(rootView, id);
      if (chipAcces == null) {
        break missingId;
      }

      id = R.id.chipOcr;
      TextView chipOcr = ViewBindings.findChildViewById(rootView, id);
      if (chipOcr == null) {
        break missingId;
      }

      id = R.id.chipOverlay;
      TextView chipOverlay = ViewBindings.findChildViewById(rootView, id);
      if (chipOverlay == null) {
        break missingId;
      }

      id = R.id.goalEta;
      TextView goalEta = ViewBindings.findChildViewById(rootView, id);
      if (goalEta == null) {
        break missingId;
      }

      id = R.id.goalPct;
      TextView goalPct = ViewBindings.findChildViewById(rootView, id);
      if (goalPct == null) {
        break missingId;
      }

      id = R.id.goalRing;
      GoalRingView goalRing = ViewBindings.findChildViewById(rootView, id);
      if (goalRing == null) {
        break missingId;
      }

      id = R.id.goalTargetLabel;
      TextView goalTargetLabel = ViewBindings.findChildViewById(rootView, id);
      if (goalTargetLabel == null) {
        break missingId;
      }

      id = R.id.heroDelta;
      TextView heroDelta = ViewBindings.findChildViewById(rootView, id);
      if (heroDelta == null) {
        break missingId;
      }

      id = R.id.heroNet;
      TextView heroNet = ViewBindings.findChildViewById(rootView, id);
      if (heroNet == null) {
        break missingId;
      }

      id = R.id.heroReconciliation;
      TextView heroReconciliation = ViewBindings.findChildViewById(rootView, id);
      if (heroReconciliation == null) {
        break missingId;
      }

      id = R.id.kpiCurse;
      TextView kpiCurse = ViewBindings.findChildViewById(rootView, id);
      if (kpiCurse == null) {
        break missingId;
      }

      id = R.id.kpiLeiCursa;
      TextView kpiLeiCursa = ViewBindings.findChildViewById(rootView, id);
      if (kpiLeiCursa == null) {
        break missingId;
      }

      id = R.id.kpiLeiKm;
      TextView kpiLeiKm = ViewBindings.findChildViewById(rootView, id);
      if (kpiLeiKm == null) {
        break missingId;
      }

      id = R.id.kpiLeiOra;
      TextView kpiLeiOra = ViewBindings.findChildViewById(rootView, id);
      if (kpiLeiOra == null) {
        break missingId;
      }

      id = R.id.rideLog;
      LinearLayout rideLog = ViewBindings.findChildViewById(rootView, id);
      if (rideLog == null) {
        break missingId;
      }

      id = R.id.rideLogEmpty;
      TextView rideLogEmpty = ViewBindings.findChildViewById(rootView, id);
      if (rideLogEmpty == null) {
        break missingId;
      }

      id = R.id.setupHint;
      TextView setupHint = ViewBindings.findChildViewById(rootView, id);
      if (setupHint == null) {
        break missingId;
      }

      id = R.id.sharePctBolt;
      TextView sharePctBolt = ViewBindings.findChildViewById(rootView, id);
      if (sharePctBolt == null) {
        break missingId;
      }

      id = R.id.sharePctUber;
      TextView sharePctUber = ViewBindings.findChildViewById(rootView, id);
      if (sharePctUber == null) {
        break missingId;
      }

      id = R.id.timeLiber;
      TextView timeLiber = ViewBindings.findChildViewById(rootView, id);
      if (timeLiber == null) {
        break missingId;
      }

      id = R.id.timeOnline;
      TextView timeOnline = ViewBindings.findChildViewById(rootView, id);
      if (timeOnline == null) {
        break missingId;
      }

      id = R.id.timePasager;
      TextView timePasager = ViewBindings.findChildViewById(rootView, id);
      if (timePasager == null) {
        break missingId;
      }

      id = R.id.timeSplit;
      SplitBarView timeSplit = ViewBindings.findChildViewById(rootView, id);
      if (timeSplit == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the cast throws ClassCastException
      // if rootView is not a NestedScrollView.
      return new ViewTabAziBinding((NestedScrollView) rootView, acceptCount, acceptPerApp,
          acceptRate, appShare, binding_appSplit, btnOcrToggle, btnTestOverlay, cardHero, chipAcces,
          chipOcr, chipOverlay, goalEta, goalPct, goalRing, goalTargetLabel, heroDelta, heroNet,
          heroReconciliation, kpiCurse, kpiLeiCursa, kpiLeiKm, kpiLeiOra, rideLog, rideLogEmpty,
          setupHint, sharePctBolt, sharePctUber, timeLiber, timeOnline, timePasager, timeSplit);
    }
    // Example: if only timeSplit is absent, every earlier lookup passes, id still holds
    // R.id.timeSplit, and getResourceName returns a name of the form package:id/timeSplit for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind either returns a complete binding or throws, so no instance with a missing view is ever
    // built.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
