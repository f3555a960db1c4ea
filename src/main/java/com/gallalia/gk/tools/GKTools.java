/*
 * Static helpers used across the client: network and Wi-Fi checks, a device identifier, reading an
 * invitation code from bundled assets, dp/sp to pixel conversion and font height, pulling a query
 * value out of a URL, text shadow styling, formatting coin amounts, building a stretched
 * scratch-card background bitmap and opening a share chooser. The methods hold no state; each
 * reads what it needs from the passed Context, app resources or its arguments. checkNetWork builds
 * on isOpenNetwork and getFontHeight on the private sp conversion; the rest stand alone.
 */
package com.gallalia.gk.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalia.gk.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * GK工具类
 */
public class GKTools {

    /**
     * 判断是否连接互联网
     *
     * @return TRUE：网络连上
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false; otherwise the active network's availability flag decides
        // the result.
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * 判断WIFI是否连接
     */
    public static boolean isWifiActive(Context icontext) {
        Context context = icontext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] infoAll = connectivity.getAllNetworkInfo();
            if (infoAll != null) {
                for (int i = 0; i < infoAll.length; i++) {
                    // Networks are matched by the type name string "WIFI", so any connected entry
                    // with that name makes the result true; an empty list or no connected Wi-Fi
                    // gives false.
                    if (infoAll[i].getTypeName().equals("WIFI") && infoAll[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取当前网络MAC地址
     *
     * @return 能取到WIFI连接信息时返回WIFI的MAC地址,否则返回设备ID
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The telephony device ID is used only when Wi-Fi returns no connection info at all; any
        // non-null info returns its MAC string, whatever that string holds.
        if (info == null) {
            final TelephonyManager tm = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            return tm.getDeviceId();
        }
        return info.getMacAddress();
    }

    /**
     * 获取文件中存储的邀请码
     */
    public static String getInvitationCode(Context context) {
        String sig = "";
        try {
            InputStream in = context.getAssets().open("InvitationCode.rk");
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1024-byte chunks and decodes each chunk with the platform default charset
            // before appending; an IOException at any point discards partial text and returns an
            // empty string.
            while ((length = in.read(buffer)) != -1) {
                sig = sig.concat(new String(buffer, 0, length));
            }
            in.close();
        } catch (IOException e) {
            sig = "";
        }

        return sig;
    }

    /**
     * 检查网络是否可用
     */
    public static boolean checkNetWork(Context context) {
        boolean res = true;
        // Shows a short toast with the no-network string before returning false, so callers need
        // not warn the user themselves.
        if (!GKTools.isOpenNetwork(context)) {
            String info = context.getResources().getString(R.string.rkgk_nonetwork);
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            res = false;
        }
        return res;
    }

    /**
     * 根据手机分辨率从dp的单位 转成为px
     *
     * @param dpValue 传入dp值
     * @return 返回px值
     */
    public static int getPixels(Context context, int dpValue) {
        Resources r = context.getResources();
        // The float result is truncated toward zero: 10 dp at density 1.5 gives 15, while 3 dp at
        // 1.5 gives 4.5 and returns 4.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
        return px;
    }

    /**
     * 获取字体高度
     */
    public static int getFontHeight(Context context, int fontSize) {
        Paint paint = new Paint();
        // The sp size is first truncated to whole pixels; the height is then descent minus ascent
        // (ascent is negative), rounded up.
        paint.setTextSize(getSpPixels(context, fontSize));
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }


    /**
     * 根据手机分辨率从sp的单位 转成为px
     *
     * @param dpValue 传入sp值
     * @return 返回px值
     */
    private static int getSpPixels(Context context, int dpValue) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dpValue, r.getDisplayMetrics());
        return px;
    }


    /**
     * 获取地址里面key对应的值
     *
     * @return 返回value值
     */
    public static String getValueFormUrl(String url, String key) {
        String ret = null;
        String newStrstr = "";
        int k = url.indexOf(key);
        // Skips hits that are not a whole parameter name: a hit must be at index 0 or follow '?',
        // '&' or '#', and must be followed by '='. For "a?xkey=1&key=2" with key "key", the hit
        // inside "xkey" is skipped and the one after '&' is used.
        while (k != -1 && ((k > 0 && "?&#".indexOf(url.charAt(k - 1)) == -1)
                || !url.startsWith("=", k + key.length()))) {
            k = url.indexOf(key, k + 1);
        }

        if (k == -1) {
            return null;
        }
        // newStrstr starts at the '=' sign; substring(1) drops it and the value runs to the next
        // '&' or the end of the URL, so the example above yields "2", and "key=" at the end yields
        // "".
        newStrstr = url.substring(k + key.length());
        int endIndex = newStrstr.indexOf("&");
        if (endIndex == -1) {
            ret = newStrstr.substring(1);
        } else {
            ret = newStrstr.substring(1, endIndex);
        }
        return ret;
    }

    /**
     * 设置textview字体阴影
     */
    public static void setShadow(TextView v) {
        TextPaint tp = v.getPaint();
        tp.setFakeBoldText(true);
        // Shadow radius 0.5 px, offset 1.5 px right and down, in a fixed opaque colour; both this
        // and fake bold are set on the view's own paint, so they affect all text it draws.
        tp.setShadowLayer(0.5f, 1.5f, 1.5f, 0xffbd7200);
    }

    /**
     * 把整型金币转成字符串(大于100万的话，会换成几万币)
     */
    public static String int2GoldString(int gold) {
        String goldStr = String.valueOf(gold);
        // Drops the last four digits without rounding: 1234567 becomes "123万" and 1000000 becomes
        // "100万"; smaller and negative values come back as plain digits.
        if (gold >= 1000000) {
            goldStr = goldStr.substring(0, goldStr.length() - 4) + "万";
        }
        return goldStr;
    }

    /**
     * Builds a horizontal strip: the left cap, 26 copies of the middle tile, then the right cap,
     * all at y 0. The width counts the left cap's width twice, so the right cap is taken as
     * equally wide, and the height is the left cap's. With a 10 px cap and 4 px tile the bitmap is
     * 124 px wide, tiles start at x 10, 14, … 110 and the right cap at 114.
     */
    public static Bitmap getBitmap(Context context) {
        // 左 右 渐变效果
        Bitmap bitmap_left = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.rkgk_scratch_card_area_left);
        // 中间
        Bitmap bitmap_middle = BitmapFactory.decodeResource(context
                        .getResources(),
                R.drawable.rkgk_scratch_card_area_middle);
        Bitmap bitmap_right = BitmapFactory.decodeResource(context
                        .getResources(),
                R.drawable.rkgk_scratch_card_area_right);
        // 创建一个bitmap，覆盖所有需要绘制的bitmao
        Bitmap bitmap = Bitmap.createBitmap((bitmap_left.getWidth() * 2)
                        + (bitmap_middle.getWidth() * 26),
                (bitmap_left.getHeight()), Bitmap.Config.ARGB_8888);
        // 创建一个canvas对象
        Canvas canvas = new Canvas(bitmap);
        // 创建一个画笔对象
        Paint paint = new Paint();
        // 绘制left上去
        canvas.drawBitmap(bitmap_left, 0, 0, paint);
        for (int x = 0; x < 26; x++) {
            canvas.drawBitmap(bitmap_middle, bitmap_left.getWidth()
                    + (bitmap_middle.getWidth() * x), 0, paint);
        }
        canvas.drawBitmap(bitmap_right, bitmap_left.getWidth()
                + (bitmap_middle.getWidth() * 26), 0, paint);
        return bitmap;
    }

    public static void shareWeiXin(Context context) throws IOException {
        // Sends plain text with a fixed subject and link through the system chooser, so the user
        // picks the target app.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "找你妹争霸版");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.baidu.com");
        context.startActivity(Intent.createChooser(shareIntent, "分享"));

    }
}
