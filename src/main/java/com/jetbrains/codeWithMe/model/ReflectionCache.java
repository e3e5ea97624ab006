package com.jetbrains.codeWithMe.model;

/**
 * Holds encoded string constants and decodes them on first use, caching the decoded
 * value in {@code names} under the index derived from the key and salt.
 */
public class ReflectionCache {

  private static final Object[] cache;
  private static final String[] names;

  private static int decryptString(long keyLong, long initialSalt) {
    int index;
    /*
     * The top bits of the salted key select the slot; an already decoded or non-string slot is returned as is.
     */
    long fullSalt = initialSalt << 48 | initialSalt;
    index = (int)((fullSalt ^ keyLong) >>> (48 - 2));
    if (names[index] != null) return index;
    else if (cache[index] instanceof String) {
      int req = (int)(((fullSalt ^ keyLong) >>> 42) & 63);
      int diff = switch (req) {
        case 0 -> 35;
        case 1 -> 57;
        case 2 -> 53;
        case 3 -> 17;
        case 4 -> 28;
        case 5 -> 63;
        case 6 -> 15;
        case 7 -> 32;
        case 8 -> 18;
        case 9 -> 54;
        case 10 -> 45;
        case 11 -> 61;
        case 12 -> 49;
        case 13 -> 42;
        case 14 -> 30;
        case 15 -> 2;
        case 16 -> 26;
        case 17 -> 50;
        case 18 -> 36;
        case 19 -> 60;
        case 20 -> 13;
        case 21 -> 0;
        case 22 -> 31;
        case 23 -> 14;
        case 24 -> 29;
        case 25 -> 6;
        case 26 -> 11;
        case 27 -> 9;
        case 28 -> 39;
        case 29 -> 20;
        case 30 -> 8;
        case 31 -> 34;
        case 32 -> 27;
        case 33 -> 56;
        case 34 -> 4;
        case 35 -> 38;
        case 36 -> 23;
        case 37 -> 62;
        case 38 -> 44;
        case 39 -> 43;
        case 40 -> 52;
        case 41 -> 33;
        case 42 -> 41;
        case 43 -> 7;
        case 44 -> 5;
        case 45 -> 58;
        case 46 -> 48;
        case 47 -> 25;
        case 48 -> 59;
        case 49 -> 40;
        case 50 -> 10;
        case 51 -> 37;
        case 52 -> 21;
        case 53 -> 12;
        case 54 -> 51;
        case 55 -> 22;
        case 56 -> 19;
        case 57 -> 47;
        case 58 -> 16;
        case 59 -> 55;
        case 60 -> 3;
        case 61 -> 1;
        case 62 -> 46;
        default -> 24;
      };

      // Six 7-bit key values taken from the low bits, shifted by diff modulo 128
      int[] key = new int[6];
      for (int i = 0; i < 6; i++) {
        key[i] = ((int)((fullSalt ^ keyLong) >>> ((5 - i) * 7)) & 127) - diff;
        if (key[i] < 0) key[i] += 128;
      }
      char[] qqq = ((String) cache[index]).toCharArray();
      for (int i = 0; i < qqq.length; i++) {
        int b = key[i % key.length];
        if (b == 0) break;
        qqq[i] ^= b;
      }
      names[index] = new String(qqq);
      return index;
    }
    return index;
  }
}
