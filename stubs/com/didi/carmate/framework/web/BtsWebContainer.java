// Stand-in for the host's web page container, as the page's bridge functions see it.
package com.didi.carmate.framework.web;

import android.content.Context;
import android.content.Intent;

public interface BtsWebContainer {
    Context getContext();

    void setResult(int resultCode, Intent data);
}
