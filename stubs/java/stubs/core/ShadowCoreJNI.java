/*
 * Stand-in for the native core (stubs/), a Robolectric shadow of io.anyline2.core.coreJNI: images,
 * the plugin callback directors and the licence check. The licence check stands in for a licence
 * server that always refuses: init throws LicenseKeyInvalid and the licence never initializes.
 * Natives not written here are Robolectric's no-ops.
 */
package stubs.core;

import io.anyline2.core.AnylineImage;
import io.anyline2.core.LicenseException;
import io.anyline2.core.PluginCallback;
import io.anyline2.core.coreJNI;
import io.anyline2.core.license_error_codes;
import io.anyline2.reporting.NetworkImplementation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(coreJNI.class)
public class ShadowCoreJNI {

    /** An RGBA image of the core. */
    static final class Image {
        final byte[] rgba;
        final long width;
        final long height;

        Image(byte[] rgba, long width, long height) {
            this.rgba = rgba;
            this.width = width;
            this.height = height;
        }
    }

    @Implementation
    protected static long new_AnylineImage(byte[] buffer, long width, long height) {
        return NativeHeap.add(new Image(buffer, width, height));
    }

    @Implementation
    protected static void delete_AnylineImage(long pointer) {
        NativeHeap.delete(pointer);
    }

    @Implementation
    protected static byte[] AnylineImage_getBuffer(long pointer, AnylineImage image) {
        return NativeHeap.<Image>get(pointer).rgba;
    }

    @Implementation
    protected static long AnylineImage_getWidth(long pointer, AnylineImage image) {
        return NativeHeap.<Image>get(pointer).width;
    }

    @Implementation
    protected static long AnylineImage_getHeight(long pointer, AnylineImage image) {
        return NativeHeap.<Image>get(pointer).height;
    }

    @Implementation
    protected static long new_PluginCallback() {
        return NativeHeap.add(new Object());
    }

    @Implementation
    protected static void delete_PluginCallback(long pointer) {
        NativeHeap.delete(pointer);
    }

    @Implementation
    protected static void PluginCallback_director_connect(PluginCallback callback, long pointer, boolean memOwn, boolean weakGlobal) {
        NativeHeap.put(pointer, callback);
    }

    @Implementation
    protected static long LicenseCheck_getInstance() {
        return 0;
    }

    @Implementation
    protected static void LicenseCheck_init(long pointer, String licenseKey, String filesPath, String packageName, String platform, NetworkImplementation network, String reportingConfig) throws LicenseException {
        throw new LicenseException(license_error_codes.LicenseKeyInvalid.swigValue(), license_error_codes.LicenseKeyInvalid.toString());
    }

    @Implementation
    protected static boolean LicenseCheck_isInitialized(long pointer) {
        return false;
    }

    @Implementation
    protected static String LicenseCheck_getLicenseString(long pointer) {
        return "";
    }
}
