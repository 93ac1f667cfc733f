// Stand-in for Audience Network's Ad: any ad the listeners report about.
package com.facebook.ads;

/**
 * Declares only destroy, unlike Audience Network's Ad.
 */
public interface Ad {
    void destroy();
}
