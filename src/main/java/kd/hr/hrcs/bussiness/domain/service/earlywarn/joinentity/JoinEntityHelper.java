/*
 * Turns the joined-entity rows of an early-warning scheme into WarnJoinEntityBo objects sorted by
 * long number. One batch load of bos_entityobject maps each entity number to its name. A first
 * pass collects the aliases of core entities. The main loop then gives each row a long number,
 * parent long number, level, alias and display name. A non-core row whose alias clashes with a
 * core alias gets a fresh numbered alias, derived from the core aliases of the same entity.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.joinentity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;

public class JoinEntityHelper {

    private static final String META_NUMBER_BOS_ENTITY_OBJECT = "bos_entityobject";


    /**
     * 将关联实体数据拼装成 WarnJoinEntityBo，并按长编码排序
     */
    public static List<WarnJoinEntityBo> assembleJoinEntities(List<DynamicObject> joinEntityList) {
        List<WarnJoinEntityBo> joinEntities = Lists.newArrayListWithCapacity(joinEntityList.size());
        // Distinct entity numbers, so the name lookup runs as one query however many rows there
        // are.
        Set<String> entityNums =
                joinEntityList.stream().map(dy -> dy.getString("entitynumber")).collect(Collectors.toSet());
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper(META_NUMBER_BOS_ENTITY_OBJECT);
        DynamicObject[] entityDys = entityHelper.load(String.join(",", "name", "number"), new QFilter[]{new QFilter("number", "in", entityNums)});
        // Maps entity number to name; if two loaded rows share a number, the later one wins.
        Map<String, String> entityNumMap = Arrays.stream(entityDys).collect(Collectors
            .toMap(dy -> dy.getString("number"), dy -> dy.getString("name"), (oldValue, newValue) -> newValue));

        Map<String, String> coreEntityAliasMap = Maps.newLinkedHashMapWithExpectedSize(joinEntities.size());
        // Maps core alias to entity number, in row order. It must be complete before the main
        // loop, because each non-core row is checked against every core alias, not only those in
        // earlier rows.
        joinEntityList.stream().forEach(dy -> {
            if (dy.getBoolean("iscore")) {
                coreEntityAliasMap.put(dy.getString("entityalias"), dy.getString("entitynumber"));
            }
        });
        for (DynamicObject joinEntityDy : joinEntityList) {
            WarnJoinEntityBo joinEntity = new WarnJoinEntityBo();
            joinEntity.setId(joinEntityDy.getString("id"));
            joinEntity.setSource(joinEntityDy.getString("source"));
            joinEntity.setSourceId(joinEntityDy.getString("sourceid"));
            String type = joinEntityDy.getString("type");

            String longNumber = joinEntityDy.getString("longnumber");
            // A row with no stored long number gets one: the main entity becomes the root "0", and
            // any other row hangs directly under it as "0!" plus its index, so index 3 gives
            // "0!3".
            if (HRStringUtils.isEmpty(longNumber)) {
                if (HRStringUtils.equals(type, "main")) {
                    joinEntity.setLongNumber("0");
                } else {
                    int index = joinEntityDy.getInt("index");
                    joinEntity.setLongNumber("0!" + index);
                }
            } else {
                joinEntity.setLongNumber(joinEntityDy.getString("longnumber"));
            }
            longNumber = joinEntity.getLongNumber();
            // 设置父级长编码
            if (longNumber.contains("!")) {
                joinEntity.setParentLongNumber(longNumber.substring(0, longNumber.lastIndexOf("!")));
            } else {
                joinEntity.setParentLongNumber(null);
            }
            // 设置关联层级
            if (HRStringUtils.equals(longNumber, "0")) {
                joinEntity.setLevel(0);
            } else {
                // The level counts the "!" separators: "0!3!1" splits into three parts, giving
                // level 2.
                String[] longNumberSp = longNumber.split("!");
                joinEntity.setLevel(longNumberSp.length - 1);
            }
            String entityNumber = joinEntityDy.getString("entitynumber");
            // A non-core row that reuses a core alias would be indistinguishable from it, so it is
            // renamed to entity number, "δ", then a number.
            if(!joinEntityDy.getBoolean("iscore") && coreEntityAliasMap.containsKey(joinEntityDy.getString("entityalias"))){
                    // 获取同实体不同别名的所有别名
                    List<String> entityAliasList = coreEntityAliasMap.entrySet().stream()
                            .filter(entry -> HRStringUtils.equalsIgnoreCase(entry.getValue(), entityNumber))
                            .map(Map.Entry::getKey)
                            .collect(Collectors.toList());
                    // Takes the highest numeric suffix after "δ" among those core aliases, or 0
                    // when none has one; a non-numeric suffix makes parseInt throw.
                    int maxAlias = entityAliasList.stream()
                        .map(alias -> {
                            String[] split = alias.split("δ");
                            if (split.length > 1) {
                                return Integer.parseInt(split[1]);
                            } else {
                                return 0;
                            }
                        }).max(Comparator.comparingInt(Integer::intValue)).orElse(0);
                String[] split = joinEntityDy.getString("entityalias").split("δ");
                // The new suffix is that maximum plus one, plus the row's own suffix if it has
                // one. With core aliases "emp" and "empδ2" for entity emp, alias "emp" becomes
                // "empδ3" and alias "empδ2" becomes "empδ5".
                maxAlias++;
                if(split.length > 1){
                    maxAlias += Integer.parseInt(split[1]);
                }
                    joinEntity.setEntityAlias( entityNumber  + "δ" + maxAlias);
            } else {
                joinEntity.setEntityAlias(joinEntityDy.getString("entityalias"));
            }
            joinEntity.setEntityNumber(entityNumber);
            joinEntity.setType(joinEntityDy.getString("type"));
            joinEntity.setCore(joinEntityDy.getBoolean("iscore"));
            //设置显示名称
            String entityName = entityNumMap.get(joinEntity.getEntityNumber());
            // The alias suffix is appended to the entity name, so name Employee with alias "empδ3"
            // displays as Employee3.
            String[] split =  joinEntity.getEntityAlias().split("δ");
            if(split.length > 1) {
                joinEntity.setDisplayName(entityName + split[1]);
            } else {
                joinEntity.setDisplayName(entityName);
            }

            joinEntities.add(joinEntity);
        }

        // Long numbers compare as strings, so a parent always sorts before its own children,
        // because a prefix orders first.
        return joinEntities.stream()
                .sorted(Comparator.comparing(JoinEntityCommonBo::getLongNumber))
                .collect(Collectors.toList());
    }
}
