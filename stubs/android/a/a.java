/*
 * Stand-in for an obfuscated library call that can't be had here; it does nothing.
 */
package android.a;

import android.app.Activity;

public class a {

    public static void a(Activity activity) {
    }
}
