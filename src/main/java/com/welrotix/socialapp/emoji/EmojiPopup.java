package com.welrotix.socialapp.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Emoji panel shown at the bottom of rootView, in the place of the soft keyboard. The keyboard is
 * detected from the visible frame of rootView's window once setSizeForSoftKeyboard has run, and
 * the panel takes the keyboard's height.
 */
public class EmojiPopup extends PopupWindow {

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private final View rootView;
    private final EmojiconGridView gridView;
    private OnSoftKeyboardOpenCloseListener keyboardListener;
    private OnEmojiconBackspaceClickedListener backspaceListener;
    private boolean keyBoardOpen = false;
    // Set by showAtBottomPending: the panel is shown as soon as the keyboard opens.
    private boolean pendingOpen = false;

    public EmojiPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        gridView = new EmojiconGridView(context);
        panel.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button backspace = new Button(context);
        backspace.setText("Delete");
        backspace.setOnClickListener(v -> {
            if (backspaceListener != null) {
                backspaceListener.onEmojiconBackspaceClicked(v);
            }
        });
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backspaceParams.gravity = Gravity.END;
        panel.addView(backspace, backspaceParams);

        setContentView(panel);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Until the keyboard has been measured.
        setHeight((int) (250 * density));
    }

    /**
     * Watches rootView's layout for the soft keyboard: a window frame shorter than the screen by
     * more than 100dp counts as an open keyboard of that height.
     */
    public void setSizeForSoftKeyboard() {
        final int minKeyboardHeight = (int) (100 * rootView.getResources().getDisplayMetrics().density);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            int heightDifference = rootView.getRootView().getHeight() - visible.bottom;
            if (heightDifference > minKeyboardHeight) {
                if (getHeight() != heightDifference) {
                    setHeight(heightDifference);
                    if (isShowing()) {
                        update(ViewGroup.LayoutParams.MATCH_PARENT, heightDifference);
                    }
                }
                boolean wasOpen = keyBoardOpen;
                keyBoardOpen = true;
                if (!wasOpen && keyboardListener != null) {
                    keyboardListener.onKeyboardOpen(heightDifference);
                }
                if (pendingOpen) {
                    pendingOpen = false;
                    showAtBottom();
                }
            } else {
                boolean wasOpen = keyBoardOpen;
                keyBoardOpen = false;
                if (wasOpen && keyboardListener != null) {
                    keyboardListener.onKeyboardClose();
                }
            }
        });
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        keyboardListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return keyBoardOpen;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the panel now if the keyboard is open, otherwise as soon as it opens.
     */
    public void showAtBottomPending() {
        if (keyBoardOpen) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    @Override
    public void dismiss() {
        pendingOpen = false;
        super.dismiss();
    }
}
