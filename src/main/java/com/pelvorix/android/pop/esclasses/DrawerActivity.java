/*
 * Tracks whether a side panel is shown. onResume restores the flag from AppSettings only when
 * hasPermission() is true, and onPause always saves it back. setPanelVisible is where the flag is
 * applied: it shows or hides the views returned by createDiskAnalysisShortcut and
 * getSecondaryPanel, then tells the subclass through onPanelVisibilityChanged. Subclasses pass
 * their grid wrappers to attachDrawerCallback so that pinch gestures on the grid drive the same
 * path.
 */
package com.pelvorix.android.pop.esclasses;

import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.GestureTouchListener;
import com.pelvorix.android.view.BaseFileGridViewWrapper;

public abstract class DrawerActivity extends BaseActivity {
    /**
     * Starts true, so the panel counts as shown until onResume reads the stored setting; onPause
     * stores the negation of this flag as the hidden setting.
     */
    protected boolean panelVisible = true;
    protected boolean panelLocked = false;
    public boolean rightPanelOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!hasPermission()) {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Without permission the stored state is not applied, and the views keep whatever
        // visibility they already have.
        if (!hasPermission()) {
            return;
        }

        panelVisible = !AppSettings.getInstance().isPanelHidden();
        setPanelVisible(panelVisible);

    }

    @Override
    protected void onPause() {
        super.onPause();

        AppSettings.getInstance().setPanelHidden(!panelVisible);
    }

    protected abstract void onPanelVisibilityChanged(boolean visible);

    protected abstract View getSecondaryPanel();

    protected abstract View createDiskAnalysisShortcut();

    protected abstract boolean isDrawerEnabled();

    protected boolean isSwipeEnabled() {
        return false;
    }

    public boolean getPanelLocked() {
        return panelLocked;
    }

    public void setPanelLocked(boolean locked) {
        panelLocked = locked;
    }

    public boolean getPanelVisible() {
        return panelVisible;
    }

    /**
     * Each view is changed only when its getter returns non-null, so a subclass without a shortcut
     * or secondary panel may return null. The subclass hook runs in both branches, after the views
     * are updated.
     */
    public void setPanelVisible(boolean panelVisible) {
        this.panelVisible = panelVisible;


        if (panelVisible) {
            if (createDiskAnalysisShortcut() != null) {
                createDiskAnalysisShortcut().setVisibility(View.VISIBLE);
            }
            if (getSecondaryPanel() != null) {
                getSecondaryPanel().setVisibility(View.VISIBLE);
            }

        } else {

            if (createDiskAnalysisShortcut() != null) {
                createDiskAnalysisShortcut().setVisibility(View.GONE);
            }
            if (getSecondaryPanel() != null) {
                getSecondaryPanel().setVisibility(View.GONE);
            }

        }

        onPanelVisibilityChanged(this.panelVisible);
    }

    protected abstract void showPanel();

    /**
     * Added to grid wrappers by attachDrawerCallback. Gestures are active only while
     * isDrawerEnabled() is true, and scaling only while rightPanelOpen is set.
     */
    GestureTouchListener drawerCallback = new GestureTouchListener() {
        @Override
        public boolean isGestureEnabled() {
            return isDrawerEnabled();
        }

        @Override
        public boolean defaultTouchResult() {
            return isSwipeEnabled();
        }

        // Pinch-close calls showPanel() when the panel is already shown; otherwise it only makes
        // the panel visible. Pinch-open hides a shown panel and does nothing when the panel is
        // already hidden.
        @Override
        public void onPinchClose() {
            if (DrawerActivity.this.panelVisible) {
                showPanel();
            } else {
                setPanelVisible(true);
            }
        }

        @Override
        public void onPinchOpen() {
            if (DrawerActivity.this.panelVisible) {
                setPanelVisible(false);
            }
        }

        @Override
        public boolean isScaleEnabled() {
            return rightPanelOpen;
        }

    };

    protected void attachDrawerCallback(BaseFileGridViewWrapper w) {
        w.addListener(drawerCallback);
    }
}
