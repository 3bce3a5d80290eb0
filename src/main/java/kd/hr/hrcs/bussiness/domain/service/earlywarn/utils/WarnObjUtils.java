/* Finds the query fields that a warning scheme's scene or business object offers. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.utils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield.QueryFieldHelper;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

public class WarnObjUtils {

    /**
     * The query fields of the scheme's scene (or, for a "bizobj" scheme, of its business object)
     * whose alias is one of the given ones, with their value type and base data.
     */
    public static List<WarnQueryFieldBo> getWarnQueryFieldBos(DynamicObject warnScheme, Set<String> fieldAliases) {
        if (warnScheme == null || fieldAliases == null || fieldAliases.isEmpty()) {
            return Collections.emptyList();
        }
        List<WarnQueryFieldBo> allFields;
        if ("bizobj".equals(warnScheme.getString("warntype"))) {
            DynamicObject bizObj = warnScheme.getDynamicObject("warnbizobj");
            if (bizObj == null) {
                return Collections.emptyList();
            }
            FieldDefineService service = new FieldDefineService();
            allFields = WarnSchemeService.transFieldTreeNodeToQueryField(service.getEntityAllFields(
                Lists.newArrayList(WarnSchemeService.getBizObjJoinEntityBo(String.valueOf(bizObj.getPkValue()))), null, false));
        } else {
            DynamicObject scene = warnScheme.getDynamicObject("warnscene");
            if (scene == null) {
                return Collections.emptyList();
            }
            allFields = QueryFieldHelper.getAllWarnQueryFields(scene);
        }
        return allFields.stream().filter(field -> fieldAliases.contains(field.getFieldAlias())).collect(Collectors.toList());
    }
}
