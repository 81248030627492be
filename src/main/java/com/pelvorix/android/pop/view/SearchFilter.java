/*
 * Combines an optional name keyword, size range and date range into one file filter. Each setter
 * that installs a real criterion clears the unfiltered flag, which otherwise lets accept pass
 * every file without checking anything; only reset sets it again.
 */
package com.pelvorix.android.pop.view;

import android.text.TextUtils;

import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

import app.analysis.SearchFilters;

public class SearchFilter implements FileObjectFilter {
    private boolean unfiltered;
    private String keyword;
    private FileObjectFilter sizeFilter;
    private FileObjectFilter dateFilter;
    private String keywordText;

    public String getKeywordText() {
        return keywordText;
    }

    public boolean isUnfiltered() {
        return unfiltered;
    }

    public SearchFilter() {
        this.sizeFilter = FileObjectFilter.ACCEPT_ALL;
        this.dateFilter = FileObjectFilter.ACCEPT_ALL;
        this.unfiltered = true;
    }

    /**
     * Blank input is ignored and keeps any earlier keyword; the trimmed, lower-cased copy is what
     * accept matches, so "  Photo " matches "MyPhoto.jpg".
     */
    public void setKeyword(String str) {
        if (StringUtils.hasText((CharSequence) str)) {
            this.keywordText = str;
            this.keyword = str.trim().toLowerCase();
            this.unfiltered = false;
        }
    }

    /**
     * Only a pair of negative bounds means no limit; it restores accept-all but leaves the
     * unfiltered flag as it was.
     */
    public void setSizeRange(long min, long max) {
        if (min < 0 && max < 0) {
            this.sizeFilter = FileObjectFilter.ACCEPT_ALL;
        } else {
            this.sizeFilter = new SearchFilters.SizeRange(min, max);
            this.unfiltered = false;
        }
    }

    public void setDateRange(long min, long max) {
        if (min < 0 && max < 0) {
            this.dateFilter = FileObjectFilter.ACCEPT_ALL;
        } else {
            this.dateFilter = new SearchFilters.DateRange(min, max);
            this.unfiltered = false;
        }
    }

    @Override
    public boolean accept(FileObject fileObj) {
        if (this.unfiltered) {
            return true;
        }
        // Checks run keyword, size, then date, and the first failing one rejects the file; the
        // name match is a case-insensitive substring test.
        if (!TextUtils.isEmpty(this.keyword) && !fileObj.getName().toLowerCase().contains(this.keyword)) {
            return false;
        }
        if (!sizeFilter.accept(fileObj)) {
            return false;
        }
        if (!dateFilter.accept(fileObj)) {
            return false;
        }
        return true;
    }

    public void reset() {
        this.unfiltered = true;
        this.keyword = null;
        this.keywordText = null;
        this.sizeFilter = FileObjectFilter.ACCEPT_ALL;
        this.dateFilter = FileObjectFilter.ACCEPT_ALL;
    }
}
