/*
 * Lays out menu items as buttons in two columns, even positions on the left and odd on the right,
 * so item i sits in row i / 2. bindItems sizes the grid to the list, creating or reusing holders
 * kept in itemViews and hiding surplus rows, then fills each button's icon and title. Taps run the
 * item's own click and then report it to the subclass through onItemClicked, with the index
 * shifted by indexOffset.
 */
package app.analysis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 两列菜单
 */
public abstract class DoubleColumnMenu implements BaseMenuPanel.MenuView
{
    protected List<ActionMenuItem> items = new LinkedList<ActionMenuItem>();
    /**
     * Holders keyed by grid position; entries stay after hiding so later growth reuses them.
     */
    private SparseArray<ItemHolder> itemViews = new SparseArray<ItemHolder>();
    private Context context;
    /**
     * Added to a tapped button's position before onItemClicked reports it, e.g. offset 8 and the
     * third button report 10.
     */
    private int indexOffset;
    private View rootView;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    private ThemeManager theme;
    private int rowCount;

    public DoubleColumnMenu(Context context, int indexOffset)
    {
        this.context = context;
        this.indexOffset = indexOffset;
        theme = ThemeManager.getInstance();
        initViews();
    }

    private void initViews()
    {
        rootView = WrappedLayoutInflater.wrap(context).inflate(R.layout.double_column_menu, null);
        leftColumn = (LinearLayout) rootView.findViewById(R.id.left);
        rightColumn = (LinearLayout) rootView.findViewById(R.id.right);
    }

    public abstract void onItemClicked(int index, ActionMenuItem item);

    protected ItemHolder createItemView(int i)
    {
        LinearLayout view = (LinearLayout) WrappedLayoutInflater.wrap(context).inflate(R.layout.item_double_column_menu, null);
        Button button = (Button) view.findViewById(R.id.button);
        view.findViewById(R.id.divider);

        ItemHolder holder = new ItemHolder();
        holder.container = view;
        holder.button = button;
        holder.button.setTag(i);
        holder.button.setOnClickListener(itemClickListener);
        holder.button.setOnLongClickListener(itemLongClickListener);
        return holder;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int i = (int) v.getTag();
            ActionMenuItem item = getItem(i);

            if (item != null)
            {
                item.performClick();
                // The item's own click runs first, then the subclass hears about it.
                onItemClicked(i + indexOffset, item);
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if (v != null && v.getTag() != null)
            {
                int i = (int) v.getTag();
                ActionMenuItem item = getItem(i);
                if (item != null && context != null)
                {
                    // Without a callback the long press shows the title as a short toast, using
                    // the string resource when no title text is set; otherwise the item's callback
                    // is notified.
                    if (item.getCallback() == null)
                    {
                        CharSequence title = item.getTitle();
                        if (title == null)
                        {
                            title = context.getString(item.getTitleResId());
                        }
                        Toaster.showText(context, title, Toast.LENGTH_SHORT);
                    } else
                    {
                        item.notifyCallback();
                    }
                }
            }
            // Returning true consumes the long press in every case, even when no item matched.
            return true;
        }
    };

    public ActionMenuItem getItem(int i)
    {
        // Any failed lookup, such as a position past the end of the list, returns null instead of
        // throwing.
        try
        {
            return items.get(i);
        } catch (Exception e)
        {
            return null;
        }
    }

    @Override public void bindItems(List<ActionMenuItem> items)
    {
        this.items = items;

        int size = items.size();
        // Rounds up: 5 items need 3 rows, 4 items need 2, and 0 items need none.
        int newRowCount = (size + 1) / 2;

        // 添加或隐藏行
        if (newRowCount != rowCount)
        {
            updateRowCount(newRowCount);
        }

        // 刷新每个item的数据
        for (int i = 0; i < size; i++)
        {
            ActionMenuItem item = items.get(i);
            ItemHolder holder = itemViews.get(i);
            boolean isLastRow = i / 2 + 1 == rowCount;
            bindItem(item, holder, isLastRow);
        }

        // 如果是单行，最后一行要是透明的
        if (size % 2 == 1)
        {
            // An odd count leaves the right slot of the last row empty, e.g. position 5 for 5
            // items; it is bound with the first item and made invisible, so it keeps its space
            // without showing anything.
            ItemHolder holder = itemViews.get(size);
            if (holder != null)
            {
                ActionMenuItem item = items.get(0);
                bindItem(item, holder, false);
                holder.container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Growing sets up positions for the new rows and shrinking hides the surplus with GONE; e.g.
     * going from 1 to 3 rows handles positions 2 to 5.
     */
    private void updateRowCount(int newRowCount)
    {
        int oldRowCount = rowCount;
        if (newRowCount > oldRowCount)
        {
            for (int i = oldRowCount * 2; i < newRowCount * 2; i++)
            {
                ItemHolder holder = itemViews.get(i);
                if (holder == null)
                {
                    holder = createItemView(i);
                    itemViews.put(i, holder);
                    // Even positions go to the left column and odd ones to the right, so each row
                    // gets one of each.
                    if (i % 2 == 0)
                    {
                        leftColumn.addView(holder.container);
                    } else
                    {
                        rightColumn.addView(holder.container);
                    }
                }
                holder.reset();
            }
        } else if (newRowCount < oldRowCount)
        {
            for (int i = newRowCount * 2; i < rowCount * 2; i++)
            {
                ItemHolder holder = itemViews.get(i);
                holder.hide();
            }
        }
        rowCount = newRowCount;
    }

    private void bindItem(ActionMenuItem item, ItemHolder holder, boolean isLastRow)
    {
        Button button = holder.button;

        Drawable icon = item.getIcon();

        // 添加图标
        if (icon == null)
        {
            // Without an icon, the group key's theme drawable is tinted and stored on the item so
            // later binds reuse it.
            icon = DensityUtils.tintDrawable(theme.getDrawable(item.getGroupKey()), theme.getColor(R.color.tint_popmenu_item_icon));
            item.withIcon(icon);
        } else
        {
            // Wrapper drawables are tinted in place; any other icon is swapped for the tinted
            // result, which is not stored back on the item.
            if (icon instanceof DrawableWrapper)
            {
                DrawableTint.applyTint(icon, theme.getColor(R.color.tint_popmenu_item_icon));
            } else
            {
                icon = DensityUtils.tintDrawable(icon, theme.getColor(R.color.tint_popmenu_item_icon));
            }
        }
        int lengthPixel = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // setCompoundDrawables draws with the bounds already set, so the icon is sized to the
        // dp_20 dimension first.
        icon.setBounds(0, 0, lengthPixel, lengthPixel);
        button.setCompoundDrawables(icon, null, null, null);

        // 添加标题
        CharSequence title = item.getTitle();
        if (title == null)
        {
            button.setText(item.getTitleResId());
        } else
        {
            button.setText(title);
        }

        holder.show();
    }

    @Override public View getView()
    {
        return rootView;
    }

    public class ItemHolder
    {
        private View container;
        private Button button;

        public void reset()
        {
            container.setVisibility(View.VISIBLE);
            button.setCompoundDrawables(null, null, null, null);
            button.setText(null);
        }

        public void show()
        {
            container.setVisibility(View.VISIBLE);
        }

        public void hide()
        {
            // GONE removes the row from layout, unlike the INVISIBLE filler slot that keeps its
            // space.
            container.setVisibility(View.GONE);
        }
    }
}
