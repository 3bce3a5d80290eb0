/*
 * Stands in for the platform's kd.bos.context.RequestContext: who is working and where. Each value
 * is a system property with a default: kd.user.id (1), kd.user.name (administrator), kd.org.id
 * (100000), kd.account.id and kd.tenant.id (kd), kd.lang (zh_CN); the trace id is new per JVM.
 */
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final RequestContext INSTANCE = new RequestContext();
    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return Long.parseLong(System.getProperty("kd.user.id", "1"));
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public String getUserName() {
        return System.getProperty("kd.user.name", "administrator");
    }

    public long getOrgId() {
        return Long.parseLong(System.getProperty("kd.org.id", "100000"));
    }

    public String getAccountId() {
        return System.getProperty("kd.account.id", "kd");
    }

    public String getTenantId() {
        return System.getProperty("kd.tenant.id", "kd");
    }

    public Lang getLang() {
        return Lang.valueOf(System.getProperty("kd.lang", "zh_CN"));
    }

    public String getTraceId() {
        return traceId;
    }
}
