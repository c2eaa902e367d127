/*
 * Empty marker interface that MAAStub ties to Crosswalk's internal web resource request class,
 * under the id "crosswalk".
 */
package com.ca.android.integrations.crosswalk;

import com.ca.android.integrations.MAAStub;

@MAAStub(forClass = "org/xwalk/core/internal/XWalkWebResourceRequestInternal", id = "crosswalk")
public interface IStub_XWalkWebResourceRequestInternal {
}
