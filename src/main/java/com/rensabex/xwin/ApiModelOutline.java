/*
 * Static, stateless wrappers that each forward one call, unchanged, to a framework View, Drawable
 * or Transition method on Material Components widgets and an Indicator. Every method returns or
 * applies exactly what the wrapped call does. Several of the wrapped methods (window insets,
 * autofill, focus highlight, touchscreen focus blocking) exist only on newer platform levels, so
 * calling them on an older device fails with a missing-method error unless the caller checks the
 * device level first.
 */
package com.rensabex.xwin;

import android.animation.StateListAnimator;
import android.transition.PathMotion;
import android.view.ViewOutlineProvider;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.wang.avi.Indicator;

public final class ApiModelOutline {
  /**
   * The platform returns null when the view is not attached to a window, so callers must handle a
   * null result.
   */
  public static WindowInsets getRootWindowInsets(android.widget.FrameLayout surface) {
    return surface.getRootWindowInsets();
  }

  /**
   * Forwards the structure and flags without change, so autofill sees the layout exactly as the
   * platform would report it.
   */
  public static void onProvideAutofillStructure(TextInputLayout textInputLayout, ViewStructure structure,
                                         int flags) {
    textInputLayout.onProvideAutofillStructure(structure, flags);
  }

  public static void onProvideAutofillVirtualStructure(TextInputLayout textInputLayout,
                                                ViewStructure structure, int flags) {
    textInputLayout.onProvideAutofillVirtualStructure(structure, flags);
  }

  public static AutofillId getAutofillId(TextInputLayout textInputLayout) {
    return textInputLayout.getAutofillId();
  }

  public static void setTouchscreenBlocksFocus(MaterialToolbar materialToolbar, boolean value) {
    materialToolbar.setTouchscreenBlocksFocus(value);
  }

  /**
   * This overload and the ShapeableImageView one below share a name, and the compiler picks
   * between them by the declared type of the first argument.
   */
  public static void setOutlineProvider(AppBarLayout appBarLayout, ViewOutlineProvider outlineProvider) {
    appBarLayout.setOutlineProvider(outlineProvider);
  }

  /**
   * Makes the view ask its outline provider again, which is needed after shape or size changes so
   * shadows and clipping follow the new outline.
   */
  public static void invalidateOutline(ShapeableImageView shapeableImageView) {
    shapeableImageView.invalidateOutline();
  }

  public static void setOutlineProvider(ShapeableImageView shapeableImageView,
                                 ViewOutlineProvider outlineProvider) {
    shapeableImageView.setOutlineProvider(outlineProvider);
  }

  public static void setDefaultFocusHighlightEnabled(NavigationBarItemView navigationBarItemView,
                                              boolean defaultFocusHighlightEnabled) {
    navigationBarItemView.setDefaultFocusHighlightEnabled(defaultFocusHighlightEnabled);
  }

  public static void setHotspot(Indicator indicator, float x, float y) {
    indicator.setHotspot(x, y);
  }

  /**
   * Elevation plus translation Z gives the drawn Z, so elevation 6 with translation Z 2 casts a
   * shadow at height 8.
   */
  public static float getElevation(FloatingActionButton floatingActionButton) {
    return floatingActionButton.getElevation();
  }

  public static float getTranslationZ(FloatingActionButton floatingActionButton) {
    return floatingActionButton.getTranslationZ();
  }

  public static StateListAnimator getStateListAnimator(FloatingActionButton floatingActionButton) {
    return floatingActionButton.getStateListAnimator();
  }

  /**
   * Passing null removes any state-driven elevation animation, so pressing the button no longer
   * lifts it.
   */
  public static void setStateListAnimator(FloatingActionButton floatingActionButton, StateListAnimator
          stateListAnimator) {
    floatingActionButton.setStateListAnimator(stateListAnimator);
  }

  public static PathMotion getPathMotion(MaterialContainerTransform materialContainerTransform) {
    return materialContainerTransform.getPathMotion();
  }
}
