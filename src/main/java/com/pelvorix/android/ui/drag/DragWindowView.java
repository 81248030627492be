/*
 * Drop target standing for one entry of the window list, chosen by position, that copies dragged
 * files into that window's folder. updateDragImage fills in the window's thumbnail and display
 * name; onDragEnter and onDragExit switch the image background between accepted, rejected and
 * none, and show the copy label only when the drop would copy between different paths. onDrop
 * starts the copy and, when the task finishes, refreshes on the UI thread each grid wrapper
 * showing the destination. Each window lookup goes through getWindowListManager, so setActivity or
 * an activity context is needed for the real list.
 */
package com.pelvorix.android.ui.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import app.analysis.Task;
import app.analysis.TaskStatusListener;
import app.analysis.WindowItem;
import app.analysis.WindowListManager;

import java.util.List;

public class DragWindowView extends LinearLayout implements DropTarget {
	
	/**
	 * Index into the window list; every lookup of this view's window uses it.
	 */
	private int position;
	private FileExplorerActivity activity;
	private ImageView imageView;
	private TextView pathView;
	private TextView copyFlag;
	private Context context;
	
    /**
     * Used to inflate the view from XML.
     *
     * @param context The application's context.
     * @param attrs The attributes set containing the view's customization values.
     */
    public DragWindowView(Context context, AttributeSet attrs) {
    	this(context, attrs, -1);
    }

    public DragWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    /**
     * Inflates the grid layout into this view and caches its label, image and path children for
     * the other methods.
     */
    private void initViews() {
    	LayoutInflater inflater = WrappedLayoutInflater.wrap(context);
    	View content = inflater.inflate(R.layout.drag_window_grid, null);
    	addView(content);
    	copyFlag = (TextView)content.findViewById(R.id.drag_copy_flag);
    	copyFlag.setText(R.string.action_copy);
    	imageView = (ImageView)content.findViewById(R.id.drag_image);
    	pathView = (TextView)content.findViewById(R.id.drag_path);
    }
    
    public void setPosition(int pos) {
    	position = pos;
    }
    
    public void setActivity(FileExplorerActivity act) {
    	activity = act;
    }
    
    public void updateDragImage() {
    	int count = getWindowListManager().getCount();
    	// Positions beyond the current window count are left untouched instead of being looked up.
    	if(position >= count) {
    		return;
    	}
		WindowItem item = getWindowListManager().getWindowItem(position);
		copyFlag.setVisibility(View.INVISIBLE);
		if(activity != null) {
			// The thumbnail is taken only when an activity is set; otherwise the previous image
			// stays.
			Bitmap windowBitmap = activity.getWindowBitmap(position);
			if(windowBitmap != null) {
				imageView.setImageBitmap(windowBitmap);
			}
		}
		// Padding is saved because replacing the background also replaces the view's padding with
		// the new drawable's, so it is restored right after.
		int top = imageView.getPaddingTop();
		int bottom = imageView.getPaddingBottom();
		int left = imageView.getPaddingLeft();
		int right = imageView.getPaddingRight();
		imageView.setBackgroundDrawable(null);
		imageView.setPadding(left, top, right, bottom);
		pathView.setText(item.getDisplayName(context));
	}
    
	@SuppressWarnings("unchecked")
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState,
			final Object dragInfo) {
		
		// Path of the window the drag started in; a drop is ignored when it is null or equals this
		// window's path.
		String path = getWindowListManager().getCurrentItem().getPath();
		if(path == null) {
        	return;
		}
		WindowItem item = getWindowListManager().getWindowItem(position);
		final String disPath = item.getPath();
		if(path.equals(item.getPath())) {
        	return;
		}
		FileSystemEntry disfile = FileSystemManager.getFileEntry(item.getPath());
		
		// dragInfo is cast to a raw List; the listener is needed because refreshing has to wait
		// until the copy task reports it has finished.
		CopyUtils.copyFiles((Activity)getContext(), (List)dragInfo, disfile, true, true, new TaskStatusListener() {
			
			@Override
			public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
				// status 4: the copy task has finished
				if(newStatus == 4) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// Locks the shared wrapper list so it is not changed while it is
								// being walked.
								synchronized(activity.viewWrappers) {
									BaseFileGridViewWrapper viewWrapper;
									List<BaseFileGridViewWrapper> viewWrappers = activity.viewWrappers;
									for(int i = 0; i < viewWrappers.size(); ++i) {
										viewWrapper = viewWrappers.get(i);
										if(disPath.equals(viewWrapper.getPath())) {
											// The visible window refreshes at once; the others
											// showing the same folder are only marked to refresh
											// later.
											if(i == getWindowListManager().getCurrentIndex()) {
												viewWrapper.refresh();
											} else {
												viewWrapper.refreshLater(true);
											}
										}
			                    	}
									// Network destinations also trigger a refresh of every window.
									if(PathUtils.isNetworkPath(disPath)) {
										FileExplorerActivity.refreshAll(true);
									}
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
		}, true);
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState,
			Object dragInfo) {
		WindowItem item = getWindowListManager().getWindowItem(position);
		int top = imageView.getPaddingTop();
		int bottom = imageView.getPaddingBottom();
		int left = imageView.getPaddingLeft();
		int right = imageView.getPaddingRight();
		// A window that canDropOn rejects gets the unavailable background, while one it accepts
		// gets the current background.
		if (!canDropOn(item)) {
			imageView.setBackgroundResource(R.drawable.drag_multiwindow_unavailable_bg);
			imageView.setPadding(left, top, right, bottom);
		} else {
			imageView.setBackgroundResource(R.drawable.multiwindow_current_bg);
			imageView.setPadding(left, top, right, bottom);
			String path = getWindowListManager().getCurrentItem().getPath();
			// The copy label stays hidden when there is no source path or source and target are
			// the same window path, matching the cases onDrop ignores.
			if (path == null || path.equals(item.getPath())) {
				return;
			}
			copyFlag.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public void onDragMove(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState,
            Object dragInfo) {
    	
    }
	
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState,
            Object dragInfo) {

		int top = imageView.getPaddingTop();
		int bottom = imageView.getPaddingBottom();
		int left = imageView.getPaddingLeft();
		int right = imageView.getPaddingRight();
		// Clears the highlight set by onDragEnter, again saving padding before the background
		// change and restoring it afterwards.
		imageView.setBackgroundDrawable(null);
		imageView.setPadding(left, top, right, bottom);
		copyFlag.setVisibility(View.INVISIBLE);
    }

	@Override
	public boolean canAcceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragState dragState, Object dragInfo) {
		// Accepts or rejects purely from the target window's path, ignoring the coordinates and
		// the dragged items.
		WindowItem item = getWindowListManager().getWindowItem(position);
		return canDropOn(item);
	}
	
	/**
	 * A window accepts drops when its path is a network path, a writable archive, or a supported
	 * path (getFileExtension gives "" for a folder, never null). A null path is always rejected.
	 */
	private boolean canDropOn(WindowItem item) {
		String path = item.getPath();
		if (path == null) {
			return false;
		}

		return PathUtils.isNetworkPath(path)
				|| PathUtils.isArchivePath(path) && !PathUtils.isReadOnlyPath(path)
				|| PathUtils.isSupportedPath(path) && PathUtils.getFileExtension(path) != null;
	}
	
	/**
	 * Prefers the explicitly set activity, then an activity context; otherwise it returns a fresh
	 * WindowListManager not shared with any activity.
	 */
	public WindowListManager getWindowListManager() {
		if(activity != null) {
			return activity.getWindowListManager();
		} else if (context instanceof FileExplorerActivity) {
			return ((FileExplorerActivity)context).getWindowListManager();
		} else
			return new WindowListManager();
	}
	
}
