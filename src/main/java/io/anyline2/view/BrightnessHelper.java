/*
 * Merges two sources into one feedback state: frame brightness values passed to updateBrightness,
 * and lux readings from the ambient light sensor. Each source keeps a low run and a high run,
 * which count consecutive readings beyond a level and reset on any reading that is not. After
 * every reading, judge compares the runs with the required counts. The listener is called only
 * when the result differs from the last state. start and stop register and unregister the sensor.
 */
package io.anyline2.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Judges the light from the frame brightness that the core reports and from the ambient light
 * sensor. A value must stay below the low level, or above the high level, for the given number of
 * readings in a row before the feedback turns to too dark or too bright. The listener hears each
 * change of the feedback.
 */
public class BrightnessHelper implements SensorEventListener {

    public enum BrightnessFeedback {
        TOO_BRIGHT,
        TOO_DARK,
        OK
    }

    public interface BrightnessListener {
        void onBrightnessFeedback(BrightnessFeedback brightnessFeedback);
    }

    private final BrightnessListener listener;
    /**
     * Starts at OK, so nothing is reported until a result other than OK appears.
     */
    private BrightnessFeedback brightnessFeedback = BrightnessFeedback.OK;
    private SensorManager sensorManager;
    private int brightnessLowLevel = 40;
    private int brightnessHighLevel = 200;
    private int ambientLightLowLevel = 10;
    private int ambientLightHighLevel = 1000;
    private int brightnessLowCount = 3;
    private int brightnessHighCount = 3;
    private int ambientLightLowCount = 3;
    private int ambientLightHighCount = 3;
    /**
     * Consecutive-reading counters; each returns to 0 as soon as a reading is not beyond its
     * level.
     */
    private int brightnessLowRun;
    private int brightnessHighRun;
    private int ambientLightLowRun;
    private int ambientLightHighRun;

    public BrightnessHelper(BrightnessListener listener) {
        this.listener = listener;
    }

    /** Starts listening to the ambient light sensor, where the device has one. */
    public void start(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a light sensor, only frame brightness drives the feedback.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            // Clearing the manager makes a second stop do nothing.
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    public void updateBrightness(int brightness) {
        // With level 40 and count 3, readings 30, 35 and 20 give TOO_DARK on the third; a 50 in
        // between restarts the run.
        brightnessLowRun = brightness < brightnessLowLevel ? brightnessLowRun + 1 : 0;
        brightnessHighRun = brightness > brightnessHighLevel ? brightnessHighRun + 1 : 0;
        judge();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only values[0], the light level in lux, is used.
        float lux = event.values[0];
        ambientLightLowRun = lux < ambientLightLowLevel ? ambientLightLowRun + 1 : 0;
        ambientLightHighRun = lux > ambientLightHighLevel ? ambientLightHighRun + 1 : 0;
        judge();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void judge() {
        BrightnessFeedback feedback = BrightnessFeedback.OK;
        // Dark wins: if either source has been dark long enough, the result is TOO_DARK even when
        // the other is too bright.
        if (brightnessLowRun >= brightnessLowCount || ambientLightLowRun >= ambientLightLowCount) {
            feedback = BrightnessFeedback.TOO_DARK;
        } else if (brightnessHighRun >= brightnessHighCount || ambientLightHighRun >= ambientLightHighCount) {
            feedback = BrightnessFeedback.TOO_BRIGHT;
        }
        // Repeated equal results are not reported, so each change is heard once.
        if (feedback != brightnessFeedback) {
            brightnessFeedback = feedback;
            listener.onBrightnessFeedback(feedback);
        }
    }

    public BrightnessFeedback getBrightnessFeedback() {
        return brightnessFeedback;
    }

    /**
     * New levels apply from the next reading; runs already counted are kept.
     */
    public void setLevelsForAutoFlash(int brightnessLowLevel, int brightnessHighLevel, int ambientLightLowLevel, int ambientLightHighLevel) {
        this.brightnessLowLevel = brightnessLowLevel;
        this.brightnessHighLevel = brightnessHighLevel;
        this.ambientLightLowLevel = ambientLightLowLevel;
        this.ambientLightHighLevel = ambientLightHighLevel;
    }

    /**
     * A count of 0 or less makes its condition true on every reading, because a run is never
     * negative.
     */
    public void setCountsForAutoFlash(int brightnessLowCount, int brightnessHighCount, int ambientLightLowCount, int ambientLightHighCount) {
        this.brightnessLowCount = brightnessLowCount;
        this.brightnessHighCount = brightnessHighCount;
        this.ambientLightLowCount = ambientLightLowCount;
        this.ambientLightHighCount = ambientLightHighCount;
    }
}
