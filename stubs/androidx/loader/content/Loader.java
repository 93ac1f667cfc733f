// Stand-in for AndroidX Loader's Loader: the type the callbacks see; every implementation is also
// a framework android.content.Loader (see CursorLoader). Its shrunk twin is c.n.b.c_2.
package androidx.loader.content;

public interface Loader<D> {
}
