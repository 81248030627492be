/*
 * Lets the user pick a DLNA device to cast one file to. Construction builds the view and then
 * starts a DlnaSearcher. The searcher's listener adds each device it finds to the DeviceAdapter
 * and switches the progress bar and the "no device" text. Dismissing the dialog stops the search.
 * Tapping a device asks DlnaManager to cast the given file with the caller's callback, and the
 * dialog stays open. The "more" icon opens DeviceRecommendDialog.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;
import app.analysis.DeviceAdapter;
import app.analysis.CastResultCallback;
import app.analysis.DlnaDevice;
import app.analysis.DlnaSearcher;

public class ChooseDevicesDialog extends BaseDialog {
    private DlnaSearcher deviceDiscoverer;
    private DeviceAdapter adapter;
    private DlnaSearcher.DeviceListener discoverListener;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * The file to cast. When it is null, tapping a device does nothing.
     */
    private FileSystemEntry path;
    private CastResultCallback callback;

    public ChooseDevicesDialog(Context context, FileSystemEntry path, CastResultCallback callback) {
        super(context);
        this.path = path;
        this.callback = callback;
        initDialog(context);
    }

    private void initDialog(Context context) {
        // The views and the adapter must exist before the search starts, because the listener
        // writes into them as soon as it fires.
        initView(context);
        // Touching outside does not close the dialog, but back does. Either way onDismiss runs and
        // stops the searcher.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (deviceDiscoverer != null) {
                    deviceDiscoverer.stop();
                }
            }
        });
        initDiscoverer();
    }

    private void initView(Context context) {
        View contentView = WrappedLayoutInflater.wrap(context).inflate(R.layout.dialog_choose_devices, null);
        setTitle(null);
        setContentView(contentView);

        ImageView imageView = (ImageView) findViewById(R.id.dialog_choose_device_more);
        // The toolbar_property icon is tinted with the c_2274e6 color before it is shown.
        imageView.setImageDrawable(DensityUtils.tintDrawable(mContext.getResources().getDrawable(R.drawable.toolbar_property),
                mContext.getResources().getColor(R.color.c_2274e6)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeviceRecommendDialog(mContext).show();
            }
        });

        ImageView closeView = (ImageView) findViewById(R.id.dialog_choose_device_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_device);
        emptyText = (TextView) findViewById(R.id.no_device);

        RecyclerView view = (RecyclerView) contentView.findViewById(R.id.recyclerview_choose_devices);
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        view.setLayoutManager(layoutManager);

        adapter = new DeviceAdapter(mContext, 0);
        view.setAdapter(adapter);
        // The adapter starts empty; devices arrive only through addDevice.
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new DeviceAdapter.ItemClickListener() {
            @Override
            public void onItemClick(android.view.View view1, int position) {
                //点击某一个设备时触发
                DlnaDevice device = adapter.getItem(position);
                // A tap is ignored when there is no file or when the adapter returns no device for
                // that position.
                if (path != null && device != null) {
                    // The dialog is not dismissed after casting, so the user can tap another
                    // device. The result goes to the caller's callback.
                    DlnaManager.getInstance().castFile(device, path, callback);
                }
            }
        });
    }

    private void initDiscoverer() {
        // addDevice and the count check in onStop both lock the adapter. A device added while
        // onStop checks is therefore either counted or added after the check, never half-added.
        discoverListener = new DlnaSearcher.DeviceListener() {
            @Override
            public void onDeviceUpdated(DlnaDevice device) {
                addDevice(device);
                hideEmptyText();
            }

            @Override
            public void onStart() {
                // A new search hides any "no device" text left over from an earlier search.
                showProgress();
                hideEmptyText();
            }

            @Override
            public void onStop() {
                // The empty text appears only once a search has stopped with zero devices, never
                // while searching.
                hideProgress();
                if (adapter != null) {
                    synchronized (adapter) {
                        if (adapter.getItemCount() == 0) {
                            showEmptyText();
                        } else {
                            hideEmptyText();
                        }
                    }
                }
            }
        };

        deviceDiscoverer = new DlnaSearcher(discoverListener);
        // Discovery begins at construction, before show is called.
        deviceDiscoverer.start();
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

    private void showEmptyText() {
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyText() {
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void addDevice(DlnaDevice device){
        if (adapter != null){
            synchronized (adapter){
                adapter.addDevice(device);
            }
        }
    }
}
