package unnamed;

/**
 * Plain holder for a rectangle, an id and a visibility flag.
 */
public final class DrawInfo {
    public int x;
    public int y;
    public int width;
    public int height;
    public int id;
    public boolean visible;
}
