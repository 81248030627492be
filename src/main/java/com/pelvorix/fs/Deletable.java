/*
 * Lets a file object delete itself, returning whether it succeeded.
 */
package com.pelvorix.fs;

public interface Deletable {
    public boolean delete();
}
