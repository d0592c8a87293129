/*
 * Describes a site: its tag, url, local file path, EL replacement tag, type code, the running
 * internal api data kept as JSON text, and an api token. The nested Type enum maps each type code
 * to a description. getType returns that description while getTypeValue returns the raw code, and
 * runIngToJSONArray turns the stored run_ing text into a fastjson array.
 */
package cn.brivenor.entity.defaults;

import cn.brivenor.entity.base.AdminOptBaseEntity;
import cn.brivenor.entity.base.BaseEnum;
import cn.brivenor.util.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SiteInfo extends AdminOptBaseEntity {

    /**
     * 标签
     */
    private String tag;

    /**
     * 访问网站网址url
     */
    private String url;

    /**
     * 本地文件路径
     */
    private String localPath;
    /**
     * el 替换标签 例${host}
     */
    private String elTag;

    /**
     * 站点类型
     */
    private int type;

    /**
     * 运行中的内部api数据
     */
    private String run_ing;

    /**
     * 内置api 验证token
     */
    private String api_token;

    /**
     * Codes here are what the int type field stores; Url uses -1, so the codes are not positions
     * in the enum.
     */
    public enum Type implements BaseEnum {
        Url(-1, "虚拟url"),

        /**
         * 管理系统
         */
        Admin(1, "管理系统"),
        /**
         * web 程序
         */
        Web(2, "web 程序"),

        /**
         * api 程序
         */
        Api(3, "api 程序"),

        /**
         * 内部api
         */
        InSideApi(4, "内部api");

        private int code;
        private String desc;

        Type(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        /**
         * Builds one id/name object per constant in declaration order, so the first entry is
         * {"id":-1,"name":"虚拟url"}.
         */
        public static JSONArray toJSONArray() {
            JSONArray jsonArray = new JSONArray();
            for (Type type : Type.values()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", type.getCode());
                jsonObject.put("name", type.getDesc());
                jsonArray.add(jsonObject);
            }
            return jsonArray;
        }

        /**
         * Linear scan over the constants; a code with no constant, such as 0, gives an empty
         * string instead of null.
         */
        public static String parseName(int id) {
            for (Type type : Type.values())
                if (id == type.getCode())
                    return type.getDesc();
            return "";
        }
    }

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public String getRun_ing() {
        return run_ing;
    }

    public void setRun_ing(String run_ing) {
        this.run_ing = run_ing;
    }

    /**
     * An empty run_ing gives a fresh empty array, so callers can iterate the result without
     * checking for null.
     */
    public JSONArray runIngToJSONArray() {
        if (StringUtil.isEmpty(run_ing)) {
            return new JSONArray();
        }
        return JSONArray.parseArray(run_ing);
    }

    public String getElTag() {
        return elTag;
    }

    public void setElTag(String elTag) {
        this.elTag = elTag;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getCreateTime() {
        return super.getCreateTime();
    }

    @Override
    public String getName() {
        return super.getName();
    }

    /**
     * Returns the description, not the code: a type of 3 reads as "api 程序", and an unset type of 0
     * reads as "".
     */
    public String getType() {
        return Type.parseName(this.type);
    }

    public int getTypeValue() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
