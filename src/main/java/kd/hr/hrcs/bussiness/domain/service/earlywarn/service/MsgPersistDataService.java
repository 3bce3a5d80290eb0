/*
 * Reads stored warning messages and their data rows, returning each message, once per receiver,
 * as a MsgDataBo whose rows are maps from head field number to converted value. Filters come
 * from scheme, scene, receiver, channel and a creation-day cutoff. Messages are read in windows
 * of BATCH_LIMIT ordered by id, and the rows of each window are then loaded, with start rows
 * skipped and limit rows taken across windows. Messages left without rows are dropped. Any
 * exception after validation yields an empty list once all datasets are closed.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.warn.MsgDataBo;
import kd.hr.hbp.common.model.warn.MsgDataHeadFieldBo;
import kd.hr.hbp.common.model.warn.MsgDataRowBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.constants.msgpersist.MsgPersistConstants;
import kd.hr.hrcs.common.util.earlywarn.MsgPersistUtils;

import org.joda.time.DateTime;

/**
 * <p>消息内容存储实体数据服务</p>
 *
 */
public class MsgPersistDataService implements MsgPersistConstants {
    private static final Log LOGGER = LogFactory.getLog(MsgPersistDataService.class);

    private static final HRBaseServiceHelper SCENE_HELPER = new HRBaseServiceHelper("hrcs_warnscene");

    private static final HRBaseServiceHelper SCHEME_HELPER = new HRBaseServiceHelper("hrcs_warnscheme");

    /**
     * 批量查询大小
     */
    private static final int BATCH_LIMIT = 5000;

    /**
     * @param schemeId   方案id
     * @param sceneId    场景id
     * @param objTplId   对象模板id
     * @param receiverId 接收人id
     * @param channel    通知渠道
     * @param createTime 查询截止日期
     * @param start      数据起始行
     * @param limit      每页条数
     * @return 结果
     */
    public List<MsgDataBo> queryWarnMsgData(Long schemeId, Long sceneId, Long objTplId, Long receiverId, String channel, Date createTime, int start, int limit) {
        LOGGER.info("queryWarnMsgData_param_schemeId:{},sceneId:{},objTplId:{},receiverId:{},channel:{},createTime:{},start:{},limit:{}",
                schemeId, sceneId, objTplId, receiverId, channel, createTime, start, limit);
        // Validation runs before the try block, so its KDBizException reaches the caller instead
        // of being turned into an empty list.
        List<QFilter> qFilterList = checkParamAndBuildQFilter(schemeId, sceneId, objTplId, receiverId, channel, createTime, start, limit);
        int batchStart = 0, batchLimit = BATCH_LIMIT;
        // dataStart and dataLimit hold the rows still to skip and the rows still to return; both
        // shrink after each window.
        int dataStart = start, dataLimit = limit;
        TimeZone timeZone = KDDateUtils.getSysTimeZone();
        // Keyed by message id and kept in query order: the messages whose rows are being loaded.
        LinkedHashMap<Long, MsgDataBo> msgDataBoMap = Maps.newLinkedHashMapWithExpectedSize(batchLimit);
        // One MsgDataBo per receiver entry, in query order, and the first one read of each message;
        // the result is the list's MsgDataBos that have rows.
        List<MsgDataBo> msgDataBos = Lists.newArrayList();
        Map<Long, MsgDataBo> readMsgDataBoMap = Maps.newHashMap();
        try {
            while (true) {
                // 查询消息集合
                DataSet msgPersistDS = MSG_PERSIST_HELPER.queryDataSet(
                        "MsgPersistDataService_msg_query",
                        "id,warnscheme,datahead,msgtitle,msgmain,msgend,channel,receiverentry.receiverid,receiverentry.receivername",
                        qFilterList.toArray(new QFilter[0]),
                        "id");
                LOGGER.debug("queryWarnMsgData_batchStart:{},batchLimit:{}", batchStart, batchLimit);
                // Narrows the full ordered result to the current window of batchLimit rows
                // beginning at batchStart.
                msgPersistDS = msgPersistDS.range(batchStart, batchLimit);
                List<Long> msgIds = Lists.newArrayListWithExpectedSize(batchLimit);
                if (!msgPersistDS.hasNext()) {
                    break;
                }
                int msgRowCount = 0;
                for (Row msg : msgPersistDS) {
                    msgRowCount++;
                    Long id = msg.getLong("id");
                    MsgDataBo msgDataBo = new MsgDataBo();
                    msgDataBo.setMsgId(id);
                    msgDataBo.setWarnSchemeId(msg.getLong("warnscheme"));
                    msgDataBo.setChannel(msg.getString("channel"));
                    msgDataBo.setMsgTitle(msg.getString("msgtitle"));
                    msgDataBo.setMsgMain(msg.getString("msgmain"));
                    msgDataBo.setMsgEnd(msg.getString("msgend"));
                    msgDataBo.setReceiverId(msg.getLong("receiverentry.receiverid"));
                    msgDataBo.setReceiverName(msg.getString("receiverentry.receivername"));
                    msgDataBos.add(msgDataBo);
                    MsgDataBo readMsgDataBo = readMsgDataBoMap.putIfAbsent(id, msgDataBo);
                    if (readMsgDataBo != null) {
                        // A further receiver entry of a message read before, in this window or an
                        // earlier one, shares its head and rows, which are loaded and counted once.
                        msgDataBo.setHeadFieldBos(readMsgDataBo.getHeadFieldBos());
                        msgDataBo.setRowData(readMsgDataBo.getRowData());
                        continue;
                    }
                    msgIds.add(id);
                    String dataHeadStr = msg.getString("datahead");
                    if (HRStringUtils.isNotEmpty(dataHeadStr)) {
                        // The head fields fix the column order of each row. A message without a
                        // head gets no rows and is removed later.
                        msgDataBo.setHeadFieldBos(JSONArray.parseArray(dataHeadStr, MsgDataHeadFieldBo.class));
                    }
                    msgDataBoMap.put(id, msgDataBo);
                }
                LOGGER.info("queryWarnMsgData_msgIdSize:{}", msgIds.size());
                // 查询消息数据行集合
                DataSet rowDataSet = MSG_ROW_DATA_HELPER.queryDataSet("MsgPersistDataService_row_query", "id,msgpersist,rowdata",
                        new QFilter[]{new QFilter("msgpersist", "in", msgIds)}, "msgpersist");
                // dsCount counts rows skipped in this window. dataCount counts rows taken,
                // including those that yield no map because the message or its row data is
                // missing.
                int dataCount = 0, dsCount = 0;
                for (Row rowData : rowDataSet) {
                    // Example: start 3 and limit 2 skip the first three rows, take rows four and
                    // five, and stop when dataCount reaches 2.
                    if (dsCount < dataStart) {
                        dsCount++;
                        continue;
                    }
                    dataCount++;
                    Long msgId = rowData.getLong("msgpersist");
                    MsgDataBo msgDataBo = msgDataBoMap.get(msgId);
                    String rowDataStr = rowData.getString("rowdata");
                    if (msgDataBo != null && HRStringUtils.isNotEmpty(rowDataStr)) {
                        List<MsgDataHeadFieldBo> headFieldBos = msgDataBo.getHeadFieldBos();
                        if (headFieldBos != null) {
                            MsgDataRowBo msgDataRowBo = JSONObject.parseObject(rowDataStr, MsgDataRowBo.class);
                            List<String> columnData = msgDataRowBo.getColumnData();
                            // 转字段别名与值对应的map
                            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(headFieldBos.size());
                            // Values are matched by position: column i of the row belongs to head
                            // field i.
                            for (int index = 0; index < headFieldBos.size(); index++) {
                                MsgDataHeadFieldBo fieldBo = headFieldBos.get(index);
                                String column = columnData.get(index);
                                String fieldAlias = fieldBo.getFieldNumber();
                                // The stored string is converted using the head field's
                                // description and the system time zone read once above.
                                Object value = MsgPersistUtils.convertValueType(column, fieldBo, timeZone);
                                dataMap.put(fieldAlias, value);
                            }
                            msgDataBo.getRowData().add(dataMap);
                        }
                    }
                    // The check follows the increment, so with limit 0 the first row not skipped
                    // is still taken before the loop stops.
                    if (dataCount >= dataLimit) {
                        break;
                    }
                }
                LOGGER.info("queryWarnMsgData_batchStart:{},batchLimit:{},dsCount:{},dataCount:{},dataLimit:{}",
                        batchStart, batchLimit, dsCount, dataCount, dataLimit);
                // Stops when the page is full, or when this window held fewer than BATCH_LIMIT
                // message rows (one per receiver entry) and no more can follow.
                if (dataCount >= dataLimit || msgRowCount < BATCH_LIMIT) {
                    break;
                }
                // Example: limit 10 with 4 rows taken leaves 6 for the next window; start 3 with 3
                // rows skipped leaves 0 to skip.
                dataLimit -= dataCount;
                // 剩余需跳过的行数
                dataStart -= dsCount;
                batchStart += batchLimit;
                // Drops messages that got no rows from the lookup map; the final list leaves them
                // out too.
                removeEmptyRowDataMsgMap(msgDataBoMap);
            }
            // The same cleanup for the window that ended the loop.
            removeEmptyRowDataMsgMap(msgDataBoMap);
            // Both the success and error paths close every dataset opened by the queries above.
            Algo.closeAllDataSet();
            // 组装结果
            return msgDataBos.stream().filter(msgDataBo -> !msgDataBo.getRowData().isEmpty()).collect(Collectors.toList());
        } catch (Exception exception) {
            Algo.closeAllDataSet();
            LOGGER.error("queryWarnMsgData_error:", exception);
            // Errors are logged and an empty list is returned, so callers cannot tell a failure
            // from a query with no data.
            return Lists.newArrayListWithExpectedSize(0);
        }
    }

    /**
     * At least one of scheme, scene, receiver or channel must be given; createTime alone does not
     * count. Negative start or limit is rejected.
     */
    private static List<QFilter> checkParamAndBuildQFilter(Long schemeId, Long sceneId, Long objTplId,
                                                           Long receiverId, String channel, Date createTime, int start, int limit) {
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(6);
        // 标记过滤参数全部都为空
        boolean allQFilterParamIsNull = true;
        if (schemeId != null) {
            allQFilterParamIsNull = false;
            qFilterList.add(new QFilter("warnscheme", "=", schemeId));
        }
        if (sceneId != null) {
            allQFilterParamIsNull = false;
            // A scene is resolved to the ids of its schemes, because messages only reference a
            // scheme.
            DynamicObject[] schemeIds = SCHEME_HELPER.queryOriginalArray("id",
                    new QFilter[]{new QFilter("warnscene", "=", sceneId)});
            if (schemeIds.length > 0) {
                List<Long> schemeIdList = Lists.newArrayListWithExpectedSize(schemeIds.length);
                for (DynamicObject idDy : schemeIds) {
                    schemeIdList.add(idDy.getLong("id"));
                }
                qFilterList.add(new QFilter("warnscheme", "in", schemeIdList));
            } else {
                // A scene with no schemes still adds a scheme filter on 0, so the scene condition
                // is not silently dropped.
                qFilterList.add(new QFilter("warnscheme", "=", 0L));
            }
        }
        if (receiverId != null) {
            allQFilterParamIsNull = false;
            // The receiver id is compared as a string.
            qFilterList.add(new QFilter("receiverentry.receiverid", "=", String.valueOf(receiverId)));
        }
        if (HRStringUtils.isNotEmpty(channel)) {
            allQFilterParamIsNull = false;
            qFilterList.add(new QFilter("channel", "=", channel));
        }
        if (allQFilterParamIsNull) {
            throw new KDBizException(ResManager.loadKDString("参数不能全部为空", "MsgPersistDataService_0", "hrmp-hrcs-warn-business"));
        }
        if (start < 0 || limit < 0) {
            throw new KDBizException(ResManager.loadKDString("分页参数不能为负数", "MsgPersistDataService_1", "hrmp-hrcs-warn-business"));
        }
        if (createTime != null) {
            // The cutoff is midnight of the following day, so a createTime of day D at 15:30 keeps
            // every message created before D+1 00:00, including all of day D.
            qFilterList.add(new QFilter("createtime", "<", new DateTime(createTime).withTimeAtStartOfDay().plusDays(1).toDate()));
        }
        return qFilterList;
    }

    /**
     * Removes, in place, every message whose row list is empty.
     */
    private static void removeEmptyRowDataMsgMap(LinkedHashMap<Long, MsgDataBo> msgDataBoMap) {
        Iterator<Map.Entry<Long, MsgDataBo>> iterator = msgDataBoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, MsgDataBo> msgDataBoEntry = iterator.next();
            MsgDataBo msgDataBo = msgDataBoEntry.getValue();
            if (msgDataBo.getRowData().isEmpty()) {
                iterator.remove();
            }
        }
    }
}
