/*
 * Fetches the server's current time on a new thread and stores it with the device's elapsed time
 * since boot, so that DateUtil.getServerTime can count forward from it. The call returns at once,
 * with no result or callback.
 */
package com.quaralia.mobileim.task;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.mobileim.data.IMUserHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * desc   : 同步服务器时间到本地
 */
public class ServerTimeSyncer {
    public static void syncServerTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xml = HttpUtil.getString(IMUserHelper.getServerUrl()
                        + "/admin/getservertime.php");
                if (!TextUtils.isEmpty(xml)) {
                    // Changes the default time zone for the whole process, so every later
                    // formatter that uses the default, including the SimpleDateFormat ones in
                    // DateUtil, works in GMT+8.
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                    try {
                        Date date = sdf.parse(xml);
                        long serverDateAsMilliseconds = date.getTime();
                        // Both values are written only after a successful parse, one right after
                        // the other, so they describe nearly the same moment.
                        PrefUtil.setConfigValue("ServerDate", serverDateAsMilliseconds + "");
                        PrefUtil.setConfigValue("CurrentTime", SystemClock.elapsedRealtime() + "");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
