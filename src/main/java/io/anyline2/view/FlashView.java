/*
 * A frame layout holding one button that switches the camera torch through a CameraController.
 * setState drives the torch directly in OFF and ON. In AUTO it leaves the torch to
 * setFlashOnIfAuto, which the caller feeds with the brightness result. The controller can arrive
 * after the state has changed, so setCameraController replays a pending ON.
 */
package io.anyline2.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import at.nineyards.anyline.R;

import io.anyline2.camera.CameraController;

/**
 * The flash button over the scan view. A tap steps through off, on and, when auto mode is
 * enabled, auto, in which the brightness feedback switches the torch.
 */
public class FlashView extends FrameLayout {

    enum State {
        OFF,
        ON,
        AUTO
    }

    private final Button button;
    private CameraController cameraController;
    private boolean autoModeEnabled;
    private State state = State.OFF;

    public FlashView(Context context, FlashConfig flashConfig) {
        super(context);
        button = new Button(context);
        button.setTextColor(Color.WHITE);
        // The configured alignment becomes the button's gravity inside this layout.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity(flashConfig.getAlignment()));
        addView(button, params);
        // OFF goes to ON; ON goes to AUTO only while auto mode is enabled, and otherwise to OFF;
        // AUTO goes to OFF, since the AUTO step needs ON.
        button.setOnClickListener(v -> setState(state == State.OFF ? State.ON
                : state == State.ON && autoModeEnabled ? State.AUTO : State.OFF));
        // Sets the initial OFF label and colour before any controller exists.
        showState();
    }

    private static int gravity(FlashConfig.FlashAlignment alignment) {
        switch (alignment) {
            case TOP:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case TOP_LEFT:
                return Gravity.TOP | Gravity.LEFT;
            case TOP_RIGHT:
                return Gravity.TOP | Gravity.RIGHT;
            case BOTTOM:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case BOTTOM_LEFT:
                return Gravity.BOTTOM | Gravity.LEFT;
            // BOTTOM_RIGHT lands here, as does any value not matched above.
            default:
                return Gravity.BOTTOM | Gravity.RIGHT;
        }
    }

    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
        // Only ON is replayed: OFF needs no call, and AUTO waits for setFlashOnIfAuto.
        if (state == State.ON) {
            cameraController.setFlashOn(true);
        }
    }

    /** Enabling auto mode starts in auto; disabling it leaves auto for off. */
    public void setAutoModeEnabled(boolean autoModeEnabled) {
        this.autoModeEnabled = autoModeEnabled;
        // Switches to AUTO even from ON, and the torch is left as it is until the next
        // setFlashOnIfAuto call.
        if (autoModeEnabled) {
            setState(State.AUTO);
        } else if (state == State.AUTO) {
            setState(State.OFF);
        }
    }

    /** Switches the torch only while the button is in auto. */
    public void setFlashOnIfAuto(boolean on) {
        // Ignored outside AUTO and before a controller is set.
        if (state == State.AUTO && cameraController != null) {
            cameraController.setFlashOn(on);
        }
    }

    State getState() {
        return state;
    }

    private void setState(State state) {
        this.state = state;
        // Skipped in AUTO, so entering AUTO keeps the torch in its current state.
        if (cameraController != null && state != State.AUTO) {
            cameraController.setFlashOn(state == State.ON);
        }
        showState();
    }

    /**
     * The label and colour follow the state; OFF is the default branch.
     */
    private void showState() {
        switch (state) {
            case ON:
                button.setText(R.string.flash_on);
                button.setBackgroundColor(Color.rgb(0xB0, 0x70, 0x00));
                break;
            case AUTO:
                button.setText(R.string.flash_auto);
                button.setBackgroundColor(Color.rgb(0x10, 0x50, 0xA0));
                break;
            default:
                button.setText(R.string.flash_off);
                button.setBackgroundColor(Color.DKGRAY);
                break;
        }
    }
}
