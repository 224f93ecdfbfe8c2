// Stand-in for the iFlytek ad SDK's AdManager: holds the ad items whose app install it watches
// (through PackageInstallReceiver) and the targets of the ads whose app got installed. There is no
// ad server here, so refreshing keeps the items as they are.
package com.iflytek.voiceads.install;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    final Context context;
    final List<AdItem> items = new ArrayList<AdItem>();
    final List<Object> installedTargets = new ArrayList<Object>();

    public AdManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageInstallReceiver(this), filter);
    }

    void refreshItems() {
    }

    void handleInstalled(Object target) {
        installedTargets.add(target);
    }

    static class AdItem {
        int state;
        String packageName;
        Object target;
    }
}
