/*
 * Holds the story group list that StoryManager keeps in its static cache.
 */
package app.ui2;

import java.util.concurrent.CopyOnWriteArrayList;

public final class StoryStore {
    public CopyOnWriteArrayList<StoryGroup> groups;

}
