/*
 * Lays out a dialog entirely in code: a vertical root holds a title, a message, a content
 * container that takes the spare height, and a right-aligned bar of three buttons, each part
 * hidden until it has something to show. Button slots are indexed 0 positive, 1 neutral, 2
 * negative. A click goes through onButtonClick, which calls the slot's listener with the matching
 * DialogInterface constant and dismisses when the slot has no listener or autoDismiss is on. List
 * helpers build a ListView and make it the content, replacing any earlier content. Builder stores
 * every part, creates the dialog once and then forwards most setter calls to it.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Common frame of the app's dialogs: a title, an optional message, a content area that subclasses
 * fill with setContentView, and up to three buttons (confirm/left, middle, cancel/right). A button
 * click goes to its listener, which dismisses the dialog itself; a button without a listener just
 * dismisses it. Builder offers the AlertDialog-style way to put one together.
 */
public class BaseDialog extends Dialog {
    /**
     * The context given to the constructor, used for strings, inflation and list views.
     */
    protected Context mContext;
    /**
     * The view last set with setContentView, or null.
     */
    protected View mContentView;
    /**
     * Holds the content view; setContentView replaces what is in it.
     */
    protected FrameLayout mContentContainer;

    /**
     * Installed as the window content through super.setContentView, since this class's own
     * setContentView only fills the content container.
     */
    private final LinearLayout rootView;
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttonBar;
    // Positive (confirm, left), neutral (middle) and negative (cancel, right), in that order
    private final Button[] buttons = new Button[3];
    /**
     * listeners[i] belongs to buttons[i], and a null entry makes that button just dismiss. The
     * buttons sit in the bar in reverse order, so slot 0 is rightmost.
     */
    private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
    /**
     * The ListView last made by setItems or setAdapter; setItemsEnable acts on it, and it stays
     * referenced even after other content replaces it.
     */
    private ListView listView;
    /**
     * Read only when a list is built, so it must be set before setItems or setAdapter to have an
     * effect.
     */
    private boolean selectable = true;
    /** With true a click on a button or an item that has a listener also dismisses the dialog. */
    private boolean autoDismiss = false;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Android requires window features to be requested before content is added, so this comes
        // before super.setContentView at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16 dp in pixels, with half of it used for the smaller gaps; at density 2 that is 32 and
        // 16 pixels.
        int pad = dp(16);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(pad, pad, pad, pad / 2);
        titleView.setVisibility(View.GONE);
        rootView.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(pad, pad / 2, pad, pad / 2);
        messageView.setVisibility(View.GONE);
        rootView.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentContainer = new FrameLayout(context);
        // Height 0 with weight 1 lets the content take whatever height the title, message and
        // buttons leave, and shrink when the dialog is bounded.
        rootView.addView(mContentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1f));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        // End gravity packs the visible buttons against the end edge.
        buttonBar.setGravity(Gravity.END);
        buttonBar.setPadding(pad / 2, 0, pad / 2, pad / 2);
        // Stays hidden until setButton makes at least one button visible.
        buttonBar.setVisibility(View.GONE);
        rootView.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shown left to right as negative, neutral, positive, the Android order.
        for (int i = 2; i >= 0; i--) {
            // A final copy of the loop index for the click listener, so each button reports its
            // own slot.
            final int index = i;
            // Borderless style from the platform theme.
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(index);
                }
            });
            // Stored by slot index although added to the bar in reverse, so buttons[0] is the
            // positive button at the far end.
            buttons[i] = button;
            buttonBar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The overridden setContentView would try to put the root inside its own child container,
        // so the base method is called.
        super.setContentView(rootView);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 16 dp at density 1.5 is 24 plus 0.5, truncated to 24.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void onButtonClick(int index) {
        DialogInterface.OnClickListener listener = listeners[index];
        // With a listener and autoDismiss off, the dialog stays open, so the listener decides, for
        // example after checking input, whether to dismiss.
        if (listener != null) {
            listener.onClick(this, whichOf(index));
            if (autoDismiss) {
                // Runs after the listener, so the listener still sees the dialog open.
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    private static int whichOf(int index) {
        // Maps the slot to BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE so listeners can
        // tell which button was pressed; any index past 1 counts as negative.
        switch (index) {
            case 0:
                return DialogInterface.BUTTON_POSITIVE;
            case 1:
                return DialogInterface.BUTTON_NEUTRAL;
            default:
                return DialogInterface.BUTTON_NEGATIVE;
        }
    }

    private void setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
        // The listener is stored even when text is null, but a hidden button cannot be clicked.
        listeners[index] = listener;
        buttons[index].setText(text);
        buttons[index].setVisibility(text == null ? View.GONE : View.VISIBLE);
        boolean any = false;
        // The bar is shown while any of the three buttons is visible; after hideAllButtons all are
        // gone and so is the bar.
        for (Button b : buttons) {
            any |= b.getVisibility() == View.VISIBLE;
        }
        buttonBar.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /**
     * The text of a string resource; 0 gives null.
     */
    private static CharSequence text(Context context, int resId) {
        // Lets callers pass 0 to hide a title, message or button.
        return resId == 0 ? null : context.getText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the title view, so it leaves no blank padded row.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(text(mContext, titleId));
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // Same hiding rule as the title.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(text(mContext, messageId));
    }

    /**
     * Puts the view into the content area, replacing the earlier content.
     */
    @Override
    public void setContentView(View view) {
        // Clearing first keeps at most one view in the container; a null view just empties it.
        mContentContainer.removeAllViews();
        mContentView = view;
        if (view != null) {
            // A view that already has a parent cannot be added again, so it is taken out of its
            // old parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The view's own layout size is replaced: full width, with height set by its content.
            mContentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with the container as parent for its layout attributes but not attached;
        // setContentView(View) adds it.
        setContentView(LayoutInflater.from(mContext).inflate(layoutResID, mContentContainer, false));
    }


    /**
     * Returns the button, so that the caller can enable it as the input allows.
     */
    public Button setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Slot 0 is the positive button, shown rightmost.
        setButton(0, text, listener);
        return buttons[0];
    }

    public void setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
        // A text id of 0 hides the button.
        setConfirmButton(text(mContext, textId), listener);
    }

    public void setMiddleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Slot 1, between the other two.
        setButton(1, text, listener);
    }

    public void setMiddleButton(int textId, DialogInterface.OnClickListener listener) {
        setMiddleButton(text(mContext, textId), listener);
    }

    public void setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Slot 2 is the negative button, shown leftmost.
        setButton(2, text, listener);
    }

    public void setCancelButton(int textId, DialogInterface.OnClickListener listener) {
        setCancelButton(text(mContext, textId), listener);
    }

    /**
     * Same slot as the confirm button, the rightmost one.
     */
    public void setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setConfirmButton(text, listener);
    }

    /**
     * Same slot as the cancel button, the leftmost one.
     */
    public void setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    /**
     * Shows this one button and hides the other two.
     */
    public void setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Clears the texts and listeners of the other slots before filling slot 0.
        hideAllButtons();
        setConfirmButton(text, listener);
    }

    public void hideAllButtons() {
        for (int i = 0; i < buttons.length; i++) {
            // Null text hides each button and clears its listener.
            setButton(i, null, null);
        }
    }

    public Button getConfirmButton() {
        return buttons[0];
    }

    /**
     * When false, list items show no check mark and a click only reports the position.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Shows the items as a list in the content area; checkedItem -1 checks none. A click reports
     * the position to the listener, or dismisses the dialog when there is none.
     */
    public void setItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        // Single-choice rows carry a check mark; plain rows do not.
        int layout = selectable ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_1;
        setAdapter(new ArrayAdapter<CharSequence>(mContext, layout, items), checkedItem, listener);
    }

    /**
     * Shows the items with check boxes, checked as the array says; a click toggles the item and
     * reports its position. The icons array may be null.
     */
    public void setItems(Drawable[] icons, CharSequence[] items, boolean[] checkedItems,
                         final DialogInterface.OnClickListener listener) {
        // Always a multiple-choice layout, whatever selectable says.
        ListAdapter adapter = iconAdapter(android.R.layout.simple_list_item_multiple_choice, icons, items);
        listView = new ListView(mContext);
        listView.setAdapter(adapter);
        // The ListView toggles the checks itself; the listener learns only the position and can
        // read the states from the ListView.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        if (checkedItems != null) {
            // Copies only as many states as both arrays have; the rest stay unchecked.
            for (int i = 0; i < checkedItems.length && i < items.length; i++) {
                listView.setItemChecked(i, checkedItems[i]);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click here never dismisses the dialog, with or without a listener, unlike
                // single-choice lists.
                if (listener != null) {
                    listener.onClick(BaseDialog.this, position);
                }
            }
        });
        setContentView(listView);
    }

    /**
     * Shows the items as setItems(items, checkedItem, listener) does, each with its icon at its
     * start; the icons array may be null.
     */
    public void setItems(Drawable[] icons, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        int layout = selectable ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_1;
        // Same layout rule and click handling as setItems without icons, through setAdapter.
        setAdapter(iconAdapter(layout, icons, items), checkedItem, listener);
    }

    private ListAdapter iconAdapter(int layout, final Drawable[] icons, CharSequence[] items) {
        return new ArrayAdapter<CharSequence>(mContext, layout, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Rows past the end of the icons array, or whose view is not a TextView, get no
                // icon set here; the drawable goes at the start side of the text.
                if (icons != null && position < icons.length && view instanceof TextView) {
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(icons[position], null, null, null);
                }
                return view;
            }
        };
    }

    /** Whether the list items take clicks; they do until false is set. */
    public void setItemsEnable(boolean enable) {
        // Does nothing before a list exists.
        if (listView != null) {
            listView.setEnabled(enable);
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setAdapter(ListAdapter adapter, int checkedItem, final DialogInterface.OnClickListener listener) {
        listView = new ListView(mContext);
        listView.setAdapter(adapter);
        // When not selectable, the list has no choice mode and checkedItem is ignored.
        if (selectable) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                listView.setItemChecked(checkedItem, true);
                // Also scrolls so the checked row is in view: checkedItem 3 in a long list opens
                // with row 3 checked and shown.
                listView.setSelection(checkedItem);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same dismiss rule as the buttons: no listener dismisses, and a listener
                // keeps the dialog open unless autoDismiss is on.
                if (listener != null) {
                    listener.onClick(BaseDialog.this, position);
                    if (autoDismiss) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });
        // Replaces any content set before, including an earlier list.
        setContentView(listView);
    }


    /**
     * Lets the soft keyboard come up with the dialog, for dialogs that take typed input.
     */
    public void requestInputMethod() {
        // STATE_VISIBLE asks for the keyboard when the window gains focus; ADJUST_RESIZE shrinks
        // the window so the fields stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Collects the dialog's parts and creates it in one go, in the manner of AlertDialog.Builder.
     * Changes made after create() also reach the dialog already created.
     */
    public static class Builder {
        private final Context context;
        /**
         * Null until create(); once set, most setters also apply their value to this dialog.
         */
        public BaseDialog dialog;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        /**
         * Indexed by the same slots as the dialog: 0 positive, 1 neutral, 2 negative.
         */
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private CharSequence[] items;
        private ListAdapter adapter;
        /**
         * -1 checks no item.
         */
        private int checkedItem = -1;
        private boolean selectable = true;
        private DialogInterface.OnClickListener itemListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private Drawable[] icons;
        private boolean autoDismiss = false;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setTitle(CharSequence title) {
            this.title = title;
            // Forwarded so changes after create() reach the open dialog.
            if (dialog != null) dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            // An id of 0 gives a null title, which hides it.
            return setTitle(text(context, titleId));
        }

        public Builder setTitleText(CharSequence title) {
            return setTitle(title);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            if (dialog != null) dialog.setMessage(message);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(text(context, messageId));
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            if (dialog != null) dialog.setContentView(view);
            return this;
        }

        public Builder setView(View view) {
            return setContentView(view);
        }

        /**
         * Uses the dialog's private setButton, reachable because Builder is nested in BaseDialog.
         */
        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            if (dialog != null) dialog.setButton(index, text, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text(context, textId), listener);
        }

        public Builder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public Builder setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public Builder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Left means the negative slot, drawn leftmost.
            return setNegativeButton(text, listener);
        }

        public Builder setLeftButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(text(context, textId), listener);
        }

        public Builder setMiddleButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNeutralButton(text, listener);
        }

        public Builder setMiddleButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(textId, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text(context, textId), listener);
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public Builder setCancelButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        /**
         * Right means the positive slot, drawn rightmost.
         */
        public Builder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public Builder setRightButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public Builder setSelectable(boolean selectable) {
            // Only read by create(); a dialog already created keeps its setting.
            this.selectable = selectable;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setItems(items, -1, listener);
        }

        public Builder setItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            // Items replace an adapter and any icons set before, so whichever of setItems and
            // setAdapter is called last decides the list. This is not forwarded to a created
            // dialog.
            this.items = items;
            this.icons = null;
            this.adapter = null;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        /** Items with an icon each (icons may be null), as setItems(items, checkedItem, listener). */
        public Builder setItems(Drawable[] icons, CharSequence[] items, int checkedItem,
                                DialogInterface.OnClickListener listener) {
            // Called first because it clears icons, which are set afterwards.
            setItems(items, checkedItem, listener);
            this.icons = icons;
            return this;
        }

        /** With true a click that a listener takes also dismisses the dialog (false by default). */
        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            if (dialog != null) dialog.setAutoDismiss(autoDismiss);
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            // Forces check marks on so the checked item shows.
            this.selectable = true;
            return setItems(items, checkedItem, listener);
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            this.items = null;
            // Adapter lists start with nothing checked.
            this.checkedItem = -1;
            this.itemListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            if (dialog != null) dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            if (dialog != null) dialog.setOnCancelListener(listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            if (dialog != null) dialog.setOnDismissListener(listener);
            return this;
        }

        /**
         * Creates the dialog once; later calls return the same dialog.
         */
        public BaseDialog create() {
            // Repeat calls return the same dialog, so values stored since then reach it only
            // through the forwarding setters.
            if (dialog != null) {
                return dialog;
            }
            BaseDialog d = new BaseDialog(context);
            d.setTitle(title);
            d.setMessage(message);
            // selectable and autoDismiss are applied before the list is built because setItems and
            // setAdapter read them.
            d.setSelectable(selectable);
            d.setAutoDismiss(autoDismiss);
            // Only one content is used, in this order: items with icons, plain items, adapter,
            // then a content view; a content view set alongside items is dropped.
            if (items != null && icons != null) {
                d.setItems(icons, items, checkedItem, itemListener);
            } else if (items != null) {
                d.setItems(items, checkedItem, itemListener);
            } else if (adapter != null) {
                d.setAdapter(adapter, checkedItem, itemListener);
            } else if (contentView != null) {
                d.setContentView(contentView);
            }
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    // Slots without text are skipped and stay hidden.
                    d.setButton(i, buttonTexts[i], buttonListeners[i]);
                }
            }
            d.setCancelable(cancelable);
            d.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Listeners are set only when given.
            if (cancelListener != null) d.setOnCancelListener(cancelListener);
            if (dismissListener != null) d.setOnDismissListener(dismissListener);
            dialog = d;
            return d;
        }

        /**
         * The dialog made by create() or show(), or null before that.
         */
        public BaseDialog getDialog() {
            return dialog;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public BaseDialog show() {
            // show() also creates, so a second show() shows the same dialog again.
            BaseDialog d = create();
            d.show();
            return d;
        }
    }
}
