/*
 * Feeds a device dialog's RecyclerView with a header row, one row per menu item and, for
 * non-compact devices, a final recommendation row. getItemViewType derives the row type from the
 * position (0 title, 1 function, 2 intro). onCreateViewHolder inflates the matching layout and
 * onBindViewHolder dispatches on the holder class. Function rows read items at position - 1
 * because the title takes position 0. compact comes from isEsDevice() and changes the row count.
 * blueTheme comes from hasAvTransport() and decides whether function rows respond to clicks.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.DeviceRecommendDialog;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public Context context;
  public LayoutInflater inflater;
  private OnMenuActionListener listener;
  private DlnaDevice device;
  private List<MenuItem2> items;
  private String wifiName;
  private boolean blueTheme;
  public boolean compact;

  public DeviceMenuAdapter(final Context context, final OnMenuActionListener listener,
      DlnaDevice device) {
    this.context = context;
    // compact removes the intro row; getItemCount, getItemViewType and bindIntroHolder all depend
    // on this flag.
    this.compact = device.isEsDevice();
    this.inflater = LayoutInflater.from(this.context);
    this.listener = listener;
    this.device = device;
    // buildItems reads context for its strings, so context must already be assigned, as it is
    // above.
    this.items = buildItems();
    this.wifiName = DlnaUtils.getWifiSsid();
    // Only when this is true do function rows get blue styling and a click listener; otherwise
    // they are drawn grey and get no listener from this adapter.
    this.blueTheme = this.device.hasAvTransport();
  }


  /**
   * An unknown viewType leaves vh null; getItemViewType only ever returns 0, 1 or 2.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh = null;
    switch (viewType) {
      case 0:
        View view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_home_device_title_item, parent, false);
        vh = new TitleHolder(view);
        break;
      case 1:
        View funcView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_home_device_function_item, parent, false);
        vh = new FunctionHolder(funcView);
        break;
      case 2:
        View introView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_home_device_intro_reco_item, parent, false);
        vh = new IntroHolder(introView);
        break;
    }

    return vh;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof TitleHolder) {
      bindTitleHolder((TitleHolder) holder);
    } else if (holder instanceof FunctionHolder) {
      bindFunctionHolder((FunctionHolder) holder, position);
    } else if (holder instanceof IntroHolder) {
      bindIntroHolder((IntroHolder) holder);
    }
  }

  private void bindIntroHolder(final IntroHolder holder) {
    if (!compact) {
      // The flag is stored in FeatureSettings under the device's friendly name; true hides the
      // background, and an unset key defaults to false, which shows it.
      boolean isDefaultBg = FeatureSettings.getInstance()
          .getBoolean(device.getFriendlyName(), false);

      if (isDefaultBg) {
        holder.background.setVisibility(View.GONE);
      } else {
        holder.background.setVisibility(View.VISIBLE);
      }
    } else {
      holder.background.setVisibility(View.GONE);
    }
  }

  private void bindFunctionHolder(FunctionHolder h, final int position) {
    // Positions 1 to items.size() map to item indexes 0 to size - 1. Any larger position returns
    // without binding.
    if (items == null || position > items.size()) {
      return;
    }
    //中间功能区
    h.descView.setText(items.get(position - 1).description);
    h.nameView.setText(items.get(position - 1).title);
    if (blueTheme) {
      h.descView.setTextColor(context.getResources().getColor(R.color.window_txt_color_b66));
      h.nameView.setTextColor(context.getResources().getColor(R.color.c_2274e6));
      h.arrowView.setImageDrawable(DensityUtils.tintDrawable(
          context.getResources().getDrawable(R.drawable.arrow_blue_new),
          context.getResources().getColor(R.color.c_2274e6)));

      // Every click notifies the listener first. Only position 1, the first menu item, then opens
      // the file selector for this device and logs the event.
      h.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          listener.onAction();
          if (position == 1) {
            DlnaDeviceFileSelectActivity.start(context, device);
            EventReporter.getInstance().logEventDefault("connect_device_dialog_cast");
          }
        }
      });
    } else {
      h.arrowView.setImageResource(R.drawable.ic_arrow_more_new);
      h.descView.setTextColor(context.getResources().getColor(R.color.c_33000000));
      h.nameView.setTextColor(context.getResources().getColor(R.color.c_33000000));
    }
  }

  private void bindTitleHolder(TitleHolder titleHolder) {
    titleHolder.closeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        listener.onAction();
      }
    });

    //顶部名字区域
    titleHolder.nameView.setText(device.getFriendlyName());
    titleHolder.moreView.setImageDrawable(DensityUtils.tintDrawable(
        context.getResources().getDrawable(R.drawable.toolbar_property),
        context.getResources().getColor(R.color.white)));
    titleHolder.moreView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        new DeviceRecommendDialog(context).show();
      }
    });
    titleHolder.wifiView.setText(wifiName);
  }

  @Override public int getItemViewType(int position) {
    //0 顶部title
    //1 功能区item
    //2 底部推荐item
    if (position == 0) {
      return 0;
    } else if (!compact) {
      // The last position is the intro row. Example with one item and not compact: the count is 3,
      // so position 2 gives 2 and position 1 gives 1.
      return position == getItemCount() - 1 ? 2 : 1;
    } else {
      return 1;
    }
  }

  @Override public int getItemCount() {
    // Example with one item: compact gives 1 + 1 = 2 rows, and otherwise the extra intro row gives
    // 3.
    return compact ? items.size() + 1 : items.size() + 1 + 1;
  }

  /**
   * Returns a single entry, the remote-play action with its description. It is public and also
   * called from the constructor.
   */
  public List<MenuItem2> buildItems() {
    List<MenuItem2> items = new ArrayList<>();

    MenuItem2 item = new MenuItem2(context.getString(R.string.action_remote_play_to),
        context.getString(R.string.home_device_detail_function_desc_dialog));
    items.add(item);
    return items;
  }

  class TitleHolder extends RecyclerView.ViewHolder {
    ImageView moreView;
    TextView nameView;
    TextView wifiView;
    ImageView closeView;

    public TitleHolder(View v) {
      super(v);
      nameView = v.findViewById(R.id.dialog_device_name_value);
      wifiView = v.findViewById(R.id.dialog_device_wifi_name_value);
      closeView = v.findViewById(R.id.dialog_device_img_close);
      moreView = v.findViewById(R.id.dialog_device_more_on_image);
    }
  }

  class FunctionHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    TextView descView;
    ImageView arrowView;

    public FunctionHolder(View v) {
      super(v);
      nameView = v.findViewById(R.id.dialog_home_device_function_name);
      descView = v.findViewById(R.id.dialog_home_device_function_Desc);
      arrowView = v.findViewById(R.id.more_functions_arrow);
    }
  }

  class IntroHolder extends RecyclerView.ViewHolder {
    RelativeLayout background;

    public IntroHolder(View v) {
      super(v);
      background = v.findViewById(R.id.device_recom_bg);
    }
  }

  /**
   * Called when the close icon is tapped and when any blue-theme function row is tapped.
   */
  public interface OnMenuActionListener {
    void onAction();
  }

  /**
   * MenuItem2 is a non-static inner class, so each instance holds a reference to its adapter.
   */
  public class MenuItem2 {
    public String title;
    public String description;

    public MenuItem2(String title, String description) {
      this.title = title;
      this.description = description;
    }
  }
}
