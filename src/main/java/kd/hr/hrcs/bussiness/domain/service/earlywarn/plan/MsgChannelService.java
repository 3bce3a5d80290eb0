/*
 * Loads the platform's message channels, always leaving out the sysnotice channel, and converts
 * them into MsgChannelVO objects that carry number, name and category.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hrcs.common.model.earlywarn.vo.MsgChannelVO;

public class MsgChannelService {

	/**
	 * 查询消息渠道（排除系统通知），onlyEnable为true时只查询启用的渠道
	 */
	public static DynamicObject[] queryEnableMsgChannelDyoArr(boolean onlyEnable) {
		// Both filters are built up front. The enable filter applies only when onlyEnable is true,
		// while the sysnotice exclusion applies in both branches.
		QFilter enableFilter = new QFilter("enable", "=", "1");
		QFilter numberFilter = new QFilter("number", "!=", "sysnotice");
		if (onlyEnable) {
			return BusinessDataServiceHelper.load(
					"msg_channel",
					"id, number, name, enable, category",
					new QFilter[]{enableFilter, numberFilter}
			);
		}
		return BusinessDataServiceHelper.load(
				"msg_channel",
				"id, number, name, enable, category",
				new QFilter[]{numberFilter}
		);
	}

	public static List<MsgChannelVO> getMsgChannelList(boolean onlyEnable) {
		List<MsgChannelVO> msgChannelList = new ArrayList<>(10);

		DynamicObject[] channelArray = queryEnableMsgChannelDyoArr(onlyEnable);
		// A null result is treated as no channels, so callers always get a list, which is empty in
		// that case. The id and enable fields are loaded but not copied into the VO.
		if (null != channelArray) {
			for (DynamicObject dynamicObject : channelArray) {
				MsgChannelVO channel = new MsgChannelVO();
				channel.setChannelNumber(dynamicObject.getString("number"));
				channel.setChannelName(dynamicObject.getString("name"));
				channel.setChannelCategory(dynamicObject.getString("category"));

				msgChannelList.add(channel);
			}
		}

		return msgChannelList;
	}

}
