/*
 * Resolves who receives an early-warning scheme's messages and records the result on the
 * EarlyWarnContext. processReceiver reads the scheme's msgreceivertype and runs the user, role,
 * relation, admin-org and position processors for each type that string contains, storing each
 * processor's output on the context. It then gathers every user id from those outputs into one set
 * and fails if that set is empty. Otherwise it stores a user-name lookup and a count for those
 * ids. The processors are reached through their singletons and share nothing but the context.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam.SystemParamCalc;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.adminorg.ReceiverAdminOrgProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.position.ReceiverPositionProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreRelationProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.role.ReceiverRoleProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.user.ReceiverUserProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

import org.apache.commons.collections4.MapUtils;

/**
 * 预警方案接收人解析
 */
@ExcludeFromJacocoGeneratedReport
public class ReceiverProcessor {
    
    private ReceiverProcessor() {
    }

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ReceiverProcessor service = null;
    
    public static ReceiverProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverProcessor.class) {
                if (service == null) {
                    service = new ReceiverProcessor();
                }
            }
        }
        
        return service;
    }

    /**
     * A null context returns with no effect. Otherwise a KDBizException is thrown when no receiver
     * at all can be resolved.
     */
    public void processReceiver(EarlyWarnContext context, EngineLog log) {

        if (context == null) {
            return;
        }
        DynamicObject dynamicObject = context.getWarnScheme();
        String msgReceiverType = dynamicObject.getString("msgreceivertype");
        // A set, so an id found through several receiver types is counted only once in the final
        // user count.
        Set<Long> userIds = Sets.newHashSetWithExpectedSize(16);
        // 指定用户
        if(isReceiverTypeSelected(msgReceiverType, "designee")) {
            userIds.addAll(ReceiverUserProcessor.getInstance().parseUsers(dynamicObject));
        }
        // 角色
        if(isReceiverTypeSelected(msgReceiverType, "role")) {
            // Role results are only stored on the context here; the user lists in the map's values
            // are added to userIds further below.
            context.setUserRoleMap(ReceiverRoleProcessor.getInstance().parseUsers(dynamicObject));
        }
        // 上级关系
        if(isReceiverTypeSelected(msgReceiverType, "relations") 
        		|| isReceiverTypeSelected(msgReceiverType, "plugin")) {
            // Both 'relations' and 'plugin' route to this one processor, which is given the whole
            // context and whose call returns nothing used here.
            ReceiverPreRelationProcessor.getInstance().parseUsers(context);
        }
        // 行政组织
        if(isReceiverTypeSelected(msgReceiverType, "adminorg")) {
            context.setAdminOrgResult(ReceiverAdminOrgProcessor.getInstance().parseUsers(dynamicObject));
        }
        // 指定岗位
        if(isReceiverTypeSelected(msgReceiverType, "position")) {
        	context.setPositionResult(ReceiverPositionProcessor.getInstance().parseUsers(dynamicObject));
        }
        // 合并上下文中已有的接收人
        if (CollectionUtils.isNotEmpty(context.getReceiverUserIds())) {
            userIds.addAll(context.getReceiverUserIds());
        }
        // At this point userIds holds only designees and receivers already on the context, so
        // receiverUserIds gets just those. When the set is empty, the context's list is left as it
        // was.
        if (CollectionUtils.isNotEmpty(userIds)) {
            context.setReceiverUserIds(
                    userIds.stream().collect(Collectors.toList()));
        }

        // 设置五种方式附带人员id
        if (MapUtils.isNotEmpty(context.getUserRoleMap())) {
            // From here on userIds also takes role, relation, admin-org and position results, so
            // the name map and count below cover every receiver even though receiverUserIds does
            // not.
            context.getUserRoleMap().values().stream().forEach(list -> userIds.addAll(list));
        }
        if (CollectionUtils.isNotEmpty(context.getUserRelationResult())) {
            context.getUserRelationResult().stream()
                    .forEach(e -> userIds.addAll(e.getSuperiorPersonMap().values()));
        }
        if (CollectionUtils.isNotEmpty(context.getAdminOrgResult())) {
            context.getAdminOrgResult().stream()
                    .forEach(e -> userIds.addAll(e.getSuperiorPersonMap().values()));
        }
        if (CollectionUtils.isNotEmpty(context.getPositionResult())) {
            context.getPositionResult().stream()
                    .forEach(e -> userIds.addAll(e.getSuperiorPersonMap().values()));
        }
        // A person without a user leaves a null value in those maps; it is no receiver.
        userIds.remove(null);

        // An empty set stops the run with a localized error. For example, a null msgreceivertype
        // with nothing already on the context ends here.
        if (userIds.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("接收人用户信息为空，请检查接收人配置信息是否正确。",
					"ReceiverProcessor_0",  "hrmp-hrcs-warn-business", new Object[0]));
        }
        context.setUserIdNameMap(SystemParamCalc.getSysUserName(userIds));
        context.setUserCount(userIds.size());
    }

	/**
	 * Matches by substring, so a type string such as 'designee,role' selects both options; a null
	 * string selects none.
	 */
	private boolean isReceiverTypeSelected(String msgReceiverType, String option) {
		return msgReceiverType != null && msgReceiverType.contains(option);
	}
}
