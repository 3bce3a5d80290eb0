/*
 * Stands in for the HR base layer's kd.hr.hbp.business.servicehelper.HRMServiceHelper: calls to the
 * services of other HR applications. invokeHRMPService answers the hrpi / haos services the module
 * calls from the HR master-data tables (hrpi_employee, hrpi_empsuprel, haos_adminorghr,
 * haos_chargeperson), with the data taken as current. invokeService / invokeBizService call a
 * plug-in service of another application by reflection; such a service is registered with
 * registerService.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;

public class HRMServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /** Registers the plug-in service that answers appId + "." + serviceName. */
    public static void registerService(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "." + serviceName, service);
    }

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        String key = appId + "." + serviceName + "." + methodName;
        // Only these five service methods are answered here, from the local HR master-data tables,
        // and any other key throws KDBizException; the real helper instead calls the named
        // application's service.
        switch (key) {
            case "hrpi.IHRPIEmployeeService.queryUsersByEmployeeIds":
                return queryUsersByEmployeeIds((List<Long>) args[0]);
            case "hrpi.IHRPIEmployeeService.queryEmployeeByUserIds":
                return queryEmployeeByUserIds((List<Long>) args[0]);
            case "hrpi.IHRPIEmpSupRelService.queryDirectSuperior":
                return queryDirectSuperior((List<Long>) args[0]);
            case "haos.IHAOSBatchAdminOrgInfoQueryService.querySubOrgToList":
                return subOrgIds((List<Long>) args[0]).stream()
                    .map(id -> Collections.<String, Object>singletonMap("orgId", id)).collect(Collectors.toList());
            case "haos.IHAOSChargePersonService.queryChargePersonByOrgId":
                return queryChargePersonByOrgId((List<Long>) args[0]);
            default:
                throw new KDBizException("No HR service " + key + ".");
        }
    }

    public static Object invokeService(String cloudNum, String appId, String serviceName, String methodName, Object[] args) {
        return invokeBizService(cloudNum, appId, serviceName, methodName, args);
    }

    /**
     * cloudNum is ignored here and the call goes to an object registered in this process, matched
     * only by method name and argument count; the platform instead routes the call to the named
     * cloud and application.
     */
    public static Object invokeBizService(String cloudNum, String appId, String serviceName, String methodName, Object[] args) {
        Object service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new KDBizException("No service " + appId + "." + serviceName + " is registered.");
        }
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new KDBizException(e.getCause().toString());
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.toString());
                }
            }
        }
        throw new KDBizException("Service " + appId + "." + serviceName + " has no method " + methodName + ".");
    }

    /** One flat row (employee, user) per employee that has a user. */
    private static List<DynamicObject> queryUsersByEmployeeIds(List<Long> employeeIds) {
        DynamicObjectType rowType = new DynamicObjectType("hrpi_employee", "t_hrpi_employee");
        rowType.addProperty(new FieldProp("employee", "fid", "long", Long.class), true);
        rowType.addProperty(new FieldProp("user", "fuserid", "long", Long.class), false);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject emp : new HRBaseServiceHelper("hrpi_employee").queryOriginalArray("id,user",
                new QFilter[] {new QFilter("id", "in", employeeIds)})) {
            if (emp.getLong("user") != 0L) {
                DynamicObject row = new DynamicObject(rowType);
                row.set("employee", emp.getLong("id"));
                row.set("user", emp.getLong("user"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** User id -> {employee, user} of the (first) employee of that user; users without one are absent. */
    private static HrApiResponse<Map<Long, Map<String, Object>>> queryEmployeeByUserIds(List<Long> userIds) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (DynamicObject emp : new HRBaseServiceHelper("hrpi_employee").queryOriginalArray("id,user",
                new QFilter[] {new QFilter("user", "in", userIds)}, "id")) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("employee", emp.getLong("id"));
            info.put("user", emp.getLong("user"));
            result.putIfAbsent(emp.getLong("user"), info);
        }
        return HrApiResponse.success(result);
    }

    /** Employee id -> its direct superiors as {"employee.id": superior}; every asked id has an entry. */
    private static Map<Long, List<Map<String, Object>>> queryDirectSuperior(List<Long> employeeIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        employeeIds.stream().filter(Objects::nonNull).forEach(id -> result.put(id, new ArrayList<>()));
        for (DynamicObject rel : new HRBaseServiceHelper("hrpi_empsuprel").queryOriginalArray("employee.id,superior.id",
                new QFilter[] {new QFilter("employee", "in", result.keySet()), new QFilter("isdirect", "=", "1")})) {
            result.get(rel.getLong("employee.id")).add(Collections.singletonMap("employee.id", rel.getLong("superior.id")));
        }
        return result;
    }

    /** Org id -> its charge persons as {"employee.id": employee}; every asked non-null id has an entry. */
    private static Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> orgIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        orgIds.stream().filter(Objects::nonNull).forEach(id -> result.put(id, new ArrayList<>()));
        for (DynamicObject cp : new HRBaseServiceHelper("haos_chargeperson").queryOriginalArray("adminorg.id,employee.id",
                new QFilter[] {new QFilter("adminorg", "in", result.keySet())})) {
            result.get(cp.getLong("adminorg.id")).add(Collections.singletonMap("employee.id", cp.getLong("employee.id")));
        }
        return result;
    }

    /** The given organisations and every organisation below them (all levels, through parentorg). */
    static Set<Long> subOrgIds(Collection<Long> orgIds) {
        Set<Long> all = new LinkedHashSet<>();
        List<Long> level = orgIds.stream().filter(Objects::nonNull).collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghr");
        while (!level.isEmpty()) {
            all.addAll(level);
            List<Long> next = new ArrayList<>();
            for (DynamicObject org : helper.queryOriginalArray("id", new QFilter[] {new QFilter("parentorg", "in", level)})) {
                if (!all.contains(org.getLong("id"))) {
                    next.add(org.getLong("id"));
                }
            }
            level = next;
        }
        return all;
    }
}
