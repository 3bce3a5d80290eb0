/*
 * Lazily created singleton that reports whether a base data entity number is one of the four
 * receiver entity numbers taken from WarnPersonEntityNumEnum. The set is filled inside the
 * double-checked lock before the volatile instance is assigned. Callers therefore get a fully
 * filled set as long as they go through getInstance before calling isReceiverField.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.receiver;

import com.google.common.collect.Sets;

import java.util.HashSet;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.constants.earlywarn.WarnPersonEntityNumEnum;

@ExcludeFromJacocoGeneratedReport
public class WarnCalcReceiverService {

    private WarnCalcReceiverService() {
    }
    private volatile static  WarnCalcReceiverService service=null;

    private static HashSet<String> entityNames;
    public static WarnCalcReceiverService getInstance() {
        // 判断实例是否存在
        if (service == null) {
            // 同步锁
            synchronized (WarnCalcReceiverService.class) {
                // The second check inside the lock stops two threads that passed the first check
                // from both rebuilding the set.
                if (service == null) {
                    // 接收人实体编码，填充完成后再发布实例
                    entityNames = Sets.newHashSetWithExpectedSize(16);
                    entityNames.add(WarnPersonEntityNumEnum.BOSUSER.getEntityNumber());
                    entityNames.add(WarnPersonEntityNumEnum.ASSIGNMENT.getEntityNumber());
                    entityNames.add(WarnPersonEntityNumEnum.EMPLOYEE.getEntityNumber());
                    entityNames.add(WarnPersonEntityNumEnum.EMPPOSORGREL.getEntityNumber());
                    service = new WarnCalcReceiverService();
                }
            }
        }
        return service;
    }

    /**
     * 是否接收人字段
     * @param baseDataNum 基础资料实体编码
     * @return 是否接收人字段
     */
    public boolean isReceiverField(String baseDataNum) {
        // A null or empty number returns false without touching the set.
        if(HRStringUtils.isEmpty(baseDataNum)){
            return false;
        }
        return entityNames.contains(baseDataNum);
    }
}
