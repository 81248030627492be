/*
 * A card view for one lockable feature. bind looks up the card's text and icon by the LockItem's
 * name. It then shows either a locked state, whose click is routed through UnlockController, or an
 * unlocked state that reports clicks straight to the OnCardClickListener. The source string picks
 * the theme and is passed on as the unlock request's origin and route.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.file.android.filemanaget.R;

import app.analysis.LockItem;

public class UnlockCardView extends LinearLayout {
    private String source;

    private RoundedImageView imgIcon;
    private TextView txtTitle;
    private TextView txtDesc;
    private TextView txtBtn;

    public OnCardClickListener listener;

    public UnlockCardView(Context context, String source) {
        super(context);

        this.source = source;

        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent, then added as this view's child with
        // MATCH_PARENT width and WRAP_CONTENT height.
        View view = inflater.inflate(R.layout.unlock_card, null);
        View root = view.findViewById(R.id.ll_unlock);

        imgIcon = (RoundedImageView) view.findViewById(R.id.unlock_card_img_icon);
        txtTitle = (TextView) view.findViewById(R.id.unlock_card_txt_title);
        txtDesc = (TextView) view.findViewById(R.id.unlock_card_txt_desc);
        txtBtn = (TextView) view.findViewById(R.id.unlock_card_txt_btn);

        // theme
        if (!TextUtils.isEmpty(source) && source.equals("home")) {
            // For the "home" source, the background and text colors come from the app theme
            // manager; any other source, including null, uses fixed resources.
            root.setBackgroundDrawable(FexApplication.getInstance().getThemeManager().getDrawable(R.drawable.bg_card));
            txtTitle.setTextColor(FexApplication.getInstance().getThemeManager().getColor(R.color.window_txt_color_bcc));
            txtDesc.setTextColor(FexApplication.getInstance().getThemeManager().getColor(R.color.window_txt_color_b99));
        } else {
            root.setBackgroundResource(R.drawable.bg_unlock_card);
            txtTitle.setTextColor(view.getResources().getColor(R.color.window_txt_color_bcc));
            txtDesc.setTextColor(view.getResources().getColor(R.color.window_txt_color_b99));
        }

        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(final LockItem item) {
        // If no card info exists for the item's name, the method returns and leaves the views as
        // they were.
        InfoUnlockCard info = UnlockInfoBuilder.createCard(item.getName());
        if (info == null) {
            return;
        }

        String title = info.title;
        int icon = info.iconId;
        String msg = info.msg;
        String sucMsg = info.result;
        String btn = info.btn;

        boolean isUnlocked = UnlockController.getInstance().getStore().isUnlocked(item.getName());

        if (icon > 0) {
            imgIcon.setImageResource(icon);
        }

        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }

        // need unlock
        if (!isUnlocked && item.isLocked()) {

            // The locked state is shown only when the store has no unlock for the name and the
            // item reports itself locked; an item that is not locked takes the unlocked branch
            // even without a stored unlock.
            if (!TextUtils.isEmpty(msg)) {
                txtDesc.setText(msg);
            }

            if (!TextUtils.isEmpty(btn)) {
                txtBtn.setText(btn);
            }

            // The payload's click handler marks the lock locked again in the store before
            // notifying the listener; the object that dispatch returns is cast to a click listener
            // and set on the card.
            UnlockController.UnlockRequest request = new UnlockController.UnlockRequest<>();
            request.setContext(getContext())
                    .setLockId(item.getName())
                    .setFrom(source)
                    .setRoute(TraceRoute.create(source, item.getName()))
                    .setPayload(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            UnlockController.getInstance().getStore().markLocked(item.getName());

                            if (listener != null) {
                                listener.onCardClicked(item);
                            }
                        }
                    });
            View.OnClickListener clickListener = (OnClickListener) UnlockController.getInstance().dispatch(request);

            // set listener
            setOnClickListener(clickListener);

        } else { // is unlocked
            // The name is marked locked in the store as soon as the success state is shown.
            UnlockController.getInstance().getStore().markLocked(item.getName());
            if (!TextUtils.isEmpty(sucMsg)) {
                txtDesc.setText(sucMsg);
            }
            txtBtn.setText(R.string.unlock_suc_btn);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // listener is a public field read when the click happens, so it can be set
                    // before or after bind; if none is set, the click does nothing.
                    if (listener != null) {
                        listener.onCardClicked(item);
                    }
                }
            });

            // A failure of the event report is printed and does not stop the bind.
            try {
                EventReporter.getInstance().logEventValue("unlockedcard_show", "show");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnCardClickListener {
        public void onCardClicked(LockItem item);
    }
}
