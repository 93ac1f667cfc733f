// Stand-in for AndroidX AppCompat's AppCompatActivity: the long name of c_2, which holds the implementation.
package androidx.appcompat.app;

public class AppCompatActivity extends c_2 {
}
