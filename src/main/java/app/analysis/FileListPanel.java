/*
 * Builds the file explorer's action list for the current listing from a FileListPresenter tied to
 * the hosting FileExplorerActivity. loadPath hands the path and entries to the presenter, derives
 * a ListingState from them, shows the filtered action names and then decides whether to append an
 * "extra" entry based on that state's type and flags.
 */
package app.analysis;

import android.app.Activity;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;
import java.util.Map;

public class FileListPanel extends BaseListPanel {

    private FileListPresenter presenter;
    private boolean loaded = false;
    private FileExplorerActivity explorerActivity;

    public FileListPanel(Activity activity, boolean darkTheme,LinearLayout actionBarContainer,boolean customActionBarStartIcon) {
        super(activity, darkTheme, customActionBarStartIcon);
        initLayout();
    }

    protected void initLayout()
    {
        if (darkTheme)
        {
            setTextColor(R.color.c_99ffffff);
        } else
        {
            setTextColor(R.color.toolbar_text);
        }

        resetPresenter();
    }


    /**
     * For listings of type 0 with more than five names, keeps the first four and puts "extra" in
     * the fifth slot, e.g. seven names become four plus "extra"; any other case returns the
     * presenter's names unchanged.
     */
    private String[] filterNames(ListingState state) {
        String[] names = presenter.filter(state);
        if(state.type==0){
            if(names.length>5){
                String[] ret=new String[5];
                System.arraycopy(names,0,ret,0,4);
                ret[4]="extra";
                return ret;
            }
        }
        return names;
    }

    public void refresh() {
        // Reloads the activity's current path, passing no entry list.
        loadPath(explorerActivity.getCurrentPath(),null);
    }


    public void loadPath(String path,List<FileSystemEntry> items) {

        presenter.loadPath(path,items);


        ListingState state=new ListingState(path,items);


        String[] names = filterNames(state);

        if (names != null) {
            showNames(names);
        }

        if(state.type==0){
            addNames(names);
        }else if(state.type==1){
            // Type 1 gets "extra" only for secondary listings with items or folders; other
            // non-zero types need the listing to be editable, not flagged, not hidden and
            // non-empty.
            if(state.isSecondary&&(state.hasItems||state.hasFolders)){
                addNames(new String[]{"extra"});
            }
        }else{
            if(!state.isFlagged&&state.isEditable&& !state.isHidden&&(state.hasItems||state.hasFolders)){
                addNames(new String[]{"extra"});
            }
        }

    }




    @Override
    protected void initPresenter() {
        if (!(context instanceof FileExplorerActivity)) {
            throw new IllegalArgumentException("Need FileExplorerActivity as the first argument");
        }

        explorerActivity = (FileExplorerActivity) context;

        // 创建 Presenter
        presenter = new FileListPresenter(explorerActivity);
        presenter.init();
    }

    @Override
    protected Map<String, ActionMenuItem> getItems() {
        return presenter.getItemMap();
    }




    private void resetPresenter()
    {
        presenter.reset();
    }
}
