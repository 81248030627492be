/*
 * Replaces the base panel's layout with a SingleColumnMenu pinned to the top right, whatever the
 * value of textInBottom. Because initViews runs from the superclass constructor, it uses only
 * inherited fields. When the context provides anchor bounds, the menu sits a fixed 44 dp below the
 * overlay's top. Its height is the anchor height minus 44 dp and 10 dp: if those two dimens
 * resolve to 132 and 30 px, an anchor 1000 px tall gives 838 px.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.utils.DeviceUtils;
import com.file.android.filemanaget.R;

public abstract class TopRightMenuPanel extends BaseMenuPanel {
    /**
     * textInBottom reaches the base class, but this initViews never reads it.
     */
    public TopRightMenuPanel(Context context, boolean textInBottom) {
        super(context, textInBottom);
    }

    @Override
    protected void initViews() {
        container = new LinearLayout(context) {
            public boolean dispatchKeyEvent(KeyEvent event) {
                return handleKey(event) || super.dispatchKeyEvent(event);
            }
        };
        Rect decorRect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);
        int vTop = decorRect.top;
        params = new WindowManager.LayoutParams();
        params.width = -1;
        params.height = DeviceUtils.getScreenHeight(context) - vTop;
        params.format = -2;

        params.y = vTop;
        container.setVisibility(8);
        container.setBackgroundDrawable(null);
        container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(-2, -2);

        // maxItems is already 5 at this point, because base-class field initializers run before
        // initViews.
        menuView = new SingleColumnMenu(context, maxItems) {
            @Override
            public void onItemClicked(int position, ActionMenuItem item) {
                TopRightMenuPanel.this.dismiss();
            }
        };
        container.setGravity(Gravity.RIGHT | Gravity.TOP);

        int topMs = 0;
        Context ownerContext = context;
        if (ownerContext instanceof AnchorBoundsProvider) {
            Rect anchorBounds = ((AnchorBoundsProvider) ownerContext).getAnchorBounds();
            if (anchorBounds != null) {
                Rect anchorRect = anchorBounds;
                // Unlike the base layout, the top margin is a fixed dimen rather than being taken
                // from the anchor's top.
                topMs = this.context.getResources().getDimensionPixelSize(R.dimen.dp_44);
                menuParams.topMargin = topMs;
                int anchorHeight = anchorRect.height();
                menuParams.height = anchorHeight - topMs - this.context.getResources().getDimensionPixelSize(R.dimen.dp_10);
                menuParams.rightMargin = this.context.getResources().getDimensionPixelSize(R.dimen.dp_4);
            }
        }
        container.addView(menuView.getView(), menuParams);
    }

}
