/*
 * Exercises the download screen, its service and the alarm receiver, and how the game reacts to
 * the screen's result codes. GameHost.runStartedServices runs each queued service start and then
 * idles the main looper, which is what delivers the service's state changes to the screen. The
 * screen is built with the intent the game actually started, so its result can be fed back through
 * the game's shadow.
 */
package com.cyvetro.alienjailbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest {
  private static Intent downloadScreenIntent(AlienJailbreak game) {
    // getNextStartedActivityForResult removes the entry it returns, so a second call sees only
    // screens started later.
    return shadowOf(game).getNextStartedActivityForResult().intent;
  }

  @Test
  public void screenStartsServiceAndShowsRefusalWhichPauseAndResumeChange() {
    AssetDownloaderActivity screen = Robolectric.buildActivity(AssetDownloaderActivity.class).setup().get();
    // Peeking leaves the start queued, so runStartedServices can still run it.
    Intent service = shadowOf(GameHost.context()).peekNextStartedService();
    assertEquals(AssetDownloaderService.class.getName(), service.getComponent().getClassName());
    TextView status = screen.findViewById(R.id.statusText);
    Button pause = screen.findViewById(R.id.pauseButton);

    GameHost.runStartedServices();
    // In this environment the service reports the unlicensed state. That is the baseline the pause
    // button toggles away from and back to.
    assertEquals(screen.getString(R.string.state_failed_unlicensed), status.getText().toString());

    pause.performClick();
    GameHost.runStartedServices();
    assertEquals(screen.getString(R.string.state_paused_by_request), status.getText().toString());
    assertEquals(screen.getString(R.string.text_button_resume), pause.getText().toString());

    pause.performClick();
    GameHost.runStartedServices();
    assertEquals(screen.getString(R.string.state_failed_unlicensed), status.getText().toString());
    assertEquals(screen.getString(R.string.text_button_pause), pause.getText().toString());
  }

  @Test
  public void cancelFinishesWithResultCanceledWhichClosesTheGame() {
    AlienJailbreak game = GameHost.startGame().get();
    Intent intent = downloadScreenIntent(game);
    AssetDownloaderActivity screen = Robolectric.buildActivity(AssetDownloaderActivity.class, intent).setup().get();

    screen.findViewById(R.id.cancelButton).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    // Feeding the screen's own result code back, as Android would when the screen finishes, makes
    // the game finish too.
    shadowOf(game).receiveResult(intent, shadowOf(screen).getResultCode(), null);
    assertTrue(game.isFinishing());
  }

  @Test
  public void filesInPlaceGiveResult200AndTheGameResumes() throws Exception {
    ActivityController<AlienJailbreak> controller = GameHost.startGame();
    Intent intent = downloadScreenIntent(controller.get());
    // The game is paused first, as it would be behind the screen. The file is placed only
    // afterwards, so the screen's own check is what finds it.
    controller.pause();

    GameHost.placeMainExpansionFile();
    AssetDownloaderActivity screen = Robolectric.buildActivity(AssetDownloaderActivity.class, intent).setup().get();
    assertTrue(screen.isFinishing());
    assertEquals(200, shadowOf(screen).getResultCode());
    // With the file present, the screen finishes before connecting a client or starting the
    // service.
    assertNull(shadowOf(GameHost.context()).getNextStartedService());

    ShadowActivity game = shadowOf(controller.get());
    game.receiveResult(intent, 200, null);
    assertNull("no second download screen", game.getNextStartedActivityForResult());
    controller.resume();
    assertTrue(GameHost.engineCalls().contains("onResume()"));
  }

  @Test
  public void alarmStartsDownloadServiceOnlyWhenRequired() throws Exception {
    GameHost.context().sendBroadcast(new Intent(GameHost.context(), AssetDownloaderAlarmReceiver.class));
    // Idling delivers the broadcast. Without the file the receiver starts AssetDownloaderService;
    // with the file, nothing is started.
    ShadowLooper.idleMainLooper();
    assertEquals(AssetDownloaderService.class.getName(),
        shadowOf(GameHost.context()).getNextStartedService().getComponent().getClassName());

    GameHost.placeMainExpansionFile();
    GameHost.context().sendBroadcast(new Intent(GameHost.context(), AssetDownloaderAlarmReceiver.class));
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(GameHost.context()).getNextStartedService());
  }
}
