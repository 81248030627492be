/* Stand-in for the Cast SDK's class of the same name: what is loaded on a cast device (its address,
   type, title and artwork address). */
package com.google.android.gms.cast;

public final class MediaInfo {
    private final String contentId;
    private final String contentType;
    private final String title;
    private final String imageUrl;

    /**
     * The SDK builds this with MediaInfo.Builder and keeps title and artwork in MediaMetadata;
     * here they are plain constructor strings.
     */
    public MediaInfo(String contentId, String contentType, String title, String imageUrl) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
