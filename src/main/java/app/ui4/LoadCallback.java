/*
 * Callback pair for success and failure, each taking any number of result values.
 */
package app.ui4;

public interface LoadCallback {
	

	void onSuccesfull(Object ...objects);
	
	void onFailed(Object ...objects);
	
}
