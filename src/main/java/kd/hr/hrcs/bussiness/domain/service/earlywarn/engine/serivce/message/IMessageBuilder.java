/* Builds the messages of a warning run from the channel templates and each receiver's rows. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message;

import java.util.List;
import java.util.Map;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.FixedValueSysParamBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageFieldTypesBo;

public interface IMessageBuilder {
    /**
     * Returns nothing, so an implementation's results must go into the context or the log.
     */
    void buildMessage(EarlyWarnContext context, EngineLog log);

    /**
     * The list passed in is the message list the content is built for.
     */
    void buildContent(EarlyWarnContext context, List<HRMessageInfo> hrMessageInfoList);

    void parseNoParamMessage(EarlyWarnContext context, List<MessageFieldTypesBo> messageFieldTypesBoList,
                             List<HRMessageInfo> hrMessageInfoList);

    /**
     * Works on one receiver at a time. The two maps keyed by String are handed in by the caller
     * for the implementation to read or fill.
     */
    void buildChannelMessageInfo(EarlyWarnContext context, List<MessageFieldTypesBo> messageFieldTypesBoList,
                                 Long receiverUserId, Map<String, MessageFieldTypesBo> channelMessageField,
                                 Map<String, HRMessageInfo> channelMessageInfo);

    /**
     * Returns the resulting text for the given content and fixed system parameter values.
     */
    String buildFixedValueSysParams(String content, FixedValueSysParamBo fixedValueSysParamBo);
}
