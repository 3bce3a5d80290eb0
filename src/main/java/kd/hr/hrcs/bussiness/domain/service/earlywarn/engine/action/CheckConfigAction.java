/*
 * The first step of a warning run: stops the run with a business error when the scheme lacks what
 * the later steps read - a push channel, a message body for it, and a receiver type.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;

/**
 * Checks run in a fixed order (push channel, message body, receiver type), and the first missing
 * item throws, so the success line is logged only when all three are present.
 */
public class CheckConfigAction implements IEarlyWarnAction {

    private static final String PROJECT = "hrmp-hrcs-warn-business";

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        String actionTag = ResManager.loadKDString("检查配置动作", "CheckConfigAction_0", PROJECT, new Object[0]);
        log.logRecord(actionTag, ResManager.loadKDString("开始检查预警方案配置", "CheckConfigAction_1", PROJECT, new Object[0]));
        DynamicObject scheme = context.getWarnScheme();
        String pushChannel = scheme.getString("pushchannel");
        // Commas are stripped before the emptiness test, so a null channel value, an empty one or
        // one made only of commas such as ",," all stop the run.
        if (HRStringUtils.isEmpty(pushChannel == null ? null : pushChannel.replace(",", ""))) {
            throw new KDBizException(ResManager.loadKDString("预警方案未设置推送渠道。", "CheckConfigAction_2", PROJECT, new Object[0]));
        }
        // Passes when at least one content config has a non-empty main text; a null list, an empty
        // list or configs whose bodies are all empty stop the run.
        boolean hasBody = context.getMsgContentConfigList() != null && context.getMsgContentConfigList().stream()
            .map(MessageContentConfigBo::getMsgMain).anyMatch(HRStringUtils::isNotEmpty);
        if (!hasBody) {
            throw new KDBizException(ResManager.loadKDString("预警方案未设置推送渠道的消息内容。", "CheckConfigAction_3", PROJECT, new Object[0]));
        }
        String receiverType = scheme.getString("msgreceivertype");
        // Same comma rule as the push channel, so ",," counts as no receiver type.
        if (HRStringUtils.isEmpty(receiverType == null ? null : receiverType.replace(",", ""))) {
            throw new KDBizException(ResManager.loadKDString("预警方案未设置接收人类型。", "CheckConfigAction_4", PROJECT, new Object[0]));
        }
        log.logRecord(actionTag, ResManager.loadKDString("预警方案配置检查通过", "CheckConfigAction_5", PROJECT, new Object[0]));
    }
}
