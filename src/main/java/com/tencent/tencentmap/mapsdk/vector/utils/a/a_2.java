/*
 * Moves a marker toward a target on each animation frame by linear interpolation of both
 * coordinates. It uses its start point, end point and an index into a divisor array obtained from
 * the animator, and writes the converted result back to the animator's object as a marker
 * position.
 */
package com.tencent.tencentmap.mapsdk.vector.utils.a;

import android.animation.ValueAnimator;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.vector.utils.animation.MarkerTranslateAnimator;

/**
 * Marker动画监听
 * 
 */
public class a_2 implements ValueAnimator.AnimatorUpdateListener
{
    public final MarkerTranslateAnimator d;

    public final f_2 a;

    public final f_2 b;

    public final int c;

    public a_2(MarkerTranslateAnimator animator, f_2 fromPoint, f_2 toPoint,
        int coordIndex)
    {
        this.d = animator;
        this.a = fromPoint;
        this.b = toPoint;
        this.c = coordIndex;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        if (a.equals(b))
        {
            return;
        }
        // Parsing through a string accepts whatever boxed number type the animator yields.
        double x = Double.parseDouble(String.valueOf(animation.getAnimatedValue()));

        // Example: start a 10, end a 20, animated value 50 and divisor 100 give 10 + 10 * 50 / 100
        // = 15.
        double px = a.a + (b.a - a.a) * x / MarkerTranslateAnimator.a(d)[c];

        double py = a.b + (b.b - a.b) * x / MarkerTranslateAnimator.a(this.d)[c];

        Object o = this.d.getObject();
        // Without an animated object there is nothing to move.
        if (o == null)
        {
            return;
        }
        ((Marker)this.d.getObject()).setPosition(MarkerTranslateAnimator.b(this.d).a(new f_2(px, py)));
    }
}
