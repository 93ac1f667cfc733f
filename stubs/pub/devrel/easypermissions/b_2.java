// Stand-in for EasyPermissions (shrunk name b_2), which holds the implementation:
// a(context, perms) = hasPermissions, e(request) = requestPermissions (shows the rationale first
// when the system says so), d(...) = onRequestPermissionsResult, and the callbacks interface a
// with g = denied and k = granted. Works on the framework's checkSelfPermission/requestPermissions.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b_2 {

    public interface a {
        void g(int requestCode, List<String> perms);

        void k(int requestCode, List<String> perms);
    }

    public static boolean a(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void e(final PermissionRequest request) {
        final Object host = request.getHost();
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        boolean showRationale = false;
        for (String perm : request.getPerms()) {
            if (activity.shouldShowRequestPermissionRationale(perm)) {
                showRationale = true;
            }
        }
        if (!showRationale) {
            ask(request);
            return;
        }
        String positive = request.getPositiveButtonText() != null
                ? request.getPositiveButtonText() : activity.getString(android.R.string.ok);
        String negative = request.getNegativeButtonText() != null
                ? request.getNegativeButtonText() : activity.getString(android.R.string.cancel);
        androidx.appcompat.app.b_2.a builder = new androidx.appcompat.app.b_2.a(activity, request.getTheme());
        builder.g(request.getRationale());
        builder.d(false);
        builder.k(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ask(request);
            }
        });
        builder.i(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (host instanceof a) {
                    ((a) host).g(request.getRequestCode(), Arrays.asList(request.getPerms()));
                }
            }
        });
        builder.p();
    }

    private static void ask(PermissionRequest request) {
        Object host = request.getHost();
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(request.getPerms(), request.getRequestCode());
        } else {
            ((Activity) host).requestPermissions(request.getPerms(), request.getRequestCode());
        }
    }

    public static void d(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof a) {
                if (!granted.isEmpty()) {
                    ((a) receiver).k(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((a) receiver).g(requestCode, denied);
                }
            }
        }
    }
}
