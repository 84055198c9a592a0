/**
 * A score that rises from where it was earned and fades after about a second.
 */
public class FloatingText {

    /**
     * Ticks a text lives: about a second at 75 ms a tick
     */
    static final int LIFETIME = 13;

    public int value;
    public int x, y;
    public boolean alive = true;
    private int age = 0;

    public FloatingText(int value, int x, int y) {
        this.value = value;
        this.x = x;
        this.y = y;
    }

    /**
     * Rises one pixel a tick.
     */
    public void update() {
        y--;
        // alive turns false on the 13th update, after the text has risen 13 pixels.
        if (++age >= LIFETIME)
            alive = false;
    }
}
