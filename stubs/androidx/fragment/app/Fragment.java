// Stand-in for AndroidX's Fragment: the framework android.app.Fragment, whose lifecycle calls and
// accessors have the same names.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
