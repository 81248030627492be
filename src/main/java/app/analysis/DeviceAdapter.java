/*
 * Keeps the found DLNA devices for a RecyclerView and maps positions to devices. addOrUpdateDevice
 * and removeDevice match devices by equality and, when asked, send the matching fine-grained
 * notify call. getDevices hands out the live list, so changes made through it need a manual
 * notify. A click looks its device up again at click time and reports that index to the listener.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The DLNA devices a search found, in the order found, one row each with the device's name. The
 * style argument says where the list shows (0 a dialog's list, 1 the device page's grid); both
 * show the same rows. Callers that change the list from search callbacks lock on the adapter.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<DlnaDevice> devices = new ArrayList<DlnaDevice>();
    private ItemClickListener listener;

    public DeviceAdapter(Context context, int style) {
        this.context = context;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public List<DlnaDevice> getDevices() {
        // The live list, not a copy. Edits made through it bypass every notify call.
        return devices;
    }

    /** The device at position, or null when there is none. */
    public DlnaDevice getItem(int position) {
        // Out-of-range positions, including -1 from indexOf, give null instead of throwing.
        return position >= 0 && position < devices.size() ? devices.get(position) : null;
    }

    public int indexOf(DlnaDevice device) {
        return devices.indexOf(device);
    }

    /** Adds the device, or updates it when it is listed, and shows the change. */
    public void addDevice(DlnaDevice device) {
        addOrUpdateDevice(device, true);
    }

    /**
     * Replaces the listed device equal to device, or adds it at the end. Returns its
     * position, or -1 for no device; notify shows the change at once.
     */
    public int addOrUpdateDevice(DlnaDevice device, boolean notify) {
        if (device == null) {
            return -1;
        }
        // Matching uses equals, so a new object equal to a listed device replaces it in place and
        // keeps its row.
        int position = devices.indexOf(device);
        if (position >= 0) {
            // Example: with [A, B] and a B2 equal to B, B2 replaces B at 1 and 1 is returned. An
            // unknown C would be appended at 2.
            devices.set(position, device);
            if (notify) {
                notifyItemChanged(position);
            }
            return position;
        }
        position = devices.size();
        devices.add(device);
        if (notify) {
            notifyItemInserted(position);
        }
        return position;
    }

    /** Drops the device; returns the position it had, or -1 when it was not listed. */
    public int removeDevice(DlnaDevice device, boolean notify) {
        int position = devices.indexOf(device);
        if (position >= 0) {
            devices.remove(position);
            if (notify) {
                // With notify false, the caller must refresh the view itself, or RecyclerView's
                // positions fall out of step with the list.
                notifyItemRemoved(position);
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.device_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // The device object is captured, not the bound position, because that position can be
        // stale by click time after inserts or removals.
        final DlnaDevice device = devices.get(position);
        holder.name.setText(device.getFriendlyName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position in this adapter's list, also when a HeaderFooterAdapter wraps it.
                int current = devices.indexOf(device);
                // A device removed since binding gives -1, and the click is dropped.
                if (listener != null && current >= 0) {
                    listener.onItemClick(v, current);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_device_name);
        }
    }
}
