// Stand-in for EasyPermissions under its long names; the work is done by b_2 (its shrunk name).
package pub.devrel.easypermissions;

import android.content.Context;

public class EasyPermissions extends b_2 {

    public interface PermissionCallbacks extends b_2.a {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return a(context, perms);
    }

    public static void requestPermissions(PermissionRequest request) {
        e(request);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        d(requestCode, permissions, grantResults, receivers);
    }
}
