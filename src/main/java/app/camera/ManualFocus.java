/*
 * Contract for setting and reading back the lens focus distance.
 */
package app.camera;

/**
 * Manual focus: the lens focus distance as a float, set and read through this pair.
 */
public interface ManualFocus {
    void setFocusDistance(float distance);
    float getFocusDistance();
}
