/*
 * One raw Comparator whose type field selects among more than twenty orderings for files, camera
 * and util sizes, events, profiles, overlay items, map entries, puzzle entries, file-name strings,
 * named entries, cell selections and spawns. compare() casts both arguments to the type its case
 * expects, so a list must be sorted only with the matching type value. Several cases return 0 on
 * nulls or parse failures, and some catch exceptions, log them to CrashReporter and also return 0,
 * so a bad element is treated as equal rather than stopping the sort.
 */
package app.media2;

import app.deviceinfo.CrashReporter;
import app.game2.CellSelection;
import app.game2.MineSpawn;
import app.game2.TileCell;
import app.json.AppUtils;
import app.live2.NamedEntry;
import app.ui3.OverlayItem;
import app.ui3.PuzzleEntry;
import com.mobile.eris.model.TypedEvent;
import com.mobile.eris.model.UserProfile3;

import android.hardware.Camera;
import android.util.Size;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

public final class SortComparator implements Comparator {

    /**
     * Fixed at construction; values 0 to 20 pick a case, and any other value falls through to the
     * MineSpawn ordering.
     */
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch(this.type) {
            case 0: {
                // newest file first
                File f1 = (File)o1;
                File f2 = (File)o2;
                // Long.compareTo avoids the overflow a subtraction could cause; File.lastModified
                // returns 0 for a missing file, so such files sort last.
                return Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified()));
            }
            // Ascending by height, then by width. Example: 640x480 comes before 1280x720 because
            // 480 < 720, and with equal heights of 720, 960x720 comes before 1280x720. After the
            // equality check, <= acts as <.
            case 1: {
                Camera.Size size1 = (Camera.Size)o1;
                Camera.Size size2 = (Camera.Size)o2;
                int height = size1.height;
                int height2 = size2.height;
                if(height == height2) {
                    int width = size1.width;
                    int width2 = size2.width;
                    if(width == width2) {
                        return 0;
                    }

                    if(width <= width2) {
                        return -1;
                    }
                } else if(height <= height2) {
                    return -1;
                }

                return 1;
            }
            case 2: {
                TypedEvent event1 = (TypedEvent)o1;
                TypedEvent event2 = (TypedEvent)o2;
                // Newest updatedAt first; a null event or timestamp compares as equal to anything.
                if(event2 != null && event1 != null && event2.getUpdatedAt() != null && event1.getUpdatedAt() != null) {
                    return event2.getUpdatedAt().compareTo(event1.getUpdatedAt());
                }

                return 0;
            }
            case 3: {
                TypedEvent event1 = (TypedEvent)o1;
                TypedEvent event2 = (TypedEvent)o2;
                // Higher priority first; a null event or priority compares as equal.
                if(event2 != null && event1 != null && event2.getPriority() != null && event1.getPriority() != null) {
                    return event2.getPriority().compareTo(event1.getPriority());
                }

                return 0;
            }
            case 4: {
                UserProfile3 u1 = (UserProfile3)o1;
                UserProfile3 u2 = (UserProfile3)o2;
                // Descending userId; returns 0 when either profile or its id is null.
                if(u2 != null && u2.getUserId() != null && u1 != null && u1.getUserId() != null) {
                    return u2.getUserId().compareTo(u1.getUserId());
                }

                return 0;
            }
            case 5: {
                OverlayItem o1c = (OverlayItem)o1;
                OverlayItem o2c = (OverlayItem)o2;
                // Ascending by y, compared explicitly rather than by subtraction.
                int o1cy = o1c.y;
                int o2cy = o2c.y;
                if(o1cy > o2cy) {
                    return 1;
                }

                if(o1cy < o2cy) {
                    return -1;
                }

                return 0;
            }
            case 6: {
                OverlayItem o1c = (OverlayItem)o1;
                OverlayItem o2c = (OverlayItem)o2;
                // Descending by index, so a larger index sorts first.
                int index1 = o1c.index;
                int index2 = o2c.index;
                if(index1 < index2) {
                    return 1;
                }

                if(index1 > index2) {
                    return -1;
                }

                return 0;
            }
            case 7: {
                Map.Entry entry1 = (Map.Entry)o1;
                Map.Entry entry2 = (Map.Entry)o2;
                // Descending by map value; entry2's value must be non-null and Comparable with
                // entry1's value, or the cast or compareTo throws out of compare().
                Object value = entry1.getValue();
                Comparable o2value = (Comparable)entry2.getValue();
                return o2value.compareTo(value);
            }
            case 8: {
                PuzzleEntry p1 = (PuzzleEntry)o1;
                PuzzleEntry p2 = (PuzzleEntry)o2;
                // Higher count first; equal counts give 0.
                return p1.count > p2.count ? -1 : (p1.count < p2.count ? 1 : 0);
            }
            case 9: {
                // Same ascending height-then-width order as case 1.
                Camera.Size size1 = (Camera.Size)o1;
                Camera.Size size2 = (Camera.Size)o2;
                int height = size1.height;
                int height2 = size2.height;
                if(height == height2) {
                    int width = size1.width;
                    int width2 = size2.width;
                    if(width == width2) {
                        return 0;
                    }

                    if(width <= width2) {
                        return -1;
                    }
                } else if(height <= height2) {
                    return -1;
                }

                return 1;
            }
            case 10: {
                // compare the numeric suffix between the last "_" and the extension
                String first = (String)o1;
                String second = (String)o2;
                try {
                    // Example: "clip_12.mp4" against "clip_3.mp4" parses 12 and 3 and returns 1,
                    // so 3 sorts before 12, unlike string order. Without an underscore the slice
                    // starts at index 0; a name with no dot, or a non-numeric slice, throws, and
                    // the error is logged and 0 is returned.
                    int n1 = Integer.parseInt(first.substring(first.lastIndexOf("_") + 1, first.lastIndexOf(".")));
                    int n2 = Integer.parseInt(second.substring(second.lastIndexOf("_") + 1, second.lastIndexOf(".")));
                    if(n1 > n2) {
                        return 1;
                    }

                    if(n1 != n2) {
                        return -1;
                    }
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                return 0;
            }
            case 11: {
                // android.util.Size ascending by height, then by width, the same rule as case 1;
                // cases 12 to 14 repeat it.
                Size size1 = (Size)o1;
                Size size2 = (Size)o2;
                if(size1.getHeight() == size2.getHeight()) {
                    if(size1.getWidth() == size2.getWidth()) {
                        return 0;
                    }

                    if(size1.getWidth() <= size2.getWidth()) {
                        return -1;
                    }
                } else if(size1.getHeight() <= size2.getHeight()) {
                    return -1;
                }

                return 1;
            }
            case 12: {
                Size size1 = (Size)o1;
                Size size2 = (Size)o2;
                if(size1.getHeight() == size2.getHeight()) {
                    if(size1.getWidth() == size2.getWidth()) {
                        return 0;
                    }

                    if(size1.getWidth() <= size2.getWidth()) {
                        return -1;
                    }
                } else if(size1.getHeight() <= size2.getHeight()) {
                    return -1;
                }

                return 1;
            }
            case 13: {
                Size size1 = (Size)o1;
                Size size2 = (Size)o2;
                if(size1.getHeight() == size2.getHeight()) {
                    if(size1.getWidth() == size2.getWidth()) {
                        return 0;
                    }

                    if(size1.getWidth() <= size2.getWidth()) {
                        return -1;
                    }
                } else if(size1.getHeight() <= size2.getHeight()) {
                    return -1;
                }

                return 1;
            }
            case 14: {
                Size size1 = (Size)o1;
                Size size2 = (Size)o2;
                if(size1.getHeight() == size2.getHeight()) {
                    if(size1.getWidth() == size2.getWidth()) {
                        return 0;
                    }

                    if(size1.getWidth() <= size2.getWidth()) {
                        return -1;
                    }
                } else if(size1.getHeight() <= size2.getHeight()) {
                    return -1;
                }

                return 1;
            }
            case 15: {
                // Same numeric-suffix order as case 10.
                String first = (String)o1;
                String second = (String)o2;
                try {
                    int n1 = Integer.parseInt(first.substring(first.lastIndexOf("_") + 1, first.lastIndexOf(".")));
                    int n2 = Integer.parseInt(second.substring(second.lastIndexOf("_") + 1, second.lastIndexOf(".")));
                    if(n1 > n2) {
                        return 1;
                    }

                    if(n1 != n2) {
                        return -1;
                    }
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                return 0;
            }
            case 16:
                // Ordered by name, with nulls handled by AppUtils.compareNullable; case 18
                // uses the same rule.
                return AppUtils.compareNullable(((NamedEntry) o1).name, ((NamedEntry) o2).name);
            case 17:
                // Plain strings under the same null-aware rule as cases 16 and 18.
                return AppUtils.compareNullable(((String) o1), ((String) o2));
            case 18:
                return AppUtils.compareNullable(((NamedEntry) o1).name, ((NamedEntry) o2).name);
            case 19: {
                // Same numeric-suffix order as case 10.
                String first = (String)o1;
                String second = (String)o2;
                try {
                    int n1 = Integer.parseInt(first.substring(first.lastIndexOf("_") + 1, first.lastIndexOf(".")));
                    int n2 = Integer.parseInt(second.substring(second.lastIndexOf("_") + 1, second.lastIndexOf(".")));
                    if(n1 > n2) {
                        return 1;
                    }

                    if(n1 != n2) {
                        return -1;
                    }
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                return 0;
            }
            case 20: {
                try {
                    // The casts sit inside the try, so a wrong element type is logged and treated
                    // as equal.
                    CellSelection first = (CellSelection)o1;
                    CellSelection second = (CellSelection)o2;
                    int rank1 = first.index;
                    int rank2 = second.index;
                    // Returns 1 only when first has the higher index and a cell whose column is
                    // above 0. Example: indices 5 and 3 with first.cell.column 2 give 1.
                    if(rank1 > rank2) {
                        TileCell cell = first.cell;
                        if(cell != null && cell.column > 0) {
                            return 1;
                        }
                    }

                    // Reached with first.index >= second.index: returns 0 when second has no cell
                    // or a column above 0, otherwise -1. Example: indices 5 and 3, with first.cell
                    // null and second.cell.column 0, give -1.
                    if(rank1 >= rank2) {
                        TileCell cell = second.cell;
                        if(cell == null) {
                            return 0;
                        }

                        if(cell.column > 0) {
                            return 0;
                        }
                    }

                    // Also reached whenever first.index < second.index, for example 2 against 4.
                    return -1;
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                return 0;
            }
            default: {
                // entries with a mode sort before entries without one
                MineSpawn first = (MineSpawn)o1;
                MineSpawn second = (MineSpawn)o2;
                try {
                    if(first.mode != null && second.mode == null) {
                        return -1;
                    }

                    if(first.mode == null && second.mode != null) {
                        return 1;
                    }
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                // Two entries that both have a mode, or both lack one, compare as equal.
                return 0;
            }
        }
    }
}
