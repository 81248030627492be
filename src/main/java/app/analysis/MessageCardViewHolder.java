/*
 * Adds nothing to AdItemViewHolder and passes the context, view and card type string straight to
 * it.
 */
package app.analysis;

import android.content.Context;
import android.view.View;

/**
 * Holder of one card in the message box list; the card renderer fills its view when bound.
 */
public class MessageCardViewHolder extends AdItemViewHolder {

    public MessageCardViewHolder(Context context, View itemView, String type) {
        super(context, itemView, type);
    }
}
