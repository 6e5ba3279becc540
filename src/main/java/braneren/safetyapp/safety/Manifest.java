/*
 * Holds the permission name string used for cloud-to-device messages.
 */
package braneren.safetyapp.safety;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="io.braneren.safetyapp.safety.permission.C2D_MESSAGE";
    }
}
