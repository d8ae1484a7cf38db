/*
 * Static helpers for integer arithmetic, list indexing from the end and string or StringBuilder
 * assembly, plus a decoder that turns a typed hex code into raw bytes. The helpers hold no state;
 * the StringBuilder variants either append to a builder the caller passes in or return a new one
 * for further appending.
 */
package app.remote.polo;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageHelpers {

    /**
     * Multiplies before dividing and truncates toward zero: v=7, a=3, b=2, c=1 gives 21/2=10, plus
     * 1 is 11; b=0 throws ArithmeticException and a large v*a wraps before the division.
     */
    public static int scaleAndOffset(int v, int a, int b, int c) { return v * a / b + c; }
    public static String concatTwo(String a, String b) { return a + b; }
    public static String concatThree(String a, String b, String c) { return a + b + c; }

    public static float mapRange(float elapsed, float start, float scale, float startY) {
        // Linear map from elapsed time: elapsed 1.5, start 0.5, scale 2, startY 10 gives 10 + 1*2
        // = 12.
        return startY + (elapsed - start) * scale;
    }

    public static int sumFour(int a, int b, int c, int d) { return a + b + c + d; }
    /**
     * A list of 3 with multiplier 2 and addend 1 gives 7.
     */
    public static int scaledSizePlus(List<?> list, int multiplier, int addend) { return list.size() * multiplier + addend; }
    /**
     * Offset 1 returns the last element; 0 or more than the size throws IndexOutOfBoundsException.
     */
    public static Object getFromEndOf(int offset, List list) { return list.get(list.size() - offset); }
    public static Object getFromEndOfArrayList(ArrayList list, int offset) { return list.get(list.size() - offset); }
    /**
     * "abcdef" with start 1 and trimEnd 2 gives substring(1, 4), "bcd".
     */
    public static String substringTrimEnd(int trimEnd, int start, String text) { return text.substring(start, text.length() - trimEnd); }
    /**
     * Output order is x, a, y, b, unlike the parameter order: a=3, b=4, x="(", y=", " gives "(3,
     * 4".
     */
    public static String formatTwoInts(int a, int b, String x, String y) { return new StringBuilder(x).append(a).append(y).append(b).toString(); }
    public static String appendInt(int value, String prefix) { return new StringBuilder(prefix).append(value).toString(); }
    public static String appendIntAndString(int value, String left, String right) { return new StringBuilder(left).append(value).append(right).toString(); }
    public static String concatStrings(String prefix, String suffix) { return new StringBuilder(prefix).append(suffix).toString(); }
    public static String concatThreeStrings(String p, String m, String s) { return new StringBuilder(p).append(m).append(s).toString(); }
    public static String concatFiveStrings(String p, String h, String c, String mid, String suf) { return new StringBuilder(p).append(h).append(c).append(mid).append(suf).toString(); }
    /**
     * These append into the caller's builder, changing it, and return its whole content, not only
     * the appended part.
     */
    public static String appendIntAndChar(StringBuilder sb, int value, char suffix) { sb.append(value); sb.append(suffix); return sb.toString(); }
    public static String appendLongAndString(StringBuilder sb, long value, String suffix) { sb.append(value); sb.append(suffix); return sb.toString(); }
    public static String appendStringAndChar(StringBuilder sb, String prefix, char suffix) { sb.append(prefix); sb.append(suffix); return sb.toString(); }
    /**
     * The int goes in before the suffix even though it is the last parameter.
     */
    public static String appendIntThenString(StringBuilder sb, String suffix, int value) { sb.append(value); sb.append(suffix); return sb.toString(); }
    public static String appendTwoStrings(StringBuilder sb, String a, String b) { sb.append(a); sb.append(b); return sb.toString(); }
    /**
     * Returning the builder lets the caller keep appending before calling toString().
     */
    public static StringBuilder newBuilderIntStrings(int value, String prefix, String suffix) { return new StringBuilder(prefix).append(value).append(suffix); }
    public static StringBuilder newBuilderLongStrings(long value, String prefix, String suffix) { return new StringBuilder(prefix).append(value).append(suffix); }
    public static StringBuilder newBuilderOf(String prefix) { return new StringBuilder().append(prefix); }
    public static StringBuilder newBuilderMixed(String p, int a, String x, int b, String y) { return new StringBuilder(p).append(a).append(x).append(b).append(y); }
    public static StringBuilder newBuilderTwo(String a, String b) { return new StringBuilder().append(a).append(b); }
    public static StringBuilder newBuilderThree(String prefix, String a, String b) { return new StringBuilder(prefix).append(a).append(b); }
    /**
     * Appends n, s, o, then p as a number, then progress.
     */
    public static StringBuilder newBuilderFive(String n, String s, String o, int p, String progress) { return new StringBuilder(n).append(s).append(o).append(p).append(progress); }
    public static StringBuilder newBuilderFiveStrings(String a, String b, String c, String d, String e) { return new StringBuilder(a).append(b).append(c).append(d).append(e); }

    /**
     * The typed pairing code as the bytes its hex digits stand for, e.g. "4F0A9C" gives 4F 0A 9C.
     * An odd number of digits or a character that is no hex digit throws IllegalArgumentException.
     */
    public static byte[] decodeSecret(String code) {
        // Trimming drops surrounding whitespace only; a space between digits still fails the digit
        // check.
        String text = code.trim();
        // An empty or all-whitespace code passes this check and yields an empty array.
        if (text.length() % 2 != 0) throw new IllegalArgumentException("Odd number of hex digits");
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit takes upper or lower case, so "4f" and "4F" decode alike, and
            // returns -1 for a non-hex character.
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("Not a hex digit: " + code);
            // The first digit fills the high four bits: "9C" gives 9<<4 | 12 = 156, stored in the
            // byte as -100.
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
