package br.com.calretec.heartbeat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import br.com.calretec.heartbeat.ofdcamera.ofdcamera.OFDCamera;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The face check of the capture screens. On camera frames it walks its instructions (NEUTRAL, then
 * BLINK, SMILE, TURN_LEFT and TURN_RIGHT unless the option PASSIVE_FACE_LIVENESS is set) with the
 * face detector, keeps the frame that meets each one as JPEG and, after the last, sends them with
 * the parameters to the device SDK's server, whose status ends the check.
 */
public class FaceAuthorization {
    private static final int INSTRUCTION_DONE = 100;
    private static final int SEVERAL_FACES_INSIDE = 105;
    private static final int NO_FACE = 106;
    private static final int SEVERAL_FACES = 107;
    private static final int FACE_TOO_FAR = 109;
    private static final int FACE_TOO_CLOSE = 110;
    private static final int FACE_NOT_CENTERED = 111;

    private final Context context;
    private final FaceAuthorizationCallback callback;
    private final List<String> instructions;
    private final HashMap<String, String> parameters = new HashMap<>();
    private final List<byte[]> capturedImages = new ArrayList<>();
    private final FaceDetector detector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).build());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RectF mask;
    private int current = -1;
    private int lastStatus;
    private boolean busy;

    public FaceAuthorization(Context context, FaceAuthorizationCallback callback) {
        this(context, new HashMap<String, Boolean>(), callback);
    }

    public FaceAuthorization(Context context, HashMap<String, Boolean> options, FaceAuthorizationCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.instructions = Boolean.TRUE.equals(options.get("PASSIVE_FACE_LIVENESS")) ? Arrays.asList("NEUTRAL")
                : Arrays.asList("NEUTRAL", "BLINK", "SMILE", "TURN_LEFT", "TURN_RIGHT");
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    /** Where the face must be, in the pixels of the upright frame. */
    public void setMaskAttributes(float left, float top, float right, float bottom) {
        mask = new RectF(left, top, right, bottom);
    }

    public boolean isLastInstruction() {
        return current >= instructions.size() - 1;
    }

    public List<byte[]> getCapturedImages() {
        return capturedImages;
    }

    /**
     * nv21: a preview frame; orientation: the clockwise turn that makes it upright. Frames that
     * come while one is being looked at, or after the last instruction, are dropped.
     */
    public void checkImage(byte[] nv21, int orientation, int width, int height) {
        if (busy || current >= instructions.size()) {
            return;
        }
        if (current < 0) {
            current = 0;
            callback.onNewInstruction(instructions.get(0));
        }
        busy = true;
        final byte[] jpeg = OFDCamera.toJpeg(nv21, width, height);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        detector.process(InputImage.fromBitmap(frame, orientation))
                .addOnSuccessListener(faces -> {
                    busy = false;
                    look(faces, jpeg);
                })
                .addOnFailureListener(e -> {
                    busy = false;
                    callback.onFailure(0);
                });
    }

    private void look(List<Face> faces, byte[] jpeg) {
        if (current >= instructions.size()) {
            return;
        }
        int status = position(faces);
        if (status == 0 && isMet(instructions.get(current), faces.get(0))) {
            capturedImages.add(jpeg);
            lastStatus = INSTRUCTION_DONE;
            callback.onFinishInstruction(INSTRUCTION_DONE);
            if (current + 1 < instructions.size()) {
                callback.onNewInstruction(instructions.get(++current));
            } else {
                send();
            }
        } else if (status != lastStatus) {
            lastStatus = status;
            if (status != 0) {
                callback.onFinishInstruction(status);
            }
        }
    }

    /** 0 when there is one face, of the mask's size and inside it; else the problem's status. */
    private int position(List<Face> faces) {
        if (faces.isEmpty()) {
            return NO_FACE;
        }
        int inside = 0;
        for (Face face : faces) {
            if (mask != null && mask.contains(face.getBoundingBox().exactCenterX(), face.getBoundingBox().exactCenterY())) {
                inside++;
            }
        }
        if (inside > 1) {
            return SEVERAL_FACES_INSIDE;
        }
        if (faces.size() > 1) {
            return SEVERAL_FACES;
        }
        Rect box = faces.get(0).getBoundingBox();
        if (mask == null) {
            return 0;
        }
        if (box.width() > mask.width()) {
            return FACE_TOO_CLOSE;
        }
        if (box.width() < mask.width() / 2) {
            return FACE_TOO_FAR;
        }
        return inside == 1 ? 0 : FACE_NOT_CENTERED;
    }

    private static boolean isMet(String instruction, Face face) {
        Float left = face.getLeftEyeOpenProbability();
        Float right = face.getRightEyeOpenProbability();
        Float smiling = face.getSmilingProbability();
        switch (instruction) {
            case "BLINK":
                return left != null && right != null && left < 0.5f && right < 0.5f;
            case "SMILE":
                return smiling != null && smiling > 0.5f;
            // The subject's left is the picture's right, where a positive Y turns the face.
            case "TURN_LEFT":
                return face.getHeadEulerAngleY() > 10;
            case "TURN_RIGHT":
                return face.getHeadEulerAngleY() < -10;
            default:
                return left != null && right != null && left > 0.5f && right > 0.5f
                        && Math.abs(face.getHeadEulerAngleY()) < 5;
        }
    }

    private void send() {
        current = instructions.size();
        CaptureServer.EXECUTOR.execute(() -> {
            int[] status = new int[1];
            try {
                JSONArray images = new JSONArray();
                for (byte[] image : capturedImages) {
                    images.put(Base64.encodeToString(image, Base64.NO_WRAP));
                }
                JSONObject body = new JSONObject().put("parameters", new JSONObject(parameters))
                        .put("instructions", new JSONArray(instructions)).put("images", images);
                JSONObject answer = CaptureServer.post(context, "face", body, status);
                if (answer != null) {
                    int result = answer.getInt("status");
                    mainHandler.post(() -> callback.onFinish(result));
                    return;
                }
            } catch (Exception e) {
                status[0] = 0;
            }
            mainHandler.post(() -> callback.onFailure(status[0]));
        });
    }

    /** Sends one picture of the given type ("d": a document) with the parameters; callback hears the server's status. */
    public void sendImage(Bitmap bitmap, String type, SendImageCallback sendCallback) {
        String image = CaptureServer.base64Jpeg(bitmap);
        CaptureServer.EXECUTOR.execute(() -> {
            int[] status = new int[1];
            try {
                JSONObject body = new JSONObject().put("parameters", new JSONObject(parameters))
                        .put("type", type).put("image", image);
                JSONObject answer = CaptureServer.post(context, "image", body, status);
                if (answer != null) {
                    status[0] = answer.getInt("status");
                }
            } catch (Exception e) {
                status[0] = 0;
            }
            mainHandler.post(() -> sendCallback.onFinish(status[0]));
        });
    }

    public interface FaceAuthorizationCallback {
        /** instruction: NEUTRAL, BLINK, SMILE, TURN_LEFT or TURN_RIGHT. */
        void onNewInstruction(String instruction);

        /** 100 when the instruction is met; else what keeps the face from being checked. */
        void onFinishInstruction(int status);

        /** The server's status for the captured images. */
        void onFinish(int status);

        /** The HTTP status of a failed send, or 0 when the detector or the request failed. */
        void onFailure(int status);
    }

    public interface SendImageCallback {
        void onFinish(int code);
    }
}
