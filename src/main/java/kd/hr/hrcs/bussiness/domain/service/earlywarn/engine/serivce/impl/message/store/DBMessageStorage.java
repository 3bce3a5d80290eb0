/*
 * Saves early-warning messages as one head record in hrcs_warnmsgpersist plus one record per data
 * row in hrcs_warnmsgrowdata, each batch in its own new transaction. storeMessage fills in missing
 * ids and turns every message into records through toStoreApiObj. It writes each head once per id
 * and stamps the message with view links built from that id. updateStoreMessageHead later reloads
 * saved heads and overwrites only their title and body texts. headIdSet and totalCount live as
 * long as the instance, so duplicate ids are merged across calls as well as within one call, and
 * the logged total keeps growing across calls.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.store;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.warn.MsgDataRowBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageStorage;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgDataPersistBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgDataReceiverBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgFinalPersistObj;
import kd.hr.hrcs.common.constants.msgpersist.MsgPersistConstants;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DBMessageStorage implements IMessageStorage<DynamicObject, DynamicObject>, MsgPersistConstants {

	private static final Log LOGGER = LogFactory.getLog(DBMessageStorage.class);

	private final HRBaseServiceHelper msgDbHelper = new HRBaseServiceHelper("hrcs_warnmsgpersist");

	private final HRBaseServiceHelper msgRowDataDbHelper = new HRBaseServiceHelper("hrcs_warnmsgrowdata");

	/**
	 * Ids whose head has already been queued for saving by this instance; when add returns false,
	 * a repeated id adds only its row data.
	 */
	private final Set<String> headIdSet = Sets.newHashSetWithExpectedSize(16);

	/**
	 * Running sum of row-data records saved by this instance over all storeMessage calls; it is
	 * used only for logging.
	 */
	private long totalCount = 0;

	@Override
	@ExcludeFromJacocoGeneratedReport
	public void storeMessage(EarlyWarnContext context, EngineLog log) {
		List<HRMessageInfo> hrMessageInfos = context.getHrMessageInfoList();
		if (hrMessageInfos == null || hrMessageInfos.isEmpty()) {
			return;
		}
		// requiresNew isolates these saves from the caller's transaction; on any exception the
		// transaction is marked for rollback, so neither heads nor rows persist, and the error is
		// only logged, not rethrown, so the caller carries on.
		TXHandle required = TX.requiresNew();
		try {
			LOGGER.info("storeMessage_start_save_msg_size_{}", hrMessageInfos.size());
			
			List<DynamicObject> rowHeadList = Lists.newArrayListWithExpectedSize(hrMessageInfos.size());
			List<DynamicObject> rowDataList = Lists.newLinkedList();
			
			// 是否需要生成id
			long emptyIdCount = hrMessageInfos.stream().filter(msg -> HRStringUtils.isEmpty(msg.getId())).count();
			LinkedList<Long> idQueue = null;
			if (emptyIdCount > 0) {
				// One genLongIds call fetches exactly as many ids as there are messages with an
				// empty id; e.g. 5 messages, 2 without id, give 2 ids, and the loop's removeFirst
				// drains them in list order.
				long[] msgIds = ORM.create().genLongIds("hrcs_warnmsgpersist", (int) emptyIdCount);
				idQueue = Arrays.stream(msgIds).boxed().collect(Collectors.toCollection(LinkedList::new));
			}
			
			for (HRMessageInfo hrMessageInfo : hrMessageInfos) {
				String id = hrMessageInfo.getId();
				// 是否需要生成ID
				if (HRStringUtils.isEmpty(id) && idQueue != null) {
					id = String.valueOf(idQueue.removeFirst());
					hrMessageInfo.setId(id);
				}
				MsgDataPersistBo msgDataPersistBo = MsgDataPersistBo.buildPersistBo(context, hrMessageInfo, true);
				MsgFinalPersistObj<DynamicObject, DynamicObject> finalPersistObj = toStoreApiObj(id, msgDataPersistBo);
				
				// 合并相同消息（消息ID）
				DynamicObject msgHeadObj = finalPersistObj.getMsgHeadObj();
				// Only the first message with a given id gets a head saved and content URLs set;
				// later duplicates fall through to add their rows under the same head.
				if(headIdSet.add(id)) {
					rowHeadList.add(msgHeadObj);
					// The link points at the persisted head by its id, which is why ids are
					// assigned before this loop; the mobile link is the same URL with
					// chanelmsg=true appended.
					String contextUrl = UrlService.getDomainContextUrl()
							+ "/integration/yzjShareOpen.do?formId=hrcs_warnmsgpersist&mb_formId=hrcs_warnmsgpersist_mob&src=wf&operationStatus=view&pkId="
							+ id;
					String mobContextUrl = contextUrl + "&" + "chanelmsg" + "=true";
					hrMessageInfo.setContentUrl(contextUrl);
					hrMessageInfo.setMobContentUrl(mobContextUrl);
				}
				rowDataList.addAll(finalPersistObj.getMsgRowDataObj());
			}
			
			// Heads are saved before rows, which point to them through msgpersist, and both saves
			// run in the same transaction.
			if (!rowHeadList.isEmpty()) {
				msgDbHelper.save(rowHeadList.toArray(new DynamicObject[0]));
			}
			if (!rowDataList.isEmpty()) {
				msgRowDataDbHelper.save(rowDataList.toArray(new DynamicObject[0]));
			}
			LOGGER.info("storeMessage_save_msg_success_detail_size_{}", rowDataList.size());
			totalCount += rowDataList.size();
			LOGGER.info("storeMessage_save_msg_success_total_size_{}", totalCount);
		} catch (Exception exception) {
			required.markRollback();
			String error = ExceptionUtils.getStackTrace(exception);
			LOGGER.error("storeMessage_save_msg_dy_error_{}_error_is_{}",
					log.getEarlyWarnLogId(),
					error);
		} finally {
			required.close();
		}
	}

	@Override
	@ExcludeFromJacocoGeneratedReport
	public void updateStoreMessageHead(EarlyWarnContext context, EngineLog log) {
		// Reads the send list, not the list storeMessage used, and only updates heads already
		// saved under the messages' ids.
		List<HRMessageInfo> hrMessageInfos = context.getSendMessageInfoList();
		if (hrMessageInfos == null || hrMessageInfos.isEmpty()) {
			return;
		}
		TXHandle required = TX.requiresNew();
		try {
			LOGGER.info("storeMessage_start_update_msg_size_{}", hrMessageInfos.size());
			Map<Long, DynamicObject> rowHeadMap = Maps.newHashMapWithExpectedSize(hrMessageInfos.size());
			List<Long> updateIds = Lists.newArrayListWithExpectedSize(hrMessageInfos.size());
			for (HRMessageInfo hrMessageInfo : hrMessageInfos) {
				// 只处理已有ID（已保存）的消息
				String id = hrMessageInfo.getId();
				if (HRStringUtils.isEmpty(id)) {
					continue;
				}
				MsgDataPersistBo msgDataPersistBo = MsgDataPersistBo.buildPersistBo(context, hrMessageInfo, false);
				MsgFinalPersistObj<DynamicObject, DynamicObject> finalPersistObj = toStoreApiObj(id, msgDataPersistBo);
				DynamicObject msgHeadObj = finalPersistObj.getMsgHeadObj();
				if (msgHeadObj != null) {
					// Ids must parse as long; a non-numeric id throws, which rolls back the whole
					// update.
					updateIds.add(Long.parseLong(id));
					rowHeadMap.put(Long.parseLong(id), msgHeadObj);
				}
			}
			if (!updateIds.isEmpty()) {
				// Ids with no stored record simply come back absent and are skipped.
				DynamicObject[] dbMsgDys = msgDbHelper.loadDynamicObjectArray(updateIds.toArray());
				List<DynamicObject> updateList = Lists.newArrayListWithExpectedSize(dbMsgDys.length);
				for (DynamicObject dbMsgDy : dbMsgDys) {
					long id = dbMsgDy.getLong("id");
					DynamicObject newDy = rowHeadMap.get(id);
					if (newDy != null) {
						// Only these five text fields are copied onto the loaded record, so logid,
						// channel, receivers and the other stored fields keep their saved values.
						dbMsgDy.set("msgtitle", newDy.get("msgtitle"));
						dbMsgDy.set("msgmain", newDy.get("msgmain"));
						dbMsgDy.set("msgmainen", newDy.get("msgmainen"));
						dbMsgDy.set("msgend", newDy.get("msgend"));
						dbMsgDy.set("msgenden", newDy.get("msgenden"));
						updateList.add(dbMsgDy);
					}
				}
				if (!updateList.isEmpty()) {
					msgDbHelper.save(updateList.toArray(new DynamicObject[0]));
				}
			}
		} catch (Exception exception) {
			required.markRollback();
			String error = ExceptionUtils.getStackTrace(exception);
			LOGGER.error("storeMessage_update_msg_dy_error_{}_error_is_{}",
					log.getEarlyWarnLogId(),
					error);
		} finally {
			required.close();
		}
	}

	@Override
	public MsgFinalPersistObj<DynamicObject, DynamicObject> toStoreApiObj(Object msgId, MsgDataPersistBo msgDataPersistBo) {
		MsgFinalPersistObj<DynamicObject, DynamicObject> storeObj = new MsgFinalPersistObj<>();
		DynamicObject newDy = msgDbHelper.generateEmptyDynamicObject();
		newDy.set("id", Long.parseLong(String.valueOf(msgId)));
		newDy.set("logid", msgDataPersistBo.getLogId());
		newDy.set("warnscheme", msgDataPersistBo.getWarnSchemeId());
		newDy.set("datahead", JSONObject.toJSONString(msgDataPersistBo.getMsgDataHeadFieldBos()));
		newDy.set("msgtitle", msgDataPersistBo.getMsgTitle());
		newDy.set("msgmain", msgDataPersistBo.getMsgMain());
		newDy.set("msgmainen", msgDataPersistBo.getMsgMainEn());
		newDy.set("msgend", msgDataPersistBo.getMsgEnd());
		newDy.set("msgenden", msgDataPersistBo.getMsgEndEn());
		newDy.set("channel", msgDataPersistBo.getChannel());
		newDy.set("bilingual", msgDataPersistBo.isBilingual());
		// The cast gives access to getAllEntities, which supplies the receiverentry entry type
		// needed to build the receiver collection owned by newDy.
		MainEntityType mainEntityType = (MainEntityType) newDy.getDynamicObjectType();

		// 接收人
		List<MsgDataReceiverBo> receiverBos = msgDataPersistBo.getReceiverBos();
		if (receiverBos != null && !receiverBos.isEmpty()) {
			EntityType entityType = mainEntityType.getAllEntities().get("receiverentry");
			DynamicObjectCollection receiverEntry = new DynamicObjectCollection(entityType, newDy);
			for (MsgDataReceiverBo receiverBo : receiverBos) {
				DynamicObject receiverDy = receiverEntry.addNew();
				receiverDy.set("receiverid", receiverBo.getReceiverId());
				receiverDy.set("receivername", receiverBo.getReceiverName());
			}
			newDy.set("receiverentry", receiverEntry);
		}
		storeObj.setMsgHeadObj(newDy);


		List<MsgDataRowBo> msgDataRowBos = msgDataPersistBo.getMsgDataRowBos();
		if (msgDataRowBos != null && !msgDataRowBos.isEmpty()) {
			List<DynamicObject> rowDataList = Lists.newArrayListWithExpectedSize(msgDataRowBos.size());
			for (MsgDataRowBo msgDataRowBo : msgDataRowBos) {
				DynamicObject rowDataDy = msgRowDataDbHelper.generateEmptyDynamicObject();
				// Each row stores msgId, the head id, as its link, and the whole MsgDataRowBo
				// serialized to JSON.
				rowDataDy.set("msgpersist", msgId);
				rowDataDy.set("rowdata", JSONObject.toJSONString(msgDataRowBo));
				rowDataList.add(rowDataDy);
			}
			storeObj.setMsgRowDataObj(rowDataList);
		}
		return storeObj;
	}
}
