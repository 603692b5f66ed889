/*
 * Declares two axis constants, X and Y.
 */
package io.anyline2.viewplugin.ar;

public enum OverlayAxis {
    X, Y
}
