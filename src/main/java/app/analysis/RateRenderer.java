/*
 * Renders the rate card from a fixed layout resource rather than from the layout name. The layout
 * name is used only when binding the button.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.file.android.filemanaget.R;

public class RateRenderer implements CardRenderer {
    private String layoutName;
    private CardClickListener listener;

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    public RateRenderer(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public String getName() {
        return "rate";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_style_rate, parent, false);
    }

    /**
     * There is no type check or catch here: any CmsCard is accepted, the button gets null text,
     * and an exception from bindButton reaches the caller.
     */
    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        CardFactory.bindButton(view, cardData, listener, null, layoutName);
    }
}
