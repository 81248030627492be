/*
 * Case-insensitive trie of path segments that maps directory paths to a name and finds the name
 * stored on the deepest matching prefix of a path. put follows existing nodes until a segment is
 * missing, creates the rest, and stores the value on the node of the last segment. find walks the
 * same way and keeps the latest non-empty value it passes.
 */
package app.analysis;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PathTrie {

    private final TrieNode root;

    public PathTrie() {
        this.root = new TrieNode("/");
    }

    public void put(String path, String appName) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (!path.startsWith("/")) {
            return;
        }

        // A leading slash makes dirs[0] empty, so segments start at index 1; "/sdcard/Music"
        // splits into "", "sdcard" and "Music".
        String[] dirs = path.split("/");
        // Stays true while existing nodes are followed; after the first missing segment, every
        // later segment is created without a lookup.
        boolean flag = true;
        TrieNode parent = root;
        for (int i = 1; i < dirs.length; i++) {
            String key = dirs[i].toLowerCase();
            TrieNode node = null;
            if (flag) {
                node = parent.children.get(key);
                if (node == null) {
                    flag = false;
                } else {
                    parent = node;
                }
            }
            if (!flag) {
                node = new TrieNode(key);
                parent.addChild(node);
                parent = node;
            }

            // Storing on an existing node replaces its earlier value.
            if (i == dirs.length - 1) {
                parent.value = appName;
            }
        }
    }

    // Returns the value of the deepest matching node that has one.
    public String find(String path) {
        // With "/a/b" stored as X, find("/A/B/c") matches a, then b, where it takes X, stops at
        // the missing c and returns X; the path must be non-null.
        String[] dirs = path.split("/");
        TrieNode parent = root;
        String value = null;

        for (int i = 1; i < dirs.length; i++) {
            TrieNode node = parent.children.get(dirs[i].toLowerCase());
            if (node == null) {
                break;
            }
            if (!TextUtils.isEmpty(node.value)) {
                value = node.value;
            }
            parent = node;
        }

        return value;
    }

    private class TrieNode {
        public Map<String, TrieNode> children;
        public final String name;

        public String value;

        public TrieNode(String name) {
            this.name = name;
            this.value = null;
            this.children = new HashMap<>();
        }

        public void addChild(TrieNode node) {
            // Keeps any existing child of the same name rather than replacing it.
            if (children.get(node.name) == null) {
                children.put(node.name, node);
            }
        }
    }
}
