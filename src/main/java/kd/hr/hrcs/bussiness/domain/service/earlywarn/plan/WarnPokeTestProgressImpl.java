/*
 * The progress of a simulation (PokeTest) run, reported for the scheduler task that runs it: the
 * page that started the simulation reads it by the task id from the shared cache region
 * "hrcs_warnpoketest" (progress, counts, run log id, file URL, failure, completion).
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.mvc.export.ExportProgress;

public class WarnPokeTestProgressImpl implements ExportProgress {

    private static final int TIMEOUT_SECONDS = 3600;

    private final String taskId;

    public WarnPokeTestProgressImpl(String taskId) {
        this.taskId = taskId;
    }

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hrcs_warnpoketest");
    }

    /** What has been reported for the task so far (empty when nothing was). */
    public static Map<String, Object> getReport(String taskId) {
        Map<String, Object> report = cache().get(taskId);
        return report == null ? new LinkedHashMap<>() : report;
    }

    private void report(String key, Object value) {
        Map<String, Object> report = getReport(taskId);
        report.put(key, value);
        cache().put(taskId, report, TIMEOUT_SECONDS);
    }

    /** The progress in percent; "progressSteps" keeps every value reported, in order. */
    @Override
    @SuppressWarnings("unchecked")
    public void feedbackProgress(int total, int done) {
        int percent = total <= 0 ? 0 : done * 100 / total;
        Map<String, Object> report = getReport(taskId);
        report.put("progress", percent);
        ((List<Integer>) report.computeIfAbsent("progressSteps", k -> new ArrayList<Integer>())).add(percent);
        cache().put(taskId, report, TIMEOUT_SECONDS);
    }

    @Override
    public void feedbackLogId(long logId) {
        report("logId", logId);
    }

    @Override
    public void feedbackCustData(Map<String, Object> data) {
        report("custData", data);
    }

    @Override
    public void feedbackFileUrl(String url) {
        report("fileUrl", url);
    }

    @Override
    public void fail(String message) {
        report("error", message);
    }

    @Override
    public void complete() {
        report("complete", true);
    }
}
