/*
 * Empty marker interface that MAAStub ties to Crosswalk's internal view class, under the
 * integration id "crosswalk".
 */
package com.ca.android.integrations.crosswalk;

import com.ca.android.integrations.MAAStub;

@MAAStub(forClass = "org/xwalk/core/internal/XWalkViewInternal", id = "crosswalk")
public interface IStub_XWalkViewInternal {
}
