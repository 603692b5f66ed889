package io.anyline2.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Holds the open camera and switches its torch. Its listener hears on the main thread each time a
 * camera has been opened.
 */
public class CameraController {

    public interface CameraControllerListener {
        void onCameraOpened();
    }

    private CameraControllerListener cameraControllerListener;
    private Camera camera;
    private boolean flashOn;

    public void setCameraControllerListener(CameraControllerListener cameraControllerListener) {
        this.cameraControllerListener = cameraControllerListener;
    }

    synchronized void setCamera(Camera camera) {
        this.camera = camera;
        this.flashOn = false;
        if (camera != null && cameraControllerListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> cameraControllerListener.onCameraOpened());
        }
    }

    /**
     * Switches the torch. Returns false, and changes nothing, when there is no camera with a torch.
     */
    public synchronized boolean setFlashOn(boolean on) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        }
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        flashOn = on;
        return true;
    }

    public synchronized boolean isFlashOn() {
        return flashOn;
    }
}
