/*
 * Converts sizes given for a 720x1280 design into pixels for the current screen and writes them
 * into views' existing layout params. init reads DisplayMetrics once at construction: the shorter
 * screen side over 720 gives the horizontal rate, the longer side over 1280 the vertical rate, and
 * the smaller of the two the zoom rate. Because of this, the rates do not change with orientation.
 * All four layout methods scale widths and heights by the zoom rate, top and bottom margins by the
 * vertical rate, and left and right margins by the horizontal rate. The dp and sp helpers use
 * density values read at the same time.
 */
package com.fennotix.arbook.config;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

public class ScreenManager {
    private float HEIGHT_RATE; //高度的缩放比例
    private float WIDTH_RATE;// 宽的比例
    private float ZOOM_RATE; //缩放的比例
    private float CHANGE_RATE;//分辨率转换
    private static int STANDARD_WIDTH = 720;//标准宽度
    private static int STANDARD_HEIGHT = 1280;//标准高度
    private float fontScale;//字体的比例
    public float DENSITY;//手机的像素密度
    public int DENSITYDPI;//像素密度
    public int height;
    /**
     * 获取手机基本信息
     * @param mcontext
     */
    public ScreenManager(Context mcontext){
        init(mcontext);
    }
    private void init(Context ac){
        DisplayMetrics dm = ac.getResources().getDisplayMetrics();
        int width = 0;
        int height1 = 0;
        // width ends up as the longer side and height1 as the shorter one whichever way the device
        // is held. On a 1080x2340 screen WIDTH_RATE is 1080/720 = 1.5, HEIGHT_RATE is 2340/1280 =
        // 1.828125 and ZOOM_RATE is 1.5.
        if (dm.widthPixels > dm.heightPixels) {
            width = dm.widthPixels;

        } else {
            width = dm.heightPixels;
        }

        if (dm.widthPixels < dm.heightPixels) {
            height1 = dm.widthPixels;
        } else {
            height1 = dm.heightPixels;
        }

        this.fontScale = dm.scaledDensity;
        this.DENSITYDPI = dm.densityDpi;
        this.DENSITY = dm.density;
        this.WIDTH_RATE = 1.0f * height1 / STANDARD_WIDTH;
        this.HEIGHT_RATE = 1.0f * width / STANDARD_HEIGHT;
        this.ZOOM_RATE=WIDTH_RATE<HEIGHT_RATE?WIDTH_RATE:HEIGHT_RATE;
        // This is densityDpi over the 160 dpi baseline, so a 480 dpi screen gives 3.0.
        this.CHANGE_RATE =  1.0f * DENSITYDPI / DisplayMetrics.DENSITY_DEFAULT;

    }

    /**
     * Zero in any argument means leave that value as it is, so a size or margin cannot be set to 0
     * here. Results are truncated to int: with HEIGHT_RATE 1.828125 a topMargin of 20 gives 36.
     * The view's params must already be LinearLayout.LayoutParams or the cast throws. The object
     * is changed in place and takes effect at the view's next layout pass.
     */
    public void LinearLayoutParams(View view, float width, float hight,
                                   float topMargin, float liftMargin,
                                   float rightMargin, float buttomMargin) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
                .getLayoutParams();

        if (width != 0) {
            param.width = (int) (ZOOM_RATE * width);
        }
        if (hight != 0) {
            param.height = (int) (ZOOM_RATE * hight);
        }
        if (topMargin != 0) {
            param.topMargin = (int) (HEIGHT_RATE * topMargin);
        }

        if (buttomMargin != 0) {
            param.bottomMargin = (int) (HEIGHT_RATE * buttomMargin);
        }

        if (liftMargin != 0) {
            param.leftMargin = (int) (WIDTH_RATE * liftMargin);
        }

        if (rightMargin != 0) {
            param.rightMargin = (int) (WIDTH_RATE * rightMargin);
        }
    }

    /**
     * Same rules as LinearLayoutParams, but the view's params must be RelativeLayout.LayoutParams.
     */
    public void RelativeLayoutParams(View view, float wight, float hight,
                                     float topMargin, float liftMargin, float rightMargin,
                                     float buttomMargin) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        if (wight != 0) {
            param.width = (int) (ZOOM_RATE * wight);
        }
        if (hight != 0) {
            param.height = (int) (ZOOM_RATE * hight);
        }

        if (topMargin != 0) {
            param.topMargin = (int) (HEIGHT_RATE * topMargin);
        }

        if (buttomMargin != 0) {
            param.bottomMargin = (int) (HEIGHT_RATE * buttomMargin);
        }

        if (liftMargin != 0) {
            param.leftMargin = (int) (WIDTH_RATE * liftMargin);
        }

        if (rightMargin != 0) {
            param.rightMargin = (int) (WIDTH_RATE * rightMargin);
        }

    }

    /**
     * Same rules as LinearLayoutParams, but the view's params must be FrameLayout.LayoutParams.
     */
    public void FragmentLayoutParams(View view, float wight, float hight,
                                     float topMargin, float liftMargin, float rightMargin,
                                     float buttomMargin) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view
                .getLayoutParams();

        if (wight != 0) {
            param.width = (int) (ZOOM_RATE * wight);
        }
        if (hight != 0) {
            param.height = (int) (ZOOM_RATE * hight);
        }
        if (topMargin != 0) {
            param.topMargin = (int) (HEIGHT_RATE * topMargin);
        }

        if (buttomMargin != 0) {
            param.bottomMargin = (int) (HEIGHT_RATE * buttomMargin);
        }

        if (liftMargin != 0) {
            param.leftMargin = (int) (WIDTH_RATE * liftMargin);
        }

        if (rightMargin != 0) {
            param.rightMargin = (int) (WIDTH_RATE * rightMargin);
        }
    }
    /**
     * Same rules as LinearLayoutParams, but the view's params must be RadioGroup.LayoutParams.
     */
    public void RadioGroupLayoutParams(View view, float wight, float hight,
                                     float topMargin, float liftMargin, float rightMargin,
                                     float buttomMargin) {
        RadioGroup.LayoutParams param = (RadioGroup.LayoutParams) view
                .getLayoutParams();

        if (wight != 0) {
            param.width = (int) (ZOOM_RATE * wight);
        }
        if (hight != 0) {
            param.height = (int) (ZOOM_RATE * hight);
        }
        if (topMargin != 0) {
            param.topMargin = (int) (HEIGHT_RATE * topMargin);
        }

        if (buttomMargin != 0) {
            param.bottomMargin = (int) (HEIGHT_RATE * buttomMargin);
        }

        if (liftMargin != 0) {
            param.leftMargin = (int) (WIDTH_RATE * liftMargin);
        }

        if (rightMargin != 0) {
            param.rightMargin = (int) (WIDTH_RATE * rightMargin);
        }
    }

    /**
     * 获取缩放的比例
     * @return
     */
    public float getRate(){
        return this.ZOOM_RATE;
    }

    /**
     * 横向长度转换
     * @param width
     * @return
     */
    public int changeHorizontal(int width) {
        return (int)(WIDTH_RATE * width);
    }
    /**
     * 纵向长度转换
     * @param hight
     * @return
     */
    public int changeVertical(int hight) {
        return (int) (HEIGHT_RATE * hight);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {

        // The +0.5 rounds positive results to the nearest pixel before truncation: at CHANGE_RATE
        // 1.5, 7 dp is 10.5 and becomes 11 rather than 10.
        return (int) (CHANGE_RATE * dpValue + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        return (int) (pxValue / CHANGE_RATE + 0.5f);
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     */
    public int px2sp(float pxValue) {
        // The sp conversions use the scaledDensity read at construction, so they follow the font
        // scale in effect at that moment.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public int sp2px(float spValue) {
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     *
     * 获取屏幕高度
     * @param context
     * @return
     */
    public int getHeight(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Unlike init, this reads heightPixels as currently reported, so the value depends on
        // orientation; it also stores the result in the public height field.
        height = dm.heightPixels;
        return height;
    }

    /**
     * dp转px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Static variant that needs no instance and multiplies by DisplayMetrics.density directly
        // instead of CHANGE_RATE.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
