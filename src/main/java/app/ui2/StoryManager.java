package app.ui2;

import app.deviceinfo.CrashReporter;
import app.callback.ImageLoader;
import app.ui4.PrefsHolder;
import app.ui4.StorySettings;

import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.OrderSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups live in one static store. Only setStories and sortGroups are synchronized, while the
 * static methods are not.
 */
public final class StoryManager {
    public static final StoryStore cache = new StoryStore();
    public static StoryManager instance;

    public static void addStory(final ItemRecord item) {
        // add story to correct stories group or create a new one
        if (cache.groups == null) {
            cache.groups = new CopyOnWriteArrayList<StoryGroup>();
        }
        StoryGroup selected = null;
        for (final StoryGroup member : cache.groups) {
            // The group is found by comparing the author's user id with the story's group id.
            if (member.author.getUserId().equals(item.getGroupId())) {
                selected = member;
                break;
            }
        }

        // create a new group
        if (selected == null) {
            selected = new StoryGroup();
            selected.stories = new CopyOnWriteArrayList<ItemRecord>();
            // The group's author is set just below on every add, so it follows the owner of the
            // latest story added.
            cache.groups.add(selected);
        }

        // replace a story that has the same id
        selected.author = item.getOwner();
        ItemRecord selectedItem = null;
        for (final ItemRecord actual : selected.stories) {
            if (actual.getId().equals(item.getId())) {
                selectedItem = actual;
                break;
            }
        }
        if (selectedItem != null) {
            // A story with the same id is dropped and the new record appended, so it moves to the
            // end until sortGroups reorders the group.
            selected.stories.remove(selectedItem);
        }
        selected.stories.add(item);
    }

    // A new empty group of this author, apart from the feed's groups.
    public final StoryGroup initStoryGroup(final OrderSummary owner) {
        StoryGroup group = new StoryGroup();
        group.author = owner;
        group.stories = new CopyOnWriteArrayList<ItemRecord>();
        return group;
    }

    public static StoryManager getInstance() {
        // Created on first use without locking.
        if (StoryManager.instance == null) {
            StoryManager.instance = new StoryManager();
        }
        return StoryManager.instance;
    }

    public static boolean hasStories() {
        // return true if there are any stories
        return cache.groups != null && cache.groups.size() > 0;
    }

    public static boolean removeStory(final Long id) {
        // remove a story from active feed, true if it was found;
        // a group left empty is removed as well
        final StoryStore feeds = cache;
        boolean result = false;
        StoryGroup group = null;
        if (cache.groups != null) {
            for (final StoryGroup feed : cache.groups) {
                ItemRecord selected = null;
                for (final ItemRecord member : feed.stories) {
                    if (member.getId().equals(id)) {
                        selected = member;
                        break;
                    }
                }
                if (selected != null) {
                    feed.stories.remove(selected);
                    result = true;
                    // The search continues into later groups unless this group became empty. So
                    // the id is removed from every group holding it, up to the first group it
                    // empties.
                    if (feed.stories.size() == 0) {
                        group = feed;
                        break;
                    }
                }
            }
            if (group != null) {
                // Only that one emptied group is removed, after the loop.
                feeds.groups.remove(group);
            }
        }
        return result;
    }

    /**
     * Replaces the whole store. groups is reset to null first, so a null or empty list leaves no
     * groups, and the title bar refresh is still scheduled.
     */
    public final synchronized void setStories(final List<ItemRecord> items) {
        try {
            // init list
            cache.groups = null;
            // group the stories by their owner
            if (items != null && items.size() > 0) {
                for (final ItemRecord item : items) {
                    addStory(item);
                }
            }
            // notify the title bar
            TitleBarController.getInstance().scheduleUpdate(true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e,true);
        }
    }

    public final synchronized void sortGroups() {
        // drop finished groups, mark seen stories, then order the groups
        // and the stories inside them
        final StoryStore feeds = cache;
        if (feeds.groups != null) {
            final ArrayList<StoryGroup> empty = new ArrayList<StoryGroup>();
            List<StoryGroup> orphan = null;
            // drop groups in which every story passes isCached
            for (StoryGroup found : feeds.groups) {
                // A group with null or no stories also matches (0 equals 0) and is dropped.
                final int mediaFound = found.stories != null
                    ? found.stories.size() : 0;
                int cachedCount = 0;
                if (found.stories != null) {
                    for (ItemRecord inner : found.stories) {
                        if (ImageLoader.getInstance().isCached(inner)) {
                            cachedCount++;
                        }
                    }
                }
                if (mediaFound == cachedCount) {
                    empty.add(found);
                }
            }

            // Removal happens after the scan, once all groups are checked.
            for (StoryGroup feed : empty) {
                feeds.groups.remove(feed);
            }

            // update groups so that loop below can sort them properly
            for (final StoryGroup group : feeds.groups) {
                for (ItemRecord item : group.stories) {
                    // mark the story if its id is in the stored seen list
                    StorySettings settings = PrefsHolder.getInstance().storyParams;
                    Long id = item.getId();
                    ArrayList seenIds = PrefsHolder.storySeen;
                    // loadIds fills the shared PrefsHolder.storySeen and is called again for
                    // every story.
                    settings.loadIds(StorySettings.storyKey("STORY_SEEN"), seenIds);
                    item.setArchived(seenIds.contains(id));
                    // allSeen is only ever set to true here and never reset.
                    if (item.isArchived()) {
                        group.allSeen = true;
                    }
                }
            }

            // groups that are not fully viewed come first
            ArrayList<StoryGroup> newStories = new ArrayList<StoryGroup>();
            ArrayList<StoryGroup> cleanStories = new ArrayList<StoryGroup>();
            for (final StoryGroup group : feeds.groups) {
                if (!group.isFullyViewed()) { newStories.add(group); }
            }
            // For example, unviewed groups A (10:00) and B (12:00) and fully viewed C (13:00) end
            // up as B, A, C.
            Collections.sort(newStories,new StoryComparator(0));
            for (final StoryGroup group : feeds.groups) {
                if (group.isFullyViewed()) { cleanStories.add(group); }
            }
            Collections.sort(cleanStories,new StoryComparator(1));
            for (final StoryGroup group : cleanStories) {
                newStories.add(group);
            }

            // reinitialize group with new sort order but keep reference
            // on list
            feeds.groups.clear();
            feeds.groups.addAll(newStories);

            // sort the stories inside each group by end time
            for (final StoryGroup group : feeds.groups) {
                if (group.stories != null && group.stories.size() > 0) {
                    // Stories are sorted in a plain copy, then written back into the same list
                    // object.
                    ArrayList<ItemRecord> dated = new ArrayList<ItemRecord>();
                    dated.addAll(group.stories);
                    Collections.sort(dated, new StoryComparator(2));
                    group.stories.clear();
                    group.stories.addAll(dated);
                    dated.clear();
                } else {
                    // Groups without stories are collected and removed after the loop.
                    if (orphan == null) {
                        orphan = new ArrayList<StoryGroup>();
                    }
                    orphan.add(group);
                }
            }
            // remove groups that became empty
            if (orphan != null && orphan.size() > 0) {
                for (final StoryGroup group : orphan) {
                    feeds.groups.remove(group);
                }
            }

        }
    }
}
