/*
 * Contract for turning a CmsCard into a list view: one call creates the view and another fills it
 * for a position, using a click listener set beforehand and a name that identifies the renderer.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;

public interface CardRenderer {

    View createView(ViewGroup parent, Context context);

    void bind(View view, CmsCard card, Context context, int position, RecyclerView.Adapter adapter);

    void setListener(CardClickListener listener);

    String getName();
}
