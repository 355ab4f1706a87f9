/*
 * Draws a single line of text at textX and textY in place of the usual TextView drawing, and
 * leaves subclasses to place a compound drawable and set those coordinates in drawCompound. onDraw
 * measures the text, zeroes both coordinates, passes the padded content size to drawCompound, then
 * drawText draws the text in the color for the view's current drawable state. Helpers compute
 * drawable positions and set bitmap size fields on a drawable through reflection.
 */
package com.velretra.base.widget.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class CompoundDrawableItemView extends androidx.appcompat.widget.AppCompatTextView {
    /**
     * The text's left x and its baseline y, written by drawCompound on each draw.
     */
    public int textX;
    public int textY;
    public CompoundDrawableItemView(Context context) {
        super(context);
    }

    public CompoundDrawableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void drawCompound(Canvas canvas, float fontLength, int w, int h){

    }
    public void drawText(Canvas canvas){
        if(getText()!=null) {
            // Reapplies the text size and picks the color for the view's drawable state from the
            // ColorStateList.
            applyTextPaint(getPaint(), getTextColor());
            canvas.drawText(getText(), 0, getText().length(), textX, textY, getPaint());
        }
    }
    public Drawable getCompoundDrawable(int index){
        Drawable[] drawables = getCompoundDrawables();
        // Indices 0 to 3 are left, top, right and bottom, the order getCompoundDrawables uses.
        return drawables[index];
    }
    public int getDrawableX(Drawable drawable,float fontLength){
        int w = getWidth();
        // Centers the drawable, padding and text as one group: a width of 200, text 80, padding 8
        // and a drawable 32 wide give (200 - 80 - 8 - 32) / 2 = 40.
        return (int)((float)(w-fontLength-getCompoundDrawablePadding()-drawable.getIntrinsicWidth())/2);
    }
    public int getDrawableY(Drawable drawable){
        int h = getHeight();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Aligns the drawable's bottom with the view's bottom edge.
        return  h-drawableHeight;
    }
    public void applyTextPaint(Paint paint, ColorStateList color){
        // The size is set on the view's own paint, while the color goes to the paint that is
        // passed in.
        getPaint().setTextSize(getTextSize());
        paint.setColor(color.getColorForState(getState(),color.getDefaultColor()));
    }
    public void setBitmapHeight(Drawable drawable,int height){
        // getDeclaredField searches only the drawable's own class, not its superclasses.
        setPrivateField(drawable,drawable.getClass(),"mBitmapHeight",height);
    }
    public int[] getState(){
        return getDrawableState();
    }
    public ColorStateList getTextColor(){
        return getTextColors();
    }
    public void setBitmapWidth(Drawable drawable,int width){
        setPrivateField(drawable,drawable.getClass(),"mBitmapWidth",width);
    }
    public void setPrivateField(Object object,Class<?> clazz,String field,Object value){
        // A missing field or a failed access is printed and otherwise ignored, leaving the
        // drawable unchanged.
        try {
            Field f = clazz.getDeclaredField(field);
            f.setAccessible(true);
            f.set(object,value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Measured with the paint as it stands, before drawText reapplies the size.
        float length = getPaint().measureText(getText().toString());
        textX = 0;
        textY = 0;
        // Content size without the padding; drawCompound adds the padding back itself.
        int w = getWidth()-getPaddingLeft()-getPaddingRight();
        int h = getHeight()-getPaddingTop()-getPaddingBottom();
        drawCompound(canvas, length,w , h);
        drawText(canvas);
    }
}
