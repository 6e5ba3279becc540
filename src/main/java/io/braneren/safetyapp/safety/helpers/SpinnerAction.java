/*
 * Callback that receives the level (0 to 2) and the id of each newly chosen place.
 */
package io.braneren.safetyapp.safety.helpers;

public interface SpinnerAction {
    void levelChange(int level, String id);
}
