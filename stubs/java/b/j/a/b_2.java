/*
 * Stand-in for an analytics library whose page hooks BaseActivity calls in onPause (a) and
 * onResume (b). The library cannot be identified from the app's code, so this class only keeps
 * those two calls compiling; it records and sends nothing.
 */
package b.j.a;

import android.content.Context;

public class b_2 {

    /**
     * Page left (BaseActivity.onPause).
     */
    public static void a(Context context) {
    }

    /**
     * Page shown (BaseActivity.onResume).
     */
    public static void b(Context context) {
    }
}
