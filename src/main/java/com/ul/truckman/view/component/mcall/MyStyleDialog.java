/*
 * A Dialog built on the dialog_my_style layout. The constructor inflates the layout and keeps the
 * title, content holder, message, two buttons and the divider between them. Setters fill these in,
 * setBody swaps the message for any view, and each button setter shows its button and then
 * recomputes whether the divider is needed.
 */
package com.ul.truckman.view.component.mcall;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ul.truckman.R;

/**
 * The app's own dialog: a title, a body (a message or any view) and up to two buttons, built by
 * MyStyleDialogBuilder. The listeners get the body view, so a caller can read what it put there.
 */
public class MyStyleDialog extends Dialog {
    private final TextView tv_title;
    private final ViewGroup layout_content;
    private final TextView tv_message;
    private final Button btn_confirm;
    private final Button btn_cancel;
    private final View view_button_divider;
    /**
     * This starts as the message view and is replaced by setBody; getContentView returns whichever
     * one is current.
     */
    private View contentView;

    public MyStyleDialog(Context context) {
        super(context);
        // This must come before setContentView, because window features can only be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_my_style, null);
        setContentView(root);
        tv_title = (TextView) root.findViewById(R.id.tv_dialog_title);
        layout_content = (ViewGroup) root.findViewById(R.id.layout_dialog_content);
        tv_message = (TextView) root.findViewById(R.id.tv_dialog_message);
        btn_confirm = (Button) root.findViewById(R.id.btn_dialog_confirm);
        btn_cancel = (Button) root.findViewById(R.id.btn_dialog_cancel);
        view_button_divider = root.findViewById(R.id.view_dialog_button_divider);
        contentView = tv_message;
        // Touching outside does not close the dialog, but the back key still cancels it, because
        // setCancelable is left unchanged.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sends the title to the layout's own title view, since the window title bar has been
        // removed.
        tv_title.setText(title);
    }

    public void setMessage(CharSequence message) {
        tv_message.setText(message);
    }

    /**
     * Puts a view in place of the message.
     */
    public void setBody(View body) {
        // A view can have only one parent, so it is detached first; otherwise addView would throw
        // IllegalStateException.
        if (body.getParent() instanceof ViewGroup) {
            ((ViewGroup) body.getParent()).removeView(body);
        }
        // Clearing the holder leaves the body as its only child, so a second setBody replaces the
        // first one.
        layout_content.removeAllViews();
        layout_content.addView(body);
        contentView = body;
    }

    /**
     * The message view, or the view given to setBody.
     */
    public View getContentView() {
        return contentView;
    }

    public void setConfirmButton(CharSequence text, View.OnClickListener listener) {
        btn_confirm.setText(text);
        // The listener is set directly on the button, so it receives the button as its View, and
        // the dialog stays open unless the listener dismisses it.
        btn_confirm.setOnClickListener(listener);
        btn_confirm.setVisibility(View.VISIBLE);
        updateDivider();
    }

    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        btn_cancel.setText(text);
        btn_cancel.setOnClickListener(listener);
        btn_cancel.setVisibility(View.VISIBLE);
        updateDivider();
    }

    private void updateDivider() {
        boolean both = btn_confirm.getVisibility() == View.VISIBLE
                && btn_cancel.getVisibility() == View.VISIBLE;
        // The divider shows only when both buttons are visible; setting only the confirm button
        // leaves it hidden.
        view_button_divider.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    /**
     * 确定/取消 两个按钮
     */
    public interface ClickListenerInterface {
        void doConfirm(View view);

        void doCancel(View view);
    }

    /**
     * 只有确定按钮
     */
    public interface ConfirmListenerInterface {
        void doConfirm(View view);
    }

    /**
     * 只有取消按钮
     */
    public interface CancelListenerInterface {
        void doCancel(View view);
    }
}
