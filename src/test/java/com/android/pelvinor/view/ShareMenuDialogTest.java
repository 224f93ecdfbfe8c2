/*
 * Drives the menu behind MainActivity's plus button. It shows as a bottom dialog and fills static
 * share fields (text, link, logo) for the current jid from a backend reply. Its buttons then
 * share, start the scanner and close it.
 */
package com.android.pelvinor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.PopupWindow;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareMenuDialogTest {

    @Test
    public void plusOpensTheMenuThatSharesScansAndCloses() {
        // The share link and logo are built for jid 1, so J_ID must be set before MainActivity
        // starts.
        ShareKey.J_ID = "1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tianjia).performClick();
        ShareMenuDialog menu = (ShareMenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(Gravity.BOTTOM, menu.getWindow().getAttributes().gravity);

        // The fields are static and filled only when the reply arrives, so the looper is run until
        // the text matches.
        assertTrue(Host.idleUntil(() -> "鲜果时光，新鲜水果当日达".equals(ShareMenuDialog.customUrlInfo)));
        assertEquals("http://h.cloudshare.example/Index/appdown/jid/1.html", ShareMenuDialog.customUrl);
        assertEquals("http://api.example/img/logo_1.png", ShareMenuDialog.customImg);
        menu.findViewById(R.id.tianjia_fenxiang).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.sina).performClick();
        // With no such client installed, the sina button answers with a toast instead of sharing.
        assertEquals("请安装微博客户端", ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.tianjia_saoma).performClick();
        // The scan button starts the capture activity from MainActivity, not from the dialog.
        assertEquals(MipcaActivityCapture.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // image_qixiao dismisses the menu.
        menu.findViewById(R.id.image_qixiao).performClick();
        assertFalse(menu.isShowing());
    }
}
