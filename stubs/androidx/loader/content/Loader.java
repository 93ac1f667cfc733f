// Stand-in for AndroidX Loader's Loader: the type the callbacks see; every implementation is also
// a framework android.content.Loader (see CursorLoader).
package androidx.loader.content;

/**
 * An empty interface here, where AndroidX's Loader is a class.
 */
public interface Loader<D> {
}
