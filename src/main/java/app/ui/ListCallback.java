/*
 * Receives a finished list of posts in a single call.
 */
package app.ui;

import com.mobile.eris.model.Post;

import java.util.ArrayList;

public interface ListCallback {
    void onResults(ArrayList<Post> items);
}
