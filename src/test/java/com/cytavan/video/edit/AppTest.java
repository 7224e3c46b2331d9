/*
 * Checks under Robolectric that the manifest's application object is the instance App.getContext
 * returns, and that creating it already made the music, pictures, movies and temp folders, with
 * music under the public music directory and temp inside the cache path.
 */
package com.cytavan.video.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void manifestAppMakesItsFolders() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.getContext());
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        assertEquals(new File(music, "视频编辑").getAbsolutePath(), app.getMusicPath());
        for (String path : new String[]{app.getMusicPath(), app.getPicturesPath(), app.getMoviesPath(), app.getTempPath()}) {
            assertTrue(path, new File(path).isDirectory());
        }
        assertTrue(app.getTempPath().startsWith(app.getCachePath()));
    }
}
