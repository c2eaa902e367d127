/*
 * Abstract stub for a Crosswalk resource client, tagged through MAAStub, with one callback for
 * received response headers and one that may return a replacement response for a URL.
 */
package com.ca.android.integrations.crosswalk;

import android.webkit.WebResourceResponse;

import com.ca.android.integrations.MAAStub;

@MAAStub(forClass = "org/xwalk/core/internal/XWalkResourceClientInternal", id = "crosswalk")
public abstract class IStub_XWalkResourceClientInternal {

    public abstract void onReceivedResponseHeaders(IStub_XWalkViewInternal view, IStub_XWalkWebResourceRequestInternal request, IStub_XWalkWebResourceResponseInternal response);

    public abstract WebResourceResponse shouldInterceptLoadRequest(IStub_XWalkViewInternal view, String url);
}
