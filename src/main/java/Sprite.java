/**
 * Holds an axis-aligned box; setPosition subtracts the camera from world coordinates while
 * setBounds stores values as given, and collidesWith needs strict overlap, so boxes that only
 * share an edge do not collide.
 */
public class Sprite {
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;

    public final void setPosition(int x, int y, int camX, int camY) {
        this.boxX = x - camX;
        this.boxY = y - camY;
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.boxX = x;
        this.boxY = y;
        this.boxWidth = w;
        this.boxHeight = h;
    }

    public final boolean collidesWith(Sprite other) {
        return this.boxX < other.boxX + other.boxWidth && other.boxX < this.boxX + this.boxWidth && this.boxY < other.boxY + other.boxHeight && other.boxY < this.boxY + this.boxHeight;
    }
}
