/*
 * Holds extracted colors in flat arrays sized by setCount, two ints per coordinate and three per
 * color; call addCoOrd before addColorVal for each entry, since only addColorVal advances the
 * shared index.
 */
package com.adobe.creativesdkColor;

public class ColorExtractRet {

	private int mCount = 0;
	// x,y co-ordinates, one pair per color
	private int[] mCords;
	private int[] mColors;
	private int mIndex = 0;

	public int getCount() {
		return mCount;
	}

	public int[] getCoords() {
		return mCords;
	}

	public int[] getColor() {
		return mColors;
	}

	public void addCoOrd(int x, int y) {
		mCords[mIndex*2] = x;
		mCords[(mIndex*2)+1] = y;
	}

	public void addColorVal(int r, int g, int b) {
		mColors[mIndex*3] = r;
		mColors[(mIndex*3)+1] = g;
		mColors[(mIndex*3)+2] = b;
		mIndex++;
	}

	public void setCount(int count) {
		// Setting the same count again keeps the arrays and the index, so later adds carry on from
		// where they stopped.
		if (count != mCount) {
			mCount = count;
			mCords = new int[mCount*2];
			mColors = new int[mCount*3];
			mIndex = 0;
		}
	}
}
