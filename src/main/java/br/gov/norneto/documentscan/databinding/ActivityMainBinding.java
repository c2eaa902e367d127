/*
 * Inflates activity_document_scan without a parent and looks up, by id, its camera preview, the
 * document frame, the back button and three labels, once. Callers use the fields and attach
 * getRoot themselves.
 */
package br.gov.norneto.documentscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;

import br.gov.norneto.nelmobile.R;

/** Binding for activity_document_scan, the document scan's camera screen. */
public final class ActivityMainBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final View documentFrame;

  @NonNull
  public final Button btnVoltar;

  @NonNull
  public final TextView txtTypeDocument;

  @NonNull
  public final TextView txtPosicione;

  @NonNull
  public final TextView txtPosicione2;

  private ActivityMainBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // Each lookup happens only here, so the fields keep these views for the binding's lifetime and
    // expect every id to be in the layout.
    this.previewView = rootView.findViewById(R.id.previewView);
    this.documentFrame = rootView.findViewById(R.id.documentFrame);
    this.btnVoltar = rootView.findViewById(R.id.btnVoltar);
    this.txtTypeDocument = rootView.findViewById(R.id.txtTypeDocument);
    this.txtPosicione = rootView.findViewById(R.id.txtPosicione);
    this.txtPosicione2 = rootView.findViewById(R.id.txtPosicione2);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout's root must be a FrameLayout, or the cast throws ClassCastException.
    return new ActivityMainBinding(
        (FrameLayout) inflater.inflate(R.layout.activity_document_scan, null, false));
  }
}
