/*
 * Builds every dialog on MyStyleDialog. Both alert overloads set a body, either text or a caller's
 * view, and then share showAlert to wire confirm and cancel. All prompt overloads go through
 * showPrompt, and a null listener there means confirm only closes the dialog. showProgressDialog
 * returns its MyProgressDialog so the download code can keep feeding it values and close it when
 * done. The builder holds nothing but the context, so one instance can show any number of dialogs.
 */
package com.ul.truckman.view.component.mcall;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ul.truckman.R;

/**
 * Shows the app's dialogs: alerts with confirm and cancel, prompts with one confirm button, and a
 * download progress dialog. A button closes its dialog first and then calls the listener with the
 * dialog's body view. Pressing back counts as cancel where a cancel button exists.
 */
public class MyStyleDialogBuilder {
    /**
     * Used both to construct each dialog and to turn resource ids into text before the shared
     * helpers see them.
     */
    private final Context context;

    public MyStyleDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * 确定/取消 对话框，内容为文字
     */
    public void showAlertDialog(String title, String confirmText, String cancelText,
                                String content, MyStyleDialog.ClickListenerInterface listener) {
        MyStyleDialog dialog = new MyStyleDialog(context);
        dialog.setMessage(content);
        showAlert(dialog, title, confirmText, cancelText, listener);
    }

    /**
     * 确定/取消 对话框，内容为自定义 View；监听器收到的就是这个 View
     */
    public void showAlertDialog(int titleRes, int confirmRes, int cancelRes, View content,
                                MyStyleDialog.ClickListenerInterface listener) {
        MyStyleDialog dialog = new MyStyleDialog(context);
        dialog.setBody(content);
        // The resource ids are resolved here because showAlert only takes strings.
        showAlert(dialog, context.getString(titleRes), context.getString(confirmRes),
                context.getString(cancelRes), listener);
    }

    /**
     * 提示对话框（只有确定按钮），确定后回调
     */
    public void showPromptDialog(String title, String content,
                                 MyStyleDialog.ConfirmListenerInterface listener) {
        showPrompt(title, content, listener);
    }

    public void showPromptDialog(int titleRes, int contentRes,
                                 MyStyleDialog.ConfirmListenerInterface listener) {
        showPrompt(context.getString(titleRes), context.getString(contentRes), listener);
    }

    /**
     * 提示对话框（只有确定按钮）
     */
    public void showPromptDialog(int titleRes, int contentRes) {
        // With a null listener, the confirm button only dismisses the dialog.
        showPrompt(context.getString(titleRes), context.getString(contentRes), null);
    }

    public void showPromptDialog(String title, String content) {
        showPrompt(title, content, null);
    }

    /**
     * 进度对话框（下载），带取消按钮
     */
    public MyProgressDialog showProgressDialog(String title, String msg,
                                               final MyStyleDialog.CancelListenerInterface listener) {
        final MyProgressDialog dialog = new MyProgressDialog(context, msg);
        dialog.setTitle(title);
        // cancel() rather than dismiss() sends the button through the OnCancelListener below,
        // which is the same path the back key takes, so the listener runs once either way.
        dialog.setCancelButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.doCancel(dialog.getContentView());
                }
            }
        });
        dialog.show();
        // Returned so the caller can call setMax and setProgress while downloading and close the
        // dialog at the end.
        return dialog;
    }

    private void showAlert(final MyStyleDialog dialog, String title, String confirmText,
                           String cancelText, final MyStyleDialog.ClickListenerInterface listener) {
        dialog.setTitle(title);
        dialog.setConfirmButton(confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() rather than cancel() keeps the OnCancelListener from firing, so a
                // confirm never also reports a cancel.
                dialog.dismiss();
                if (listener != null) {
                    // The body view is still read after dismissing, so the listener can pull input
                    // out of a custom view.
                    listener.doConfirm(dialog.getContentView());
                }
            }
        });
        // The cancel button and the back key both end in the cancel listener.
        dialog.setCancelButton(cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.doCancel(dialog.getContentView());
                }
            }
        });
        dialog.show();
    }

    private void showPrompt(String title, String content,
                            final MyStyleDialog.ConfirmListenerInterface listener) {
        final MyStyleDialog dialog = new MyStyleDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setConfirmButton(context.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A prompt has no cancel listener, so closing it by any other way than this button
                // reports nothing.
                dialog.dismiss();
                if (listener != null) {
                    listener.doConfirm(dialog.getContentView());
                }
            }
        });
        dialog.show();
    }

    /**
     * 下载进度对话框。setMax/setProgress may be called from any thread (the download runs in the
     * background); the views are changed on the main thread.
     */
    public static class MyProgressDialog extends MyStyleDialog {
        /**
         * Bound to the main looper, so runnables posted from the download thread run where the
         * views may be touched.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ProgressBar pb_progress;
        private final TextView tv_percent;

        MyProgressDialog(Context context, String msg) {
            super(context);
            // Inflated with no parent; setBody below decides where the view goes.
            View body = LayoutInflater.from(context).inflate(R.layout.dialog_my_progress, null);
            ((TextView) body.findViewById(R.id.tv_progress_message)).setText(msg);
            pb_progress = (ProgressBar) body.findViewById(R.id.pb_progress);
            tv_percent = (TextView) body.findViewById(R.id.tv_progress_percent);
            setBody(body);
            // The bar starts at progress 0, so the label shows 0% before the first update.
            showPercent();
        }

        public void setMax(final int max) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The percent is recomputed after each change, because it depends on both max
                    // and progress.
                    pb_progress.setMax(max);
                    showPercent();
                }
            });
        }

        public void setProgress(final int progress) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    pb_progress.setProgress(progress);
                    showPercent();
                }
            });
        }

        private void showPercent() {
            int max = pb_progress.getMax();
            // The long cast keeps progress times 100 from overflowing int for byte counts above
            // about 21 million. For example, 512 of 2048 gives 51200 / 2048 = 25%. A max of 0
            // shows 0% instead of dividing by zero.
            long percent = max > 0 ? (long) pb_progress.getProgress() * 100 / max : 0;
            tv_percent.setText(percent + "%");
        }

        private void runOnMain(Runnable r) {
            // On the main thread the update runs at once. From any other thread it is queued, and
            // queued updates keep their order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                mainHandler.post(r);
            }
        }
    }
}
