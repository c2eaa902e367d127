package br.gov.norneto.face_capture_BNB

/** Position of OverlayView's hole: its centre and radius, in view pixels. */
data class OverlayPosition(val x: Float, val y: Float, val r: Float)
