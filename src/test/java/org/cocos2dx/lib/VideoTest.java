/*
 * Sends one video through AVGVideoHelper and checks the view, the player and what the engine hears
 * back. loadEngine must run first: it builds the native callback so that every event lands in
 * heard, tagged with its thread. The test then opens the game screen, drives the video by its id,
 * and checks the view and MediaPlayer after each step. Last, it waits for the events and compares
 * them with the full expected order.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.avg.sdk.NativePlayGameActivity;
import com.netease.avg.sdk.util.OpenGameUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The engine's video calls (AVGVideoHelper) on the game screen as OpenGameUtil opens it, with the
 * engine's native side of videoPlayerEventCallback built here with gcc: it tells engineHeard what it
 * got, and on which thread.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Written by the native callback on another thread while the test thread polls its size, hence
     * the synchronized list; it is static and never cleared, so it also keeps events from earlier
     * tests in this class.
     */
    private static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Called only from the C code by name and descriptor (II)V, so renaming it or changing its
     * parameters breaks the GetStaticMethodID lookup; video 7 with event 1 on GLThread records
     * "7:1@GLThread".
     */
    static void engineHeard(int videoId, int event) {
        heard.add(videoId + ":" + event + "@" + Thread.currentThread().getName());
    }

    /**
     * The C function's name has to match the package, class and method of
     * AVGVideoHelper.videoPlayerEventCallback, and its jclass parameter fits a static native
     * method; if the library is not loaded, the first event fails with UnsatisfiedLinkError.
     */
    @BeforeClass
    public static void loadEngine() throws Exception {
        Path dir = Files.createTempDirectory("engine");
        Path source = dir.resolve("engine.c");
        Files.write(source, ("#include <jni.h>\n"
                + "JNIEXPORT void JNICALL Java_org_cocos2dx_lib_AVGVideoHelper_videoPlayerEventCallback"
                + "(JNIEnv *env, jclass helper, jint videoId, jint event) {\n"
                + "    jclass test = (*env)->FindClass(env, \"org/cocos2dx/lib/VideoTest\");\n"
                + "    (*env)->CallStaticVoidMethod(env, test,"
                + " (*env)->GetStaticMethodID(env, test, \"engineHeard\", \"(II)V\"), videoId, event);\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));
        String jdk = System.getProperty("java.home");
        Path library = dir.resolve("libengine.so");
        // The two include folders give jni.h and its Linux jni_md.h, so this build needs gcc and a
        // Linux JDK; inheritIO shows compiler errors in the test output.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + jdk + "/include",
                "-I" + jdk + "/include/linux", "-o", library.toString(), source.toString()).inheritIO().start();
        // A failed build stops the class here, before any test runs.
        assertEquals(0, gcc.waitFor());
        System.load(library.toString());
    }

    /**
     * Runs what has been posted to the main looper so far; calls whose effect is checked only
     * after idle depend on it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoPlaysInTheGameViewAndEachStateReachesTheEngineOnTheGLThread() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts the game activity with an intent, which the shadow of the launcher hands
        // over so the game can be built from it.
        new OpenGameUtil().open(launcher, 7);
        ActivityController<NativePlayGameActivity> game =
                Robolectric.buildActivity(NativePlayGameActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        ViewGroup gameView = (ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        String url = "https://avg.example/video/op.mp4";
        // Tells the shadow MediaPlayer this URL has a 10000 ms video that prepares without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer[] media = new MediaPlayer[1];
        // A one-element array lets the lambda hand the created MediaPlayer back to the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media[0] = player);

        // The 10, 20, 320, 180 come back as the view's left and top margins, width and height.
        int id = AVGVideoHelper.play(url, true, 0.8f, false, true, 10, 20, 320, 180, 1280, 720);
        idle();
        // Index 0 is the game's own content, so the player is the second child.
        AVGVideoPlayer player = (AVGVideoPlayer) gameView.getChildAt(1);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) player.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 320, 180), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
        assertTrue(media[0].isPlaying() && media[0].isLooping());

        AVGVideoHelper.pause(id);
        // Pause is checked with no idle, so it must take effect at once.
        assertFalse(media[0].isPlaying());
        AVGVideoHelper.resume(id);
        AVGVideoHelper.seekTo(id, 2.5f);
        AVGVideoHelper.setVolume(id, 0.3f);
        idle();
        assertTrue(media[0].isPlaying());
        // seekTo takes seconds: 2.5 s becomes 2500 ms.
        assertEquals(2500, media[0].getCurrentPosition());
        assertEquals(0.3f, shadowOf(media[0]).getLeftVolume(), 0);
        AVGVideoHelper.setVideoVisible(id, false);
        assertEquals(View.INVISIBLE, player.getVisibility());
        AVGVideoHelper.setVideoVisible(id, true);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        AVGVideoHelper.stop(id);
        // After this only the game's own child is left; the pause that follows, on the removed id,
        // must add no event.
        AVGVideoHelper.destoryVideoPlayer(id);
        assertEquals(1, gameView.getChildCount());
        AVGVideoHelper.pause(id);

        List<String> expected = Arrays.asList(id + ":0@GLThread", id + ":1@GLThread", id + ":0@GLThread",
                id + ":5@GLThread", id + ":2@GLThread");
        // Waits at most 100 × 50 ms = 5 s for five events.
        for (int i = 0; i < 100 && heard.size() < expected.size(); i++) {
            Thread.sleep(50);
        }
        // The extra wait lets a late extra event, such as one from the pause after destroy, reach
        // the list and fail the comparison.
        Thread.sleep(100);
        assertEquals(expected, heard);
        game.destroy();
    }
}
