/*
 * Records change logs for an early-warning plan. writeLogOfConf and writeLogOfTable compare a
 * stored dynamic object with the edited values and append one JSON entry per changed row to arrays
 * held by the caller. saveModifyLog then merges those arrays into a hbss_logview row, so the write
 * methods must run first. Each entry carries f (operation type), k (row id) and c (caption), plus
 * one nested object per changed field holding o (old), n (new) and c (field caption).
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hrcs.common.model.earlywarn.MsgContent;

import org.apache.commons.lang3.StringUtils;

/**
 * 计划操作日志业务
 *
 */
public class PlanModifyLogService {

    /**
     * 记录修改日志
     *
     * @param entityId          业务单据数据标识
     * @param id                业务单据id
     * @param number            业务单据编码
     * @param msgConfArrayLog   日志记录-基本信息
     * @param msgTableArrayLog  日志记录-明细表
     */
    public static void saveModifyLog(String entityId, String id, String number, JSONArray msgConfArrayLog, JSONArray msgTableArrayLog) {
        // 判断是否启用修改日志
        if (HRBaseDataConfigUtil.getRecordLog(entityId)) {
            // 获取缓存日志Id
            IHRAppCache appCache = HRAppCache.get("hrcs");
            // The key joins user id, entity id and number with no separator; for example user 100,
            // entity "x" and number "P1" give "100xP1". The entry is removed right after it is
            // read, so each cached id serves at most one call.
            String cacheKey = String.valueOf(RequestContext.get().getCurrUserId()).concat(entityId).concat(number);
            Long logId = appCache.get(cacheKey, Long.class);
            appCache.remove(cacheKey);
            // 获取日志
            QFilter qFilter = new QFilter("id", "=", logId);
            HRBaseServiceHelper logView = new HRBaseServiceHelper("hbss_logview");
            // Only modifyContent is selected, because it is the one field this branch reads and
            // rewrites.
            DynamicObject logDy = logView.queryOne("modifyContent", new QFilter[]{qFilter});
            if (logDy != null) {
                // 保存到日志
                String modifyContent = logDy.getString("modifyContent");
                // The content is parsed into a LinkedHashMap so existing keys keep their order
                // when it is serialized again. Any existing entrymsgconf or entrymsgtable value is
                // replaced, not merged.
                LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {
                });
                // Empty arrays are skipped so they never overwrite detail already stored in the
                // log.
                if (msgConfArrayLog.size() > 0) {
                    modifyContentMap.put("entrymsgconf", msgConfArrayLog);
                }
                if (msgTableArrayLog.size() > 0) {
                    modifyContentMap.put("entrymsgtable", msgTableArrayLog);
                }
                logDy.set("modifyContent", JSON.toJSONString(modifyContentMap));
                logView.updateOne(logDy);
            } else if (msgConfArrayLog.size() > 0 || msgTableArrayLog.size() > 0) {
                DynamicObject dyn = logView.generateEmptyDynamicObject();
                dyn.set("user", RequestContext.get().getCurrUserId());
                dyn.set("bizapp", BizAppServiceHelp.getAppIdByFormNum(entityId));
                dyn.set("bizobj", entityId);
                dyn.set("optime", TimeServiceHelper.now());
                dyn.set("modifybillid", id);
                dyn.set("modifybillno", number);
                JSONObject jsonObject = new JSONObject();
                // The top-level k/c pair follows the same layout as the per-row entries but holds
                // the bill id and bill number.
                jsonObject.put("k", id);
                jsonObject.put("c", number);
                if (msgConfArrayLog.size() > 0) {
                    jsonObject.put("entrymsgconf", msgConfArrayLog);
                }
                if (msgTableArrayLog.size() > 0) {
                    jsonObject.put("entrymsgtable", msgTableArrayLog);
                }
                dyn.set("modifyContent", jsonObject.toJSONString());
                logView.saveOne(dyn);
            }
        }
    }

    /**
     * 明细记录日志
     *
     * @param type                日志操作
     * @param msgTableArrayLog    明细日志记录对象
     * @param index               当前分录索引
     * @param mapTemp             模版分录处理数据
     * @param dy                  计划分录动态对象
     * @param properties          动态对象字段属性集合
     * @param nameToAlias         字段名称对应的字段id
     */

    public static void writeLogOfTable(String type, JSONArray msgTableArrayLog, int index, Map mapTemp, DynamicObject dy, DataEntityPropertyCollection properties, Map<String, String> nameToAlias) {
        // Maps each seqrule combo value to its localized display name so the log shows names
        // instead of stored codes. When two items share a value, the later name wins.
        List<ValueMapItem> valueMapItems = ((ComboProp) dy.getDynamicObjectType().getProperty("seqrule")).getComboItems();
        Map<String, String> valueMap = valueMapItems.stream()
                .collect(Collectors.toMap(ValueMapItem::getValue, combo -> combo.getName().getLocaleValue(),(x1,x2)->x2));
        int count = 0;
        JSONObject logJson = new JSONObject();
        logJson.put("f", type);
        logJson.put("k", dy.getString("id"));
        // The caption is the entity display name plus the 1-based row position; index 0 gives
        // "Name.1".
        logJson.put("c", dy.getDataEntityType().getDisplayName().getLocaleValue() + "." + (index + 1));
        // 标题行
        if (!StringUtils.equals(dy.getString("titleline"), mapTemp == null ? "" : (String) mapTemp.get("titleline"))) {
            JSONObject titleLineJson = new JSONObject();
            titleLineJson.put("o", dy.getString("titleline"));
            titleLineJson.put("n", mapTemp == null ? "" : mapTemp.get("titleline"));
            titleLineJson.put("c", properties.get("titleline").getDisplayName().getLocaleValue());
            logJson.put("entrytitleline", titleLineJson);
            count++;
        }
        // 数据行
        if (!StringUtils.equals(dy.getString("dataline"), mapTemp == null ? "" : nameToAlias.get(mapTemp.get("dataline")))) {
            JSONObject dataLineJson = new JSONObject();
            dataLineJson.put("o", dy.getString("dataline"));
            dataLineJson.put("n", mapTemp == null ? "" : mapTemp.get("dataline"));
            dataLineJson.put("c", properties.get("dataline").getDisplayName().getLocaleValue());
            // The old value is turned back into a name by reverse lookup on nameToAlias. If no
            // alias matches, the raw stored value stays in o; n always keeps the incoming name.
            nameToAlias.entrySet().stream().filter(entry -> entry.getValue().equals(dy.getString("dataline")))
                    .findAny().ifPresent(matchedEntry -> dataLineJson.put("o",matchedEntry.getKey()));
            logJson.put("entrydataline", dataLineJson);
            count++;
        }
        // 序号规则
        if (!StringUtils.equals(dy.getString("seqrule"), mapTemp == null ? "" : (String) mapTemp.get("seqrule"))) {
            JSONObject seqRuleJson = new JSONObject();
            // Both the old and new codes are shown through valueMap; a code with no combo item
            // logs as null.
            seqRuleJson.put("o", valueMap.get(dy.getString("seqrule")));
            seqRuleJson.put("n", mapTemp == null ? "" : valueMap.get(mapTemp.get("seqrule")));
            seqRuleJson.put("c", properties.get("seqrule").getDisplayName().getLocaleValue());
            logJson.put("entryseqrule", seqRuleJson);
            count++;
        }
        // Only rows with at least one changed field are appended.
        if (count > 0) {
            msgTableArrayLog.add(logJson);
        }
    }

    /**
     * 基本信息记录日志
     *
     * @param msgConfArrayLog  基本信息数据记录
     * @param type             操作类型
     * @param properties       动态对象字段属性集合
     * @param dy               后配置类型动态对象
     * @param content          后配置页面数据
     * @param nameToAlias      字段名称对应的字段id
     */
    public static void writeLogOfConf(JSONArray msgConfArrayLog, String type, DataEntityPropertyCollection properties, DynamicObject dy, MsgContent content, Map<String, String> nameToAlias) {
        int count = 0;

        JSONObject logJson = new JSONObject();
        logJson.put("f", type);
        logJson.put("k", dy.getString("id"));
        logJson.put("c", dy.getDataEntityType().getDisplayName().getLocaleValue());

        // A null content, or a null part of it, is treated as an empty string.
        String nowMsgMain = (content != null && content.getMsgMain() != null ? content.getMsgMain() : "");
        String nowMsgTitle = (content != null && content.getMsgTitle() != null ? content.getMsgTitle() : "");
        String nowMsgConclusion = (content != null && content.getMsgConclusion() != null ? content.getMsgConclusion() : "");

        String oldMsgMain = dy.getString("msgmain");
        String oldMsgTitle = dy.getString("msgtitle");
        String oldMsgConclusion = dy.getString("msgconclusion");


        // In the new text, placeholders are rewritten from name form to alias form so they can be
        // compared with the stored text. The stored text is rewritten the other way for display.
        // Only the part of the key before " | " is used, so the entry "A | b"→"f1" turns "[A]"
        // into "[f1]" and "[f1]" back into "[A]".
        for (Map.Entry<String, String> entry : nameToAlias.entrySet()) {
            String key = "[" + entry.getKey().split(" \\| ")[0] + "]";
            String value = "[" + entry.getValue() + "]";
            nowMsgMain = (nowMsgMain.replace(key, value));
            nowMsgTitle = (nowMsgTitle.replace(key, value));
            nowMsgConclusion = (nowMsgConclusion.replace(key, value));

            oldMsgMain = (oldMsgMain.replace(value, key));
            oldMsgTitle = (oldMsgTitle.replace(value, key));
            oldMsgConclusion = (oldMsgConclusion.replace(value, key));
        }

        // 动态消息标题
        if (!StringUtils.equals(dy.getString("msgtitle"), nowMsgTitle)) {
            JSONObject msgTitleJson = new JSONObject();
            msgTitleJson.put("o", oldMsgTitle);
            msgTitleJson.put("n", content == null ? "" : content.getMsgTitle());
            msgTitleJson.put("c", properties.get("msgtitle").getDisplayName().getLocaleValue());
            logJson.put("entrymsgtitle", msgTitleJson);
            count++;
        }
        // 动态消息
        if (!StringUtils.equals(dy.getString("msgmain"), nowMsgMain)) {
            JSONObject msgMainJson = new JSONObject();
            msgMainJson.put("o", oldMsgMain);
            msgMainJson.put("n", content == null ? "" : content.getMsgMain());
            msgMainJson.put("c", properties.get("msgmain").getDisplayName().getLocaleValue());
            logJson.put("entrymsgmain", msgMainJson);
            count++;
        }
        // 结论
        if (!StringUtils.equals(dy.getString("msgconclusion"), nowMsgConclusion)) {
            JSONObject msgConclusionJson = new JSONObject();
            msgConclusionJson.put("o", oldMsgConclusion);
            msgConclusionJson.put("n", content == null ? "" : content.getMsgConclusion());
            msgConclusionJson.put("c", properties.get("msgconclusion").getDisplayName().getLocaleValue());
            logJson.put("entrymsgconclusion", msgConclusionJson);
            count++;
        }
        // Only a row with at least one changed field is appended to the base-information log.
        if (count > 0) {
            msgConfArrayLog.add(logJson);
        }
    }
}
