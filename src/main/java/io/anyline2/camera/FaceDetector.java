package io.anyline2.camera;

import android.graphics.Bitmap;
import android.graphics.PointF;

import io.anyline.plugin.result.CropRect;
import io.anyline2.image.AnylineImage;

/**
 * Finds a face in an image with the platform's face detector and hands on the part of the image
 * around it.
 */
public class FaceDetector {

    public interface FaceDetectionResultHandler {
        void onSuccess(AnylineImage faceImage);

        void onFailure(String error);
    }

    private final FaceDetectionResultHandler handler;

    public FaceDetector(FaceDetectionResultHandler handler) {
        this.handler = handler;
    }

    public void startFaceDetection(AnylineImage image) {
        // The platform detector reads RGB_565 bitmaps of even width only.
        int width = image.getWidth() & ~1;
        int height = image.getHeight();
        if (width == 0 || height == 0) {
            handler.onFailure("The image is empty");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(image.getBitmap(), 0, 0, width, height).copy(Bitmap.Config.RGB_565, false);
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[1];
        if (new android.media.FaceDetector(width, height, 1).findFaces(bitmap, faces) == 0 || faces[0] == null) {
            handler.onFailure("No face found");
            return;
        }
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        // A face spans about two eye distances to each side of the point between the eyes.
        float extent = faces[0].eyesDistance() * 2;
        int left = Math.max(0, Math.round(mid.x - extent));
        int top = Math.max(0, Math.round(mid.y - extent));
        CropRect rect = new CropRect();
        rect.setX(left);
        rect.setY(top);
        rect.setWidth(Math.min(width, Math.round(mid.x + extent)) - left);
        rect.setHeight(Math.min(height, Math.round(mid.y + extent)) - top);
        handler.onSuccess(image.crop(rect));
    }
}
