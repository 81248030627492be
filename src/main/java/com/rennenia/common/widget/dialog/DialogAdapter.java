/*
 * Feeds the builder's item list to a RecyclerView, creating each row holder by reflection from the
 * class registered for the item's view type and falling back to EmptyViewHolder. It keeps its own
 * selected index, seeded from the builder, and tells each holder whether its row is the selected
 * one. Row clicks go to a single OnItemClickListener, which CustomDialog uses to move the
 * selection and forward the click.
 */
package com.rennenia.common.widget.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.common.widget.dialog.vh.EmptyViewHolder;

import java.lang.reflect.Constructor;

/**
 * DialogAdapter 适配器策略如下：
 * <p/>
 * 列表内容通过 RecyclerView 展示, 每种 viewType 对应 builder 中注册的 ViewHolder Class,
 * 通过反射创建; 创建失败时使用 EmptyViewHolder
 */
public class DialogAdapter extends RecyclerView.Adapter {
    protected CustomDialog.CustomDialogBuilder builder;
    protected OnItemClickListener itemClickListener;
    /**
     * Copied from the builder at construction; later changes go through setSelectedIndex, not
     * through the builder.
     */
    protected int selectedIndex;

    public DialogAdapter(CustomDialog.CustomDialogBuilder builder) {
        this.builder = builder;
        this.selectedIndex = builder.selectedIndex;
    }

    @Override
    public int getItemViewType(int position) {
        DialogItem item = getItem(position);
        // A position past the end of the list yields type 0.
        return item != null ? item.viewType : 0;
    }

    public AbstractDialogViewHolder createHolder(ViewGroup pattern, int viewType) {
        // 需要使用反射来进行具体的 Constructor 的 Invoke
        AbstractDialogViewHolder holder = null;
        if (builder != null) {
            // Needs a public constructor taking one ViewGroup. A missing type id, a class without
            // that constructor or a constructor that throws is caught here, and the row ends up
            // with the EmptyViewHolder below.
            try {
                Class clazz = builder.viewHolderTypes.get(viewType);
                Constructor constructor = clazz.getConstructor(ViewGroup.class);
                holder = (AbstractDialogViewHolder) constructor.newInstance(pattern);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(holder == null) {
            holder = new EmptyViewHolder(pattern);
        }
        return holder;
    }

    public void bindHolder(final AbstractDialogViewHolder holder, final int position) {
        if (holder == null) return;
        final DialogItem item = getItem(position);
        // 绑定数据
        holder.onBindData(item, position == selectedIndex);
        // The click handler captures the position and item of this bind; a later rebind replaces
        // it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder, item);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AbstractDialogViewHolder) holder, position);
    }

    protected DialogItem getItem(int position){
        return builder != null && builder.items != null && position < builder.items.size() ? builder.items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return builder != null && builder.items != null ? builder.items.size() : 0;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinds every row so the old selection is cleared and the new one drawn.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AbstractDialogViewHolder holder, DialogItem item);
    }

    /**
     * viewType is fixed at construction and must be an id returned by addViewHolderType on the
     * same builder.
     */
    public static class DialogItem {
        public CharSequence text;
        public boolean checked;
        public Object value;
        private int viewType;

        public DialogItem(int viewType) {
            this.viewType = viewType;
        }
    }
}
