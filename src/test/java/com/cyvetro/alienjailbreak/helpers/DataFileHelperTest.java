/*
 * Checks DataFileHelper's expansion file paths and the names its asset listing logs.
 */
package com.cyvetro.alienjailbreak.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.cyvetro.alienjailbreak.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DataFileHelperTest {
  @Test
  public void expansionPathsUseTheManifestVersionCode() {
    Context context = GameHost.context();
    String obbDir = Environment.getExternalStorageDirectory() + "/Android/obb/com.cyvetro.alienjailbreak/";

    // Each path is external storage, then Android/obb, the package name, then the type, version
    // code 11 and the package name with the obb suffix.
    assertEquals(obbDir + "main.11.com.cyvetro.alienjailbreak.obb",
        DataFileHelper.getFullPathToDataFile(context, DataFileHelper.EXPANSION_TYPE_MAIN));
    assertEquals(obbDir + "patch.11.com.cyvetro.alienjailbreak.obb",
        DataFileHelper.getFullPathToDataFile(context, DataFileHelper.EXPANSION_TYPE_PATCH));
  }

  @Test
  public void assetListingJoinsNamesToTheirParentFromLevelOneOn() {
    AssetManager assets = GameHost.context().getAssets();
    // From level 1 on, a name is joined to its parent, giving images/clock_font.png; at level 0
    // the bare name is logged.
    new DataFileHelper().displayFilesInAssetManager(assets, "images", 1);
    assertTrue(GameHost.messages("AlienJailbreak").contains("enter displayFiles(images/clock_font.png)"));

    // Clearing the log ensures the bare name checked next comes from the level-0 call.
    ShadowLog.clear();
    new DataFileHelper().displayFilesInAssetManager(assets, "images", 0);
    assertTrue(GameHost.messages("AlienJailbreak").contains("enter displayFiles(clock_font.png)"));
  }
}
