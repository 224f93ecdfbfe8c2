/*
 * Watches package-added broadcasts and matches the installed package against the AdManager's
 * tracked items. After refreshItems runs, each item in state 1 whose packageName equals the new
 * package, or is the literal noPackage, is moved to state 2. Its target is then passed to
 * handleInstalled.
 */
package com.iflytek.voiceads.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.voiceads.util.LogUtil;

import java.util.Iterator;

/**
 * 监测应用安装完成 
 */
class PackageInstallReceiver extends BroadcastReceiver
{
    /**
     * Shared manager whose items list, context and install callback this receiver reads and
     * updates.
     */
    final AdManager adManager;

    PackageInstallReceiver(AdManager admanager)
    {
        adManager = admanager;
    }

    // 接收到应用安装广播
    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Broadcasts with any other action are ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            LogUtil.d("Ad_Android_SDK", "有应用被add" + intent.getDataString());
            adManager.refreshItems();
            for (final Iterator<AdManager.AdItem> iterator = adManager.items.iterator(); iterator
                    .hasNext();)
            {
                AdManager.AdItem adItem = iterator.next();

                if (adItem.state == 1)
                {
                    LogUtil.d("Ad_Android_SDK", adItem.packageName);
                    LogUtil.d("Ad_Android_SDK", intent.getDataString());
                    // 应用安装包名匹配
                    if (adItem.packageName.equals(
                            intent.getData().getSchemeSpecificPart()))
                    {
                        adItem.state = 2;
                        adManager.handleInstalled(adItem.target);
                    } else if (adItem.packageName.equals("noPackage"))
                    {
                        adItem.state = 2;
                        adManager.handleInstalled(adItem.target);
                    }
                    // These logs and the message run for every state-1 item, whether or not it
                    // matched.
                    LogUtil.d("Ad_Android_SDK", "安装监控");
                    LogUtil.showMessage(adManager.context, "监控：安装完成", 2);

                }

            }

        }

    }
}
