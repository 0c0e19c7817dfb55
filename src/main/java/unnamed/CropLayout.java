/*
 * Holds a crop rectangle as an offset and size within a camera preview frame, plus static helpers
 * that estimate CPU speed. getPerformanceTier scans /proc/cpuinfo for ARM markers and a CPU part
 * number, weights the maximum clock from getMaxCpuFrequency by a per-part multiplier, and maps the
 * result to a PerformanceTier.
 */
package unnamed;

import android.graphics.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CropLayout
{
  public Point offset;
  public Point size;

  public CropLayout(Point offset, Point size)
  {
    this.offset = offset;
    this.size = size;
  }

  /**
   * Reads the first line of cpu0's cpuinfo_max_freq as an integer; a missing, empty or non-numeric
   * file gives 0, which getPerformanceTier treats as unknown.
   */
  public static int getMaxCpuFrequency()
  {
    File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      String line = reader.readLine();
      if (line != null){
        return Integer.parseInt(line);
      }
    }catch (NumberFormatException e){
    }catch (IOException e){
    }
    return 0;
  }

  public static PerformanceTier getPerformanceTier()
  {
    boolean isArm = false;
    int cpuPart = -1;
    File cpuInfoFile = new File("/proc/cpuinfo");
    try (BufferedReader reader = new BufferedReader(new FileReader(cpuInfoFile))) {
      while (true) {
        String line = reader.readLine();
        if (line == null)
          break;
        String lowerLine = line.toLowerCase();
        // Any line mentioning "arm" marks the CPU as ARM.
        if (lowerLine.indexOf("arm") >= 0)
        {
          isArm = true;
          continue;
        }
        // Once set, isArm stays true; otherwise an implementer line sets it only when it contains
        // 0x41.
        if (lowerLine.indexOf("cpu implementer") == 0)
        {
          // implementer code 0x41 identifies ARM
          if ((!isArm) && (lowerLine.indexOf("0x41") < 0))
            isArm = false;
          else
            isArm = true;
          continue;
        }
        if (lowerLine.indexOf("cpu part") != 0)
          continue;
        // The greedy pattern consumes everything through the last "0x", so "cpu part : 0xc09"
        // splits into an empty string and "c09", parsed as hex 0xc09.
        String[] parts = lowerLine.split(".+0x");
        if (parts.length != 2)
          continue;
        try
        {
          // A later "cpu part" line overwrites an earlier one, so the last listed wins.
          cpuPart = Integer.parseInt(parts[1], 16);
        }
        catch (NumberFormatException e)
        {
        }
      }
    }
    catch (IOException e){}
    
    int maxCpuFreq = getMaxCpuFrequency();
    // Medium is kept when the CPU is not seen as ARM or its frequency is unknown.
    PerformanceTier tier = PerformanceTier.Medium;
    if ((isArm) && (maxCpuFreq > 0))
    {
      // per-clock weight chosen by CPU part number
      double multiplier;
      // The part is read as three hex digits: the top digit, then the middle and low digits,
      // choose the multiplier; an unparsed part of -1 falls to default and gets 1.0.
      switch (cpuPart >> 8)
      {
      case 11:
        multiplier = 1.25D;
        break;
      case 12:
        switch (0xF & cpuPart >> 4)
        {
        case 0:
          switch (0xF & cpuPart)
          {
          case 7:
            multiplier = 1.9D;
            break;
          case 8:
            multiplier = 2.0D;
            break;
          case 9:
            multiplier = 2.5D;
            break;
          case 15:
            multiplier = 3.5D;
            break;
          default:
            multiplier = 1.75D;
            break;
          }
          break;
        case 1:
          switch (0xF & cpuPart)
          {
          case 4:
            multiplier = 1.66D;
            break;
          default:
            multiplier = 1.5D;
            break;
          }
          break;
        case 2:
          switch (0xF & cpuPart)
          {
          case 0:
            multiplier = 0.9D;
            break;
          case 1:
          case 2:
          case 4:
            // For low digits 1, 2 and 4 this gives about 0.117, 0.233 and 0.467.
            multiplier = 0.11666666666666665D * (0xF & cpuPart);
            break;
          case 3:
            multiplier = 1.25D;
            break;
          default:
            multiplier = 1.33D;
            break;
          }
          break;
        default:
          multiplier = 1.5D;
          break;
        }
        break;
      default:
        multiplier = (cpuPart >> 8) > 192 ? 3.0D : 1.0D;
        break;
      }
      // Example: part 0xc09 gives 2.5, and a max frequency of 1000000 gives 2500, which is High;
      // under 1200 is Low, anything between stays Medium.
      double score = multiplier * maxCpuFreq / 1000.0D;
      if (score < 1200.0D)
        tier = PerformanceTier.Low;
      if (score >= 2400.0D)
        tier = PerformanceTier.High;
    }

    return tier;
  }
}
