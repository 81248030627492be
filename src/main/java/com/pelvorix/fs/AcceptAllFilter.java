package com.pelvorix.fs;

/**
 * Top-level name for the filter that accepts every entry; FileSystemEntryFilter.ACCEPT_ALL is one.
 */
public class AcceptAllFilter extends FileSystemEntryFilter.AcceptAllFilter {
}
