package com.peltafen.base.base;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Lắng nghe sự kiện thay đổi trạng thái keyboard.<br>
 * Gán listener vào đây rồi bắt sự kiện thôi
 */
public class KeyboardVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private final List<KeyboardVisibilityListener> listeners = new LinkedList<>();
    private boolean keyboardShown;
    /**
     * Chiều cao keyboard hiện thời
     */
    private int keyboardHeight;

    public KeyboardVisibilityWatcher(View view) {
        this(view, false);
    }

    /**
     * keyboardShown sets the starting state. If it is true while no keyboard is up, the first
     * layout reports hidden.
     */
    public KeyboardVisibilityWatcher(View view, boolean keyboardShown) {
        this.rootView = view;
        this.keyboardShown = keyboardShown;

        // Lắng nghe sự kiện layout thay đổi thì keyboard sẽ trượt lên xuống
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void notifyHidden() {
        for (KeyboardVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private void notifyShown(int height) {
        // Kept after the keyboard hides, so it holds the last shown height.
        this.keyboardHeight = height;
        for (KeyboardVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        }
    }

    /**
     * @param listener Thiết lập listener mới. Và xoá hết các listener cũ trước đó
     */
    public void setListener(KeyboardVisibilityListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Xoá listener
     *
     * @param listener Không muốn nhận kết quả xem xét keyboard nữa
     */
    public void removeListener(KeyboardVisibilityListener listener) {
        listeners.remove(listener);
    }

    /**
     * Changes the baseline without notifying listeners.
     */
    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);

        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        // This is the part of the root view outside the visible frame. At density 2.0 the
        // threshold is 128 × 2 = 256 px, so a 300 px difference counts as shown.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        // Chiều cao màn hình mà khác với kích thước nội dung quá 128dp => có bàn phím
        boolean isShown = heightDiff > 128 * metrics.density;

        // Only state changes notify. Repeated layouts in the same state send nothing, and the
        // height passed on is heightDiff, not a measured keyboard size.
        if (!keyboardShown && isShown) {
            keyboardShown = true;
            notifyShown(heightDiff);
        } else if (keyboardShown && !isShown) {
            keyboardShown = false;
            notifyHidden();
        }
    }

    /**
     * Interfaces lắng nghe sự kiện thay đổi bàn phím
     */
    public interface KeyboardVisibilityListener {

        /**
         * Xử lý khi bàn phím bị ẩn
         */
        void onKeyboardHidden();

        /**
         * Bàn phím được hiển thị
         *
         * @param height Chiều cao bàn phím
         */
        void onKeyboardShown(int height);
    }
}
