/*
 * Centers a left compound drawable and the text as one horizontal group inside the padding,
 * drawable first, and centers both vertically. getCompoundPaddingLeft is overridden to return the
 * drawable width plus the drawable padding, which drawCompound uses both to center the group and
 * as the gap from the drawable's left edge to the text.
 */
package com.velretra.base.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class LeftCompoundItemView extends CompoundDrawableItemView {

    public LeftCompoundItemView(Context context) {
        super(context);
    }

    public LeftCompoundItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawCompound(Canvas canvas, float fontLength, int w, int h) {
        Drawable drawable = getCompoundDrawable(0);
        if(drawable!=null){
            int startPadding = LeftCompoundItemView.this.getPaddingLeft();
            // With w 200, a drawable 32 wide plus 8 padding, and text 80 wide, (200 - 40 - 80) / 2
            // = 40, plus the left padding.
            textX = (int)((w-getCompoundPaddingLeft()-fontLength)/2)+startPadding;
            textY = (h - drawable.getIntrinsicHeight())/2+getPaddingTop();
            drawable.setBounds(textX,textY,textX+drawable.getIntrinsicWidth(),textY+drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            // The text starts after the drawable and its padding.
            textX+=getCompoundPaddingLeft();
        }else{
            int startPadding = LeftCompoundItemView.this.getPaddingLeft();
            textX = (int)(startPadding+(w-fontLength)/2);
        }
        // Baseline that centers the text: with h 100, ascent -30 and descent 10 it is (100 - 10 +
        // 30) / 2 = 60.
        textY = (int)((h-getPaint().descent()-getPaint().ascent())/2);
    }

    @Override
    public int getCompoundPaddingLeft(){
        Drawable drawable = getCompoundDrawable(0);
        // Without a left drawable the group is the text alone, so this returns 0.
        return drawable!=null?drawable.getIntrinsicWidth()+getCompoundDrawablePadding():0;
    }
}
