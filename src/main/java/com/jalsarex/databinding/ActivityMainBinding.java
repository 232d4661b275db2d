/*
 * Gives typed, non-null references to the sixteen views of the main settings layout, whose root is
 * a ScrollView. inflate builds the tree and passes it to bind, while bind on its own accepts a
 * tree that already exists. bind finds each required child by id, in a fixed order, and hands them
 * all to the private constructor. If any one is absent it throws instead of returning a partial
 * binding. Callers can therefore read every public field without null checks.
 */
package com.jalsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.jalsarex.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root view that bind received. It is kept private and exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAccessibility;

  @NonNull
  public final MaterialButton btnEnableAll;

  @NonNull
  public final MaterialButton btnOcr;

  @NonNull
  public final MaterialButton btnOverlayPerm;

  @NonNull
  public final MaterialButton btnSaveSettings;

  @NonNull
  public final MaterialButton btnTestOverlay;

  @NonNull
  public final TextView chipAccessibility;

  @NonNull
  public final TextView chipOverlay;

  /**
   * The four TextInputEditText fields are plain view references. Reading or parsing their text is
   * up to the caller.
   */
  @NonNull
  public final TextInputEditText etConsumption;

  @NonNull
  public final TextInputEditText etFuelPrice;

  @NonNull
  public final TextInputEditText etMinFare;

  @NonNull
  public final TextInputEditText etThreshold;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialSwitch switchBolt;

  @NonNull
  public final MaterialSwitch switchUber;

  /**
   * Private, so bind is the only way to build an instance. That means every argument has already
   * passed its null check.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnAccessibility,
      @NonNull MaterialButton btnEnableAll, @NonNull MaterialButton btnOcr,
      @NonNull MaterialButton btnOverlayPerm, @NonNull MaterialButton btnSaveSettings,
      @NonNull MaterialButton btnTestOverlay, @NonNull TextView chipAccessibility,
      @NonNull TextView chipOverlay, @NonNull TextInputEditText etConsumption,
      @NonNull TextInputEditText etFuelPrice, @NonNull TextInputEditText etMinFare,
      @NonNull TextInputEditText etThreshold, @NonNull TextView statusText,
      @NonNull MaterialSwitch switchBolt, @NonNull MaterialSwitch switchUber) {
    this.rootView = rootView;
    this.btnAccessibility = btnAccessibility;
    this.btnEnableAll = btnEnableAll;
    this.btnOcr = btnOcr;
    this.btnOverlayPerm = btnOverlayPerm;
    this.btnSaveSettings = btnSaveSettings;
    this.btnTestOverlay = btnTestOverlay;
    this.chipAccessibility = chipAccessibility;
    this.chipOverlay = chipOverlay;
    this.etConsumption = etConsumption;
    this.etFuelPrice = etFuelPrice;
    this.etMinFare = etMinFare;
    this.etThreshold = etThreshold;
    this.statusText = statusText;
    this.switchBolt = switchBolt;
    this.switchUber = switchUber;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout params from the layout file cannot be resolved against
    // anything, and the root stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false even when attaching is asked for, and added
    // afterwards. Passing parent still lets it supply layout params for the root. attachToParent
    // true with a null parent throws at parent.addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: every lookup that fails uses break to jump past the return and straight to
    // the error path. id keeps the id being searched at that moment.
    missingId: {
      // Lookups run in field order, so when several views are absent the first one in this list is
      // named. For example, if both btnOcr and statusText are missing, the message names btnOcr.
      id = R.id.btnAccessibility;
      MaterialButton btnAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (btnAccessibility == null) {
        break missingId;
      }

      id = R.id.btnEnableAll;
      MaterialButton btnEnableAll = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableAll == null) {
        break missingId;
      }

      id = R.id.btnOcr;
      MaterialButton btnOcr = ViewBindings.findChildViewById(rootView, id);
      if (btnOcr == null) {
        break missingId;
      }

      id = R.id.btnOverlayPerm;
      MaterialButton btnOverlayPerm = ViewBindings.findChildViewById(rootView, id);
      if (btnOverlayPerm == null) {
        break missingId;
      }

      id = R.id.btnSaveSettings;
      MaterialButton btnSaveSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSettings == null) {
        break missingId;
      }

      id = R.id.btnTestOverlay;
      MaterialButton btnTestOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnTestOverlay == null) {
        break missingId;
      }

      id = R.id.chipAccessibility;
      TextView chipAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (chipAccessibility == null) {
        break missingId;
      }

      id = R.id.chipOverlay;
      TextView chipOverlay = ViewBindings.findChildViewById(rootView, id);
      if (chipOverlay == null) {
        break missingId;
      }

      id = R.id.etConsumption;
      TextInputEditText etConsumption = ViewBindings.findChildViewById(rootView, id);
      if (etConsumption == null) {
        break missingId;
      }

      id = R.id.etFuelPrice;
      TextInputEditText etFuelPrice = ViewBindings.findChildViewById(rootView, id);
      if (etFuelPrice == null) {
        break missingId;
      }

      id = R.id.etMinFare;
      TextInputEditText etMinFare = ViewBindings.findChildViewById(rootView, id);
      if (etMinFare == null) {
        break missingId;
      }

      id = R.id.etThreshold;
      TextInputEditText etThreshold = ViewBindings.findChildViewById(rootView, id);
      if (etThreshold == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.switchBolt;
      MaterialSwitch switchBolt = ViewBindings.findChildViewById(rootView, id);
      if (switchBolt == null) {
        break missingId;
      }

      id = R.id.switchUber;
      MaterialSwitch switchUber = ViewBindings.findChildViewById(rootView, id);
      if (switchUber == null) {
        break missingId;
      }

      // All sixteen views were found. The cast throws ClassCastException if the given root is not
      // a ScrollView.
      return new ActivityMainBinding((ScrollView) rootView, btnAccessibility, btnEnableAll, btnOcr,
          btnOverlayPerm, btnSaveSettings, btnTestOverlay, chipAccessibility, chipOverlay,
          etConsumption, etFuelPrice, etMinFare, etThreshold, statusText, switchBolt, switchUber);
    }
    // Reached only through a break. getResourceName turns the id left in id into its resource name
    // for the message, and throws Resources.NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
