/*
 * Resolves "self" receivers, where the user tied to each warned record is the recipient.
 * getUsersList is the entry that ReceiverPreRelationProcessor reaches by reflection, and it hands
 * the work to the inherited parseUsersList. The overrides below turn each kind of source field
 * into a superiorPersonMap on every receiver. ReceiverPreRelationProcessor.cacheUserMap later
 * reads that map's values as user ids.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverApiHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

/**
 * 本人的处理类
 */
@ExcludeFromJacocoGeneratedReport
public class ReceiverPreSelfProcessor extends AbstractReceiverPreProcessor {

    /**
     * Same double-checked singleton as the relation processor. dealSysPlugin, however, builds
     * instances through the implicit public no-argument constructor rather than through this
     * method.
     */
    private static volatile ReceiverPreSelfProcessor service = null;

    public static ReceiverPreSelfProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPreSelfProcessor.class) {
                if (service == null) {
                    service = new ReceiverPreSelfProcessor();
                }
            }
        }
        return service;
    }

    /**
     * 系统内置选人插件入口，通过反射按方法名调用
     */
    public List<ReceiverFieldResultBo> getUsersList(final DataSet dataSet, final DynamicObject warnScheme, final Set<String> dyEntries) {
        // The name and parameter order must match what dealSysPlugin looks up and passes:
        // getUsersList with a DataSet, the warn scheme and the rcuser set.
        return super.parseUsersList(dataSet, warnScheme, dyEntries);
    }

    /**
     * 若被预警人是本人，无需前置处理
     *
     * @return 本人的用户ID
     */
    @Override
    public List<ReceiverFieldResultBo> processSysUserTrans(final List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        // The field id is already a user id, so it maps to itself; field id 42 gives {42:42}, and
        // cacheUserMap then looks up user 42's name.
        for (ReceiverFieldResultBo receiver : receiverFieldRstBoList) {
            Map<Long, Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(1);
            superiorPersonMap.put(receiver.getFiledId(), receiver.getFiledId());
            receiver.setSuperiorPersonMap(superiorPersonMap);
        }
        return receiverFieldRstBoList;
    }

    /**
     * 本人无需进行前置处理，直接获取上级用户Id
     *
     * @return 这里代表人员的用户ID
     */
    @Override
    public List<ReceiverFieldResultBo> processEmpPosOrgRelTrans(final List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        // 获取到人员组织入参
        List<ReceiverFieldResultBo> lastRstList = ReceiverApiHelper.getEmployeeByEmpPosOrgRel(receiverFieldRstBoList);
        // Each receiver's person id from the lookup above becomes the map key, with a null value,
        // before the list goes to getSuperiorUserByEmployee.
        initSuperiorPersonMapKey(lastRstList, ReceiverFieldResultBo::getPersonId);
        return ReceiverApiHelper.getSuperiorUserByEmployee(lastRstList);
    }

    /**
     * 本人无需进行前置处理，直接获取上级用户Id
     *
     * @return 这里代表人员
     */
    @Override
    public List<ReceiverFieldResultBo> processEmployeeTrans(final List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        for (ReceiverFieldResultBo receiver : receiverFieldRstBoList) {
            // The field holds the person id directly. It is copied into personId so the same key
            // getter works as in the other paths.
            receiver.setPersonId(receiver.getFiledId());
        }
        initSuperiorPersonMapKey(receiverFieldRstBoList, ReceiverFieldResultBo::getPersonId);
        return ReceiverApiHelper.getSuperiorUserByEmployee(receiverFieldRstBoList);
    }

    /**
     * 本人无需进行前置处理，直接获取上级用户Id
     *
     * @return 这里代表岗位
     */
    @Override
    public List<ReceiverFieldResultBo> processAssignmentTrans(final List<ReceiverFieldResultBo> receiverFieldRstBoList) {
        // 获取到人员任职信息
        List<ReceiverFieldResultBo> lastRstList = ReceiverApiHelper.getEmployeeByAssignment(receiverFieldRstBoList);
        // Same keying as the position-organization path: the person id from the assignment lookup
        // becomes the single key.
        initSuperiorPersonMapKey(lastRstList, ReceiverFieldResultBo::getPersonId);
        return ReceiverApiHelper.getSuperiorUserByEmployee(lastRstList);
    }

    /**
     * 初始化上级人员的KEY
     *
     * @param receiverFieldRstBoList   收信人的信息
     * @param superiorMapKeyGetter     获取上级获取Key的函数
     */
    private static void initSuperiorPersonMapKey(final List<ReceiverFieldResultBo> receiverFieldRstBoList,
                                                 final Function<ReceiverFieldResultBo, Long> superiorMapKeyGetter) {
        for (ReceiverFieldResultBo receiver : receiverFieldRstBoList) {
            // Any existing superior map is replaced by a fresh one-entry map whose value is null.
            Map<Long, Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(1);
            superiorPersonMap.put(superiorMapKeyGetter.apply(receiver), null);
            receiver.setSuperiorPersonMap(superiorPersonMap);
        }
    }
}
