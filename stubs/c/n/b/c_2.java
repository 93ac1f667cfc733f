// Stand-in for AndroidX Loader's Loader under its shrunk name c.n.b.c_2 (see androidx.loader.content.Loader).
package c.n.b;

import androidx.loader.content.Loader;

public interface c_2<D> extends Loader<D> {
}
