/*
 * Static helpers for screen size, dp/px conversion and number formatting. Sizes come from
 * Display.getSize on the default display, and the unit conversions use the resources' display
 * density, rounding to the nearest whole number by adding 0.5 before truncating.
 */
package app.device;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 屏幕相关工具类
 */
public class DisplayUtils {

    /**
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        Display d = wm.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        return point.x;
    }

    /**
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        Display d = wm.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        return point.y;
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        // Example: at density 2.0, 75 px gives 37.5 + 0.5 = 38 dp; -3 px gives -1.5 + 0.5 = -1.0,
        // which truncates to -1.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: at density 2.625, 10 dp gives 26.25 + 0.5 = 26.75, which truncates to 26 px.
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * 保留两位小数
     */

    public static String formatDecimal(String number) {
        // Locale.US makes the decimal separator a dot whatever the device locale. Trailing zeros
        // are not forced, so "3.14159" becomes "3.14", "1234.5" stays "1234.5" and "2" stays "2".
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

        nf.setMaximumFractionDigits(2); // 控制小数点后的位数
        nf.setGroupingUsed(false); // 去除千分位

        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null.
        return nf.format(Double.parseDouble(number));
    }

}
