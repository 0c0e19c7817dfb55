/*
 * Checks that back quits through the engine. The key is consumed, the engine's shutdown is called,
 * the activity finishes, the GL view is hidden, and the tracker is paused once after posted work
 * runs. A later resume of the same activity only logs that shutdown already happened, and a fresh
 * start resumes the engine again.
 */
package com.cyvetro.alienjailbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {
  @Test
  public void backQuitsThroughTheEngineUntilTheGameIsLaunchedAgain() throws Exception {
    GameHost.placeMainExpansionFile();
    ActivityController<AlienJailbreak> controller = GameHost.startGame();
    AlienJailbreak game = controller.get();

    assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertTrue(GameHost.messages("AlienJailbreak").contains("JNI::androidShutdown"));
    assertTrue(game.isFinishing());
    assertEquals(View.INVISIBLE, GameHost.glView(game).getVisibility());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("AR paused", 1, GameHost.tracker().pauseCount);

    // lastIndexOf marks the latest engine resume, so any later resume shows up as a higher index.
    int resumes = GameHost.engineCalls().lastIndexOf("onResume()");
    controller.pause().resume().pause();
    assertTrue(GameHost.messages("AlienJailbreak").contains("...onResume called after shutdown"));
    assertEquals(resumes, GameHost.engineCalls().lastIndexOf("onResume()"));

    GameHost.startGame();
    assertTrue(resumes < GameHost.engineCalls().lastIndexOf("onResume()"));
  }
}
