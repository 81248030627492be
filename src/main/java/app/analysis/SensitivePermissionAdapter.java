/*
 * Binds sensitive-permission analysis results into an expandable RecyclerView list. Group rows
 * show an analysis item together with its expanded state, and child rows show one analysis child.
 * Each row kind inflates its own layout and hands binding to its own view holder. Taps on a
 * child's checkbox are forwarded to the optional ItemClickListener with that row's selection tag.
 * Group holders have their description hidden when they are recycled.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.analysis.viewholders.SensitivePermissionGroupViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.SensitivePermissionItemViewHolder;
import com.file.android.filemanaget.R;

public class SensitivePermissionAdapter extends BaseRecyclerAdapter<SensitivePermissionAnalysis.AnalysisItem, AnalysisData.AnalysisChild> {
    public interface ItemClickListener {
        void onItemClick(SelectableItem parent, AnalysisData.AnalysisChild item);
    }

    /**
     * May be null, in which case checkbox taps are ignored.
     */
    private ItemClickListener listener;

    public SensitivePermissionAdapter(Context c, ItemClickListener listener) {
        super(c);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the view itself while the
        // parent still supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.analysis_result_sensitive_permission_group_item, parent, false);
        return new SensitivePermissionGroupViewHolder(context, view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.analysis_result_sensitive_permission_item, parent, false);
        return new SensitivePermissionItemViewHolder(context, view);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, ItemHolder tag, final SensitivePermissionAnalysis.AnalysisItem group, boolean expanded) {
        SensitivePermissionGroupViewHolder viewHolder = (SensitivePermissionGroupViewHolder) holder;
        viewHolder.bindGroup(group, expanded);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final SelectableItem tag, final AnalysisData.AnalysisChild item) {
        SensitivePermissionItemViewHolder viewHolder = (SensitivePermissionItemViewHolder) holder;
        viewHolder.bindItem(item);

        // A fresh listener is set on every bind, so a reused holder reports the item and tag of
        // its current position rather than an earlier one.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(tag, item);
                }
            }
        });
    }

    /**
     * Hiding the description on recycle stops a reused group holder from showing text left over
     * from the row it was last bound to.
     */
    @Override
    public void onRecycleGroupViewHolder(RecyclerView.ViewHolder holder) {
        ((SensitivePermissionGroupViewHolder) holder).hideDescription();
    }
}
