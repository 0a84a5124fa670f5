/*
 * A FrameLayout that shows every touch event passing through it to an optional listener before
 * handing the event on to normal dispatch.
 */
package com.google.lzl.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DispatchTouchEventExposeFrameLayout extends FrameLayout {
    public DispatchTouchEventExposeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private DispatchTouchEventExposeListener listener=null;

    public DispatchTouchEventExposeListener getListener() {
        return listener;
    }

    public void setDispatchTouchEventExposeListener(DispatchTouchEventExposeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener's boolean result is ignored, so it can observe events but not consume them;
        // the parent's result is returned.
        if(listener!=null)
            listener.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 业务暴露事件触摸接口
     */
    public interface DispatchTouchEventExposeListener{
        boolean dispatchTouchEvent(MotionEvent ev);
    }
}
