/*
 * Gives card renderers a shared flow. createView inflates the layout named by layoutName through
 * the card factory, and bind checks the card's type at run time before handing the cast card to
 * the subclass's bindCard. Subclasses read layoutName, and the listener given to setListener,
 * while binding.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/**
 * Base of the renderers that inflate the card layout of a style name and fill it in from one
 * type of card. Cards of any other type are ignored; an exception while filling in is printed and
 * leaves the view partly bound.
 */
public abstract class StyledCardRenderer<T extends CmsCard> implements CardRenderer {
    private final String name;
    /**
     * The type parameter T is erased at run time, so this Class object does the instance check and
     * the cast in bind.
     */
    private final Class<T> cardType;
    protected final String layoutName;
    /**
     * Set by setListener and null until then; subclasses use it as it stands.
     */
    protected CardClickListener listener;

    protected StyledCardRenderer(String name, Class<T> cardType, String layoutName) {
        this.name = name;
        this.cardType = cardType;
        this.layoutName = layoutName;
    }

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        // attachToRoot is false because the list attaches the returned view itself; the parent
        // only supplies the layout parameters.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        // A null card also fails isInstance and is skipped. position and adapter are not used
        // here.
        if (!cardType.isInstance(cardData)) {
            return;
        }
        try {
            bindCard(view, cardType.cast(cardData), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the view from a card of this renderer's type.
     */
    protected abstract void bindCard(View view, T card, Context context) throws Exception;
}
