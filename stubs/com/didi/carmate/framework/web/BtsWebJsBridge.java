// Stand-in for the host's web bridge: the functions a page's script may call by name.
package com.didi.carmate.framework.web;

public interface BtsWebJsBridge {
    BtsJsFunction[] getJsFunctions(BtsWebContainer web);
}
