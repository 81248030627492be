/*
 * Shows the DLNA devices found on the network in a RecyclerView grid. The grid has a header with
 * the Wi-Fi name, the local device name and a scan action, plus an empty-state footer and a layout
 * naming the device that is playing. A DlnaSearcher started in initViews reports devices to a
 * listener, which edits the DeviceAdapter's list under a lock on that adapter and notifies the
 * HeaderFooterAdapter wrapping it. The scan action clears the list under the same lock and
 * restarts the search. Playback state comes from DlnaManager's current device and is rechecked on
 * each device update, on removal and on resume; the scanner stops when the page is hidden.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analysis.DeviceAdapter;
import app.analysis.DirectoryState;
import app.analysis.DlnaDevice;
import app.analysis.DlnaSearcher;
import app.analysis.DlnaUtils;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.DeviceDetailDialog;
import com.pelvorix.android.ui.view.HeaderFooterAdapter;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.text.MessageFormat;

public class DlnaDeviceView extends BaseViewPage{

    private RecyclerView deviceGridView;
    private HeaderFooterAdapter gridAdapter;
    private DeviceAdapter deviceAdapter;
    private DlnaSearcher.DeviceListener scanListener;
    private DlnaSearcher scanner;
    private TextView localDeviceNameView;
    private TextView wifiNameView;
    private View headerView;
    private View progressBar;
    private Button selectDeviceButton;
    private RelativeLayout selectFileLayout;
    private TextView playingOnView;

    public DlnaDeviceView(Activity activity, DirectoryState dr, PageConfig config) {
        super(activity, dr, config);
    }

    /**
     * Order matters here. The header is built before initListView adds it to the grid,
     * selectFileLayout is found before it is hidden, and the empty view exists before the scanner
     * starts, because the listener's callbacks show and hide it.
     */
    @Override
    protected void initViews() {
        deviceGridView = (RecyclerView) findView(R.id.device_grid_view);
        initProgressBar();
        initHeaderView();
        initSelectButton();
        hideSelectFileLayout();
        initEmptyView();
        initListView();
        initScanner();
    }

    private void initProgressBar() {
        progressBar = findView(R.id.device_progressBar);
    }

    private void initHeaderView() {
        headerView = View.inflate(context, R.layout.device_gridview_wrapper_top_view, null);
        wifiNameView = (TextView) headerView.findViewById(R.id.device_wifi_name);
        localDeviceNameView = (TextView) headerView.findViewById(R.id.local_device_name);
        updateWifiName();
        localDeviceNameView.setText(context.getString(R.string.home_local_device_name) + DlnaManager.getInstance().getLocalDeviceName());
        TextView scanAction = (TextView) headerView.findViewById(R.id.scan_action);
        scanAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceAdapter != null) {
                    showProgress();
                    hideEmptyView();
                    hideSelectFileLayout();
                    // Locks the adapter so that a scanner callback cannot edit the device list
                    // while it is cleared and the search restarts.
                    synchronized (deviceAdapter) {
                        deviceAdapter.getDevices().clear();
                        gridAdapter.notifyDataSetChanged();
                        if (scanner != null) {
                            scanner.startSearch(true);
                        }
                    }
                }
                // The event is logged even when no adapter exists yet.
                EventReporter.getInstance().logEventDefault("cast_page_scan");
            }
        });
    }

    private void initSelectButton() {
        selectDeviceButton = (Button) findView(R.id.select_device_action);
        selectDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlnaDevice dlnaDevice = DlnaManager.getInstance().getCurrentDevice();
                // File selection opens only when DlnaManager has a current device; otherwise the
                // tap does nothing.
                if (dlnaDevice != null) {
                    DlnaDeviceFileSelectActivity.start(context, dlnaDevice);
                }
            }
        });
        playingOnView = (TextView) findView(R.id.device_playing_on);
        selectFileLayout = (RelativeLayout) findView(R.id.device_select_file);
    }

    @Override
    protected void initEmptyView() {
        // The empty view is a separate inflated layout. showEmptyView later attaches it as a grid
        // footer rather than placing it in the page.
        emptyView = View.inflate(context, R.layout.mtd_content_empty_view_layout, null);
        emptyIconView = (ImageView) emptyView.findViewById(R.id.content_empty_iv);
        emptyIconView.setImageResource(R.drawable.none_device);
        emptyTextView = (TextView) emptyView.findViewById(R.id.content_empty_tv);
        emptyTextView.setText(R.string.cast_no_device);
    }

    @Override
    protected void initListView() {
        layoutManager = createLayoutManager();
        deviceGridView.setLayoutManager(layoutManager);
        deviceAdapter = new DeviceAdapter(context, 1);
        deviceAdapter.setOnItemClickListener(new DeviceAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap is dropped when StringUtils reports a fast click or when the position
                // yields no device.
                if ((!StringUtils.isFastClick()) && deviceAdapter != null) {
                    DlnaDevice dlnaDevice = deviceAdapter.getItem(position);
                    if (dlnaDevice == null) {
                        return;
                    }
                    showDeviceDialog(dlnaDevice);
                }
            }
        });
        // The header is added before the adapter is set, so it is part of the grid from the first
        // layout.
        gridAdapter = new HeaderFooterAdapter<>(deviceAdapter);
        gridAdapter.addHeader(headerView);
        deviceGridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    private void initScanner() {
        scanListener = new DlnaSearcher.DeviceListener() {
            @Override
            public void onDeviceUpdated(DlnaDevice device) {
                DlnaDeviceView.this.onDeviceAdded(device);
                hideEmptyView();
            }

            @Override
            public void onDeviceRemoved(final DlnaDevice device) {
                // Runs the listener's base handling before the device leaves the list.
                super.onDeviceRemoved(device);
                removeDeviceFromList(device);
            }

            @Override
            public void onStart() {
                showProgress();
                hideSelectFileLayout();
                hideEmptyView();
            }

            @Override
            public void onStop() {
                // When the search stops, the empty footer is shown only if no device was found.
                hideProgress();
                if (deviceAdapter != null) {
                    synchronized(deviceAdapter) {
                        if (deviceAdapter.getItemCount() == 0) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                        }
                    }
                }
            }
        };
        scanner = new DlnaSearcher(scanListener);
        scanner.start();
    }

    private void showDeviceDialog(DlnaDevice device) {
        if (device != null) {
            DeviceDetailDialog dialog = new DeviceDetailDialog(context, device);
            dialog.show();
        }

    }

    private void onDeviceAdded(final DlnaDevice device) {
        if (deviceAdapter != null) {
            synchronized (deviceAdapter) {
                // The position read before the update decides the notification. If
                // addOrUpdateDevice returns the same position, for example 2 and 2, the cell is
                // redrawn as changed. Any other position is reported as an insert, and -1 means
                // the grid is not notified.
                int orgPosition = deviceAdapter.indexOf(device);
                int newPosition = deviceAdapter.addOrUpdateDevice(device, false);
                if (newPosition != -1) {
                    if (orgPosition == newPosition) {
                        gridAdapter.notifyInnerItemChanged(newPosition);
                    } else {
                        gridAdapter.notifyInnerItemInserted(newPosition);
                    }
                }
            }

        }
        // Every device report also refreshes the Wi-Fi name and, for the current device, the
        // playing state.
        updateWifiName();
        refreshPlaybackState(device);
    }

    /**
     * 根据状态变换UI
     */
    private void refreshPlaybackState(DlnaDevice dlnaDevice) {
        DlnaDevice playingDevice = DlnaManager.getInstance().getCurrentDevice();
        if (playingDevice == null || dlnaDevice == null) {
            return;
        }
        // Only the current device affects the layout; reports about other devices leave it as it
        // is. For the current device, the layout is shown while it is playing and hidden
        // otherwise.
        if (dlnaDevice.equals(playingDevice)) {
            if (dlnaDevice.isPlaying()) {
                showPlayingOn(dlnaDevice);
            } else {
                hideSelectFileLayout();
            }
        }
    }

    private void showPlayingOn(DlnaDevice dlnaDevice) {
        showSelectFileLayout();
        if (playingOnView != null) {
            // MessageFormat fills the string resource's placeholders with the device's friendly
            // name.
            playingOnView.setText(MessageFormat.format(context.getString(R.string.cast_device_playng), dlnaDevice.getFriendlyName()));
        }
    }

    private void removeDeviceFromList(final DlnaDevice device) {
        if (deviceAdapter != null) {
            synchronized (deviceAdapter) {
                // removeDevice returns the removed position, or -1 when nothing was removed, in
                // which case the grid is not notified.
                int position = deviceAdapter.removeDevice(device, false);
                if (position != -1) {
                    gridAdapter.notifyInnerItemRemoved(position);
                }
            }
        }
        // Playback is still checked for the removed device. If it is the current device and not
        // playing, the layout is hidden.
        refreshPlaybackState(device);
    }

    @Override
    protected void loadWithParams(FileSystemEntry file, TypedMap param) {
        // Loading this page only records a view event; devices come from the scanner.
        EventReporter.getInstance().logEventDefault("cast_page_show");
    }

    @Override
    public void onHide() {
        super.onHide();
        // Scanning stops whenever the page is hidden.
        if (scanner != null) {
            scanner.stop();
        }

    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void setViewType(int viewType) {

    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showEmptyView() {
        // The empty view is added as a footer after the devices, so the header and its scan action
        // stay visible.
        gridAdapter.addFooter(emptyView, true);
    }

    @Override
    protected void hideEmptyView() {
        gridAdapter.removeFooter(emptyView);
    }


    private void showSelectFileLayout() {
        if (selectFileLayout != null) {
            selectFileLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideSelectFileLayout() {
        if (selectFileLayout != null) {
            selectFileLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageUrl() {
        return "dlna_device://";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_gridview_wrapper_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, the playing layout is rechecked against the current device and the Wi-Fi name
        // is read again.
        DlnaDevice playDevice = DlnaManager.getInstance().getCurrentDevice();
        refreshPlaybackState(playDevice);
        updateWifiName();
    }

    private void updateWifiName() {
        if (wifiNameView != null) {
            String wifiName = DlnaUtils.getWifiSsid();
            // The label and the SSID are joined directly, with no separator beyond what the string
            // resource holds.
            wifiNameView.setText(context.getString(R.string.home_device_detail_wifi_dialog) + wifiName);
        }
    }
}
