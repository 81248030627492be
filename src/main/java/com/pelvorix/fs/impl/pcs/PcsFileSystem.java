package com.pelvorix.fs.impl.pcs;

/**
 * Stand-in for the PCS cloud disk's web service, which is not part of this build (see README): it
 * has no login pages and no link shortener.
 */
public class PcsFileSystem {

    /** The page of a third-party login (params name it); a blank page here. */
    public static String getThirdPartLoginUrl(String params) {
        return "about:blank";
    }

    /** The page of the PCS login; a blank page here. */
    public static String getLoginUrl() {
        return "about:blank";
    }

    /** A short address of a shared link: the link itself here. */
    public static String getShortUrl(String url) {
        return url;
    }
}
