/*
 * Builds the plain-text body of mobile-channel messages from the main text and end text only,
 * without tables. The length limit, as measured by getBitLength, is 800 for SMS and 520000 for
 * other channels.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import java.util.List;
import java.util.Objects;

import kd.bos.message.api.MessageChannels;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMergeMsgContentBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

/**
 *  移动渠道消息，只考虑正文+后置文本，不需要处理表格
 */
@ExcludeFromJacocoGeneratedReport
public class MergeMsgPlainContentBuilder implements IMergeMsgContentBuilder {


    private int contentLength = 0;


    @Override
    public void buildContent(EarlyWarnContext context, List<HRMessageInfo> hrMessageInfoList) {
        for (HRMessageInfo hrMessageInfo : hrMessageInfoList) {
            if (!hrMessageInfo.isMobileChannel()) {
                continue;
            }
            // 校验正文长度是否超限制，短信渠道限制为800，其他为520000
            int maxLength = hrMessageInfo.getChannel().equals(MessageChannels.SMS.getNumber()) ? 800 : 520000;
            String msgMain = Objects.toString(hrMessageInfo.getMsgMain(), "");
            // The title counts toward the limit even though it is not part of the body. If title
            // and main text already exceed the limit, the content is set to empty.
            contentLength = getBitLength(hrMessageInfo.getTitle()) + getBitLength(msgMain);

            // 超限制
            if (contentLength > maxLength) {
                hrMessageInfo.setContent("");
                continue;
            }

            StringBuilder sbContent = new StringBuilder();
            sbContent.append("  ");
            sbContent.append(msgMain);
            sbContent.append("  ");

            // 后置文本
            String msgEnd = Objects.toString(hrMessageInfo.getMsgEnd(), "");
            contentLength += getBitLength(msgEnd);
            // 超限制，只保留正文
            if (contentLength > maxLength) {
                hrMessageInfo.setContent(sbContent.toString());
                continue;
            }

            sbContent.append(msgEnd);
            hrMessageInfo.setPlainTextContent(sbContent.toString());
        }
    }
}
