// Stand-in for the push SDK's JPushInterface: the extra name the push receiver reads, and setAlias,
// which only keeps the alias locally (there is no push service behind it).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setAlias(Context context, int sequence, String alias) {
        // Stored at once; the real SDK sets aliases asynchronously.
        context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE)
                .edit()
                .putString("alias", alias)
                .commit();
    }
}
