/*
 * Shows a styled two-button message dialog. The constructor stores the title, body and button
 * texts, and the setters store click listeners. initContent inflates the popup layout and applies
 * all of them. Texts and listeners are read only when initContent runs, so listeners must be set
 * before showWithContent, which shows the dialog and then builds its content.
 */
package com.cylalor.thirtydaylib.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;

public class CommonDialog extends Dialog {


    private Context context;
    private View contentView;
    private int layoutId;

    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    private String title, content, leftText, rightText;
    private boolean showLeftButton;

    public CommonDialog(Context context, String title, String content, String leftText, String rightText, boolean showLeftButton) {
        super(context, R.style.td_dialog);// 设置通用样式dialog
        this.context = context;
        this.layoutId = R.layout.td_popup_common;
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.showLeftButton = showLeftButton;
    }

    public void setLeftListener(View.OnClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(View.OnClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setOutsideTouchCancelable(boolean b) {
        setCanceledOnTouchOutside(b);
    }

    /**
     * Inflates a fresh view on each call and replaces the dialog's content, so a second call drops
     * the earlier views and their listeners.
     */
    public void initContent() {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);
        TextView tv_pop_title = (TextView) contentView.findViewById(R.id.tv_pop_title);
        TextView tv_pop_content = (TextView) contentView.findViewById(R.id.tv_pop_content);
        Button btn_left = (Button) contentView.findViewById(R.id.btn_left);
        Button btn_right = (Button) contentView.findViewById(R.id.btn_right);
        LinearLayout ly_btn = (LinearLayout) contentView.findViewById(R.id.ly_btn);

        /**
         * 根据按钮文字长度调整按钮排列方式
         */
        if ((leftText + rightText).length() > 30) {
            // A null text concatenates as the word null, so "Cancel" plus null counts 10
            // characters. "Cancel" and "Confirm" give 13 and stay side by side; only a combined
            // length above 30 stacks the buttons.
            ly_btn.setOrientation(LinearLayout.VERTICAL);
        } else {
            ly_btn.setOrientation(LinearLayout.HORIZONTAL);
        }

        // set text
        if (!TextUtils.isEmpty(title)) {
            // TextUtils.isEmpty is true for null or "", so in those cases the text set in the
            // layout stays.
            tv_pop_title.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tv_pop_content.setText(content);
        }
        if (!TextUtils.isEmpty(leftText)) {
            btn_left.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            btn_right.setText(rightText);
        }

        // set click listener
        if (leftListener != null) {
            // Without a listener the button gets no click handler from this method.
            btn_left.setOnClickListener(leftListener);
        }

        if (rightListener != null) {
            btn_right.setOnClickListener(rightListener);
        }

        // GONE removes the left button from layout instead of leaving an empty gap.
        btn_left.setVisibility(showLeftButton ? View.VISIBLE : View.GONE);
    }


    /**
     * Calling show() alone would display the dialog without the popup layout, since only
     * initContent sets it.
     */
    public void showWithContent() {
        show();
        initContent();
    }
}
