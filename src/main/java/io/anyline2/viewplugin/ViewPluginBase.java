/*
 * Abstract base for view plugins. Subclasses supply the id, the active and child scan view
 * plugins, subscriptions to image and native barcode providers, and the start, stop and dispose
 * lifecycle. The base declares the public and protected Event fields used for results, scan info,
 * UI and visual feedback, errors and skipped runs. The constructor loads the beep asset through a
 * SoundUtil taken from SoundUtilProvider, so building any subclass fails if that asset cannot be
 * opened. playBeepSound and vibrate give result feedback, and vibrate checks the VIBRATE
 * permission again on every call.
 */
package io.anyline2.viewplugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.Pair;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline2.Event;
import io.anyline2.ScanResult;
import io.anyline2.di.SoundUtilProvider;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.image.ImageProvider;
import io.anyline2.image.NativeBarcodeProvider;
import io.anyline2.model.ALGeometry;
import io.anyline2.util.SoundUtil;
import io.anyline2.view.UIChangeListener;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public abstract class ViewPluginBase {

    /**
     * Set from the provider before the asset is loaded, and never reassigned afterwards.
     */
    private SoundUtil soundUtil;

    /**
     * The same asset path is the key for loading and for playing, so playSound finds the sound
     * that loadSoundFromAssets registered.
     */
    protected static final String SOUND_BEEP = "anyline/sounds/beep.wav";
    protected Event<Pair<ScanViewPlugin, ALGeometry>> visualFeedbackReceivedEvent;
    protected Event<ScanResult> resultBeepTriggeredEvent;
    protected Event<ScanResult> resultBlinkTriggeredEvent;
    protected Event<Integer> brightnessUpdatedEvent;
    protected Event<List<String>> cutoutVisibilityChangedEvent;

    public Event<ScanResult> resultReceived;
    public Event<List<ScanResult>> resultsReceived;
    public Event<JSONObject> scanInfoReceived;
    public Event<JSONObject> uiFeedbackInfoReceived;
    public Event<JSONObject> errorReceived;
    public Event<JSONObject> visualFeedbackReceived;
    public Event<JSONObject> runSkippedReceived;


    public ViewPluginBase() {
        loadBeepSound();
    }


    public abstract String id();

    public abstract List<ScanViewPlugin> getActiveScanViewPlugin();

    /**
     * Returns element 0 of getActiveScanViewPlugin, or null when that list is empty; a null list
     * from a subclass would throw here instead.
     */
    public ScanViewPlugin getFirstActiveScanViewPlugin() {
        List<ScanViewPlugin> activeScanViewPluginList = getActiveScanViewPlugin();
        if (!activeScanViewPluginList.isEmpty()) {
            return activeScanViewPluginList.get(0);
        }
        return null;
    }

    public abstract List<ScanViewPlugin> children();


    public abstract void setUIChangeListener(UIChangeListener uiChangeListener);

    public abstract void subscribeToImageProvider(ImageProvider provider);

    public abstract void unsubscribeFromImageProvider(ImageProvider provider);

    public abstract void subscribeToNativeBarcodeProvider(NativeBarcodeProvider provider, List<BarcodeFormat> barcodeFormats);

    public abstract void unsubscribeFromNativeBarcodeProvider(NativeBarcodeProvider provider);

    public abstract boolean isStarted();

    public abstract boolean isScanPluginRunning();

    public abstract void start();

    public abstract void stop();

    public abstract void dispose();

    /**
     * Runs from the constructor. The IOException is rethrown as an unchecked
     * IllegalArgumentException without its cause, so the constructor fails with only the message.
     */
    private void loadBeepSound() {
        SoundUtil soundUtil = SoundUtilProvider.INSTANCE.provideSoundUtil();
        this.soundUtil = soundUtil;
        try {
            soundUtil.loadSoundFromAssets(SOUND_BEEP);
        } catch (IOException e) {
            throw new IllegalArgumentException("Sound file (" + SOUND_BEEP + ")could not be opened or does not exist.");
        }
    }

    public void playBeepSound() {
        if (soundUtil != null) {
            soundUtil.playSound(SOUND_BEEP);
        }
    }

    public void vibrate() {
        Context context = ContextProvider.getInstance();
        // Only PERMISSION_DENIED reaches the exception branch; a granted permission on a device
        // without a vibrator simply does nothing.
        int permissionCheck = context.getPackageManager().checkPermission(Manifest.permission.VIBRATE, context.getPackageName());
        if (permissionCheck != PackageManager.PERMISSION_DENIED) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                // Vibrates for 200 milliseconds.
                v.vibrate(200);
            }
        } else {
            throw new RuntimeException("Vibrate on result enabled, but vibrate permission missing. Add permission <uses-permission android:name=\"android.permission.VIBRATE\"/>");
        }
    }

}
