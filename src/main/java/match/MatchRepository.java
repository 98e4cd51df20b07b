package match;

import com.mobile.eris.model.SelectedRelation;

import java.util.ArrayList;

/**
 * The relations picked into the user's match lists (SelectedRelation), as the relation list's
 * toggle saves them: a later save for the same person replaces the earlier one.
 */
public final class MatchRepository {
    public final ArrayList<SelectedRelation> relations = new ArrayList<>();

    public final synchronized void save(SelectedRelation relation) {
        Long profileId = relation.getPerson() != null ? relation.getPerson().getProfileId() : null;
        for (int i = 0; i < relations.size(); i++) {
            SelectedRelation existing = relations.get(i);
            if (profileId != null && existing.getPerson() != null && profileId.equals(existing.getPerson().getProfileId())) {
                relations.set(i, relation);
                return;
            }
        }
        relations.add(relation);
    }
}
