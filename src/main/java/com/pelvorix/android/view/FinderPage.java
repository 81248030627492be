package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import app.analysis.DirectoryState;
import app.analysis.FinderFilter;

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
}
