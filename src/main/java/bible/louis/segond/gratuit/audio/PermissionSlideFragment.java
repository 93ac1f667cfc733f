/*
 * Shows one page of a permission intro slider: the page index picks a subtitle, description, icon
 * and background from four parallel arrays. Tapping the allow button or the icon asks for the
 * permission that belongs to that page: coarse location, phone state, overlay, or an autostart
 * settings screen. On the last page the button instead confirms a "never permissions" choice. When
 * a page becomes visible it also runs the action for the slide id that BibleApplication recorded,
 * then records its own id there. Permission results come back through EasyPermissions and are
 * logged to analytics, and location updates are stored in AppState.location.
 */
package bible.louis.segond.gratuit.audio;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationHelper.LocationListener {

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils permissionHelper = AppUtils.INSTANCE;
    /**
     * Index into the four slide arrays, taken from the "slider-position" argument; it must be 0 to
     * 5.
     */
    private int sliderPosition;
    /**
     * Holds a string resource id of a slide title, or 0, not an array index; it is read from
     * BibleApplication in onCreate and only consumed by runSliderAction.
     */
    private int currentSlide = 0;
    private Context context;
    private SharedPreferences preferences;
    private LocationHelper locationHelper;
    private Runnable hideRunnable;
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * The four arrays are parallel, with six entries each, and the same index describes one slide.
     * The subtitle id doubles as the slide's identity in the switch statements below.
     */
    private static final int[] subtitles = {R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title, R.string.overlay_title, R.string.autostart_title, R.string.finish_title};
    private static final int[] descriptions = {R.string.permissions_desc, R.string.location_desc, R.string.phone_state_desc, R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};
    private static final int[] icons = {R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state, R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked};
    private static final int[] backgrounds = {R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg};

    /**
     * Passing the values through arguments lets them be read back in onCreate when the fragment is
     * recreated.
     */
    public static PermissionSlideFragment newInstance(int sliderPosition, int sliderQuantity) {
        PermissionSlideFragment permissionSlide = new PermissionSlideFragment();

        Bundle args = new Bundle();
        args.putInt("slider-position", sliderPosition);
        args.putInt("slider-quantity", sliderQuantity);
        permissionSlide.setArguments(args);

        return permissionSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // preferences stays null when no context is attached, which is why each write below checks
        // it.
        if (context != null)
            preferences = permissionHelper.getPreferences(context);
        // Reads the slide id recorded by the last page that became visible; setUserVisibleHint
        // later passes it to runSliderAction.
        currentSlide = ((BibleApplication) getActivity().getApplication()).getPermissionSlide();

        if (getArguments() != null) {
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.toutes_semblables, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDrawable(int) on a Context requires API 21 or higher.
        view.setBackground(getActivity().getDrawable(backgrounds[sliderPosition]));
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView logoIcon = view.findViewById(R.id.logoIcon);

        subTitle.setText(subtitles[sliderPosition]);
        description.setText(descriptions[sliderPosition]);
        logoIcon.setImageResource(icons[sliderPosition]);

        TextView allowButton = view.findViewById(R.id.allowButton);
        // The first, introductory page hides the button, and the last page relabels it. Every
        // other page keeps the layout's label and requests its permission.
        if (allowButton != null && subtitles[sliderPosition] == R.string.permissions_subtitle)
            allowButton.setVisibility(View.GONE);
        else if (allowButton != null && subtitles[sliderPosition] == R.string.finish_title) {
            allowButton.setText(getString(R.string.never_permission));
        }
        if (allowButton != null) allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is what tells the last page apart here. Only that page shows the
                // never_permission text, so only it opens the confirmation dialog.
                if (allowButton.getText().toString().contentEquals(context.getText(R.string.never_permission))) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.popupRationaleStyle);
                    builder.setTitle(context.getString(R.string.are_you_sure));
                    builder.setMessage(context.getString(R.string.never_permission_body));
                    builder.setCancelable(false);
                    builder.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming only writes the flag and logs the event; the slider is
                            // not moved or closed.
                            if (preferences != null) {
                                preferences.edit().putBoolean("neverPermissions", true).apply();
                            }
                            analytics.trackEvent(context, "Intro", "Click", "Never permissions");
                        }
                    });
                    // A null listener makes "no" simply close the dialog.
                    builder.setNegativeButton(context.getString(R.string.exit_no), null);
                    builder.show();
                } else {
                    handleAllowClick(sliderPosition);
                }
            }
        });
        // The icon skips the label check and always calls handleAllowClick. On the first and last
        // pages that does nothing, because their subtitles match no case.
        logoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAllowClick(sliderPosition);
            }
        });
    }

    /**
     * Cancels any pending hideRunnable, then dispatches on this page's subtitle id. Location and
     * phone state go through EasyPermissions with request codes 25 and 35. Overlay is delegated to
     * AppUtils, and autostart opens a vendor settings screen.
     */
    public void handleAllowClick(int sliderPosition) {
        handler.removeCallbacks(hideRunnable);
        switch (subtitles[sliderPosition]) {

            case R.string.location_title:
                requestLocationPermission();
                break;

            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;

            case R.string.overlay_title:
                // The call's boolean result decides whether a grant is logged; runSliderAction
                // makes the same call without logging.
                if (permissionHelper.requestOverlayPermission(context, this)) {
                    analytics.trackEvent(context, "Permission", "Overlay", "Granted");
                }
                break;

            case R.string.autostart_title:
                // Tries each autostart intent in order and launches only the first one the package
                // manager can resolve. The inner break leaves the loop. If no intent resolves,
                // nothing is launched and neither preference is written.
                for (Intent intent : permissionHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        // Keep track that the Chinese Permissions page was visited
                        if (preferences != null) {
                            preferences.edit().putInt("chinesePermission", 1).apply();
                        }
                        // This flag goes to the default shared preferences, which are separate
                        // from the AppUtils preferences written just above.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Same actions as handleAllowClick, but keyed on a recorded slide id instead of this page's
     * position. A value of 0, set in onDestroy, matches no case and does nothing.
     */
    private void runSliderAction(int currentSlide) {
        switch (currentSlide) {

            case R.string.location_title:
                requestLocationPermission();
                break;

            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;

            case R.string.overlay_title:
                permissionHelper.requestOverlayPermission(context, this);
                break;

            case R.string.autostart_title:
                for (Intent intent : permissionHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        // Keep track that the Chinese Permissions page was visited
                        if (preferences != null) {
                            preferences.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Overlay permission exists only from API 23 (M). Every activity result shows the toast
        // while overlays are still denied, whatever the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                final Toast toast = Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions matches the results and calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(hideRunnable);
        // Resetting the field and the application value to 0 keeps a later runSliderAction from
        // repeating this slide's request.
        currentSlide = 0;
        ((BibleApplication) getActivity().getApplication()).setPermissionSlide(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops updates once the page leaves the screen; locationHelper is non-null only after
        // location permission was found granted.
        if (locationHelper != null) locationHelper.stopLocationUpdates();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Skips page 0. Otherwise it first runs the action for the id read in onCreate, then
        // stores this page's id in the application; the currentSlide field itself is not changed
        // here.
        if (isVisibleToUser) {
            if (sliderPosition > 0) {
                runSliderAction(currentSlide);
                switch (subtitles[sliderPosition]) {

                    case R.string.location_title:
                        ((BibleApplication) getActivity().getApplication()).setPermissionSlide(R.string.location_title);
                        break;

                    case R.string.phone_state_title:
                        ((BibleApplication) getActivity().getApplication()).setPermissionSlide(R.string.phone_state_title);
                        break;

                    case R.string.overlay_title:
                        ((BibleApplication) getActivity().getApplication()).setPermissionSlide(R.string.overlay_title);
                        break;

                    case R.string.autostart_title:
                        ((BibleApplication) getActivity().getApplication()).setPermissionSlide(R.string.autostart_title);
                        break;
                }
            }
        }
    }

    /**
     * If permission is already held, updates start and results arrive in onLocationResult.
     * Otherwise a request with code 25 is made, and a grant comes back through
     * onPermissionsGranted, which calls this method again.
     */
    private void requestLocationPermission() {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Already has permission, do the thing
            locationHelper = LocationHelper.getInstance();
            locationHelper.startLocationUpdates(context, this);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    /**
     * Does nothing if the permission is already granted, so no analytics event is logged in that
     * case.
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.trackEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.trackEvent(context, "Permission", "State", "Denied");
                break;
        }

        // The toast appears for every denied request code, including any besides 25 and 35.
        final Toast toast = Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                // Permission for coarse location has been granted, do the thing
                requestLocationPermission();
                analytics.trackEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.trackEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onLocationResult(LocationResult result) {
        if (result != null) {
            // Each non-null result replaces the shared AppState.location with the most recent fix
            // in the batch.
            AppState.location = result.getLastLocation();
        }
    }

    private static class WeakHandler extends Handler {
        public WeakHandler(PermissionSlideFragment fragment) {
            WeakReference<PermissionSlideFragment> fragmentWeakReference = new WeakReference<>(fragment);
        }
    }

}
