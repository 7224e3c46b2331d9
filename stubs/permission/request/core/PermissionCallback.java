package permission.request.core;

import java.util.List;

/**
 * Permission library replacement (not served by any registry): the result of a request.
 */
public interface PermissionCallback {
    /** Called with the granted permissions; all is true when every asked one is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the refused permissions; never is true when the system will not ask again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
