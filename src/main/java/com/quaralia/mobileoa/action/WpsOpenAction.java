/*
 * Builds an ACTION_VIEW intent that opens a local file in an installed office viewer app, or
 * returns null after showing a toast when it cannot. createOpenIntent fills a Bundle of viewer
 * options. It then uses isPackageInstalled to probe six package names in a fixed order and targets
 * the same launcher activity class inside the first package found. The viewer check runs before
 * the file check, so with no viewer installed the user sees that message even if the file is also
 * missing. Callers must handle the null return before starting the intent.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.File;

/*
 * 打开wps文件
 */
public class WpsOpenAction extends ActionBase {
    public WpsOpenAction(MOABaseActivity activity) {
        super(activity);
    }
    public Intent createOpenIntent(String path) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        /*
		 * 打开模式 - 正常模式：OpenMode.Normal 1、编辑：OpenMode.Edit 2、只读：OpenMode.ReadOnly
		 * 3、保护模式：OpenMode.SaveOnly 编辑和阅读标记只能同时有一个是true OpenMode="Normal",
		 * OpenMode="Edit", OpenMode="ReadOnly", OpenMode="SaveOnly", 缺省的打开模式
		 */
        b.putString("OpenMode", "Normal");
        b.putBoolean("SendSaveBroad", true);
        b.putBoolean("SendCloseBroad", true);
        b.putBoolean("ClearBuffer", false); // true清空阅读器的播放和阅读位置
        b.putBoolean("ClearTrace", false); // true清空阅读痕迹
        // 取消就传送结束后删除文件，设置false，程序下次启动将删除这些文件
        b.putBoolean("ClearFile", false);
        // 保留原有功能，跳转到列表可查询指定要打开的文件，默认打开列表中第一条
        b.putBoolean("AutoJump", false);
        // 缓存文件不可见
        b.putBoolean("CacheFileInvisible", true);
        // 以修订模式打开
        b.putBoolean("EnterReviseMode", false);
        // 用户名
        b.putString("UserName", PrefUtil.getConfigValue("MOA_KEY_DisplayName"));
        // 该字段用于打开第三方应用的包名
        b.putString("ThirdPackage", activity.getPackageName());

        // FLAG_ACTIVITY_NEW_TASK lets the intent start even from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        // Only the first installed package in this chain is used, even if several are present.
        if (isPackageInstalled("cn.wps.moffice_ent")) {
            intent.setClassName("cn.wps.moffice_ent",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled("cn.wps.moffice")) {
            intent.setClassName("cn.wps.moffice",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled("cn.wps.moffice_eng")) {
            intent.setClassName("cn.wps.moffice_eng",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled("com.kingsoft.moffice_ent")) {
            intent.setClassName("com.kingsoft.moffice_ent",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled("com.kingsoft.moffice_pro")) {
            intent.setClassName("com.kingsoft.moffice_pro",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (isPackageInstalled("com.kingsoft.moffice_pro_hw")) {
            intent.setClassName("com.kingsoft.moffice_pro_hw",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else {
            ToastUtil.show(activity, "文件打开失败，移动wps可能未安装");
            return null;
        }

        File f = new File(path);
        if (f == null || !f.exists()) {
            ToastUtil.show(activity, "打开失败，文件不存在！");
            return null;
        }

        intent.setData(Uri.fromFile(f));
        intent.putExtras(b);
        return intent;
    }
    public boolean isPackageInstalled(String packagename) {
        // Null and empty names are rejected before the package manager is asked.
        if (packagename == null || "".equals(packagename))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package.
            // GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept their
            // data.
            activity.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
