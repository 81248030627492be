/* Stand-in for the Teleal common library's class of the same name (it comes with Cling, which is
   not served): a media type and subtype. */
package org.teleal.common.util;

public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
