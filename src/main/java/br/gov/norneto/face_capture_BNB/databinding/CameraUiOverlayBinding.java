/*
 * Inflates camera_ui_overlay, attaches it to a parent if asked, and exposes its OverlayView, found
 * once by id.
 */
package br.gov.norneto.face_capture_BNB.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.gov.norneto.face_capture_BNB.OverlayView;
import br.gov.norneto.face_capture_BNB.R;

/** Binding for camera_ui_overlay: the oval overlay drawn over the camera preview. */
public final class CameraUiOverlayBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final OverlayView overlay;

  private CameraUiOverlayBinding(@NonNull FrameLayout rootView, @NonNull OverlayView overlay) {
    this.rootView = rootView;
    this.overlay = overlay;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraUiOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps the inflated root as the
    // returned view. Passing true to inflate would return the parent instead.
    View root = inflater.inflate(R.layout.camera_ui_overlay, parent, false);
    // When attachToParent is true, parent must not be null even though it is marked @Nullable, or
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return new CameraUiOverlayBinding((FrameLayout) root, root.findViewById(R.id.overlay));
  }
}
