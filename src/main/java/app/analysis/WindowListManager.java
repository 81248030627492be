/*
 * Keeps the ordered list of tabs and the index of the shown one, which is -1 only until the first
 * window is added.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * The main window's windows (its tabs), in order, and which one is shown.
 */
public class WindowListManager {
    private final List<WindowItem> items = new ArrayList<WindowItem>();
    private int currentIndex = -1;

    public int getCount() {
        return items.size();
    }

    /**
     * The window at index, or null when there is none.
     */
    public WindowItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public WindowItem getWindowItem(int index) {
        return getItem(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    /**
     * An out-of-range index is ignored and the current tab stays.
     */
    public void setCurrentIndex(int index) {
        if (index >= 0 && index < items.size()) {
            currentIndex = index;
        }
    }

    public WindowItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Adds a window for path after the others and returns its index.
     */
    public int addWindow(String path) {
        items.add(new WindowItem(path));
        // Only the first window becomes current; later ones are added without switching to them.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        return items.size() - 1;
    }

    /**
     * Closes the window at index; the one shown moves to its neighbour when it was closed. The
     * last window is never closed.
     */
    public boolean removeWindow(int index) {
        if (items.size() <= 1 || index < 0 || index >= items.size()) {
            return false;
        }
        items.remove(index);
        // Keeps pointing at the same tab when an earlier one closes, and steps back when the last
        // one closes. With [A,B,C] and current 2, removing 0 gives 1 (still C) and removing 2
        // gives 1 (B). With current 1, removing 1 keeps 1, which now shows C.
        if (currentIndex > index || currentIndex >= items.size()) {
            currentIndex--;
        }
        return true;
    }
}
