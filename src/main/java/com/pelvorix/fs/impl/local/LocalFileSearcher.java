/*
 * Lists one local directory as FileObject results. search builds a SearchState holding the
 * slash-terminated base path, the list-mode and hidden-file preferences and a fresh result list,
 * then passes it to LocalFileHelper.listDirectory. parseEntry and addEntry receive that same state
 * as an untyped Object and cast it back. parseEntry turns one raw listing row into a FileEntry;
 * addEntry either queues it, or filters it and converts it into a LocalFileInfo appended to the
 * shared list. One instance is kept process-wide through getInstance.
 */
package com.pelvorix.fs.impl.local;

import android.content.Context;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileKind;

import app.analysis.Task;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LocalFileSearcher
{

    private Context context;
    private NumberFormat numberFormat;
    private static LocalFileSearcher instance = null;

    // State shared with the native directory listing callbacks
    private class SearchState
    {
        public String basePath;
        public java.util.Map options;
        public boolean specialListMode;
        public boolean showHidden;
        public java.util.Map cache;
        // When set, entries are only queued instead of converted
        public boolean queueOnly;
        public Queue<FileEntry> pendingEntries;
        public List<FileObject> results;
        // The first directory entry reported is skipped
        public boolean skipFirstDirectory;

        private SearchState()
        {
            skipFirstDirectory = true;
        }
    }


    private LocalFileSearcher(Context context1)
    {
        context = null;
        numberFormat = NumberFormat.getInstance();
        context = context1;
        numberFormat.setMaximumFractionDigits(1);
    }

    /**
     * Creates the single instance on the first call; after that, a non-null context replaces the
     * stored one and a null context keeps the previous one.
     */
    public static LocalFileSearcher getInstance(Context context1)
    {
        if(instance == null)
            instance = new LocalFileSearcher(context1);
        else
        if(context1 != null)
            instance.context = context1;
        return instance;
    }

    /**
     * Expects permissions as one type character followed by at least nine mode characters, because
     * substring(1, 10) throws on anything shorter. For example, "drwxr-xr-x" named "Music" under
     * base "/sdcard/" gives a directory with path "/sdcard/Music/", size 0 and permissions
     * "rwxr-xr-x"; the size argument is ignored for directories.
     */
    public boolean parseEntry(String permissions, long size, int modifiedSeconds, int attribute, String name, Object state)
    {
        SearchState searchstate = (SearchState)state;
        FileEntry entry = new FileEntry("");
        entry.name = name;
        // 'd' and 'e' mark directories, 'l' and 'e' mark links
        entry.isDirectory = permissions.charAt(0) == 'd' || permissions.charAt(0) == 'e';
        if(entry.isDirectory)
            entry.path = searchstate.basePath + entry.name + "/";
        else
            entry.path = searchstate.basePath + entry.name;
        if(entry.isDirectory)
            entry.size = 0L;
        else
            entry.size = size;
        // seconds to milliseconds
        entry.lastModified = modifiedSeconds;
        // The seconds value is stored first and then scaled, so 90 seconds becomes 90000
        // milliseconds.
        entry.lastModified *= 1000L;
        entry.attribute = attribute;
        entry.permissions = permissions.substring(1, 10);
        if(permissions.charAt(0) == 'l' || permissions.charAt(0) == 'e')
            entry.isLink = true;
        return addEntry(entry, state);
    }

    public boolean addEntry(FileEntry entry, Object state)
    {
        SearchState searchstate = (SearchState)state;
        if(searchstate.queueOnly)
        {
            searchstate.pendingEntries.add(entry);
            return true;
        }
        // This check runs before the hidden-name filter, so the first directory reported is
        // consumed even when it is hidden; later directories pass through normally.
        if(entry.isDirectory && searchstate.skipFirstDirectory)
        {
            searchstate.skipFirstDirectory = false;
            return true;
        }
        // Names starting with a dot are dropped when hidden files are turned off; an empty name
        // would throw here.
        if(!searchstate.showHidden && entry.name.charAt(0) == '.')
            return true;
        LocalFileInfo localfileinfo = new LocalFileInfo(entry.path, entry.isLink);
        localfileinfo.setLastModified(entry.lastModified);
        localfileinfo.setName(entry.name);
        if(entry.isDirectory)
            localfileinfo.setFileType(FileKind.FOLDER);
        else
            localfileinfo.setFileType(FileKind.FILE);
        localfileinfo.setSize(entry.size);
        localfileinfo.setPermissions(entry.permissions);
        // Each kept entry is announced to the current task as event 11 before it is added to the
        // results; with no current task it is only added.
        Task task = Task.getCurrent();
        if(task != null)
            task.dispatchEvent(11, new Object[] {
                localfileinfo
            });
        searchstate.results.add(localfileinfo);
        return true;
    }

    public List<FileObject> search(String path)
    {
        // A null path returns null, while a failure inside the try returns whatever list exists at
        // that point: null if the preferences lookup fails, otherwise the entries added before the
        // failure.
        if(path == null)
            return null;
        LinkedList<FileObject> linkedlist = null;
        try
        {
            boolean listModeFlag = com.pelvorix.android.pop.AppPreferences.getInstance().getListMode() == 2;
            boolean showHidden = com.pelvorix.android.pop.AppPreferences.getInstance().isShowHiddenFiles();
            java.util.Map hashmap = new HashMap();
            linkedlist = new LinkedList<FileObject>();
            SearchState searchstate = new SearchState();
            // The base path always ends in a slash so parseEntry can append names directly:
            // "/sdcard" becomes "/sdcard/", while "/" and "/sdcard/" are kept as given.
            if(path.equals("/") || path.endsWith("/"))
                searchstate.basePath = path;
            else
                searchstate.basePath = path + "/";
            searchstate.options = null;
            searchstate.specialListMode = listModeFlag;
            searchstate.showHidden = showHidden;
            searchstate.cache = hashmap;
            searchstate.queueOnly = false;
            searchstate.results = linkedlist;
            LocalFileHelper.listDirectory(path, searchstate);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return linkedlist;
    }

    public boolean exists(String path)
    {
        // A path counts as existing whenever LocalFileHelper returns any info for it.
        return LocalFileHelper.getFileInfo(path) != null;
    }

}
