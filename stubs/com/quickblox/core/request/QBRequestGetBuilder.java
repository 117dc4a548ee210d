// Stand-in for QuickBlox's QBRequestGetBuilder (no QuickBlox servers here): the page limit and sort of a list request.
package com.quickblox.core.request;

public class QBRequestGetBuilder {

	private int mPagesLimit = 100;
	private String mSortDesc;

	public void setPagesLimit(int limit) {
		mPagesLimit = limit;
	}

	public void sortDesc(String field) {
		mSortDesc = field;
	}

	public int getPagesLimit() {
		return mPagesLimit;
	}

	/** The field sorted newest (largest) first, or null for oldest first. */
	public String getSortDesc() {
		return mSortDesc;
	}
}
