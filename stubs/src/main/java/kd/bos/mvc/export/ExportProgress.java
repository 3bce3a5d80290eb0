/* Stands in for the platform's kd.bos.mvc.export.ExportProgress: how a long-running job reports its progress back to the page that started it. */
package kd.bos.mvc.export;

import java.util.Map;

public interface ExportProgress {
    void feedbackProgress(int total, int done);

    void feedbackLogId(long logId);

    void feedbackCustData(Map<String, Object> data);

    void feedbackFileUrl(String url);

    void fail(String message);

    void complete();
}
