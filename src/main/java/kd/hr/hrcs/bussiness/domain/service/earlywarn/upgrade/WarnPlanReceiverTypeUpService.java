/*
 * Fills in the message receiver type on warning plans where it is empty, based on which receiver
 * entries each plan has. The constructor maps each entry id field to a type code. upgrade queries
 * the plans with all those fields and collects, for each plan id, the set of types whose entry id
 * is non-zero. updateReceiverType then writes each set back as a comma-delimited string. Plans
 * with no receiver entries are left empty.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.upgrade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WarnPlanReceiverTypeUpService {

    private static final Log LOGGER = LogFactory.getLog(WarnPlanReceiverTypeUpService.class);

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_warnscheme");

    /**
     * Keys are the entry id fields read in upgrade and values are the codes stored in
     * msgreceivertype. A new entry must be added both here and to the field list in upgrade,
     * because that query string is written out separately.
     */
    private Map<String, String> receiverEntryTypeMap;

    public WarnPlanReceiverTypeUpService(){
        initReceiverTypeEntryMap();
    }

    private void initReceiverTypeEntryMap() {
        receiverEntryTypeMap = new HashMap<>();
        receiverEntryTypeMap.put("rcrelationentryentity.id", "relations");
        receiverEntryTypeMap.put("rcfixentryentity.id", "designee");
        receiverEntryTypeMap.put("rcroleentryentity.id", "role");
        receiverEntryTypeMap.put("adminorgentry.id", "adminorg");
        receiverEntryTypeMap.put("positionentry.id", "position");
        receiverEntryTypeMap.put("pluginentry.id", "plugin");

    }

    public void upgrade() {
        LOGGER.info("WarnPlanReceiverTypeupgrade start");
        // Types are merged by plan id in the map, so a plan that shows up in several rows still
        // ends with a single set.
        DynamicObject[] warnPlanDyoArr = serviceHelper.queryOriginalArray(
                "id,msgreceivertype,"
                        + "rcrelationentryentity.id,"
                        + "rcfixentryentity.id,"
                        + "rcroleentryentity.id,"
                        + "adminorgentry.id,"
                        + "positionentry.id,"
                        + "pluginentry.id",
                new QFilter[]{new QFilter("msgreceivertype", "=", QEmptyValue.value)}
        );
        // id-type
        Map<Long,Set<String>> warnPlanReceiverTypeMap = new HashMap<>(warnPlanDyoArr.length);

        for (DynamicObject warnPlanDyo : warnPlanDyoArr) {
            for (Map.Entry<String,String> entry : receiverEntryTypeMap.entrySet()) {
                String entryIdField = entry.getKey();
                String receiverType = entry.getValue();
                checkTypeEntryAndRecord(warnPlanDyo,warnPlanReceiverTypeMap,entryIdField,receiverType);
            }
        }
        LOGGER.info("WarnPlanReceiverTypeupgrade check result data:{}",warnPlanReceiverTypeMap);
        // Skips the update entirely when no plan has any receiver entry, so no load is made with
        // an empty id list.
        if(!warnPlanReceiverTypeMap.isEmpty()){
            updateReceiverType(warnPlanReceiverTypeMap);
        }
        LOGGER.info("WarnPlanReceiverTypeupgrade end");
    }

    private void updateReceiverType(Map<Long, Set<String>> warnPlanReceiverTypeMap) {
        // The empty-receiver-type filter is applied again, so plans that received a type after the
        // first query are left as they are.
        QFilter[] qfilterArr = new QFilter[]{
                new QFilter("id", "in", warnPlanReceiverTypeMap.keySet()),
                new QFilter("msgreceivertype", "=", QEmptyValue.value)
        };
        DynamicObject[] dyoArr = serviceHelper.load("id, msgreceivertype", qfilterArr);
        for (DynamicObject dyo : dyoArr) {
            Set<String> receiverTypeSet = warnPlanReceiverTypeMap.get(dyo.getLong("id"));
            if (!receiverTypeSet.isEmpty()) {
                // The string starts and ends with a comma, so types role and plugin give
                // ",role,plugin,". The order follows HashSet iteration and is not fixed.
                StringBuilder receiverTypeBuilder = new StringBuilder(",");
                for (String receiverType : receiverTypeSet) {
                    receiverTypeBuilder.append(receiverType).append(",");
                }
                dyo.set("msgreceivertype", receiverTypeBuilder.toString());
            }
        }
        serviceHelper.update(dyoArr);
    }

    /**
     * Adds receiverType to the plan's set when the entryIdField reads non-zero, since a zero id
     * counts as no entry of that kind. The set is created on first use and put back under the plan
     * id.
     */
    private void checkTypeEntryAndRecord(DynamicObject warnPlanDyo, Map<Long, Set<String>> warnPlanReceiverTypeMap, String entryIdField, String receiverType) {
        long id = warnPlanDyo.getLong("id");
        long entryId = warnPlanDyo.getLong(entryIdField);
        if(entryId != 0L){
            Set<String> receiverTypeSet = warnPlanReceiverTypeMap.get(id);
            if(receiverTypeSet == null){
                receiverTypeSet = new HashSet<>();
            }
            receiverTypeSet.add(receiverType);
            warnPlanReceiverTypeMap.put(id,receiverTypeSet);
        }
    }

}
