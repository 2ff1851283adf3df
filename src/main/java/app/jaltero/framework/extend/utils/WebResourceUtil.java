/*
 * Serves resources to a web view from encrypted SQLite files. getLocalFileRequest finds a marker
 * in a URL, keeps only the text after it, and passes that text to getIsFromRpk. parseRpkParams
 * splits that text into the file name, the paper code and salt that createSecretKey turns into the
 * database key, and SQL text that parseSql rebuilds. The first row's Content column becomes the
 * response body.
 */
package app.jaltero.framework.extend.utils;

import android.util.Base64;
import android.webkit.WebResourceResponse;

import cn.hutool.core.util.StrUtil;

import eeui.android.iflytekHyapp.module.utils.MD5Util;
import eeui.android.iflytekHyapp.module.utils.PathUtil;
import eeui.android.iflytekHyapp.module.utils.WxSqliteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class WebResourceUtil {

    /**
     * 访问本地文件（图片、音频、视频）
     * url中标识前面的字符串不影响访问结果,只需标识后面的参数
     *
     * @param url
     * @return 拦截到的资源响应，未拦截返回null
     */
    public WebResourceResponse getLocalFileRequest(String url) {

        //校验图片文件（加密）
        if (url.toLowerCase().contains("jkptprimaryappimgrequest")) {
            String indexFlag = "jkptprimaryappimgrequest";
            // The +1 also skips the character right after the marker, so for
            // ".../jkptprimaryappimgrequest?rpkName==a.rpk" the remainder starts at "rpkName".
            int indexCount = url.toLowerCase().indexOf(indexFlag) + 1;
            url = url.substring(indexCount + indexFlag.length());
            try {
                // If the query finds no row, the response is still returned, with a null body.
                // Only a thrown exception falls through to the next check.
                return new WebResourceResponse("image/jpg", "UTF-8", getIsFromRpk(url.trim()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //校验音频文件
        if (url.toLowerCase().contains("jkptprimaryappaudiorequest")) {
            String indexFlag = "jkptprimaryappaudiorequest";
            int indexCount = url.toLowerCase().indexOf(indexFlag) + 1;
            url = url.substring(indexCount + indexFlag.length());
            try {
                return new WebResourceResponse("audio/mp3", "UTF-8", getIsFromRpk(url.trim()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //校验视频文件
        if (url.toLowerCase().contains("jkptprimaryappvideorequest")) {
            String indexFlag = "jkptprimaryappvideorequest";
            int indexCount = url.toLowerCase().indexOf(indexFlag) + 1;
            url = url.substring(indexCount + indexFlag.length());
            try {
                return new WebResourceResponse("video/webm", "UTF-8", getIsFromRpk(url.trim()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /***
     * 以"试卷编号_加盐"的md5反转后进行Base64转码,
     * 然后交换第3位与第8位、第7位与第13位字符
     *
     * @param paperCode
     * @param salt
     */
    public static String createSecretKey(String paperCode, String salt) {
        String secret = StrUtil.reverse(MD5Util.md5(paperCode + "_" + salt));
        try {
            // Base64.DEFAULT ends its output with a line break, which the trim below removes.
            secret = Base64.encodeToString(secret.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
        // The swaps need at least 13 encoded characters; a shorter string throws
        // ArrayIndexOutOfBoundsException.
        char[] tempChars = secret.toCharArray();
        //交换指定的char
        char temp = tempChars[2];
        tempChars[2] = tempChars[7];
        tempChars[7] = temp;

        temp = tempChars[6];
        tempChars[6] = tempChars[12];
        tempChars[12] = temp;
        secret = String.valueOf(tempChars).trim();
        return secret;
    }

    /**
     * Failures while keying, opening or querying the database are printed and return null. A
     * malformed param fails before the try, in parseRpkParams or parseSql, and goes up to the
     * caller.
     */
    private InputStream getIsFromRpk(String param) {
        //解析URL参数（rpk文件名、试卷编号、加盐、执行的sql）
        HashMap<String, String> map = parseRpkParams(param);

        StringBuilder builder = new StringBuilder();
        builder.append(PathUtil.getPath(""))
                .append(map.get("rpkName"));

        String rpkPath = builder.toString();
        String sql = parseSql(map.get("sql"));

        Connection cn = null;
        InputStream isContentValue = null;
        try {
            String key = createSecretKey(map.get("paperCode"), map.get("salt"));

            cn = WxSqliteUtil.getSQLite3Aes256cbcConnection(rpkPath, key);
            //设置查询超时时间
            Statement statement = cn.createStatement();
            statement.setQueryTimeout(30);  // set timeout to 30 sec.

            ResultSet rs = statement.executeQuery(sql);
            if (rs.next()) {
                // The body is read out before the connection closes, so the web view can read it.
                isContentValue = new ByteArrayInputStream(rs.getBytes("Content"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cn != null) {
                    cn.close();
                }
                if (isContentValue != null) {
                    // Closing a ByteArrayInputStream has no effect, so the returned stream can
                    // still be read.
                    isContentValue.close();
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }

        return isContentValue;
    }

    /**
     * Splits on "&" and then on "==", so "rpkName==a.rpk&salt==s" gives {rpkName=a.rpk, salt=s}. A
     * repeated key keeps its last value, and a pair without "==" throws.
     */
    private HashMap<String, String> parseRpkParams(String url) {
        HashMap<String, String> map = new HashMap<>();
        String[] params = url.split("&");
        for (int i = 0; i < params.length; i++) {
            String[] kvs = params[i].split("==");
            map.put(kvs[0], kvs[1]);
        }


        return map;
    }

    /**
     * Turns each "___" into a space and leaves a trailing space, so "select___Content___from___t"
     * becomes "select Content from t ".
     */
    private String parseSql(String url) {
        String sql = "";
        String[] params = url.split("___");
        for (int i = 0; i < params.length; i++) {
            sql += params[i].toString() + " ";
        }

        return sql;
    }
}
