/*
 * Callback receiving a range given by its start and end values.
 */
package app.ui4;

public interface PairListener {
	
	void onRangeChanged(int start,int end);

}
