/*
 * A checked exception that carries a message; AssetService's constructor declares it.
 */
package io.anyline2.legacy;

public class ArgumentException extends Exception {
    public ArgumentException(String message) {
        super(message);
    }
}
