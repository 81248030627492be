/*
 * Lists transferred files with the newest batch first and opens what the user taps. A tapped file
 * is opened through FileCopyHelper with its parent folder and full path. A tapped directory opens
 * a DirChooserDialog at that path that shows files too, and a file picked there is opened the same
 * way. Both paths cast the context to Activity, so the adapter must be built with one.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.widget.DirChooserDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

public class TransferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<FileSystemEntry> files;
    private boolean showDate = false;

    private Context context;

    public TransferListAdapter(Context context,boolean showDate){
        files = new ArrayList<>();
        this.context = context;
        this.showDate = showDate;
    }

    public void addFiles(List<FileSystemEntry> files){
        // Each batch is inserted at the front with its own order kept, e.g. existing [c] plus [a,
        // b] gives [a, b, c]; no notify is made, so the caller must refresh the list.
        this.files.addAll(0, files);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_transfer_process_item, null, false);
        return new TransferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click handler captures this entry, not the position, so it opens the file bound
        // here.
        final FileSystemEntry entry = files.get(position);
        TransferViewHolder transferViewHolder = (TransferViewHolder) holder;
        transferViewHolder.bind(context, entry, showDate);
        transferViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(entry.getFileType().isDirectory()){
                    showFolderPicker(entry.getFullPath());
                } else {
                    FileCopyHelper.openFile((Activity) context,
                            entry.getParentPath(), entry.getFullPath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files  == null ? 0:files.size();
    }

    private void showFolderPicker(String path) {
        // Read once when the picker opens, so a change to the setting applies from the next picker
        // on.
        final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();

        FileSystemEntryFilter mirrorFilter = new FileSystemEntryFilter() {

            @Override
            public boolean accept(FileSystemEntry path) {
                // Names starting with a dot pass only when hidden files are shown; every other
                // name passes.
                boolean isMirror = path.getName().startsWith(".");

                if (isMirror) {
                    if (showHidden) {
                        return true;
                    }
                } else {
                    return true;
                }
                return false;
            }
        };

        DirChooserDialog mux = new DirChooserDialog((Activity) context, path, mirrorFilter, 7);
        // Files are listed along with folders, so the user can pick a file inside the tapped
        // directory to open.
        mux.setFolderOnly(false);
        mux.setShowFiles(true);
        mux.setNegativeButton(context.getString(R.string.confirm_cancel), null);
        mux.setMode(7);
        mux.setTitle((CharSequence) null);
        mux.initTitle();
        mux.initPathBar();
        mux.setOnFileSelectedListener(new BaseFileGridViewWrapper.OnFileSelectedListener() {
            @Override
            public void onFileSelected(final FileSystemEntry destentry) {
                FileCopyHelper.openFile((Activity) context, destentry.getParentPath(),
                        destentry.getFullPath());
            }
        });

        mux.show();
    }
}
