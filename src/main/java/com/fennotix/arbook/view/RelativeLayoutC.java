/*
 * RelativeLayout that draws a gray anti-aliased rounded border, 1 px wide with radius 7, around
 * its own bounds unless setHas_bound(false) is called. Because onDraw runs before the children are
 * drawn, the border sits beneath them.
 */
package com.fennotix.arbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutC extends RelativeLayout {
    private int radius = 7;
    private float line_width = 1;
    private Paint r_paint=new Paint();
    private boolean has_bound=true;
    public RelativeLayoutC(Context context) {
        super(context);
        // ViewGroups skip onDraw by default. Without this call the border would never be drawn.
        setWillNotDraw(false);
    }

    public RelativeLayoutC(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public RelativeLayoutC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (has_bound){
            r_paint.setAntiAlias(true);
            r_paint.setColor(Color.GRAY);
            r_paint.setStyle(Paint.Style.STROKE);
            r_paint.setStrokeWidth(line_width);
            // The rectangle is inset by the stroke width. Example: a 200x100 view gives
            // (1,1,199,99).
            int width=getMeasuredWidth();
            int height=getMeasuredHeight();
            RectF rectF=new RectF();
            rectF.left=(0+line_width);
            rectF.top=(0+line_width);
            rectF.right=(width-line_width)    ;
            rectF.bottom=(height-line_width);
            canvas.drawRoundRect(rectF, radius, radius, r_paint);
        }
    }

    /**
     * The change shows on the next redraw; this setter does not request one.
     */
    public void setHas_bound(boolean has_bound) {
        this.has_bound = has_bound;
    }
}
