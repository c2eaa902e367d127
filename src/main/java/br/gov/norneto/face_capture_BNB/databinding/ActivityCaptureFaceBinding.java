/*
 * Inflates activity_capture_face without a parent, finds the camera preview and the GraphicOverlay
 * by id, and passes them to the private constructor. The views are therefore looked up once, and
 * callers attach getRoot themselves.
 */
package br.gov.norneto.face_capture_BNB.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;

import br.gov.norneto.face_capture_BNB.R;
import br.gov.norneto.face_capture_BNB.camerax.GraphicOverlay;

/** Binding for activity_capture_face: the camera preview and the overlay of detected faces. */
public final class ActivityCaptureFaceBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PreviewView viewFinder;

  @NonNull
  public final GraphicOverlay graphicOverlayFinder;

  private ActivityCaptureFaceBinding(@NonNull FrameLayout rootView, @NonNull PreviewView viewFinder,
      @NonNull GraphicOverlay graphicOverlayFinder) {
    this.rootView = rootView;
    this.viewFinder = viewFinder;
    this.graphicOverlayFinder = graphicOverlayFinder;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCaptureFaceBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_capture_face, null, false);
    // The root must be a FrameLayout, and both ids must exist in the layout, because the fields
    // are declared @NonNull.
    return new ActivityCaptureFaceBinding((FrameLayout) root,
        root.findViewById(R.id.viewFinder), root.findViewById(R.id.graphicOverlayFinder));
  }
}
