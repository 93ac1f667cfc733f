// Stand-in for EasyPermissions: requestPermissions shows the rationale first when the system says
// so. Works on the framework's checkSelfPermission/requestPermissions.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsDenied(int requestCode, List<String> perms);

        void onPermissionsGranted(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            // Context.checkSelfPermission exists only from API 23.
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final PermissionRequest request) {
        final Object host = request.getHost();
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        // Unlike the library, permissions that are already granted are still asked for here, not
        // reported as granted at once.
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
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(activity, request.getTheme());
        builder.setMessage(request.getRationale());
        builder.setCancelable(false);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ask(request);
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (host instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) host).onPermissionsDenied(request.getRequestCode(), Arrays.asList(request.getPerms()));
                }
            }
        });
        builder.show();
    }

    private static void ask(PermissionRequest request) {
        Object host = request.getHost();
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(request.getPerms(), request.getRequestCode());
        } else {
            ((Activity) host).requestPermissions(request.getPerms(), request.getRequestCode());
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Unlike the library, methods marked AfterPermissionGranted are not run here.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
