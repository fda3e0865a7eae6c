/*
 * Stand-in for the obfuscator's runtime class (hidden under a support-library name): the app reads
 * its opaque-predicate constants and string keys; a() is its static initialiser hook.
 * Values make each guard take its meant branch: X + k == (X + n) << 2 solved for X, API levels as
 * the guarded calls need, E = View.GONE, D/C/B/A inside the bounds of their comparisons.
 */
package android.support.v4.media.session;

public class MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0 {
    public static int A = 1000;
    public static int B = 200;
    public static int C = 500;
    public static int D = 800;
    public static int E = 8;
    public static int G = 21;
    public static int H = 13;
    public static int L = 21;
    public static int O = 17;
    public static int P = 37;
    public static int T = 0;
    public static int X = 29;
    public static int Y = 0;
    public static int c = 61;
    public static int e = 41;
    public static int g = 20;
    public static int h = 0;
    public static int i = 23;
    public static int j = 225;
    public static int l = 24;
    public static int m = 7;
    public static int p = 0;
    public static int r = 99;
    public static int s = 0;
    public static int t = 0;

    public static void a() {
    }
}
