/*
 * Gives typed, non-null references to the three fixed MaterialButtons, the EditText and the save
 * button of a sheet layout under a LinearLayout root. inflate builds the tree and passes it to
 * bind, or bind wraps a tree that already exists. bind finds each view by id in field order and
 * throws on the first one missing, so a returned binding always has all five. What the buttons do
 * once clicked is left to the caller.
 */
package com.jalsarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jalsarex.R;

public final class SheetGoalBinding implements ViewBinding {
  /**
   * The sheet's root, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton goal400;

  @NonNull
  public final MaterialButton goal500;

  @NonNull
  public final MaterialButton goal600;

  /**
   * The binding only holds this field. Reading and parsing what the user types is left to the
   * caller.
   */
  @NonNull
  public final EditText goalInput;

  @NonNull
  public final MaterialButton goalSave;

  /**
   * Private, so instances come only from bind after all five lookups have succeeded.
   */
  private SheetGoalBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton goal400,
      @NonNull MaterialButton goal500, @NonNull MaterialButton goal600,
      @NonNull EditText goalInput, @NonNull MaterialButton goalSave) {
    this.rootView = rootView;
    this.goal400 = goal400;
    this.goal500 = goal500;
    this.goal600 = goal600;
    this.goalInput = goalInput;
    this.goalSave = goalSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetGoalBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetGoalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added afterwards when asked, with parent supplying layout params.
    // attachToParent true with a null parent throws at parent.addView.
    View root = inflater.inflate(R.layout.sheet_goal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetGoalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first. A null result breaks out of the block with id naming the missing
    // view, and lookups after it are skipped.
    missingId: {
      id = R.id.goal400;
      MaterialButton goal400 = ViewBindings.findChildViewById(rootView, id);
      if (goal400 == null) {
        break missingId;
      }

      id = R.id.goal500;
      MaterialButton goal500 = ViewBindings.findChildViewById(rootView, id);
      if (goal500 == null) {
        break missingId;
      }

      id = R.id.goal600;
      MaterialButton goal600 = ViewBindings.findChildViewById(rootView, id);
      if (goal600 == null) {
        break missingId;
      }

      id = R.id.goalInput;
      EditText goalInput = ViewBindings.findChildViewById(rootView, id);
      if (goalInput == null) {
        break missingId;
      }

      id = R.id.goalSave;
      MaterialButton goalSave = ViewBindings.findChildViewById(rootView, id);
      if (goalSave == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new SheetGoalBinding((LinearLayout) rootView, goal400, goal500, goal600, goalInput,
          goalSave);
    }
    // The missing id is turned into its resource name, and that name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
