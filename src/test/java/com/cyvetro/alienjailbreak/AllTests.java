package com.cyvetro.alienjailbreak;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Every test, in one Robolectric sandbox and in this order: StringUnityPlayerTest needs AR off,
 * which it is until the first camera setup.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({
    com.string.unity.StringUnityPlayerTest.class,
    AlienJailbreakTest.class,
    RendererTest.class,
    AssetDownloaderTest.class,
    com.cyvetro.alienjailbreak.helpers.DataFileHelperTest.class,
    unnamed.CameraControllerTest.class,
    unnamed.CropLayoutTest.class,
    com.string.core.StringOGLTest.class,
    ShutdownTest.class,
})
public class AllTests {
}
