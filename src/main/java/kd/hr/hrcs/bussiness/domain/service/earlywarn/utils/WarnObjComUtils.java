/* Reads the person ids that a warning run's data holds in its person fields. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

public class WarnObjComUtils {

    /**
     * For each entity and each of its fields (the placeholders carry only the field alias), one
     * result per distinct non-empty id the field holds in the data, with that alias and id. Entities
     * whose fields hold no id keep an empty list. The data set is read to its end.
     */
    public static Map<String, List<ReceiverFieldResultBo>> buildReceiverId(DataSet dataSet,
                                                                             Map<String, List<ReceiverFieldResultBo>> entityFields) {
        Map<String, Set<Long>> idsByAlias = new LinkedHashMap<>();
        for (List<ReceiverFieldResultBo> fields : entityFields.values()) {
            for (ReceiverFieldResultBo field : fields) {
                idsByAlias.put(field.getFieldAlias(), new LinkedHashSet<>());
            }
        }
        for (Row row : dataSet) {
            for (Map.Entry<String, Set<Long>> entry : idsByAlias.entrySet()) {
                if (row.getRowMeta().getFieldIndex(entry.getKey(), false) < 0) {
                    continue;
                }
                Long id = row.getLong(entry.getKey());
                if (id != null && id != 0L) {
                    entry.getValue().add(id);
                }
            }
        }
        Map<String, List<ReceiverFieldResultBo>> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<ReceiverFieldResultBo>> entry : entityFields.entrySet()) {
            List<ReceiverFieldResultBo> results = new ArrayList<>();
            Set<String> seenAliases = new LinkedHashSet<>();
            for (ReceiverFieldResultBo field : entry.getValue()) {
                if (!seenAliases.add(field.getFieldAlias())) {
                    continue;
                }
                for (Long id : idsByAlias.get(field.getFieldAlias())) {
                    ReceiverFieldResultBo bo = new ReceiverFieldResultBo();
                    bo.setFieldAlias(field.getFieldAlias());
                    bo.setFiledId(id);
                    results.add(bo);
                }
            }
            result.put(entry.getKey(), results);
        }
        return result;
    }
}
