package app.analysis;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvorix.android.ui.topclassify.CategoryFolder;
import com.pelvorix.android.ui.topclassify.ClassifyFolder;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.impl.media.MediaStoreFileSystem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MusicFileSystem extends MediaStoreFileSystem {
    private static MusicFileSystem sInstance;


    private MusicFileSystem() {
        // These inherited fields set up the base query: which content URI to read, the column
        // holding each file path, and the sort column.
        this.contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        this.dataColumn = "_data";
        this.sortColumn = "title_key";
    }

    /**
     * Creates the single instance on first use and returns the same one after that.
     */
    public static MusicFileSystem getInstance() {
        if (sInstance == null) {
            sInstance = new MusicFileSystem();
        }

        return sInstance;
    }

    @Override
    protected FileSystemEntry createItem(File file) {
        return new MusicFileEntry(file);
    }

    public static boolean isMusicPathValid(String path) {
        String realPath = null;
        if (path.equals("music://")) {
            realPath = PathUtils.getMusicPath();
        } else if (path.startsWith("music://")) {
            realPath = path.substring("music://".length());
        }
        else {
            return false;
        }
        File file = new File(realPath);
        return file.exists();
    }

    @Override
    public List<FileSystemEntry> listFiles(Context context, FileSystemEntry fileEntry, FileSystemEntryFilter fileFilter, TypedMap typedMap) {
        List<FileSystemEntry> ret = new LinkedList<>();
        if (fileEntry != null && fileEntry instanceof ClassifyFolder) {
            ClassifyFolder classifyFolder = (ClassifyFolder)fileEntry;
            // Only index 6 gets the category list; any other ClassifyFolder falls through to the
            // base listing at the end.
            if (classifyFolder.getIndex() == 6) {
                return listTopClassifyItems(fileEntry);
            }
        }
        else if (fileEntry != null && fileEntry instanceof CategoryFolder) {
            CategoryFolder topclassfyFolder = (CategoryFolder) fileEntry;
            AppCategory category = topclassfyFolder.getCategory();
            if (category == null) {
                return ret;
            }

            List<MusicTag> folders = category.getFolders();
            // The full base listing is fetched and then filtered in memory against the category's
            // tag paths.
            List<FileSystemEntry> allFiles = super.listFiles(context, fileEntry, fileFilter, typedMap);
            // A missing tag list or listing gives an empty list rather than null.
            if (folders == null || allFiles == null) {
                return ret;
            }

            FileSystemEntryFilter filter = new ClassifiedFilter(folders);

            for(FileSystemEntry item : allFiles) {
                if (filter.accept(item)) {
                    ret.add(item);
                }
            }

            return ret;
        }

        return super.listFiles(context, fileEntry, fileFilter, typedMap);
    }

    /**
     * Builds one CategoryFolder per category with a non-empty name, each under the parent path of
     * the given entry; a null category list gives an empty result.
     */
    private List<FileSystemEntry> listTopClassifyItems(FileSystemEntry fileEntry) {
        List<FileSystemEntry> ret = new LinkedList<>();
        List<AppCategory> categories = AppCategoryStore.getInstance().getCategories();
        if (categories != null)
        {
            for(AppCategory category : categories) {
                if (TextUtils.isEmpty(category.getName())) {
                    continue;
                }

                CategoryFolder folder = new CategoryFolder(fileEntry.getParentPath(),category);
                ret.add(folder);
            }
        }

        return ret;
    }

    @Override
    protected String getRootPath() {
        // Returns null, so this file system declares no root path of its own.
        return null;
    }

    /**
     * Accepts an entry when PathUtils.isSubPath places its full path under any tag's path; an
     * empty tag list accepts nothing.
     */
    private class ClassifiedFilter implements FileSystemEntryFilter {
        private List<MusicTag> folders;

        public ClassifiedFilter(List<MusicTag> folders) {
            this.folders = folders;
        }

        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            for(MusicTag item : this.folders) {
                if (PathUtils.isSubPath(item.path, fileEntry.getFullPath())) {
                    return true;
                }
            }

            return false;
        }
    };
}
