/* Stands in for the platform's kd.bos.servicehelper.AttachmentServiceHelper: a one-time download URL for a file. */
package kd.bos.servicehelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.url.UrlService;

public final class AttachmentServiceHelper {
    private AttachmentServiceHelper() {
    }

    /** A URL of the web application that hands out the file at the param's path once (the path is its "path" parameter). */
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return UrlService.getDomainContextUrl() + "/attachment/disposable.do?entityNum=" + param.getEntityNum() + "&permItem="
            + param.getPermItem() + "&pkId=" + param.getPkId() + "&path=" + URLEncoder.encode(param.getPath(), StandardCharsets.UTF_8);
    }
}
