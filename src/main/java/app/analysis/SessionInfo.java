/*
 * Three-field record that round-trips through a colon-separated string.
 */
package app.analysis;

public class SessionInfo {
    public String first;
    public String second;
    public String third;

    public SessionInfo() {

    }

    public SessionInfo(String content) {
        // Needs at least three ':' parts, or indexing throws; trim strips the trailing '\0' that
        // toRecord appends, so "a:b:c\0" parses back to a, b, c.
        String[] infos = content.trim().split(":");
        first = infos[0];
        second = infos[1];
        third = infos[2];
    }

    public String toRecord() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(first).append(":").append(second).append(":").append(third).append('\0');
        return buffer.toString();
    }
}
