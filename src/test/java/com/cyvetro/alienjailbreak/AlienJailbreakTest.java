/*
 * Drives the AlienJailbreak activity through Robolectric and checks what reaches the game engine,
 * read back as the "engine: " log lines that GameHost.engineCalls collects. The tests cover
 * startup with and without the main expansion file, download screen results, touch and key
 * forwarding, moving profile files out of the old storage directory, and the storage watcher's
 * dialogs. GameHost.startGame sets mounted storage before each start. placeMainExpansionFile must
 * run before startGame for the engine to be set up and resumed.
 */
package com.cyvetro.alienjailbreak;

import static com.cyvetro.alienjailbreak.GameHost.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cyvetro.alienjailbreak.helpers.DataFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlienJailbreakTest {
  @Test
  public void startHandsVersionStorageAndExpansionFileToEngineAndPassesLifecycleOn() throws Exception {
    GameHost.placeMainExpansionFile();
    ActivityController<AlienJailbreak> controller = GameHost.startGame();
    AlienJailbreak game = controller.get();
    String obb = DataFileHelper.getFullPathToDataFile(game, DataFileHelper.EXPANSION_TYPE_MAIN);

    assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    // The engine is created, told the version, the app's external files dir and the expansion file
    // path, then resumed. These five calls fill indexes 0 to 4, so the teardown calls land at 5 to
    // 7.
    assertEquals(Arrays.asList("onCreate()", "setVersion(\"1.1\")",
        "setExternalStorageDirectory(\"" + game.getExternalFilesDir(null).getAbsolutePath() + "\")",
        "setAssetManager(\"" + obb + "\")", "onResume()"), engineCalls());

    controller.pause().stop().destroy();
    assertEquals(Arrays.asList("onPause()", "onStop()", "onDestroy()"), engineCalls().subList(5, 8));
  }

  @Test
  public void missingExpansionFileStartsDownloadScreenAndSkipsResumeAndPause() {
    ActivityController<AlienJailbreak> controller = GameHost.startGame();
    // Without the expansion file, the game starts the download screen for a result and neither
    // resumes nor pauses the engine.
    ShadowActivity.IntentForResult screen = shadowOf(controller.get()).getNextStartedActivityForResult();

    assertEquals(AssetDownloaderActivity.class.getName(), screen.intent.getComponent().getClassName());
    controller.pause();
    assertFalse(engineCalls().contains("onResume()"));
    assertFalse(engineCalls().contains("onPause()"));
  }

  @Test
  public void downloadScreenResultsRecheckStayOrFinish() {
    AlienJailbreak game = GameHost.startGame().get();
    ShadowActivity shadow = shadowOf(game);
    Intent screen = shadow.getNextStartedActivityForResult().intent;

    // Result 100 leaves the game open with no new screen. Result 200 makes the game recheck the
    // file, which is still missing here, so it starts the screen again. Result 7 finishes the
    // game.
    shadow.receiveResult(screen, 100, null);
    assertFalse(game.isFinishing());
    assertNull(shadow.getNextStartedActivityForResult());

    shadow.receiveResult(screen, 200, null);
    assertNotNull("the files are still missing", shadow.getNextStartedActivityForResult());
    assertFalse(game.isFinishing());

    shadow.receiveResult(screen, 7, null);
    assertTrue(game.isFinishing());
  }

  @Test
  public void touchesReachEngineWithPointerIdsAndCoordinates() throws Exception {
    GameHost.placeMainExpansionFile();
    AlienJailbreak game = GameHost.startGame().get();
    int calls = engineCalls().size();

    // Trace: ACTION_DOWN sends pointer id 0 with action 0. POINTER_DOWN at index 1 sends only the
    // new pointer, id 3, with the masked action 5. MOVE sends every pointer with action 2.
    // POINTER_UP at index 0 sends id 0 with action 6. ACTION_OUTSIDE sends nothing but still
    // returns true.
    assertTrue(game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20)));
    game.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 300, 400));
    game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 301, 401));
    game.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 11, 21, 301, 401));
    assertTrue("ignored, yet consumed", game.onTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 5, 5)));

    assertEquals(Arrays.asList("onTouchEvent(0, 0, 10.0, 20.0)", "onTouchEvent(3, 5, 300.0, 400.0)",
        "onTouchEvent(0, 2, 11.0, 21.0)", "onTouchEvent(3, 2, 301.0, 401.0)", "onTouchEvent(0, 6, 11.0, 21.0)"),
        engineCalls().subList(calls, engineCalls().size()));
  }

  /** A touch by pointer ids 0 and 3 at the given coordinates. */
  static MotionEvent touch(int action, float... xy) {
    // Pointer i gets id i*3, so two coordinate pairs give ids 0 and 3; an odd trailing value is
    // dropped by the integer division.
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i * 3;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // Down and event times are 0, both precisions are 1, and the remaining metadata are zero.
    return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void textKeysReachEngineAndOthersGoToDefaultHandler() throws Exception {
    GameHost.placeMainExpansionFile();
    AlienJailbreak game = GameHost.startGame().get();
    int[] forwarded = {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND,
        KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_AT, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_PLUS};
    int[] others = {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUM};

    // Each forwarded key returns true and its code becomes the last engine call. The other keys
    // return false and add no engine call, which the unchanged count confirms.
    for (int key : forwarded) {
      assertTrue(game.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
      assertEquals("onKeyDown(" + key + ")", engineCalls().get(engineCalls().size() - 1));
    }
    int calls = engineCalls().size();
    for (int key : others) {
      assertFalse(game.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
    }
    assertEquals(calls, engineCalls().size());
  }

  @Test
  public void profileFilesMoveFromOldDirWhichThenGoes() throws Exception {
    // The old directory is filled before the game starts, so the move runs during startup.
    // Afterwards both files sit in the external files dir and the emptied old directory is gone.
    File old = oldProfileDir("profile.dat", "settings.cfg");
    AlienJailbreak game = GameHost.startGame().get();

    File dir = game.getExternalFilesDir(null);
    assertTrue(new File(dir, "profile.dat").exists());
    assertTrue(new File(dir, "settings.cfg").exists());
    assertFalse(old.exists());
  }

  @Test
  public void obbFilesStayAndKeepOldDir() throws Exception {
    AlienJailbreak game = GameHost.startGame().get();
    // Here the old directory is made after startup, so prepareStorageDir is called directly. It
    // returns the external files dir path and moves profile.dat. It leaves the expansion-named
    // file, so the old directory survives holding only that file.
    File old = oldProfileDir("profile.dat", "main.11.com.cyvetro.alienjailbreak.OBB");

    assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), game.prepareStorageDir());
    assertTrue(new File(game.getExternalFilesDir(null), "profile.dat").exists());
    assertEquals(Arrays.asList("main.11.com.cyvetro.alienjailbreak.OBB"), Arrays.asList(old.list()));
  }

  @Test
  public void aFileThatCannotMoveKeepsOldDirButOthersStillMove() throws Exception {
    AlienJailbreak game = GameHost.startGame().get();
    File old = oldProfileDir("a.dat", "b.dat", "c.dat");
    // A non-empty directory of the same name blocks b.dat's move.
    new File(game.getExternalFilesDir(null), "b.dat/taken").mkdirs();

    // The failed move of b.dat does not stop a.dat and c.dat. The old directory is kept because
    // b.dat remains in it.
    game.prepareStorageDir();
    assertTrue(new File(game.getExternalFilesDir(null), "a.dat").exists());
    assertTrue(new File(game.getExternalFilesDir(null), "c.dat").exists());
    assertEquals(Arrays.asList("b.dat"), Arrays.asList(old.list()));
  }

  private static File oldProfileDir(String... names) throws Exception {
    // The old profile directory sits directly under external storage, and each listed file is
    // created empty.
    File old = new File(Environment.getExternalStorageDirectory(), "AlienJailbreak");
    old.mkdirs();
    for (String name : names) {
      new File(old, name).createNewFile();
    }
    return old;
  }

  @Test
  public void readOnlyStorageShowsDialogWhoseCloseFinishes() throws Exception {
    GameHost.placeMainExpansionFile();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
    // The activity is built directly rather than by startGame, which would reset the state to
    // mounted.
    AlienJailbreak game = Robolectric.buildActivity(AlienJailbreak.class).setup().get();

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(game.getString(R.string.sd_not_writable_error), shadowOf(dialog).getMessage().toString());
    // The dialog cannot be dismissed with back. Only its close button finishes the game, once the
    // main looper runs the posted work.
    assertFalse(shadowOf(dialog).isCancelable());
    assertEquals(game.getString(R.string.text_button_close_ajb), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(game.isFinishing());
  }

  @Test
  public void storageBroadcastsReportStateOnlyWhileWatching() throws Exception {
    GameHost.placeMainExpansionFile();
    ActivityController<AlienJailbreak> controller = GameHost.startGame();
    // Mounted storage produces only a log line under SDCardWatcher, and no dialog.
    assertNull("writable storage is only logged", ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(List.of("External Storage is writable!"), GameHost.messages("SDCardWatcher"));

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    // The intent carries a file URI because the watcher's filter requires the file scheme. Idling
    // the looper delivers the broadcast to the receiver.
    Intent removed = new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(Environment.getExternalStorageDirectory()));
    controller.get().sendBroadcast(removed);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(controller.get().getString(R.string.sd_not_available_error),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    // Pausing stops the watcher, so this second broadcast adds no message. The count stays at two:
    // the start report plus the removed report.
    controller.pause();
    controller.get().sendBroadcast(removed);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, GameHost.messages("SDCardWatcher").size());
  }
}
