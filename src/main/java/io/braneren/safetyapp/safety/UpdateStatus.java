/*
 * Callback interface with one method, run when a command finishes.
 */
package io.braneren.safetyapp.safety;

interface UpdateStatus {
    void finishCommand();
}
