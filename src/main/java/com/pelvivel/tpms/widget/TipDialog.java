/*
 * Builds a simple dialog from a layout that has a title, a message, two buttons and an image view.
 * create must run first, because it inflates the views and the Dialog that every setter uses. The
 * setters fill in text and record flags, and show applies visibility and button backgrounds from
 * those flags before showing. Each button's listener runs the caller's listener and then dismisses
 * the dialog.
 */
package com.pelvivel.tpms.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.tpms.R;

public class TipDialog {
    private Context context;
    /**
     * Package-visible so the click listeners can dismiss it.
     */
    Dialog dialog;
    private LinearLayout container;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView iconView;

    private Display display;

    /**
     * Set by the matching setters and read only by updateViews when the dialog is shown.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public TipDialog(Context context) {
        this.context = context;
        display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
    }

    private void updateViews() {
        // With neither a title nor a message set, a fixed default title text is shown.
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }
        // With no button set, the right-hand button gets a default text, the single-button
        // background and a listener that only dismisses.
        if ((!hasPositive) && (!hasNegative)) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.dialog_bottom_btn);
            positiveButton.setOnClickListener(new DismissClickListener(this));
        }
        // Two buttons take the left and right backgrounds, and only this case shows the image
        // view.
        if ((hasPositive) && (hasNegative)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.dialog_bottom_right_btn);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.dialog_bottom_left_btn);
            iconView.setVisibility(View.VISIBLE);
        }
        // A lone button, on either side, uses the same dialog_bottom_btn background.
        if ((hasPositive) && (!hasNegative)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.dialog_bottom_btn);
        }
        if ((!hasPositive) && (hasNegative)) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.dialog_bottom_btn);
        }
    }

    public TipDialog create() {
        View contentView =
                LayoutInflater.from(context).inflate(R.layout.tip_dialog_layout, null);

        container =
                contentView.findViewById(R.id.lay_dialog);

        titleView =
                contentView.findViewById(R.id.txt_dialog_title);
        // Every view starts hidden; updateViews reveals the ones the setters asked for.
        titleView.setVisibility(View.GONE);

        messageView =
                contentView.findViewById(R.id.txt_dialog_msg);
        messageView.setVisibility(View.GONE);

        negativeButton =
                contentView.findViewById(R.id.btn_dialog_left);
        negativeButton.setVisibility(View.GONE);

        positiveButton =
                contentView.findViewById(R.id.btn_dialog_right);
        positiveButton.setVisibility(View.GONE);

        iconView =
                contentView.findViewById(R.id.img_dialog_v);
        iconView.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.dialogTheme);
        dialog.setContentView(contentView);

        // The width is 85% of the display and the height wraps the content. A 1280 px display
        // gives 1088 px.
        container.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public TipDialog setTitle(String title) {
        hasTitle = true;
        // An empty string shows a fixed placeholder text instead; the message and button setters
        // do the same.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public TipDialog setPositiveButton(
            String text, View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // Each call replaces the previous listener; the wrapper calls the given listener, if it is
        // not null, and then dismisses.
        positiveButton.setOnClickListener(new PositiveClickListener(this, listener));
        return this;
    }

    /**
     * Needs create to have run, since dialog is made there.
     */
    public TipDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public TipDialog setMessage(String message) {
        hasMessage = true;
        if ("".equals(message)) {
            messageView.setText("内容");
        } else {
            messageView.setText(message);
        }
        return this;
    }

    public TipDialog setNegativeButton(
            String text, View.OnClickListener listener) {
        hasNegative = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new NegativeClickListener(this, listener));
        return this;
    }

    /**
     * updateViews only makes views visible, so calling show again after more setters adds to what
     * is shown.
     */
    public void show() {
        updateViews();
        dialog.show();
    }
}
