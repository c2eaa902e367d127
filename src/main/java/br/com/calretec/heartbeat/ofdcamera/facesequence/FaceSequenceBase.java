/*
 * Declares an empty abstract class with no fields or methods.
 */
package br.com.calretec.heartbeat.ofdcamera.facesequence;

public abstract class FaceSequenceBase {

}
