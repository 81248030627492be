/*
 * Keeps the music lists in memory as a process-wide singleton and persists them as UTF-8 text
 * files named by list id. The constructor loads the default list from file "0", then every other
 * file whose name is a positive number, sorted by id. savePlaylist merges tracks into the list
 * found by name, or creates one with the next free id, then writes it through save. The temporary,
 * "all" and current lists live only in memory. The default list falls back to an empty
 * resource-named list when its file is missing or unreadable.
 */
package app.analysis;

import android.text.TextUtils;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.FexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The music lists: the default playlist, the temporary list the player is handed, and the lists
 * the user saved under a name, which are also the categories of the music page. Each kept list is a
 * file under the app's files folder ("playlists/&lt;id&gt;"): its name on the first line, then one
 * path a line.
 */
public class AppCategoryStore {
    /**
     * Created on the first call to getInstance; the package-private constructor lets another
     * folder be used instead.
     */
    private static AppCategoryStore instance;

    private final File folder;
    private AppCategory defaultList;
    private AppCategory tempList;
    private AppCategory allCategory;
    private AppCategory current;
    private final List<AppCategory> saved = new ArrayList<>();

    public static synchronized AppCategoryStore getInstance() {
        if (instance == null) {
            instance = new AppCategoryStore(new File(FexApplication.getInstance().getFilesDir(), "playlists"));
        }
        return instance;
    }

    AppCategoryStore(File folder) {
        this.folder = folder;
        defaultList = read(0);
        if (defaultList == null) {
            defaultList = new AppCategory(0, R.string.audio_player_default_playlist);
        }
        // listFiles returns null when the folder does not exist yet, which the check below treats
        // as no saved lists.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                int id = parseId(f.getName());
                // Ids of 0 or below are skipped here. 0 is the default list loaded above, and
                // names that are not numbers parse to 0.
                AppCategory list = id > 0 ? read(id) : null;
                if (list != null) {
                    saved.add(list);
                }
            }
        }
        // Subtracting ids cannot overflow because only positive ids reach this list.
        java.util.Collections.sort(saved, (a, b) -> a.id - b.id);
    }

    /** The lists saved under a name, oldest first. */
    public synchronized List<AppCategory> getCategories() {
        // A copy, so callers can iterate or change it without touching the stored order.
        return new ArrayList<>(saved);
    }

    public List<AppCategory> getAllPlaylists() {
        return getCategories();
    }

    /** The list that is always there, first in the playlist chooser. */
    public AppCategory getDefaultCategory() {
        return defaultList;
    }

    public AppCategory getDefaultPlaylist() {
        return defaultList;
    }

    /** The first row of a category chooser, standing for no restriction. */
    public synchronized AppCategory getAllCategory() {
        if (allCategory == null) {
            // Id -2 keeps this row out of save, which writes only ids of 0 and above.
            allCategory = new AppCategory(-2, FexApplication.getInstance().getString(R.string.category_all));
        }
        return allCategory;
    }

    /** The list the player plays now, null before it played one. */
    public AppCategory getCurrentCategory() {
        return current;
    }

    public void setCurrentCategory(AppCategory category) {
        current = category;
    }

    /** The unsaved list that files opened in the player go to (id -1). */
    public synchronized AppCategory getTempPlaylist() {
        // After setTempPlaylist(null), the next call builds a fresh empty list here.
        if (tempList == null) {
            tempList = new AppCategory(-1, R.string.audio_player_now_playing);
        }
        return tempList;
    }

    /** Replaces the temporary list; null starts a new, empty one. */
    public synchronized void setTempPlaylist(AppCategory list) {
        tempList = list;
    }

    /**
     * Saves tracks as a new list under name, or into the list of that name when there is one.
     * Returns the list.
     */
    public synchronized AppCategory savePlaylist(String name, List<MusicTag> tracks) {
        // name must not be null. If several saved lists share it, the last one in id order is
        // used.
        AppCategory list = null;
        for (AppCategory c : saved) {
            if (name.equals(c.getName())) {
                list = c;
            }
        }
        if (list == null) {
            // The new id is one above the highest saved id and at least 1: with saved ids 1, 2 and
            // 5 the new list gets 6.
            int id = 1;
            for (AppCategory c : saved) {
                id = Math.max(id, c.id + 1);
            }
            list = new AppCategory(id, name);
            saved.add(list);
        }
        // addPath drops paths already present, so saving into an existing list only appends new
        // tracks.
        for (MusicTag tag : tracks) {
            list.addPath(tag.path);
        }
        save(list);
        return list;
    }

    /** Writes a list to its file; the temporary list and the "all" row are not kept. */
    public synchronized void save(AppCategory list) {
        if (list == null || list.id < 0) {
            return;
        }
        folder.mkdirs();
        // Rewrites the whole file each time, replacing any earlier content of the list.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, String.valueOf(list.id))),
                StandardCharsets.UTF_8)) {
            // A null name is written as an empty first line, which read turns back into a list
            // titled by the default playlist resource.
            out.write(list.getName() == null ? "" : list.getName());
            out.write('\n');
            for (MusicTag tag : list.getItems()) {
                out.write(tag.path);
                out.write('\n');
            }
        } catch (IOException e) {
            // A write failure is only printed. Callers get no signal, and the in-memory list stays
            // as it was.
            e.printStackTrace();
        }
    }

    private AppCategory read(int id) {
        File file = new File(folder, String.valueOf(id));
        if (!file.isFile()) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String name = in.readLine();
            // An empty or missing first line, including an empty file, gives a list titled by the
            // default playlist resource.
            AppCategory list = TextUtils.isEmpty(name) ? new AppCategory(id, R.string.audio_player_default_playlist)
                    : new AppCategory(id, name);
            String line;
            while ((line = in.readLine()) != null) {
                // Blank lines are skipped, and addPath drops repeated paths.
                if (!line.isEmpty()) {
                    list.addPath(line);
                }
            }
            return list;
        } catch (IOException e) {
            // Any read error makes the list count as absent, so the constructor skips it, or falls
            // back for the default list.
            return null;
        }
    }

    private static int parseId(String name) {
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
