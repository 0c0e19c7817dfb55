/*
 * Static helpers the tests share for the Robolectric environment: the application context, the
 * expansion file, game startup, private game parts reached by reflection, service runs and log
 * reading. Engine calls and other checks are read back from ShadowLog, so they see only what the
 * app logged under the given tag. startCamera orders its steps so the camera's view angles are in
 * place before the surface size opens the camera.
 */
package com.cyvetro.alienjailbreak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.cyvetro.alienjailbreak.helpers.DataFileHelper;
import com.string.core.StringOGL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CameraController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the tests need of the host: storage, the game's parts, its services and its log. */
public class GameHost {
  public static Application context() {
    return RuntimeEnvironment.getApplication();
  }

  public static void placeMainExpansionFile() throws IOException {
    // An empty file is enough, since the delivery check only tests existence. The parent
    // directories are created first because createNewFile does not make them.
    File file = new File(DataFileHelper.getFullPathToDataFile(context(), DataFileHelper.EXPANSION_TYPE_MAIN));
    file.getParentFile().mkdirs();
    file.createNewFile();
  }

  /** Opens the game with mounted storage, as the launcher would. */
  public static ActivityController<AlienJailbreak> startGame() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // setup runs create, start and resume and makes the window visible, so the returned game is
    // already resumed.
    return Robolectric.buildActivity(AlienJailbreak.class).setup();
  }

  public static GLSurfaceView glView(AlienJailbreak game) {
    ViewGroup content = game.findViewById(android.R.id.content);
    // This relies on the GL view being the first child of the first child of the content view; any
    // other layout would break the cast.
    return (GLSurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
  }

  public static StringOGL tracker() {
    return ReflectionHelpers.getStaticField(AlienJailbreak.class, "mStringOGL");
  }

  /** ShadowCamera reports no view angles of its own. */
  public static void giveCameraViewAngles(String horizontal, String vertical) {
    Camera.Parameters parameters = Camera.open().getParameters();
    parameters.set("horizontal-view-angle", horizontal);
    parameters.set("vertical-view-angle", vertical);
  }

  /** Starts the game and gives its main surface a size, which opens the camera. */
  public static AlienJailbreak startCamera(String horizontalAngle, String verticalAngle, int width, int height) {
    giveCameraViewAngles(horizontalAngle, verticalAngle);
    AlienJailbreak game = startGame().get();
    tracker().cameraController.surfaceChanged(glView(game).getHolder(), 0, width, height);
    return game;
  }

  public static Camera camera(CameraController controller) {
    return ReflectionHelpers.getField(controller, "camera");
  }

  /** Runs each service start the app asked for, as Android would, then delivers what it sent. */
  public static void runStartedServices() {
    Intent intent;
    // The loop rereads the queue on each pass, so services started while others run are run too.
    // The final idle delivers messages they posted to the main looper.
    while ((intent = shadowOf(context()).getNextStartedService()) != null) {
      Robolectric.buildService(AssetDownloaderService.class, intent).create().startCommand(0, 1);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static List<String> messages(String tag) {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  public static List<String> engineCalls() {
    List<String> calls = new ArrayList<>();
    for (String message : messages("AlienJailbreak")) {
      // Only lines with the "engine: " prefix count, and the prefix is stripped, so entries read
      // like onResume().
      if (message.startsWith("engine: ")) {
        calls.add(message.substring("engine: ".length()));
      }
    }
    return calls;
  }
}
