/*
 * One node of a name-keyed tree: children sit in a hash map by name, and a node may carry file
 * entries and a selected flag that starts true. Putting a child under an existing name replaces
 * it, and getChildren gives no defined order.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pelvorix.fs.FileSystemEntry;

public class TreeNode {
     private static final List<FileSystemEntry> EMPTY_FILES = new ArrayList<FileSystemEntry>();
     
     private Map<String, TreeNode> children = new HashMap<String, TreeNode>();
     private List<FileSystemEntry> files;
     public boolean selected = true;
     
     public TreeNode getChild(String name) {
          return children.get(name);
     }
     
     public void putChild(String name, TreeNode child) {
          children.put(name, child);
     }
     
     public TreeNode removeChild(String name) {
          return children.remove(name);
     }
     
     public List<FileSystemEntry> getFiles() {
          if (files == null) {
               // Unset files read as one shared empty list rather than null; clear returns a node
               // to that state.
               return EMPTY_FILES;
          }
          return files;
     }
     
     public void setFiles(List<FileSystemEntry> files) {
          this.files = files;
     }
     
     public void clear() {
          children.clear();
          files = null;
     }
     
     public Collection<TreeNode> getChildren() {
          return children.values();
     }
}
