/*
 * Runs the application's start-up under Robolectric and checks what it leaves behind: the
 * singleton, the request queue, the image loader, the chat UI advice binding, the IM kit, the
 * copied version name and a saved user token read into Constant. A second test checks that the
 * local IM photo path points at a written file, and that asking for it again leaves an existing
 * file untouched.
 */
package com.pelvinor.application;

import static org.junit.Assert.assertArrayEquals;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyApplicationTest {

    @Test
    public void startSetsUpQueueImagesImVersionAndSavedLogin() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The token is saved before onCreate runs again, so start-up can read it into
        // Constant.mUToken.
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

    @Test
    public void localIMPhotoIsTheCachedPushImageWrittenWhenMissing() throws Exception {
        MyApplication app = MyApplication.getInstance();
        File photo = new File(app.getLocalIMPhoto());
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // Only the file's first two bytes are compared.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        // Stamping an old modification time shows whether the second call rewrites the file; the
        // time is still 1000 afterwards, so the existing file is reused.
        photo.setLastModified(1000);
        assertEquals(photo.getPath(), app.getLocalIMPhoto());
        assertEquals(1000, photo.lastModified());
    }
}
