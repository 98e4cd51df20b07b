/*
 * Plain holder for one list row: its view, its LiveRoom and per-row flags, with no behavior.
 */
package R;

import android.view.View;
import android.view.ViewGroup;

import app.streaming.mux.TaskHandler;
import com.mobile.eris.model.LiveRoom;

public final class ListItemHolder {

	public View itemView;
	public LiveRoom profile;
	public boolean checked;
	public ViewGroup container;
	public boolean expanded;
	public TaskHandler menuHelper;
	public boolean selected;
	public boolean visible;
}
