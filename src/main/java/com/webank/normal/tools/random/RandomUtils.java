/*
 * Draws random values from a SHA1PRNG SecureRandom created on each call; each method catches any
 * exception, prints its trace and returns a fallback of 0, the digits so far, or "".
 */
package com.webank.normal.tools.random;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.security.SecureRandom;

public class RandomUtils {


  /**
   * @param toExclude 随机序列最大值，不包括本数
   * @return 产生toExclude以内的随机整数，包括0,不包括toExclude
   */
  public static int secureInt(int toExclude) {
    // A toExclude of zero or less makes nextInt throw, so the catch yields 0.
    try {
      SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
      return sr.nextInt(toExclude);
    } catch (final Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    return 0;
  }

  /**
   * Concatenates random numbers below {@code length} until the string has
   * {@code length} characters.
   */
  public static String secureDigits(int length) {
    String result = "";

    try {
      SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

      for (int i = 0; i < length; i++) {
        // Each draw lies in [0, length); for length 10 or less it adds one digit, while for length
        // 12 a draw of 11 adds two and the substring trims any overshoot.
        int random = sr.nextInt(length);
        result += new Integer(random).toString();
        if (result.length() >= length) {
          break;
        }
      }
      return result.substring(0, length);
    } catch (final Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    return result;
  }

  /**
   * Random string of upper and lower case ASCII letters.
   */
  public static String secureLetters(int length) {
    try {
      final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

      final StringBuffer rstrBuffer = new StringBuffer();

      for (int i = 0; i < length; i++) {
        // nextInt() % 52 lies in -51..51, so abs gives 0..51: 0-25 map to 'A'-'Z' and 26-51 to
        // 'a'-'z', e.g. 30 gives 'e'.
        int idx = Math.abs(sr.nextInt() % 52);
        if (idx >= 26) {
          rstrBuffer.append((char) ('a' + (idx - 26)));
        } else {
          rstrBuffer.append((char) ('A' + idx));
        }
      }
      return rstrBuffer.toString();
    } catch (final Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    return "";
  }
}
