/*
 * Draws the 27 labels top to bottom, each in an equal horizontal band, and maps a touch's y to the
 * band under it. The index of that band is kept in choose: onDraw highlights it, and
 * dispatchTouchEvent changes it. The listener and the TextView hear about a letter only when the
 * finger enters a new band, and lifting or cancelling clears the choice and hides the TextView.
 */
package com.ul.truckman.view.component.mcall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ul.truckman.R;

/**
 * 通讯录右侧字母索引条：A-Z 和 #。Touching or sliding over a letter reports it to the listener and
 * shows it in the given TextView until the finger is lifted.
 */
public class SideBar extends View {
    /**
     * The array order is the top-to-bottom order, and its length sets each band's height, so
     * adding a label shrinks every band.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * The letter under the finger, -1 when not touched.
     */
    private int choose = -1;
    /**
     * One Paint serves every letter, so each pass of the drawing loop sets color and typeface
     * again instead of inheriting them from the previous letter.
     */
    private final Paint paint = new Paint();
    /**
     * Optional; when null, touches only reach the listener.
     */
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 触摸时显示当前字母的 TextView
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division leaves any remainder unused below the last label. A height of 550 gives
        // 20 px bands and 10 spare pixels.
        int singleHeight = height / LETTERS.length;
        float textSize = getResources().getDimension(R.dimen.sidebar_text_size);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.sidebar_letter_pressed));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(getResources().getColor(R.color.sidebar_letter));
                paint.setTypeface(Typeface.DEFAULT);
            }
            // Centres each label horizontally by subtracting half its measured width.
            float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline is the band's middle plus half the text size, which roughly centres the
            // glyph. Band 20 px, i = 2 and text size 12 give 40 + 10 + 6 = 56.
            float yPos = singleHeight * i + singleHeight / 2f + textSize / 2f;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // 点击y坐标所占总高度的比例 × 字母个数 = 点中的字母
        final int c = getHeight() > 0 ? (int) (y / getHeight() * LETTERS.length) : -1;

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Every event other than up or cancel, including down and each move, paints the
                // pressed background.
                setBackgroundColor(getResources().getColor(R.color.sidebar_background_pressed));
                // c is the share of the height above the finger times 27. For a height of 540 and
                // y = 100 that gives 5, the letter F. A y at or below the bottom gives 27 or more
                // and is ignored. A y slightly above the top truncates toward zero and still
                // counts as A. The listener only runs when the band changes, so moving within one
                // letter reports it once.
                if (oldChoose != c && c >= 0 && c < LETTERS.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Returning true for every event, down included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
