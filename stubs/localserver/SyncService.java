/*
 * Stand-in for the sync services behind the gateway (part of LocalServer): saveBatch stores the
 * records a device sends under a new batch id; listByBatchId answers the stored records of later
 * batches, batchNumber at a time; the log and user-photo updates are stored.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncService {
    /** Record kind, and the list key of its saveBatch request (and listByBatchId answer). */
    private static final String[][] KINDS = {
            {"studentStar", "studentStarList"}, {"studentEvaluate", "studentEvaluateList"},
            {"classroomProgress", "classroomProgressList"}, {"studentScore", "studentScores"}, {"log", "logDTOList"}};

    private final Map<String, List<JSONObject>> records = new HashMap<>();
    private final Map<String, String> userPhotos = new HashMap<>();
    private long lastBatchId = 1000000;

    void register(Gateway gateway) {
        for (String[] kind : KINDS) {
            gateway.service("/prod/child/" + kind[0] + "/saveBatch", request -> save(kind[0], request.getJSONObject("params").getJSONArray(kind[1])));
            gateway.service("/prod/child/" + kind[0] + "/listByBatchId", request -> list(kind[0], kind[1], request.getJSONObject("params")));
        }
        gateway.service("/prod/child/userCenter/updateUserInfoList", this::updateUsers);
    }

    /** The records of a kind the server holds, with their batch ids. */
    public synchronized List<JSONObject> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, new ArrayList<>()));
    }

    public synchronized String userPhoto(String userId) {
        return userPhotos.get(userId);
    }

    private synchronized Object save(String kind, JSONArray list) {
        String batchId = String.valueOf(++lastBatchId);
        List<JSONObject> stored = records.computeIfAbsent(kind, k -> new ArrayList<>());
        for (Object item : list == null ? new JSONArray() : list) {
            JSONObject record = (JSONObject) item;
            stored.removeIf(old -> old.getString("id").equals(record.getString("id")));
            record.put("batchId", batchId);
            for (Object scoreItem : record.getJSONArray("studentScoreItems") == null ? new JSONArray() : record.getJSONArray("studentScoreItems")) {
                ((JSONObject) scoreItem).put("batchId", batchId);
            }
            stored.add(record);
        }
        JSONObject answer = new JSONObject();
        answer.put("batchId", batchId);
        return answer;
    }

    private synchronized Object list(String kind, String listKey, JSONObject params) {
        long after = Long.parseLong(params.getString("batchId"));
        int max = params.getIntValue("batchNumber");
        JSONArray found = new JSONArray();
        for (JSONObject record : records.getOrDefault(kind, new ArrayList<>())) {
            if (Long.parseLong(record.getString("batchId")) > after && found.size() < max) {
                found.add(record);
            }
        }
        if ("studentScores".equals(listKey)) {
            return found;
        }
        JSONObject answer = new JSONObject();
        answer.put(listKey, found);
        return answer;
    }

    private synchronized Object updateUsers(JSONObject request) {
        for (Object user : request.getJSONObject("params").getJSONArray("updateUsers")) {
            userPhotos.put(((JSONObject) user).getString("userId"), ((JSONObject) user).getString("headPhotoUrl"));
        }
        return null;
    }
}
