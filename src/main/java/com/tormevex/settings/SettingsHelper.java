/*
 * Shows the about dialog and opens an email draft for feedback from a given activity.
 */
package com.tormevex.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tormevex.base.UserConfig;
import com.tormevex.base.util.ToastUtils;

/**
 * The drawer's settings items: about and feedback.
 */
public class SettingsHelper {
    public static void showAbout(Activity act) {
        // Stays empty if the package lookup fails, so the dialog then shows no version.
        String version = "";
        try {
            version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        new AlertDialog.Builder(act)
                .setTitle("关于")
                .setMessage(UserConfig.APP_NAME + "\n版本：" + version)
                .setPositiveButton("确定", null)
                .show();
    }

    public static void sendFeedback(Activity act) {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@bookapp.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, UserConfig.APP_NAME + " 意见反馈");
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, a toast is shown in place of the crash that
            // startActivity would otherwise cause.
            ToastUtils.show(act, "没有可用的邮件应用");
        }
    }
}
