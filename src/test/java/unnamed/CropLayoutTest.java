package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The CPU rating reads this machine's files: only what holds on any machine is tested. */
@RunWith(RobolectricTestRunner.class)
public class CropLayoutTest {
  @Test
  public void maxFrequencyComesFromSysfsAndAnUnratedCpuIsMedium() throws Exception {
    File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    int frequency = file.canRead() ? Integer.parseInt(Files.readString(file.toPath()).trim()) : 0;

    assertEquals(frequency, CropLayout.getMaxCpuFrequency());
    if (frequency == 0) {
      assertEquals(PerformanceTier.Medium, CropLayout.getPerformanceTier());
    }
  }
}
