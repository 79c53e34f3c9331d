/*
 * Wraps a WindowManager overlay whose layout params hold the live state. Moves, resizes and touch
 * changes write into the params and push them to the window only while it is attached. Before
 * addViewAt or after remove, such changes stay only in the params; addViewAt then overwrites
 * position and size but keeps flags and gravity. Parent and child links and the last position are
 * plain fields, and callers set each side of a link themselves.
 */
package com.dortevia.autoclicker.skybar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * One overlay window holding one view, placed by its top-left corner in screen pixels. A start
 * target's parent window is its end window, and the end window's child is the start, so
 * hasChild() is true only for end windows.
 */
public class SkyWindow {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private View view;
    private boolean attached = false;

    private String title;
    private String tag = "";
    private SkyWindow parentWindow;
    private SkyWindow childWindow;
    /**
     * -1 while unset.
     */
    private int lastX = -1;
    private int lastY = -1;

    public SkyWindow(Context context, String title) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.title = title;
        // TYPE_APPLICATION_OVERLAY draws over other apps, and FLAG_LAYOUT_NO_LIMITS lets the
        // window extend past the screen edges.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
    }

    public void addViewAt(View view, int x, int y, int width, int height) {
        this.view = view;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = width;
        layoutParams.height = height;
        // A view can be added to the window manager only once. attached makes update and remove
        // act only while it is added.
        windowManager.addView(view, layoutParams);
        attached = true;
    }

    public void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        update();
    }

    public void moveBy(int dx, int dy) {
        // Moves relative to the current params, e.g. from 100,50 moveBy(10,-20) goes to 110,30.
        moveTo(layoutParams.x + dx, layoutParams.y + dy);
    }

    public void updatePosition(int x, int y) {
        moveTo(x, y);
    }

    public void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
        update();
    }

    /**
     * A window that is not focusable lets touches pass through to what lies beneath, e.g. the
     * targets while clicking runs. Key focus is never taken, so the app beneath keeps its keys.
     */
    public void setFocusable(boolean focusable) {
        // Only FLAG_NOT_TOUCHABLE is toggled; FLAG_NOT_FOCUSABLE stays as set in the constructor
        // unless a caller clears it through getLayoutParams.
        if (focusable) {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        update();
    }

    private void update() {
        if (attached) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    public void remove() {
        // attached is cleared before removeView, so a second remove does nothing.
        if (attached) {
            attached = false;
            windowManager.removeView(view);
        }
    }

    public View getView() {
        return view;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        // Returns the live params. Changes made through them take effect at the next move, resize,
        // touch change or addViewAt.
        return layoutParams;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public SkyWindow getParentWindow() {
        return parentWindow;
    }

    /**
     * Unlinking keeps the end window's place as the last position, so a start toggled off and on
     * gets its end point back.
     */
    public void setParentWindow(SkyWindow parentWindow) {
        // Example: unlinking from an end window at 300,400 sets lastX to 300 and lastY to 400.
        // Setting a parent, or passing null when none is set, leaves them unchanged.
        if (parentWindow == null && this.parentWindow != null) {
            setLastPosition(this.parentWindow.layoutParams.x, this.parentWindow.layoutParams.y);
        }
        this.parentWindow = parentWindow;
    }

    public SkyWindow getChildWindow() {
        return childWindow;
    }

    public void setChildWindow(SkyWindow childWindow) {
        // Sets only this side of the link; the child's parent link is set separately.
        this.childWindow = childWindow;
    }

    public boolean hasChild() {
        return childWindow != null;
    }

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }

    public void setLastPosition(int x, int y) {
        lastX = x;
        lastY = y;
    }
}
