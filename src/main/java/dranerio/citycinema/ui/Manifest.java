/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package dranerio.citycinema.ui;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="dranerio.citycinema.ui.permission.C2D_MESSAGE";
    }
}
