/*
 * Row holder that places a caller-supplied list of views inside one linear container, rebuilding
 * the container's children on every bind.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.file.android.filemanaget.R;

import java.util.List;

public class ClassifyItemHolder extends BaseItemHolder {
    private LinearLayout classifyContainer;

    public ClassifyItemHolder(Context context) {
        super(context, R.layout.file_transfer_item_classify);
    }

    @Override
    protected void initViews(View view) {
        classifyContainer = (LinearLayout) itemView.findViewById(R.id.send_classify_container);
    }

    @Override
    public void bindItem(Object data) {
        @SuppressWarnings("unchecked") List<View> views = (List<View>) data;
        classifyContainer.removeAllViews();
        for (View view : views) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            classifyContainer.addView(view, params);
        }
    }
}
