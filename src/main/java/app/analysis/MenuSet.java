/*
 * Base for menus that keep an ordered array of item ids plus a map from id to ActionMenuItem.
 * Subclasses fill both fields; this class never assigns them. The id helpers return rebuilt arrays
 * rather than editing the array passed in. Enabled state lives on the items in the map, and
 * getEnabledIds derives the enabled ids by filtering itemIds against it.
 */
package app.analysis;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MenuSet {
  protected String[] itemIds;

  protected Map<String, ActionMenuItem> itemMap;

  // A negative location appends the id at the end.
  protected String[] insertId(final String[] ids, final String id, final int location) {
    // A location equal to the length is allowed and appends; a negative location also appends.
    // Example: {a,b} with x at 1 gives {a,x,b}, and at -1 gives {a,b,x}.
    if (location > ids.length) throw new IllegalStateException("Error occurred when making a new MenuSet. Illegal index!");
    final String[] newIds = new String[ids.length + 1];

    final int newLocation = (location < 0) ? newIds.length - 1 : location;
    // jj walks the old array and falls one behind ii after the insertion slot is passed.
    int jj = 0;
    for (int ii = 0; ii < newIds.length; ii++) {
      if (ii == newLocation) {
        newIds[ii] = id;
      } else {
        newIds[ii] = ids[jj];
        jj++;
      }
    }

    return newIds;
  }

  public String[] removeId(final String[] ids, final String id) {
    // Only the first match is removed, so later duplicates stay; if there is no match, the same
    // array instance is returned.
    int position = -1;
    for (int ii = 0; ii < ids.length; ii++) {
      if (ids[ii].equals(id)) {
        position = ii;
        break;
      }
    }

    if (position == -1) {
      return ids;
    }

    final String[] newIds = new String[ids.length - 1];
    int jj = 0;
    for (int ii = 0; ii < ids.length; ii++) {
      if (ii == position) {
        continue;
      }
      newIds[jj] = ids[ii];
      jj++;
    }

    return newIds;
  }

  /**
   * Unlike removeId, every occurrence of oldId is replaced.
   */
  protected String[] replaceId(final String[] oldIds, final String oldId, final String newId) {
    final String[] newIds = new String[oldIds.length];
    for (int ii = 0; ii < oldIds.length; ii++) {
      if (oldIds[ii].equals(oldId)) {
        newIds[ii] = newId;
      } else {
        newIds[ii] = oldIds[ii];
      }
    }
    return newIds;
  }

  public void disableItems(final String... ids) {
    this.setItemsEnabled(false, ids);
  }

  /**
   * Ids with no entry in itemMap are skipped silently.
   */
  public void setItemsEnabled(final boolean enabled, final String... ids) {
    for (int ii = 0; ii < ids.length; ii++) {
      final String id = ids[ii];
      final MenuItem item = this.itemMap.get(id);
      if (item != null) {
        item.setEnabled(enabled);
      }
    }
  }

  public String[] getItemIds() {
    return this.itemIds;
  }

  public String[] getEnabledIds() {
    // When either field is unset, itemIds comes back unfiltered, possibly null.
    if (this.itemIds == null || this.itemMap == null) {
      return this.itemIds;
    }

    final ArrayList<String> disabledIds = new ArrayList<String>();
    for (final String id : this.itemIds) {
      // Every id in itemIds must have an entry in itemMap at this point.
      if (!this.itemMap.get(id).isEnabled()) {
        disabledIds.add(id);
      }
    }

    String[] enabledIds = this.itemIds;
    for (final String disabledId : disabledIds) {
      // Each disabled occurrence is recorded once and removeId drops one match per call, so
      // duplicates are removed as often as they were listed. Example: {a,b,c} with b disabled
      // gives {a,c}.
      enabledIds = this.removeId(enabledIds, disabledId);
    }

    return enabledIds;
  }

  public Map<String, ActionMenuItem> getItemMap() {
    return this.itemMap;
  }

  /**
   * The result follows the order of the ids argument, drops ids missing from the map, and is empty
   * for a null argument.
   */
  public List<ActionMenuItem> getItems(final String[] ids) {
    final ArrayList<ActionMenuItem> items = new ArrayList<ActionMenuItem>();

    if (ids == null || ids == null) {
      return items;
    }

    for (final String id : ids) {
      final ActionMenuItem item = this.itemMap.get(id);
      if (item != null) {
        items.add(item);
      }
    }

    return items;
  }

  /**
   * Does nothing here; subclasses may override it.
   */
  public void reset() {
  }
}
