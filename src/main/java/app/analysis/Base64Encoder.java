/*
 * A one-method contract, so callers depend only on encode and not on how the Base64 text is made.
 */
package app.analysis;

/**
 * Turns bytes into Base64 text.
 */
public interface Base64Encoder {
    String encode(byte[] bytes);
}
