/*
 * Declares how merged early-warning messages get their content built, and gives a shared helper
 * that measures a message by its length in GBK bytes rather than in characters.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message;

import java.io.UnsupportedEncodingException;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

@ExcludeFromJacocoGeneratedReport
public interface IMergeMsgContentBuilder {
	/**
	 *  组装消息内容
	 * @param ctx
	 * @param infoList
	 */
	void buildContent(EarlyWarnContext ctx, List<HRMessageInfo> infoList);

	/**
	 * 获取消息对应的字节长度
	 * @param message
	 * @return
	 */
	default int getBitLength(String message){
		if(StringUtils.isBlank(message)){
			return 0;
		}
		try{
			// GBK uses two bytes per Chinese character and one per ASCII character, so "预警ab"
			// measures 6; blank input and an unsupported charset both give 0.
			return message.getBytes("GBK").length;
		}catch (UnsupportedEncodingException e){
			return 0;
		}
	}
}
