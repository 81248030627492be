/*
 * Builds menu items from PopAudioPlayer's track list and keeps them in a map ordered as the tracks
 * came. init must run before the others to fill the map; selectItem then finds an item by its list
 * position, which stands for the player's track index.
 */
package app.analysis;

import android.view.MenuItem;

import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of the player's track list: one per track of the list played, keyed by its path and
 * titled by its tag (its file name when it has none); a tap plays the track. The selected track
 * carries the play icon.
 */
public class AudioListPresenter {
    private final PopAudioPlayer player;
    private final Map<String, ActionMenuItem> items = new LinkedHashMap<>();

    public AudioListPresenter(PopAudioPlayer player) {
        this.player = player;
    }

    /** Makes an item for each track the player has now. */
    public void init() {
        items.clear();
        List<MusicTag> tracks = player.getTracks();
        for (int i = 0; i < tracks.size(); i++) {
            MusicTag tag = tracks.get(i);
            // The loop counter cannot be captured by the anonymous listener, so each item keeps
            // its own copy of the index it plays.
            final int index = i;
            String title = tag.title != null && !tag.title.isEmpty() ? tag.title : PathUtils.getFileName(tag.path);
            // put on a path already present replaces that item but keeps its first position, so
            // list positions match track indexes only while all paths differ.
            items.put(tag.path, new ActionMenuItem(0, title).withClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    player.playTrack(index);
                    return true;
                }
            }));
        }
    }

    /** No track selected. */
    public void reset() {
        for (ActionMenuItem item : items.values()) {
            item.withIcon(null);
        }
    }

    /** Selects the track at index (the one playing), the others not. */
    public void selectItem(int index) {
        reset();
        List<ActionMenuItem> list = getItemList();
        // An out-of-range index, such as -1, leaves every item without the icon.
        if (index >= 0 && index < list.size()) {
            list.get(index).withIcon(player.getResources().getDrawable(R.drawable.player_play));
        }
    }

    public List<ActionMenuItem> getItemList() {
        return new ArrayList<>(items.values());
    }

    public Map<String, ActionMenuItem> getItemMap() {
        return items;
    }
}
