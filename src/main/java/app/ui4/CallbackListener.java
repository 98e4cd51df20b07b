/*
 * Two-way result callback; CoinDialogs hands one to its offer buttons.
 */
package app.ui4;

public interface CallbackListener {
	
	void onConfirm();
	void onCancel();
	

}
