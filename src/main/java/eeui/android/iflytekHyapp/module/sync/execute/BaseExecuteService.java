/*
 * Base for sync services that read and write the app's local SQLite database through SqliteUtil
 * and read the cached token and user through eeuiCommon. Every SQL helper first passes the
 * statement through StringUtil.sqlNullStrToNull and sends it with a fixed database name.
 * Subclasses supply getEntityClass, which selectSQL and selectOneSQL use to turn result rows into
 * typed entities.
 */
package eeui.android.iflytekHyapp.module.sync.execute;

import android.content.Context;
import android.util.Log;

import app.jaltero.framework.extend.module.eeuiCommon;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import eeui.android.iflytekHyapp.module.sync.dto.source.BaseResourceDTO;
import eeui.android.iflytekHyapp.module.sync.util.StringUtil;
import eeui.android.iflytekHyapp.module.sync.util.SqliteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 基础执行服务
 */
public abstract class BaseExecuteService<T> {

    protected abstract Class<T> getEntityClass();

    public String getToken(Context context) {
        Object token = eeuiCommon.getCaches(context, "cache.token", null);
        if (token == null) return null;
        return token.toString();
    }

    public String getUser(Context context) {
        Object user = eeuiCommon.getCaches(context, "cache.user", null);
        if (user == null) return null;
        return user.toString();
    }

    public String getSchoolId(Context context) {
        Object user = eeuiCommon.getCaches(context, "cache.user", null);
        // A school id is returned only when the cached user is stored as a Map; a string cache or
        // any other type gives null.
        if (user instanceof Map) {
            return (String) ((Map) user).get("schoolId");
        }
        return null;
    }

    /**
     * 查询SQL
     */
    public List<T> selectSQL(Context context, String sql) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ", sql);
        Log.d("execSQL newSql ", newSql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        JSONArray result = SqliteUtil.selectSQL(context, params);
        List<T> returnList = new ArrayList<>();
        if (result == null || result.isEmpty()) {
            //什么都不需要操作
        } else {
            for (Object o : result) {
                // Each row is serialized to JSON and parsed back, which maps its column names onto
                // the fields of the subclass's entity class.
                T entity = JSON.parseObject(JSON.toJSONString(o), this.getEntityClass());
                returnList.add(entity);
            }
        }
        return returnList;
    }

    /**
     * 查询单个SQL
     */
    public T selectOneSQL(Context context, String sql) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ", sql);
        Log.d("execSQL newSql ", newSql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        JSONArray result = SqliteUtil.selectSQL(context, params);
        T entity = null;
        if (result == null || result.isEmpty()) {
            //什么都不需要操作
        } else {
            // Only the first row is mapped; any further rows are ignored.
            entity = JSON.parseObject(JSON.toJSONString(result.get(0)), this.getEntityClass());
        }
        return entity;
    }

    /**
     * 执行多条SQL
     */
    public void execSQL(Context context, List<String> sqlList) {
        List<String> newSqlList = new ArrayList<>();
        for (String sql : sqlList) {
            newSqlList.add(StringUtil.sqlNullStrToNull(sql));
        }
        Log.d("execSQL sql ", JSON.toJSONString(sqlList));
        Log.d("execSQL newSqlList ", JSON.toJSONString(newSqlList));
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        // The whole list goes to SqliteUtil as one JSON array string under the sql key, in one
        // call, in the order given.
        params.put("sql", JSON.toJSONString(newSqlList));
        SqliteUtil.execSQL(context, params);
    }

    /**
     * 执行单条SQL
     */
    public void execOneSQL(Context context, String sql) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Log.d("execSQL sql ", sql);
        Log.d("execSQL newSql ", newSql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        SqliteUtil.execOneSQL(context, params);
    }

    /**
     * 查询最大批次
     */
    public Long findMaxBatchId(Context context, String sql) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Object obj = this.findByFieldName(context, newSql, "batchId");
        // A missing value maps to 0, so a download against an empty table starts from batch 0.
        return obj == null ? 0L : Long.valueOf(obj.toString());
    }

    /**
     * 查询最大更新时间
     */
    public String findMaxModifyTime(Context context, String sql) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        Object obj = this.findByFieldName(context, newSql, "modifyTime");
        return obj == null ? null : obj.toString();
    }

    /**
     * 查询SQL中指定列
     */
    public Object findByFieldName(Context context, String sql, String fieldName) {
        String newSql = StringUtil.sqlNullStrToNull(sql);
        JSONObject params = new JSONObject();
        params.put("dbName", "xjgy.child.db");
        params.put("sql", newSql);
        JSONArray result = SqliteUtil.selectSQL(context, params);
        Object data = null;
        // Reads the named column from the first row only, after parsing that row from its string
        // form.
        if (result == null || result.get(0) == null) {
            //什么都不需要操作
        } else {
            JSONObject json = JSONObject.parseObject(result.get(0).toString());
            data = json.get(fieldName);
        }
        return data;
    }

    /**
     * 资源是否下载
     * 条件：学习内容表，封面/资源 和 对应资源表各自资源都相同
     */
    public int resourceHasDownload(BaseResourceDTO studyResourceDTO, BaseResourceDTO resourceDTO) {
        String studyCoverUrl = StringUtil.nullToEmpty(studyResourceDTO.getCoverUrl());
        String studyResourceUrl = StringUtil.nullToEmpty(studyResourceDTO.getResourceUrl());
        String resourceUrl = StringUtil.nullToEmpty(resourceDTO.getResourceUrl());
        String coverUrl = StringUtil.nullToEmpty(resourceDTO.getCoverUrl());
        int result = 0;
        if (!resourceUrl.equals(studyResourceUrl)) {
            //资源不同
        } else if (!coverUrl.equals(studyCoverUrl)) {
            //封面不同
        } else {
            result = 1;
        }
        return result;
    }
}
