package com.pelvorix.fs;

/**
 * Top-level name for the filter that accepts every entry; FileFilter2.ACCEPT_ALL is one.
 */
public class AcceptAllFilter extends FileFilter2.AcceptAllFilter {
}
