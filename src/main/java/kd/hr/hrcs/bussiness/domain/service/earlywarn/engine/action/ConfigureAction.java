/*
 * Turns the scheme's field configuration into message-building inputs on the shared
 * EarlyWarnContext. Field types come from MessageBuilderHelper, with the multi-value field types
 * merged over the common ones. The merged map, the field format map and the built message field
 * type list are then stored on the context in that order. Each setter runs before the next helper
 * call, so each call receives a context that has already been updated. Start and success are
 * written to the engine log.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MessageBuilderHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

/**
 * @Description 配置解析动作
 **/
public class ConfigureAction implements IEarlyWarnAction {

    private static final Log log = LogFactory.getLog(ConfigureAction.class);

    private String getActionTagMessage() {
        return ResManager.loadKDString("配置解析", "ConfigureAction_1", "hrmp-hrcs-warn-business", new Object[0]);
    }

    @Override
    public void execute(EarlyWarnContext earlyWarnContext, EngineLog engineLog) {
        engineLog.logRecord(getActionTagMessage(),
                ResManager.loadKDString("开始解析配置...", "ConfigureAction_2", "hrmp-hrcs-warn-business", new Object[0]));
        // The returned map is changed in place by the merge below, so it must be mutable.
        Map<String, String> commonFieldSNameTypes = MessageBuilderHelper.getInstance().getAllFieldType(earlyWarnContext);
        // 处理有多条值的字段
        Map<String, String> multiFieldType = MessageBuilderHelper.getInstance().getMultiFieldType(earlyWarnContext);
        // Entries for multi-value fields overwrite common entries with the same key.
        commonFieldSNameTypes.putAll(multiFieldType);
        // When both maps are empty, the method returns before setting anything on the context or
        // logging success, so the context keeps its earlier values.
        if (commonFieldSNameTypes.isEmpty()) {
            return;
        }
        // 字段列表
        earlyWarnContext.setCommonFieldSNameTypes(commonFieldSNameTypes);
        // 字段格式信息
        Map<String, MsgFieldFormatBo> fieldFormatMap = MessageBuilderHelper.getInstance()
                .getFieldFormatBoMap(earlyWarnContext);
        earlyWarnContext.setFieldFormatBoMap(fieldFormatMap);
        // 生成控件集合组装
        earlyWarnContext.setMessageFieldTypesBoList(MessageBuilderHelper.getInstance().buildMsgFieldsTypes(earlyWarnContext));
        engineLog.logRecord(getActionTagMessage(),
                ResManager.loadKDString("成功解析配置...", "ConfigureAction_3", "hrmp-hrcs-warn-business", new Object[0]));
    }
}
