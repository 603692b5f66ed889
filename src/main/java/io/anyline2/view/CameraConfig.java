/*
 * Holds camera preferences, starting from defaults that parseConfig can override from a JSON
 * object. Resolutions are given as a width such as 720 or 720p, and the height is derived for a
 * 16:9 portrait frame. Lens names are matched to CameraFeatures.LensFacing after upper-casing. A
 * badly formatted value throws IllegalArgumentException out of the constructor, so no partly
 * parsed instance is handed back.
 */
package io.anyline2.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.anyline2.camera.CameraFeatures;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraConfig {
    /**
     * These preview defaults stay at 720 wide by 1280 high when captureResolution is absent.
     */
    private int preferredPreviewWidth = 720;
    private int preferredPreviewHeight = 1280;
    /**
     * The picture size stays zero until a pictureResolution is parsed or set.
     */
    private int preferredPictureWidth = 0;
    private int preferredPictureHeight = 0;
    private CameraFeatures.LensFacing defaultLensFacing = CameraFeatures.LensFacing.BACK;
    /**
     * When fallbackCameras is present, the parsed list replaces this set as a whole.
     */
    private EnumSet<CameraFeatures.LensFacing> fallbackLensFacings = EnumSet.of(CameraFeatures.LensFacing.BACK);
    private boolean zoomGestureEnabled = false;
    /**
     * These four doubles start at 0.0 when no JSON is parsed. parseConfig always assigns them,
     * using NaN for keys that are missing.
     */
    private double focalLength;
    private double zoomRatio;
    private double maxZoomRatio;
    private double maxFocalLength;

    /**
     * Leaves every field at its default.
     */
    protected CameraConfig() {
    }

    /**
     * A null config also keeps every default.
     */
    public CameraConfig(@Nullable JSONObject config) {
        if (config != null) {
            parseConfig(config);
        }
    }

    private void parseConfig(@NonNull JSONObject cameraConfig) {
        String capture = cameraConfig.optString("captureResolution");
        if (!capture.isEmpty()) {
            // A trailing p or P is stripped, so 720p and 720 parse alike; any other non-digit
            // content fails parseInt.
            if (capture.toLowerCase().endsWith("p")) {
                capture = capture.substring(0, capture.length() - 1);
            }
            int previewWidth;
            try {
                previewWidth = Integer.parseInt(capture);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("captureResolution is formatted badly should be something like 720 or 720p, but is " + capture);
            }
            preferredPreviewWidth = previewWidth;
            // Height is width times 16/9 rounded up: 720 gives 1280, and 1000 gives 1777.8, stored
            // as 1778.
            preferredPreviewHeight = (int) Math.ceil(previewWidth * 16 / 9f);
        }

        String picture = cameraConfig.optString("pictureResolution");
        if (!picture.isEmpty()) {
            if (picture.toLowerCase().endsWith("p")) {
                picture = picture.substring(0, picture.length() - 1);
            }
            int picWidth;
            try {
                picWidth = Integer.parseInt(picture);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("pictureResolution is formatted badly should be something like 1080 or 1080p, but is " + picture);
            }
            preferredPictureWidth = picWidth;
            // Uses the same derivation as the preview, so 1080 gives 1920.
            preferredPictureHeight = (int) Math.ceil(picWidth * 16 / 9f);
        }

        String defaultCam = cameraConfig.optString("defaultCamera");
        if (!defaultCam.isEmpty()) {
            try {
                // Matching ignores case, so back becomes BACK; an unknown name raises the
                // exception below.
                defaultLensFacing = CameraFeatures.LensFacing.valueOf(defaultCam.toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("defaultCamera can be one of BACK, FRONT or EXTERNAL but is " + defaultCam);
            }
        }

        // optBoolean returns false when the key is absent or does not read as true, so parsing
        // always overwrites the default.
        Boolean zoomGesture = cameraConfig.optBoolean("zoomGesture");
        try {
            zoomGestureEnabled = zoomGesture;
        } catch (Exception e) {
            throw new IllegalArgumentException("zoomGesture could not be enabled");
        }


        // optDouble gives NaN for a missing or non-numeric key. The float cast keeps NaN but
        // rounds other values to float precision, as for zoomRatio. The two maximum values keep
        // full double precision.
        double pFocalLength = (float) cameraConfig.optDouble("focalLength");
        try {
            focalLength = pFocalLength;
        } catch (Exception e) {
            throw new IllegalArgumentException("focalLength could not be set");
        }

        double pZoomRatio = (float) cameraConfig.optDouble("zoomRatio");
        try {
            zoomRatio = pZoomRatio;
        } catch (Exception e) {
            throw new IllegalArgumentException("zoomRatio could not be set");
        }

        double pMaxZoomRatio = cameraConfig.optDouble("maxZoomRatio");
        try {
            maxZoomRatio = pMaxZoomRatio;
        } catch (Exception e) {
            throw new IllegalArgumentException("maxZoomRatio could not be set");
        }
        double pMaxFocalLength = cameraConfig.optDouble("maxFocalLength");
        try {
            maxFocalLength = pMaxFocalLength;
        } catch (Exception e) {
            throw new IllegalArgumentException("maxFocalLength could not be set");
        }


        // When the array is present it replaces the default set entirely. An empty array, or one
        // with only blank entries, leaves no fallback lenses; duplicates collapse in the EnumSet,
        // and one unknown name aborts parsing. When the array is absent, the default of BACK
        // stays.
        JSONArray fallbackCameras = cameraConfig.optJSONArray("fallbackCameras");
        if (fallbackCameras != null) {
            List<CameraFeatures.LensFacing> list = new ArrayList<>();
            for (int i = 0; i < fallbackCameras.length(); i++) {
                String fallback = fallbackCameras.optString(i);
                if (!fallback.isEmpty()) {
                    try {
                        list.add(CameraFeatures.LensFacing.valueOf(fallback.toUpperCase()));
                    } catch (IllegalArgumentException e) {
                        throw new IllegalArgumentException("fallbackCameras elements can be one of BACK, FRONT or EXTERNAL, but is " + fallback);
                    }
                }
            }
            fallbackLensFacings = EnumSet.noneOf(CameraFeatures.LensFacing.class);
            fallbackLensFacings.addAll(list);

        }

    }

    public int getPreferredPreviewWidth() {
        return preferredPreviewWidth;
    }

    public void setPreferredPreviewWidth(int preferredPreviewWidth) {
        this.preferredPreviewWidth = preferredPreviewWidth;
    }

    public int getPreferredPreviewHeight() {
        return preferredPreviewHeight;
    }

    public void setPreferredPreviewHeight(int preferredPreviewHeight) {
        this.preferredPreviewHeight = preferredPreviewHeight;
    }

    public int getPreferredPictureWidth() {
        return preferredPictureWidth;
    }

    public void setPreferredPictureWidth(int preferredPictureWidth) {
        this.preferredPictureWidth = preferredPictureWidth;
    }

    public int getPreferredPictureHeight() {
        return preferredPictureHeight;
    }

    public void setPreferredPictureHeight(int preferredPictureHeight) {
        this.preferredPictureHeight = preferredPictureHeight;
    }

    public CameraFeatures.LensFacing getDefaultLensFacing() {
        return defaultLensFacing;
    }

    public void setDefaultLensFacing(CameraFeatures.LensFacing defaultLensFacing) {
        this.defaultLensFacing = defaultLensFacing;
    }

    public EnumSet<CameraFeatures.LensFacing> getFallbackLensFacings() {
        // Returns the stored set itself, so changes to it alter this config.
        return fallbackLensFacings;
    }

    public void setFallbackLensFacings(EnumSet<CameraFeatures.LensFacing> fallbackLensFacings) {
        // Stores the given set as it is, without copying.
        this.fallbackLensFacings = fallbackLensFacings;
    }

    public boolean isZoomGestureEnabled() {
        return zoomGestureEnabled;
    }

    public void setZoomGestureEnabled(boolean zoomGestureEnabled) {
        this.zoomGestureEnabled = zoomGestureEnabled;
    }

    public double getFocalLength() {
        // Returns NaN when the parsed JSON had no focalLength.
        return focalLength;
    }

    public void setFocalLength(double focalLength) {
        this.focalLength = focalLength;
    }

    public double getMaxZoomRatio() {
        // Returns NaN when the parsed JSON had no maxZoomRatio.
        return maxZoomRatio;
    }

    public void setMaxZoomRatio(double maxZoomRatio) {
        this.maxZoomRatio = maxZoomRatio;
    }

    public double getZoomRatio() {
        // Returns NaN when the parsed JSON had no zoomRatio, and otherwise a value rounded to
        // float precision.
        return zoomRatio;
    }

    public void setZoomRatio(double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public double getMaxFocalLength() {
        // Returns NaN when the parsed JSON had no maxFocalLength.
        return maxFocalLength;
    }

    public void setMaxFocalLength(double maxFocalLength) {
        this.maxFocalLength = maxFocalLength;
    }
}
