/*
 * Shows a licence-expiry dialog that the back key cannot cancel, so only its OK button closes it,
 * and that button runs the caller's listener.
 */
package io.anyline2.modules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import at.nineyards.anyline.R;

/** Tells the user that the licence is about to expire. */
public final class LicenseExpirationHelper {

    /**
     * Holds only a static method, so it is never instantiated.
     */
    private LicenseExpirationHelper() {
    }

    public static void showExpirationDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.license_expiration_title)
                .setMessage(R.string.license_expiration_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }
}
