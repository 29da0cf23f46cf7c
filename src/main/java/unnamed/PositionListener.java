/*
 * Callback interface that receives a new vertical or horizontal position as a float.
 */
package unnamed;

public interface PositionListener {
    void setPositionY(float y);

    void setPositionX(float x);
}
