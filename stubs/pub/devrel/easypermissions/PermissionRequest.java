// Stand-in for EasyPermissions' PermissionRequest: what to ask, from which Activity or Fragment,
// and the rationale dialog's texts.
package pub.devrel.easypermissions;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class PermissionRequest {
    private final Object host;
    private final int requestCode;
    private final String[] perms;
    private final String rationale;
    private final String positiveButtonText;
    private final String negativeButtonText;
    private final int theme;

    private PermissionRequest(Builder builder) {
        host = builder.host;
        requestCode = builder.requestCode;
        perms = builder.perms;
        rationale = builder.rationale;
        positiveButtonText = builder.positiveButtonText;
        negativeButtonText = builder.negativeButtonText;
        theme = builder.theme;
    }

    /** The Activity or androidx Fragment that asks, and receives the result. */
    public Object getHost() {
        return host;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPerms() {
        // This returns the array itself, while the library hands out a copy.
        return perms;
    }

    public String getRationale() {
        return rationale;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public int getTheme() {
        return theme;
    }

    public static final class Builder {
        private final Object host;
        private final int requestCode;
        private final String[] perms;
        private String rationale;
        private String positiveButtonText;
        private String negativeButtonText;
        private int theme;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.host = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder(Fragment fragment, int requestCode, String... perms) {
            this.host = fragment;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * A rationale left unset stays null here, so the dialog shows no message. The library
         * fills in a default text.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
