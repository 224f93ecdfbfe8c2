package com.pelvinor.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyApplicationTest {

    @Test
    public void localIMPhotoIsTheCachedPushImageWrittenWhenMissing() throws Exception {
        MyApplication app = MyApplication.getInstance();
        File photo = new File(app.getLocalIMPhoto());
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        photo.setLastModified(1000);
        assertEquals(photo.getPath(), app.getLocalIMPhoto());
        assertEquals(1000, photo.lastModified());
    }
}
