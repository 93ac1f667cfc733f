// Stand-in for AndroidX AppCompat's ActionBar: the long name of a, which holds the implementation.
package androidx.appcompat.app;

public class ActionBar extends a {
    ActionBar(android.app.ActionBar bar) {
        super(bar);
    }
}
