package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import app.analysis.DirectoryState;
import app.analysis.FileSorter;
import app.analysis.FinderFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Page whose floating button toggles the shared FinderFilter. The page listens for filter changes
 * and turns scrolling back on when one arrives.
 */
public class FinderPage extends BaseViewPage implements FinderFilter.FilterListener {

	public FinderPage(Activity context, DirectoryState state, BaseViewPage.PageConfig config) {
		super(context, state, config);
	}

    @Override
    public String getPathUri() {
        return super.getPathUri();
    }

    @Override
	protected int getLayoutId() {
		return com.file.android.filemanaget.R.layout.finder_gridview_wrapper_layout;
	}
	
	private ImageView floatingButton;
	/** The advanced search's pattern, or null. */
	private TypedMap pattern;
	
	@Override
	protected void initViews() {
		super.initViews();
		// FinderFilter is a singleton, so this replaces any listener set before; onDestroyPage
		// resets it.
		FinderFilter.getInstance().setListener(this);
		
		floatingButton = (ImageView) findView(com.file.android.filemanaget.R.id.finder_floating_button);
		floatingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button both opens and closes the filter, depending on whether it is
				// currently showing.
				if (!FinderFilter.getInstance().isShowing()) {
					FinderFilter.getInstance().show(FinderPage.this.getActivity());
				} else {
					FinderFilter.getInstance().hide();
				}
			}
		});
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
	}
	
	@Override
	public void onDestroyPage() {
		super.onDestroyPage();
		FinderFilter.getInstance().reset();
	}
	
	@Override
	public void onStopPage() {
		super.onStopPage();
	}

	@Override
	public void onChanged() {
		setScrollable(true);
	}

	/** The library path (a type name of FinderFilter) of each category of SearchCategoryPopup but "all". */
	private static final Map<String, String> CATEGORY_TYPES = new HashMap<String, String>();
	static {
		CATEGORY_TYPES.put("image", "pic://");
		CATEGORY_TYPES.put("music", "music://");
		CATEGORY_TYPES.put("video", "video://");
		CATEGORY_TYPES.put("document", "book://");
		CATEGORY_TYPES.put("apk", "apk://");
	}

	/**
	 * Opened by the advanced search or a search category, params hold its search pattern (see
	 * FileExplorerActivity.showAdvancedSearch and onSearchClicked); the page then lists every file
	 * under its folder of its size and date range, and of its category. Opened otherwise, the
	 * filter lists.
	 */
	@Override
	public void setPath(String path, TypedMap params) {
		pattern = params;
		super.setPath(path, params);
	}

	/**
	 * The files of the storages that the committed filter lets through: of the kinds it names,
	 * in its size and time ranges, hidden ones only when it shows them, and past its system and
	 * media filters. Nothing before a filter is committed.
	 */
	@Override
	protected List<FileSystemEntry> listFiles(FileSystemEntry folder) {
		List<FileSystemEntry> found = new ArrayList<FileSystemEntry>();
		TypedMap pattern = this.pattern;
		FinderFilter.FilterParams params = pattern == null ? FinderFilter.getInstance().buildParams()
				: new FinderFilter.FilterParams();
		Collection<String> roots = new LinkedHashSet<String>(PathUtils.getStoragePaths());
		if (pattern != null) {
			params.setSize(pattern.getLong("minSize", -1), pattern.getLong("maxSize", -1));
			params.setTime(pattern.getLong("minDate", -1), pattern.getLong("maxDate", -1));
			if (PathUtils.isLocalPath(pattern.getString("searchPath"))) {
				roots = Collections.singleton(pattern.getString("searchPath"));
			}
			if (CATEGORY_TYPES.containsKey(pattern.getString("category"))) {
				params.setTypeNames(Collections.singletonList(CATEGORY_TYPES.get(pattern.getString("category"))));
			}
		} else if (params.getTypeNames() == null) {
			return found;
		}
		for (String root : roots) {
			search(new File(root), params, found);
		}
		Collections.sort(found, new FileSorter(AppSettings.getInstance().getSortType()));
		return found;
	}

	private static void search(File dir, FinderFilter.FilterParams params, List<FileSystemEntry> found) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.getName().startsWith(".") && !params.isShowHidden()) {
				continue;
			}
			if (child.isDirectory()) {
				search(child, params, found);
				continue;
			}
			LocalFileEntry entry = new LocalFileEntry(child);
			if ((params.getTypeNames() == null || isOfType(child.getName(), params.getTypeNames()))
					&& params.accept(entry)) {
				found.add(entry);
			}
		}
	}

	/**
	 * Whether the file is of a kind named by its library path (pic://, music://, video://,
	 * book://, apk://).
	 */
	private static boolean isOfType(String name, List<String> typeNames) {
		for (String type : typeNames) {
			if (("pic://".equals(type) && FileTypeUtils.isImageFile(name))
					|| ("music://".equals(type) && FileTypeUtils.isAudioFile(name))
					|| ("video://".equals(type) && FileTypeUtils.isVideoFile(name))
					|| ("book://".equals(type) && FileTypeUtils.isDocumentFile(name))
					|| ("apk://".equals(type) && FileTypeUtils.isApkFile(name))) {
				return true;
			}
		}
		return false;
	}
}
