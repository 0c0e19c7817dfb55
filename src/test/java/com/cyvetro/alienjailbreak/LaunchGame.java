package com.cyvetro.alienjailbreak;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The game's start here (not one of the tests): Robolectric, its host, opens the app's launcher
 * activity as a player would, shows the download screen it asks for and runs the services that
 * screen starts. The app's log (DebugLog's tag and the stand-ins' lines) goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGame {
  @Test
  public void launch() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Intent launcher = GameHost.context().getPackageManager().getLaunchIntentForPackage(GameHost.context().getPackageName());
    AlienJailbreak game = Robolectric.buildActivity(AlienJailbreak.class, launcher).setup().get();
    ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
    if (screen != null) {
      Robolectric.buildActivity(AssetDownloaderActivity.class, screen.intent).setup();
      GameHost.runStartedServices();
    }
    List<String> tags = List.of("AlienJailbreak", "SDCardWatcher", "String", "Unity");
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (tags.contains(item.tag)) {
        System.out.println(item.tag + ": " + item.msg);
      }
    }
  }
}
