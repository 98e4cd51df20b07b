/*
 * Converts between JSON text and lists of GroupInfo holding PendingRequest entries. parseGroups
 * and parseMember read arrays of groups with optional request lists. toJsonString and dbMem write
 * the groups in manager.host back under the same short keys. The written text uses bare keys and
 * single-quoted values, which the lenient org.json tokenizer accepts, so parseGroups can read it
 * again. clearFlags resets one flag on every request, and the instance methods need manager set
 * with an ArrayList of GroupInfo as its host.
 */
package app.roster;

import app.group.GroupInfo;
import app.group.PendingRequest;
import app.ui.MatchScreen;
import app.util2.StringMathUtils;

import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TeamJson
{
    public MatchScreen manager;

    public static ArrayList<GroupInfo> parseGroups(String json) throws JSONException
    {
        ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
        JSONArray groupArray = new JSONArray(json);
        for (int i = 0; i < groupArray.length(); ++i)
        {
            JSONObject groupJson = (JSONObject) groupArray.get(i);
            GroupInfo info = new GroupInfo();
            // The group is added before its fields are read; a missing required key throws
            // JSONException and the whole list is lost.
            list.add(info);
            info.createdAt = groupJson.getLong("tid");
            info.groupId = groupJson.getString("tnm");
            info.memberCount = groupJson.getInt("tco");
            // isNull is true both for a missing key and for JSON null, so requests stays null in
            // either case rather than becoming an empty list.
            if (!groupJson.isNull("mjl"))
            {
                info.requests = new ArrayList<PendingRequest>();
                JSONArray requestArray = groupJson.getJSONArray("mjl");
                for (int j = 0; j < requestArray.length(); ++j)
                {
                    info.requests.add(parseMember(requestArray.getJSONObject(j)));
                }
            }
        }
        return list;
    }

    public static PendingRequest parseMember(JSONObject json) throws JSONException
    {
        PendingRequest req = new PendingRequest();
        // The tid read here is an int, while groups read theirs as a long.
        req.timestamp = json.getInt("tid");
        req.user = new Member();
        req.user.setJoinedAt(json.getLong("pid"));
        // phi and avi are optional. pid, nam, gen, cit, cou and cco are required and throw
        // JSONException when absent.
        if (!json.isNull("phi"))
            req.user.setUpdatedAt(json.getLong("phi"));
        if (!json.isNull("avi"))
            req.user.setPoints(json.getLong("avi"));
        // Keys map to setters as written (gen to city, cit to bio, cou to phone, cco to website),
        // and dbMem writes them back under the same keys.
        req.user.setName(json.getString("nam"));
        req.user.setCity(json.getString("gen"));
        req.user.setBio(json.getString("cit"));
        req.user.setPhone(json.getString("cou"));
        req.user.setWebsite(json.getString("cco"));
        return req;
    }

    public static String dbMem(PendingRequest req)
    {
        long tid = req.timestamp;
        String pid = String.valueOf(req.user.getJoinedAt());
        String phi = String.valueOf(req.user.getUpdatedAt());
        String avi = String.valueOf(req.user.getPoints());
        // Single quotes are removed so that a value cannot end its quoted string early; O'Neil is
        // written as 'ONeil'.
        String nam = "'" + stripQuotes(req.user.getName()) + "'";
        String gen = "'" + stripQuotes(req.user.getCity()) + "'";
        String cit = "'" + stripQuotes(req.user.getBio()) + "'";
        String cou = "'" + stripQuotes(req.user.getPhone()) + "'";
        String cco = "'" + stripQuotes(req.user.getWebsite()) + "'";
        return "{tid:" + tid + ",pid:" + pid + ",phi:" + phi + ",avi:" + avi + ",nam:" + nam + ",gen:" + gen + ",cit:" + cit
                + ",cou:" + cou + ",cco:" + cco + "}";
    }

    public static String stripQuotes(String s)
    {
        // Null passes through, and the concatenation in the callers then writes the text null
        // inside quotes.
        return s != null ? s.replaceAll("'", "") : s;
    }

    public void clearFlags(boolean accepted)
    {
        // manager.host must hold an ArrayList of GroupInfo.
        List<GroupInfo> groups = (ArrayList<GroupInfo>) manager.host;
        if (groups != null && !groups.isEmpty())
        {
            for (GroupInfo g : groups)
            {
                if (g.requests != null)
                {
                    for (PendingRequest r : g.requests)
                    {
                        // The argument chooses which flag is cleared: true resets accepted and
                        // false resets handled, leaving the other as it was.
                        if (accepted)
                            r.accepted = false;
                        else
                            r.handled = false;
                    }
                }
            }
        }
    }

    public String toJsonString()
    {
        StringBuilder b = StringMathUtils.newBuilder("[");
        for (GroupInfo g : (ArrayList<GroupInfo>) manager.host)
        {
            StringBuilder bg = StringMathUtils.newBuilder("{tid:");
            bg.append(g.createdAt);
            bg.append(",tnm:");
            bg.append("'" + stripQuotes(g.groupId) + "'");
            bg.append(",tco:");
            bg.append(g.memberCount);
            // A group with no requests omits mjl entirely, which parseGroups reads back as a null
            // request list.
            if (g.requests != null && !g.requests.isEmpty())
            {
                bg.append(",mjl:[");
                for (PendingRequest r : g.requests)
                {
                    bg.append(dbMem(r));
                    bg.append(",");
                }
                // Drops the comma after the last request.
                bg.deleteCharAt(bg.length() - 1);
                bg.append("]");
            }
            bg.append("}");
            b.append(bg.toString());
            b.append(",");
        }
        // With no groups, the last character is the opening bracket, so nothing is removed and the
        // result is []. One group with no requests gives [{tid:5,tnm:'a',tco:2}].
        if (b.charAt(b.length() - 1) == ',')
            b.deleteCharAt(b.length() - 1);
        b.append("]");
        return b.toString();
    }
}
