// Stand-in for AndroidX AppCompat's AlertDialog (shrunk name b_2); only its Builder (b_2.a) is
// used, and it hands on to the framework android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b_2 {

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context, int theme) {
            builder = new AlertDialog.Builder(context, theme);
        }

        public a n(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a g(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a d(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public a k(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a i(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog p() {
            return builder.show();
        }
    }
}
