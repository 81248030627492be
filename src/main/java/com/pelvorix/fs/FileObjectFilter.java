/*
 * A single-method predicate over FileObject, so a lambda can serve; ACCEPT_ALL is one shared
 * DefaultFilter, made when the interface initializes.
 */
package com.pelvorix.fs;

/**
 * Decides which file objects a listing or a search keeps.
 */
public interface FileObjectFilter {
    /**
     * Shared filter that accepts every object.
     */
    FileObjectFilter ACCEPT_ALL = new DefaultFilter();

    boolean accept(FileObject fileObject);

    /**
     * Accepts every object.
     */
    class DefaultFilter implements FileObjectFilter {
        @Override
        public boolean accept(FileObject fileObject) {
            return true;
        }
    }
}
