/*
 * Base for fragments that list one DLNA device's media. The subclass supplies the adapter through
 * createAdapter, and this class wires it into the recycler with a themed divider. The list is
 * redrawn whenever DlnaManager reports an update for the same device. setDevice must be called
 * before setupAdapter, because the adapter is built from the device field.
 */
package app.analysis;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.ui.recycler.ColorDividerDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.dlna.core.DlnaManager;
import com.file.android.filemanaget.R;

public abstract class MediaListFragment extends FileSelectFragment {

  protected DlnaDevice device;
  private DeviceCallback deviceListener;

  public void setDevice(DlnaDevice device) {
    this.device = device;
  }

  @Override protected void setupAdapter(Bundle savedInstanceState,
      final FragmentHandler fragmentHandler) {
    adapter = createAdapter(getActivity(), device, fragmentHandler);
    adapter.setOnItemClickListener(this);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

    setupDecoration();

    deviceListener = new DeviceCallback() {
      @Override public void onDeviceAdded(DlnaDevice newDevice) {

      }

      @Override public void onDeviceUpdated(DlnaDevice newDevice) {
        // Updates for other devices, by equals, are ignored, and added devices never trigger a
        // refresh.
        if (adapter != null && newDevice.equals(device)) {
          adapter.notifyDataSetChanged();
        }
      }
    };
    DlnaManager.getInstance().addListener(deviceListener);
  }

  protected void setupDecoration() {
    ColorDividerDecoration decoration = new ColorDividerDecoration(getActivity());
    decoration.setDividerHeight(1);
    decoration.setDividerColor(ThemeManager.getInstance()
        .getColor(R.color.analysis_result_detail_divider_color));
    recyclerView.addItemDecoration(decoration);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Matches the addListener call in setupAdapter, so the manager stops calling into this
    // fragment once its view is gone.
    DlnaManager.getInstance().removeListener(deviceListener);
  }

  @Override
  public void onItemClick(View v, int position) {

  }

  public abstract FileListAdapter createAdapter(Activity activity, DlnaDevice device,
      FragmentHandler fragmentHandler);
}
