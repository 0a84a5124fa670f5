/*
 * A PopupWindow subclass that inflates its own dialog layout and sizes itself from the screen
 * width. It dismisses itself when its content is tapped. showPop drops it below a parent view only
 * when it is not already showing.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.lzl.R;

public class Popup extends PopupWindow implements View.OnClickListener {

    public Popup(Activity context){
        //设置PopupWindow 的View
        View contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_dialog, null);
        int h  =  context.getWindowManager().getDefaultDisplay().getHeight();
        int w  =  context.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(contentView);
        // Half the screen width plus 200 pixels; for example, a 1080-pixel-wide display gives 740.
        setWidth(w/2+200);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        ColorDrawable cd = new ColorDrawable(0x00000000);
        setBackgroundDrawable(cd);
        LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.start_layout);
        LinearLayout layout1 = (LinearLayout)contentView.findViewById(R.id.end_layout);
        contentView.setOnClickListener(this);
    }

    public void showPop(View parent){
        if (!this.isShowing()){
            // The x offset is half the width in the parent's layout params, such as 300 for a
            // fixed 600-pixel width; the y offset is 18 pixels.
            this.showAsDropDown(parent, parent.getLayoutParams().width/2, 18);
        }
    }

    @Override
    public boolean isFocusable() {
        // Always reports focusable, whatever was passed to setFocusable.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Registered on the content view, so any tap that no child consumes closes the popup.
        dismiss();
    }
}
