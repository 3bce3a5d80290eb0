/*
 * The permission step of a warning run: gives each receiver the rows of the run's data that concern
 * them. Designated, role, organisation, position and plug-in receivers get every row; a relation
 * receiver gets the rows whose person field holds the person that led to them. When the scene's
 * receiver permission (permrc) is on, a receiver keeps only the rows whose permission fields (the
 * scene's warnrcpermentryentity) hold values that receiver may see.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

public class PermissionAction implements IEarlyWarnAction {

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        String actionTag = ResManager.loadKDString("数据权限动作", "PermissionAction_0", "hrmp-hrcs-warn-business", new Object[0]);
        log.logRecord(actionTag, ResManager.loadKDString("开始按接收人分配数据", "PermissionAction_1", "hrmp-hrcs-warn-business", new Object[0]));
        List<Object[]> rows = new ArrayList<>();
        RowMeta rowMeta;
        // The rows are read from a copy, which is closed here, and kept in memory as arrays; a
        // row's position in the list is the index the receiver sets below refer to.
        try (DataSet data = context.getDataSet().copy()) {
            rowMeta = data.getRowMeta();
            for (Row row : data) {
                Object[] values = new Object[rowMeta.getFieldCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.get(i);
                }
                rows.add(values);
            }
        }
        // receiver -> indexes of their rows; null means every row
        Map<Long, Set<Integer>> receiverRows = new LinkedHashMap<>();
        // Designated, role, organisation and position users share one list, with nulls and repeats
        // dropped and first-seen order kept. Each of them is mapped to null, meaning every row.
        List<Long> allRowReceivers = new ArrayList<>();
        addAll(allRowReceivers, context.getReceiverUserIds());
        if (context.getUserRoleMap() != null) {
            context.getUserRoleMap().values().forEach(users -> addAll(allRowReceivers, users));
        }
        addResultUsers(allRowReceivers, context.getAdminOrgResult());
        addResultUsers(allRowReceivers, context.getPositionResult());
        for (Long userId : allRowReceivers) {
            receiverRows.put(userId, null);
        }
        // For a relation result, the column named by its field alias is compared with getFiledId
        // as text, so a cell holding 1001L matches an id of 1001. A user who appears in several
        // results collects the indexes of all of them in one set.
        if (context.getUserRelationResult() != null) {
            for (ReceiverFieldResultBo result : context.getUserRelationResult()) {
                int column = rowMeta.getFieldIndex(result.getFieldAlias(), false);
                for (Long userId : result.getSuperiorPersonMap().values()) {
                    // The && binds tighter than ||, so a user is skipped only when the id is null,
                    // the column is missing, or the user already has every row (a null entry).
                    if (userId == null || column < 0 || receiverRows.containsKey(userId) && receiverRows.get(userId) == null) {
                        continue;
                    }
                    Set<Integer> indexes = receiverRows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
                    for (int i = 0; i < rows.size(); i++) {
                        Object value = rows.get(i)[column];
                        if (value != null && String.valueOf(value).equals(String.valueOf(result.getFiledId()))) {
                            indexes.add(i);
                        }
                    }
                }
            }
        }
        List<String[]> permFields = permissionFields(context.getWarnScene());
        List<WarnUserDataBo> userDataList = new ArrayList<>(receiverRows.size());
        for (Map.Entry<Long, Set<Integer>> entry : receiverRows.entrySet()) {
            // Permitted ids are fetched once per receiver for each permission field, in the same
            // order as permFields. mayRead treats a null set as no restriction.
            List<Set<Long>> permitted = new ArrayList<>(permFields.size());
            for (String[] field : permFields) {
                permitted.add(HRPermissionServiceHelper.getPermDataIds(entry.getKey(), field[1]));
            }
            List<Object[]> userRows = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                // A row is kept when the receiver has every row or its index is in the receiver's
                // set, and every restricted permission field passes.
                if ((entry.getValue() == null || entry.getValue().contains(i))
                    && mayRead(rows.get(i), rowMeta, permFields, permitted)) {
                    userRows.add(rows.get(i));
                }
            }
            // Receivers left with no rows get no entry, so the count logged below covers only
            // receivers that have data.
            if (!userRows.isEmpty()) {
                userDataList.add(new WarnUserDataBo(entry.getKey(), new DataSet(rowMeta, userRows)));
            }
        }
        context.setWarnUserDataBoList(userDataList);
        log.logRecord(actionTag, String.format(ResManager.loadKDString("%s个接收人有数据", "PermissionAction_2",
            "hrmp-hrcs-warn-business", new Object[0]), userDataList.size()));
    }

    /**
     * Skips null ids and ids already in the target. The check uses List.contains, so each add
     * scans the list.
     */
    private static void addAll(List<Long> target, Collection<Long> userIds) {
        if (userIds != null) {
            userIds.stream().filter(id -> id != null && !target.contains(id)).forEach(target::add);
        }
    }

    /**
     * Only the values of each result's superiorPersonMap are taken; its keys are ignored.
     */
    private static void addResultUsers(List<Long> target, List<ReceiverFieldResultBo> results) {
        if (results != null) {
            results.forEach(result -> addAll(target, result.getSuperiorPersonMap().values()));
        }
    }

    /** {field alias, entity number} of each permission field, when the scene's receiver permission is on. */
    private static List<String[]> permissionFields(DynamicObject scene) {
        List<String[]> fields = new ArrayList<>();
        if (scene != null && scene.getBoolean("permrc")) {
            for (DynamicObject entry : scene.getDynamicObjectCollection("warnrcpermentryentity")) {
                fields.add(new String[]{entry.getString("fieldalias"), entry.getString("entitynumber")});
            }
        }
        return fields;
    }

    /** Whether every permission field of the row holds a value the user may see (permitted ids by field; null = all). */
    private static boolean mayRead(Object[] row, RowMeta rowMeta, List<String[]> permFields, List<Set<Long>> permitted) {
        for (int f = 0; f < permFields.size(); f++) {
            if (permitted.get(f) == null) {
                continue;
            }
            // A permission field whose alias is not a column of the data gives a null value, so
            // the row is refused.
            int column = rowMeta.getFieldIndex(permFields.get(f)[0], false);
            Object value = column < 0 ? null : row[column];
            // The cell text is parsed as a Long, so a non-numeric value throws
            // NumberFormatException instead of refusing the row.
            if (value == null || !permitted.get(f).contains(Long.valueOf(value.toString()))) {
                return false;
            }
        }
        return true;
    }
}
