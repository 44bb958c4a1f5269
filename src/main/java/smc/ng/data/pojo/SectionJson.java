/*
 * Builds a chart data holder from a JSON string: reads an integer icon and a sections value, then
 * parses that value with Gson into a list of SectionJsonData.
 */
package smc.ng.data.pojo;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;

import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;

/**
 * 曲线图JSON 数据
 */
public class SectionJson {

    private int icon;
    private List<SectionJsonData> datas;

    public SectionJson(String json){
        JSONObject jsonObj=QLJsonUtil.doJSONObject(json);
        // When doJSONObject returns null, icon stays 0 and datas stays null.
        if(jsonObj!=null) {
            // icon falls back to 0 through the default passed to doInt.
            this.icon = QLJsonUtil.doInt(jsonObj.get("icon"),0);
            String s = QLJsonUtil.doString(jsonObj.get("sections"));
            if(s!=null) {
                // 将 sections 解析为列表
                datas = Public.getGson().fromJson(s, new TypeToken<List<SectionJsonData>>() {}.getType());
            }
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public List<SectionJsonData> getDatas() {
        return datas;
    }

    public void setDatas(List<SectionJsonData> datas) {
        this.datas = datas;
    }


}
