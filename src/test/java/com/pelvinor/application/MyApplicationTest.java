package com.pelvinor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.android.pelvinor.view.ChatCustomUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startSetsUpQueueImagesImVersionAndSavedLogin() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        PreferenceUtil.putPreference(app, "_UToken", "saved-utoken");
        app.onCreate();

        assertSame(app, MyApplication.getInstance());
        assertNotNull(MyApplication.getRequestQueue());
        assertTrue(ImageLoader.getInstance().isInited());
        assertSame(ChatCustomUI.class, AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT));
        assertNotNull(app.getIMKit());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, MyApplication.versionName);
        assertEquals("saved-utoken", Constant.mUToken);
    }
}
