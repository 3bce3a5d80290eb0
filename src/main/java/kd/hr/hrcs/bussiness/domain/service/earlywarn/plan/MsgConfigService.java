/*
 * Reads and saves the notification message settings of one warning scheme. Message bodies live in
 * hrcs_warnmsgconf and table columns in hrcs_warnmsgtable, both keyed by sourceid (pk) and
 * sourcetype (entityId). Saving first records a change-log entry through PlanModifyLogService,
 * then converts variable codes in the texts to aliases via nameToAlias, and finally inserts,
 * updates or replaces rows. A pk of null or 0 makes both queries return empty arrays, so saving
 * then always inserts.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.common.model.earlywarn.MsgContent;

/**
 * 方案编辑页，通知/提醒的消息配置逻辑
 */
public class MsgConfigService {
    private static final Log LOGGER = LogFactory.getLog(MsgConfigService.class);

    private String entityId;
    private Long pk;
    private String comboItemMapStr;

    public MsgConfigService(String entityId, Long pk, String comboItemMapStr) {
        this.entityId = entityId;
        this.pk = pk;
        this.comboItemMapStr = comboItemMapStr;
    }

    /**
     * Delegates to WarnSchemeService with the same pk and entityId that createBaseDy stamps on new
     * rows.
     */
    public DynamicObject[] queryMsgTableCollection() {
        if (pk == null || pk == 0L) {
            return new DynamicObject[0];
        }
        return WarnSchemeService.queryMsgTableCollection(pk, entityId);
    }

    /**
     * Returns rows of every channel and locale for this source together, loading only the columns
     * the save path reads or rewrites.
     */
    public DynamicObject[] queryMsgCollection() {
        if (pk == null || pk == 0L) {
            return new DynamicObject[0];
        }
        QFilter qFilter = new QFilter("sourceid", "=", pk);
        QFilter typeQFilter = new QFilter("sourcetype", "=", entityId);
        return new HRBaseServiceHelper("hrcs_warnmsgconf")
                .query("channel,localeid,msgtitle,msgmain,msgconclusion", new QFilter[]{qFilter, typeQFilter});
    }


    /**
     * 保存消息体内容
     */
    public void saveMsgCollection(Map<String, String> nameToAlias, MsgContent msgContent, JSONArray msgConfArrayLog) {
        // The number of existing rows decides the path. None means insert, exactly one is updated
        // in place, and more than one are all deleted and replaced by a single new row.
        DynamicObject[] dyoArr = queryMsgCollection();
        // 0条，则新增
        if (dyoArr.length == 0) {
            saveMsgContentOfNew(nameToAlias, msgContent, msgConfArrayLog);
            return;
        }
        // 1条，则更新
        else if (dyoArr.length == 1) {
            DynamicObject dyo = dyoArr[0];
            DataEntityPropertyCollection properties = dyo.getDynamicObjectType().getProperties();
            // The log entry is written before transferMsgVariable, so it sees the stored row and
            // content that still holds variable codes. This path passes "" where inserts pass "+".
            PlanModifyLogService.writeLogOfConf(msgConfArrayLog, "", properties, dyo,
                    msgContent, nameToAlias);
            // 将变量代码转为别名
            transferMsgVariable(nameToAlias, msgContent);
            // The channel, the locale and the three texts are rewritten.
            dyo.set("channel", msgContent.getChannel());
            dyo.set("localeid", msgContent.getLocaleId());
            dyo.set("msgtitle", msgContent.getMsgTitle());
            dyo.set("msgmain", msgContent.getMsgMain());
            dyo.set("msgconclusion", msgContent.getMsgConclusion());
            SaveServiceHelper.update(dyo);
        }
        // >1条，删除原配置，然后重新新增
        else {
            deleteMsgContent(dyoArr);
            saveMsgContentOfNew(nameToAlias, msgContent, msgConfArrayLog);
        }
    }

    /**
     * 保存消息表格内容
     */
    public void saveMsgTableContent(List<Map> list, Map<String, String> nameToAlias,
                                    String localeId, String channel, JSONArray msgTableArrayLog) {
        LOGGER.info("WarnSceneMsgEdit.saveMsgContent:{}", list);
        // A null list is handled as empty, which deletes every existing table row and saves none.
        if (list == null) {
            list = Collections.emptyList();
        }
        // 删除表中原有数据
        DynamicObject[] msgTableDyoArr = queryMsgTableCollection();
        // Existing rows are deleted rather than matched, so the whole table is replaced on every
        // save.
        if (msgTableDyoArr.length > 0) {
            Object[] pkArr = Arrays.stream(msgTableDyoArr)
                    .map(dynamicObject -> (dynamicObject).getLong("id")).toArray();
            DeleteServiceHelper.delete("hrcs_warnmsgtable", new QFilter[]{new QFilter("id", "in", pkArr)});
        }
        // 重新保存数据
        DynamicObject[] saveDys = new DynamicObject[list.size()];
        // Rows keep the list order; for a three-entry list fieldseq becomes 1, 2 and 3.
        for (int index = 0; index < list.size(); index++) {
            Map mapTemp = list.get(index);
            saveDys[index] = createMsgTableDyo(nameToAlias, localeId, channel, msgTableArrayLog, index, mapTemp);
        }
        SaveServiceHelper.save(saveDys);
    }

    private DynamicObject createMsgTableDyo(Map<String, String> nameToAlias,
                                            String localeId, String channel, JSONArray msgTableArrayLog, int index, Map mapTemp) {
        DynamicObject dy = createBaseDy("hrcs_warnmsgtable", localeId, channel);
        // 写入方案变更操作日志 -- 表格数据内容
        PlanModifyLogService.writeLogOfTable("+", msgTableArrayLog, index, mapTemp, dy,
                dy.getDynamicObjectType().getProperties(), nameToAlias);
        // A null entry still produces a row with empty values. dataline is looked up in
        // nameToAlias, so a code missing from the map is set as null.
        dy.set("titleline", mapTemp == null ? "" : mapTemp.get("titleline"));
        dy.set("dataline", mapTemp == null ? "" : nameToAlias.get(mapTemp.get("dataline")));
        dy.set("seqrule", mapTemp == null ? "" : mapTemp.get("seqrule"));
        dy.set("fieldseq", index + 1);
        return dy;
    }

    /**
     * Sets the fields shared by both entities: scheme pk, entity type, locale and channel.
     */
    private DynamicObject createBaseDy(String entityKey, String localeId, String channel) {
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityKey));
        dynamicObject.set("sourceid", pk);
        dynamicObject.set("sourcetype", entityId);
        dynamicObject.set("localeid", localeId);
        dynamicObject.set("channel", channel);
        return dynamicObject;
    }

    /**
     * 删除指定动态对象数组
     */
    private void deleteMsgContent(DynamicObject[] dyoArr) {
        // A null array deletes nothing; otherwise the rows are removed by their ids.
        if (dyoArr == null) {
            return;
        }
        Object[] pkArr = Arrays.stream(dyoArr).map(dyo -> dyo.getLong("id")).toArray();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_warnmsgconf");
        serviceHelper.delete(pkArr);
    }

    /**
     * 新增，消息内容
     */
    private void saveMsgContentOfNew(Map<String, String> nameToAlias, MsgContent msgContent, JSONArray msgConfArrayLog) {
        // New rows take locale and channel from msgContent. The log entry is recorded with "+"
        // before the codes are converted.
        DynamicObject dynamicObject = createBaseDy("hrcs_warnmsgconf", msgContent.getLocaleId(), msgContent.getChannel());
        PlanModifyLogService.writeLogOfConf(msgConfArrayLog, "+", dynamicObject.getDataEntityType().getProperties(),
                dynamicObject, msgContent, nameToAlias);
        // 将变量代码转为别名
        transferMsgVariable(nameToAlias, msgContent);
        dynamicObject.set("msgtitle", msgContent.getMsgTitle());
        dynamicObject.set("msgmain", msgContent.getMsgMain());
        dynamicObject.set("msgconclusion", msgContent.getMsgConclusion());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_warnmsgconf");
        serviceHelper.saveOne(dynamicObject);
    }

    /**
     * 将三个内容主体中的变量代码转为别名
     *
     * @param nameToAlias 代码转别名Map
     * @param msgContent  消息体内容
     */
    private void transferMsgVariable(Map<String, String> nameToAlias, MsgContent msgContent) {
        // With an empty map all texts are left untouched, including null ones. Otherwise null
        // texts become empty strings.
        if (nameToAlias.isEmpty()) {
            return;
        }
        String msgTitle = msgContent.getMsgTitle() == null ? "" : msgContent.getMsgTitle();
        String msgMain = msgContent.getMsgMain() == null ? "" : msgContent.getMsgMain();
        String msgConclusion = msgContent.getMsgConclusion() == null ? "" : msgContent.getMsgConclusion();
        for (Map.Entry<String, String> entry : nameToAlias.entrySet()) {
            // The map key may carry a display part after " | ", and only the part before it is the
            // code. For key "c1 | Name" and alias "A1", "Due [c1]" becomes "Due [A1]" in the
            // title, main and conclusion.
            String key = "\\[" + entry.getKey().split(" \\| ")[0] + "\\]";
            String value = "[" + entry.getValue() + "]";
            // 将 "[编码]" 转为 "[别名]"
            msgTitle = msgTitle.replaceAll(key, value);
            msgMain = msgMain.replaceAll(key, value);
            msgConclusion = msgConclusion.replaceAll(key, value);
        }
        // The converted texts are written back into msgContent, so the caller's object holds
        // aliases after saving.
        msgContent.setMsgTitle(msgTitle);
        msgContent.setMsgMain(msgMain);
        msgContent.setMsgConclusion(msgConclusion);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public String getComboItemMapStr() {
        return comboItemMapStr;
    }

    public void setComboItemMapStr(String comboItemMapStr) {
        this.comboItemMapStr = comboItemMapStr;
    }
}
