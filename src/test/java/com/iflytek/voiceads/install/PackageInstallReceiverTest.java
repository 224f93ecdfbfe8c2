/*
 * Checks that a package-added broadcast updates only the ad items waiting on that package. Items
 * in state 1 whose package matches move to state 2, as does the item whose package is noPackage,
 * and their targets are collected in item order. A non-matching item and an item already in state
 * 2 stay as they were.
 */
package com.iflytek.voiceads.install;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInstallReceiverTest {

    @Test
    public void installedPackageMarksItsWaitingItemAndHandsItsTargetOn() {
        Application app = RuntimeEnvironment.getApplication();
        AdManager ads = new AdManager(app);
        AdManager.AdItem game = item(ads, 1, "com.example.game");
        AdManager.AdItem other = item(ads, 1, "com.example.other");
        AdManager.AdItem done = item(ads, 2, "com.example.game");
        AdManager.AdItem any = item(ads, 1, "noPackage");

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(2, 1, 2, 2), Arrays.asList(game.state, other.state, done.state, any.state));
        assertEquals(Arrays.asList(game.target, any.target), ads.installedTargets);
    }

    private static AdManager.AdItem item(AdManager ads, int state, String packageName) {
        AdManager.AdItem item = new AdManager.AdItem();
        item.state = state;
        item.packageName = packageName;
        // The list size makes each target distinct, so game and done, which share a package, get
        // targets ending in 0 and 2.
        item.target = "target of " + packageName + " " + ads.items.size();
        ads.items.add(item);
        return item;
    }
}
