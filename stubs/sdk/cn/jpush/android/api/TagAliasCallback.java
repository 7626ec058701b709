// Stand-in for the JPush SDK (not served): hears the result of setting the push alias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 is success; 6002 is a timeout, after which the app tries again. */
    void gotResult(int code, String alias, Set<String> tags);
}
