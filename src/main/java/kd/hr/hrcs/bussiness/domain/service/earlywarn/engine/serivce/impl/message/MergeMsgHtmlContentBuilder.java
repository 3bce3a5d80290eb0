/*
 * Renders the rich-text body of every non-mobile message as main text, an HTML table and end text,
 * turning newlines into <br>. An instance-level length counter is reset for each message in
 * buildContent, then increased by the end text and by the table header in buildTableHtml. Whenever
 * the counter passes 520000, the parts not yet added are dropped. buildTableHtml draws the header
 * from the first row and the body from all rows, and cuts long tables short with an ellipsis row.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMergeMsgContentBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;

/**
 * @Description: 合并发送消息体-富文本处理
 */
public class MergeMsgHtmlContentBuilder implements IMergeMsgContentBuilder {

    /**
     * Running length of the current message as measured by getBitLength. buildTableHtml reads and
     * increases it, so calling that method outside buildContent continues from the previous
     * message's count.
     */
    private int contentLength = 0;
    /**
     * Largest estimated table width seen by this instance, computed from the longest header title,
     * the column count and a factor of 10.
     */
    private int tableWidth = 0;

    @Override
    public void buildContent(EarlyWarnContext context, List<HRMessageInfo> hrMessageInfoList) {
        for (HRMessageInfo hrMessageInfo : hrMessageInfoList) {
            if (hrMessageInfo.isMobileChannel()) {
                continue;
            }
            List<List<MessageTableConfigBo>> messageTableConfigBoList = hrMessageInfo.getMsgTableLists();

            // 正文+表格+后置文本
            StringBuilder sbContent = new StringBuilder();
            sbContent.append("<br><br>");
            // 正文
            String main = Objects.toString(hrMessageInfo.getMsgMain(), "");
            if (StringUtils.isNotEmpty(main)) {
                // 把\n转成html标签<br>的表示
                main = main.replaceAll("\n", "<br>");
            }
            sbContent.append(main);
            sbContent.append("<br>");
            // 校验大小，超过限制后，直接不加表格，并退出
            contentLength = getBitLength(sbContent.toString());
            if (contentLength > 520000) {
                hrMessageInfo.setContent(sbContent.toString());
                continue;
            }

            // 后置文本
            String msgEnd = Objects.toString(hrMessageInfo.getMsgEnd(), "");
            if (StringUtils.isNotEmpty(msgEnd)) {
                msgEnd = msgEnd.replaceAll("\n", "<br>");
            }
            // 校验大小，超过限制后，直接不加表格，并退出
            contentLength += getBitLength(msgEnd);
            // When the end text pushes the length over the limit, the table is skipped but the end
            // text is still appended.
            if (contentLength > 520000) {
                sbContent.append(msgEnd);
                hrMessageInfo.setContent(sbContent.toString());
                continue;
            }

            List<List<MessageTableConfigBo>> curMsgTableConfList = messageTableConfigBoList;
            String tableContent;
            if (CollectionUtils.isEmpty(curMsgTableConfList)) {
                tableContent = "";
            } else {
                tableContent = this.buildTableHtml(curMsgTableConfList);
            }
            sbContent.append(tableContent);

            sbContent.append("<br>");
            sbContent.append(msgEnd);


            hrMessageInfo.setContent(sbContent.toString());
        }
    }

    /**
     * Returns an empty string when there are no rows, or when the header pushes the running length
     * past 520000. The length of the body rows is not counted against the limit.
     */
    public String buildTableHtml(List<List<MessageTableConfigBo>> msgTableLists) {
        if (CollectionUtils.isEmpty(msgTableLists)) {
            return "";
        }
        StringBuilder tableHtml = new StringBuilder();
        // 表头
        String tableHeadHtml = getTableHeadHtml(msgTableLists);
        // 校验大小，超过限制后，直接不加表格，并退出
        contentLength += getBitLength(tableHeadHtml);
        if (contentLength > 520000) {
            return "";
        }
        // 整体表格样式（灰色边框，单元格间距8，文字左对齐）
        tableHtml.append("<table style=\"width: 100%;")
                .append("border-collapse: collapse; border: 1px solid #cccccc;  padding: 8px;text-align: left;\" align=\"center\">");
        tableHtml.append(tableHeadHtml);
        // 表格主体
        String tableBodyHtml = getTableBodyHtml(msgTableLists);
        tableHtml.append(tableBodyHtml);
        tableHtml.append("</table>");
        return tableHtml.toString();
    }

    private String getTableHeadHtml(List<List<MessageTableConfigBo>> msgTableLists) {
        if (CollectionUtils.isEmpty(msgTableLists)) {
            return "";
        }

        StringBuilder tableHeadHtml = new StringBuilder();

        // The header columns come from the first row only; each row is one list of cells.
        List<MessageTableConfigBo> messageTableConfigBos = msgTableLists.get(0);
        if (CollectionUtils.isEmpty(messageTableConfigBos)) {
            return "";
        }
        // 表头样式（灰色背景，灰色边框，单元格间距8）
        tableHeadHtml.append("<thead style=\"background-color: #f2f2f2;")
                .append("border: 1px solid #cccccc;  padding: 8px;\"><tr>");
        int maxColWidth = 0;
        // 表头内容
        for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
            tableHeadHtml.append("<th style=\"border: 1px solid #cccccc;\">");
            String columnTitle = messageTableConfigBo.getLineTitle();
            tableHeadHtml.append(StringUtils.isBlank(columnTitle) ? "" : columnTitle);
            tableHeadHtml.append("</th>");
            maxColWidth = Math.max(maxColWidth, getBitLength(columnTitle));
        }
        tableHeadHtml.append("</tr></thead>");
        // Example: if the longest title measures 8 and there are 3 columns, the width is 8 * 3 *
        // 10 = 240. tableWidth keeps the maximum over every table built by this instance.
        int totalWidth = maxColWidth * messageTableConfigBos.size() * 10;
        tableWidth = Math.max(tableWidth, totalWidth);
        return tableHeadHtml.toString();
    }

    private String getTableBodyHtml(List<List<MessageTableConfigBo>> msgTableLists) {
        if (CollectionUtils.isEmpty(msgTableLists)) {
            return "";
        }
        StringBuilder tableBodyHtml = new StringBuilder();
        tableBodyHtml.append("<tbody>");

        // Rows are rendered in order, and a null cell value is written as an empty cell.
        StringBuilder bodyRow = new StringBuilder();
        for (int rowNum = 0; rowNum < msgTableLists.size(); rowNum++) {
            List<MessageTableConfigBo> messageTableConfigBos = msgTableLists.get(rowNum);
            bodyRow.append("<tr>");
            for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
                String fieldValue = messageTableConfigBo.getFieldValue();
                if (fieldValue == null) {
                    fieldValue = "";
                }
                bodyRow.append("<td style=\"border: 1px solid #cccccc;\">")
                        .append(fieldValue)
                        .append("</td>");
            }
            bodyRow.append("</tr>");
            // 超过21行后用省略行结束表格
            if (rowNum > 20 && rowNum < msgTableLists.size() - 1) {
                bodyRow.append("<tr>");
                for (int i = 0; i < messageTableConfigBos.size(); i++) {
                    bodyRow.append("<td style=\"border: 1px solid #cccccc;\">")
                            .append("......")
                            .append("</td>");
                }
                bodyRow.append("</tr>");
                break;
            }
        }
        tableBodyHtml.append(bodyRow);
        tableBodyHtml.append("</tbody>");
        return tableBodyHtml.toString();
    }
}
