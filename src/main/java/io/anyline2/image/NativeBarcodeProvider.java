package io.anyline2.image;

import android.util.Pair;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline.plugin.result.BarcodeResult;
import io.anyline2.Event;
import io.anyline2.model.AnylineYuvImage;

import java.util.List;

/**
 * Allows the barcode scanning module to provide and receive native barcodes at runtime even with other modules not directly present.
 */
public interface NativeBarcodeProvider {

	/**
	 * Add a callback to native results and set the barcode types.
	 *
	 * @param listener		The listener that gets the results
	 * @param barcodeTypes	The barcode formats that the native barcode scanner should decode
	 */
	void addNativeBarcodeReceivedEventListener(Event<Pair<AnylineYuvImage, BarcodeResult>> listener, List<BarcodeFormat> barcodeTypes);

	/**
	 * Remove a listener from the native barcode scanner results
	 * @param listener	The listener to remove
	 */
	void removeNativeBarcodeReceivedEventListener(Event<Pair<AnylineYuvImage, BarcodeResult>> listener);

	/**
	 * This class is intended to provide a global instance of the native barcode provider to allow barcode scanners
	 * and products to register properly and exchange the data.
	 */
	class Factory {

		/**
		 * Single process-wide slot. setInstance replaces any earlier provider, and getInstance
		 * returns null until one has been set, so callers must handle null.
		 */
		private static NativeBarcodeProvider instance;

		/**
		 * Return the instance (or null if no instance has been set yet).
		 */
		public static NativeBarcodeProvider getInstance() {
			return instance;
		}

		/**
		 * Define the global instance.
		 *
		 * @param instance	The native barcode scanner instance
		 */
		public static void setInstance(final NativeBarcodeProvider instance) {
			// Passing null clears the slot, and getInstance returns null again afterwards.
			Factory.instance = instance;
		}
	}
}
