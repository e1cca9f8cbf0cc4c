package com.yy.b;

/**
 * A date and time as read from a log line: a year, b month, c day, d hour, e minute, f second.
 */
public class b_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;

    /** Negative, zero or positive as this is before, equal to or after other. */
    public int a(b_2 other) {
        int[] mine = {a, b, c, d, e, f};
        int[] theirs = {other.a, other.b, other.c, other.d, other.e, other.f};
        for (int i = 0; i < mine.length; i++) {
            if (mine[i] != theirs[i]) {
                return mine[i] < theirs[i] ? -1 : 1;
            }
        }
        return 0;
    }
}
