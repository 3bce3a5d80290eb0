/* Stands in for the HR base layer's kd.hr.hbp.business.service.complexobj.util.FieldFullPathParseUtil: field alias parsing. */
package kd.hr.hbp.business.service.complexobj.util;

import java.util.Map;

public final class FieldFullPathParseUtil {
    private FieldFullPathParseUtil() {
    }

    /**
     * The number of the joined entity a field alias belongs to: the alias's first segment looked up
     * among the join aliases ("hrpi_empposorgrelδ1.adminorg.name" -> "hrpi_empposorgrel"); null when
     * the segment is no join alias (a main entity field).
     */
    public static String getFieldEntityNumber(Map<String, String> joinAliasToEntityNumber, String fieldAlias) {
        if (joinAliasToEntityNumber == null || fieldAlias == null) {
            return null;
        }
        int dot = fieldAlias.indexOf('.');
        return joinAliasToEntityNumber.get(dot < 0 ? fieldAlias : fieldAlias.substring(0, dot));
    }
}
