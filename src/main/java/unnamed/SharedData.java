package unnamed;

/**
 * Static holders with no initial values, so the arrays are null until assigned.
 */
public final class SharedData {
    public static int[] pixels;
    public static int pixelCount;
    public static int[][] table;
}
