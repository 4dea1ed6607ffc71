// Stand-in for the host's router handler interface.
package com.didi.carmate.common.dispatcher;

import android.content.Context;
import android.net.Uri;

public interface UriHandler {
    boolean route(Context context, Uri uri);
}
