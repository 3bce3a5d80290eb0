/*
 * Stands in for the platform's kd.bos.servicehelper.parameter.SystemParamServiceHelper: application
 * parameters, from the bos_appparameter table (an organisation's own value, else the one of org 0).
 * Whole numbers are given as Integer, other values as text.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> params = new HashMap<>();
        DynamicObject[] rows = new HRBaseServiceHelper("bos_appparameter").queryOriginalArray("org,paramkey,paramvalue",
            new QFilter[]{new QFilter("appid", "=", appParam.getAppId()), new QFilter("org", "in", new Object[]{0L, appParam.getOrgId()})},
            "org asc");
        for (DynamicObject row : rows) {
            String value = row.getString("paramvalue");
            params.put(row.getString("paramkey"), value != null && value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value);
        }
        return params;
    }
}
