package media.edit;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder of a list of items.
 */
public final class ClipList implements Serializable {
        /**
         * Raw list with no element type, so readers must cast each item.
         */
        public ArrayList items;
    }
