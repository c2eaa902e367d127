/*
 * Inflates activity_confirm_capture without a parent and looks up its image, label and three
 * buttons by id, once. Callers then reach the views through the fields and attach getRoot
 * themselves.
 */
package br.gov.norneto.documentscan.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.gov.norneto.nelmobile.R;

/** Binding for activity_confirm_capture, where the cropped document is confirmed or retaken. */
public final class ActivityConfirmCaptureActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCapturedImage;

  @NonNull
  public final TextView txtTypeDocument;

  @NonNull
  public final Button btnVoltar;

  @NonNull
  public final Button btnNewImage;

  @NonNull
  public final Button btnConfirm;

  private ActivityConfirmCaptureActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // Every id must exist in the layout, because the fields are declared @NonNull and are never
    // looked up again.
    this.ivCapturedImage = rootView.findViewById(R.id.ivCapturedImage);
    this.txtTypeDocument = rootView.findViewById(R.id.txtTypeDocument);
    this.btnVoltar = rootView.findViewById(R.id.btnVoltar);
    this.btnNewImage = rootView.findViewById(R.id.btnNewImage);
    this.btnConfirm = rootView.findViewById(R.id.btnConfirm);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmCaptureActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout's root must be a LinearLayout, or the cast throws ClassCastException.
    return new ActivityConfirmCaptureActivityBinding(
        (LinearLayout) inflater.inflate(R.layout.activity_confirm_capture, null, false));
  }
}
