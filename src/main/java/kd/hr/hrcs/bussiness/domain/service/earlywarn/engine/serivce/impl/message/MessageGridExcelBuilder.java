/*
 * Writes early-warning messages into a streamed Excel workbook, with one sheet per push channel
 * and columns for the receiver, channel, title, body, an optional grid table and the closing text.
 * export drives everything: for each message it picks or creates the channel's sheet, restores
 * that sheet's next free row, writes a header once per new sheet, then writes the message's rows
 * and saves the row cursor back. The row and column cursors are instance fields shared by the
 * header, body and table writers, so each writer starts where the previous one stopped and the
 * calls must follow export's order. Reaching row 1,000,000 aborts with a business exception, and
 * the finished workbook is read through getWb.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.common.model.earlywarn.vo.MsgChannelVO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

@ExcludeFromJacocoGeneratedReport
public class MessageGridExcelBuilder {
    private static final Log LOGGER = LogFactory.getLog(MessageGridExcelBuilder.class);
    /**
     * Upper bound on row indexes: getRow refuses any index at or above it, and export starts a new
     * suffixed sheet name once a channel's count passes it.
     */
    private static final int MAX_ROW_INDEX = 1000000;
    private final String receiverHeadName = ResManager.loadKDString("接收人", "MessageGridExcelBuilder_0", "hrmp-hrcs-warn-business", new Object[0]);
    private final String channelHeadName = ResManager.loadKDString("推送渠道", "MessageGridExcelBuilder_1", "hrmp-hrcs-warn-business", new Object[0]);
    private final String titleHeadName = ResManager.loadKDString("消息标题", "MessageGridExcelBuilder_2", "hrmp-hrcs-warn-business", new Object[0]);
    private final String mainHeadName = ResManager.loadKDString("消息正文", "MessageGridExcelBuilder_3", "hrmp-hrcs-warn-business", new Object[0]);
    private final String endHeadName = ResManager.loadKDString("消息结束语", "MessageGridExcelBuilder_4", "hrmp-hrcs-warn-business", new Object[0]);
    private final String excelHeadName = ResManager.loadKDString("正文表格", "MessageGridExcelBuilder_5", "hrmp-hrcs-warn-business", new Object[0]);
    /**
     * Keyed by sheet name and holding the next free row of that sheet; a missing key also tells
     * export the sheet still needs its header.
     */
    private final Map<String, Integer> channelRowIndexMap = Maps.newHashMapWithExpectedSize(16);//index:当前行数
    /**
     * Keyed by channel display name, not sheet name, so every sheet split from one channel adds to
     * the same total.
     */
    private final Map<String, Integer> channelRowCountMap = Maps.newHashMapWithExpectedSize(16);//count:总行数
    /**
     * A window of -1 keeps every row in memory until flushRows is called, which export does after
     * each message.
     */
    private SXSSFWorkbook wb = new SXSSFWorkbook(-1);
    private XSSFCellStyle style;
    private int loopTimes;
    private int size;
    /**
     * Column and row cursors shared across the writer methods; rowIndex is swapped in and out per
     * sheet by export, and cellIndex stays set after createBodyColumn so setTableRowData knows its
     * start column.
     */
    private int colIndex;
    private int cellIndex;
    private int rowIndex;

    public MessageGridExcelBuilder() {
        wb.setCompressTempFiles(true); // temp files will be gzipped
    }

    /**
     * Starts a new sheet at row 0; export relies on this reset because the fixed merge regions in
     * createHeadColumn assume the header sits on rows 0 and 1.
     */
    public void initIndex(String sheetName) {
        rowIndex=0;
        wb.createSheet(sheetName);
    }

    /**
     * Always returns null; the output is left in the workbook. Messages are written in list order,
     * so each sheet's rows follow the order of getHrMessageInfoList.
     */
    public String export(EarlyWarnContext context) throws IOException {
        List<HRMessageInfo> hrMessageInfoList = context.getHrMessageInfoList();

        // If two channels share a number, the later channel name wins instead of toMap throwing on
        // the duplicate key.
        Map<String, String> channelNumNameMap = context.getMsgChannelList().stream()
            .collect(Collectors.toMap(MsgChannelVO::getChannelNumber, MsgChannelVO::getChannelName, (oldValue, newValue) -> newValue));
        LOGGER.info("MessageGridExcelBuilder_start_export_msg_size_{}",hrMessageInfoList.size());
        for (HRMessageInfo hrMessageInfo : hrMessageInfoList) {
            String channelName;
            // The message-center channel is named from the platform's MC channel rather than from
            // the configured list; the same rule is repeated in createBodyColumn so the sheet name
            // and the channel cell match.
            if("msgcenter".equalsIgnoreCase(hrMessageInfo.getChannel())){
                channelName = MessageChannels.MC.getName();
            }else{
                channelName = channelNumNameMap.get(hrMessageInfo.getChannel());
            }
            Integer channelRowCount = channelRowCountMap.get(channelName);
            channelRowCount = channelRowCount != null ? channelRowCount : 0;
            String channelSheetName;
            // Example: a count of 2,500,000 gives the sheet name channelName + "2"; a count of
            // exactly 1,000,000 still uses the plain channel name.
            if(channelRowCount > MAX_ROW_INDEX){
                channelSheetName = channelName + (channelRowCount / MAX_ROW_INDEX);
            }else {
                channelSheetName = channelName;
            }
            SXSSFSheet sheet = wb.getSheet(channelSheetName);
            if (null == sheet) {
                initIndex(channelSheetName);
                sheet = wb.getSheet(channelSheetName);
            } else {
                // An existing sheet resumes at its stored next free row; a missing entry falls
                // back to row 0.
                Integer channelRowIndex = channelRowIndexMap.get(channelSheetName);
                rowIndex = channelRowIndex != null ? channelRowIndex : 0;
            }
            int startRowIndex = rowIndex;
            // The header layout is taken from the first message written to each sheet, including
            // the width of its table.
            if (channelRowIndexMap.get(channelSheetName) == null) {
                createHeadColumn(sheet, hrMessageInfo);
            }
            createBodyColumn(sheet, hrMessageInfo, context.isFirst(), channelNumNameMap);
            channelRowIndexMap.put(channelSheetName, rowIndex);
            // Adds the rows written for this message, header rows included, to the channel total.
            channelRowCountMap.put(channelName, channelRowCount + rowIndex - startRowIndex);
            // Pushes this sheet's rows to the compressed temp file so memory stays bounded; later
            // writes only go to higher row indexes.
            sheet.flushRows();
        }
        LOGGER.info("MessageGridExcelBuilder_end_export_msg_size_{}",hrMessageInfoList.size());
        return null;
    }

    /**
     * Builds row 0 of the header and, when the message has tables, row 1 with the table's column
     * titles, leaving rowIndex at 1 or 2 for the body.
     */
    private void createHeadColumn(SXSSFSheet sheet, HRMessageInfo hrMessageInfo) {
        if (null == hrMessageInfo) {
            return;
        }

        // Reads rowIndex and then advances it, so a table title row written next lands on the row
        // below.
        SXSSFRow row = getRow(sheet, rowIndex++);
        colIndex = 0;
        SXSSFCell cell = row.createCell(colIndex);
        cell.setCellValue(new XSSFRichTextString(receiverHeadName));
        cell.setCellType(CellType.STRING);
        cell.setCellStyle(getHeadColumnStyle(wb));

        sheet.setColumnWidth(colIndex, 6000);

        colIndex++;
        cell = row.createCell(colIndex);
        cell.setCellValue(new XSSFRichTextString(channelHeadName));
        cell.setCellType(CellType.STRING);
        cell.setCellStyle(getHeadColumnStyle(wb));

        sheet.setColumnWidth(colIndex, 6000);

        colIndex++;
        cell = row.createCell(colIndex);
        cell.setCellValue(new XSSFRichTextString(titleHeadName));
        cell.setCellType(CellType.STRING);
        cell.setCellStyle(getHeadColumnStyle(wb));
        sheet.setColumnWidth(colIndex, 6000);

        colIndex++;
        cell = row.createCell(colIndex);
        cell.setCellValue(new XSSFRichTextString(mainHeadName));
        cell.setCellType(CellType.STRING);
        cell.setCellStyle(getHeadColumnStyle(wb));
        sheet.setColumnWidth(colIndex, 6000);

        colIndex++;
        // The table caption goes in column 4 of the first header row; createTableHeadColumn then
        // fills the second row from column 4 and moves colIndex past the table, so the
        // closing-text header follows it.
        if (CollectionUtils.isNotEmpty(hrMessageInfo.getMsgTableLists())) {
            cell = row.createCell(colIndex);
            cell.setCellValue(new XSSFRichTextString(excelHeadName));
            cell.setCellType(CellType.STRING);
            cell.setCellStyle(getHeadColumnStyle(wb));
            // Column titles come only from the first table row of this message.
            List<MessageTableConfigBo> messageTableConfigBoList = hrMessageInfo.getMsgTableLists().get(0);
            createTableHeadColumn(sheet, messageTableConfigBoList);
        }
        // Closing-text header column: 4 with no table, or 4 + table width; for a three-column
        // table the titles take columns 4 to 6 and this lands on column 7.
        cell = row.createCell(colIndex);
        cell.setCellValue(new XSSFRichTextString(endHeadName));
        cell.setCellType(CellType.STRING);
        cell.setCellStyle(getHeadColumnStyle(wb));
        sheet.setColumnWidth(colIndex, 6000);
        // 表格：表头占两行，合并非表格列的上下两行
        if (CollectionUtils.isNotEmpty(hrMessageInfo.getMsgTableLists())) {
            CellRangeAddress range1 = new CellRangeAddress(0, 1, 0, 0); // 合并第一列的前两行
            CellRangeAddress range2 = new CellRangeAddress(0, 1, 1, 1); // 合并第二列的前两行
            CellRangeAddress range3 = new CellRangeAddress(0, 1, 2, 2); // 合并第三列的前两行
            CellRangeAddress range4 = new CellRangeAddress(0, 1, 3, 3); // 合并第四列的前两行
            sheet.addMergedRegion(range1);
            sheet.addMergedRegion(range2);
            sheet.addMergedRegion(range3);
            sheet.addMergedRegion(range4);
            int tableSize = hrMessageInfo.getMsgTableLists().get(0).size();
            // With one table column the caption already fits one cell, so only the closing-text
            // column is merged vertically; for width 3 the caption spans columns 4 to 6 and column
            // 7 is merged over rows 0 to 1.
            if (tableSize > 1) {
                CellRangeAddress range5 = new CellRangeAddress(0, 0, 4, 3 + tableSize); // 合并首行的表格标题
                CellRangeAddress range6 = new CellRangeAddress(0, 1, 4 + tableSize, 4 + tableSize); // 合并结束语列的前两行
                sheet.addMergedRegion(range5);
                sheet.addMergedRegion(range6);
            } else {
                CellRangeAddress range6 = new CellRangeAddress(0, 1, 4 + tableSize, 4 + tableSize); // 合并结束语列的前两行
                sheet.addMergedRegion(range6);
            }
        }
    }

    /**
     * Creates the header style on first use and caches it in the field, so every header cell on
     * every sheet shares one style instead of adding a new style per cell.
     */
    private CellStyle getHeadColumnStyle(SXSSFWorkbook wb) {
        if (style == null) {
            style = (XSSFCellStyle) wb.createCellStyle();
            setCommonStyle(style);
            style.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());// 设置单元格的背景颜色
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND); // 填充模式
            style.setAlignment(HorizontalAlignment.GENERAL);
            style.setVerticalAlignment(VerticalAlignment.CENTER);// 单元格内容垂直居中
            style.setHidden(false);
            final XSSFFont font = (XSSFFont) wb.createFont();
            font.setFontName(ResManager.loadKDString("宋体", "MessageGridExcelBuilder_6", "hrmp-hrcs-warn-business", new Object[0])); // 设置字体
            style.setFont(font);
        }
        return style;
    }

    /**
     * Returns without taking a row when the list is empty; otherwise it writes one title per
     * column starting at colIndex and leaves colIndex just past the last title.
     */
    private void createTableHeadColumn(SXSSFSheet sheet, List<MessageTableConfigBo> messageTableConfigBoList) {
        if (CollectionUtils.isEmpty(messageTableConfigBoList)) {
            return;
        }
        SXSSFRow row = getRow(sheet, rowIndex++);
        for (MessageTableConfigBo col : messageTableConfigBoList) {
            SXSSFCell cell = row.createCell(colIndex);
            cell.setCellValue(new XSSFRichTextString(col.getLineTitle()));
            cell.setCellType(CellType.STRING);
            cell.setCellStyle(getHeadColumnStyle(wb));
            sheet.setColumnWidth(colIndex, 6000);
            colIndex++;
        }
    }

    /**
     * When isFirst is false, only table rows are written, starting at whatever column cellIndex
     * last held (0 before any earlier first-pass call). The returned row index is also kept in the
     * rowIndex field, which is what export reads.
     */
    protected int createBodyColumn(SXSSFSheet sheet, HRMessageInfo hrMessageInfo, boolean isFirst, Map<String, String> channelNumNameMap) {
        if (null == hrMessageInfo) {
            return rowIndex;
        }
        // On the first pass the fixed columns 0 to 3 are written on the current row and cellIndex
        // is left at 4 for the table data.
        if (isFirst) {
            SXSSFRow row = getRow(sheet, rowIndex);
            cellIndex = 0;
            SXSSFCell cell = row.createCell(cellIndex);
            cell.setCellValue(hrMessageInfo.getRecName());
            cell.setCellType(CellType.STRING);

            cellIndex++;
            cell = row.createCell(cellIndex);
            String channelName;
            if("msgcenter".equalsIgnoreCase(hrMessageInfo.getChannel())){
                channelName = MessageChannels.MC.getName();
            }else{
                channelName = channelNumNameMap.get(hrMessageInfo.getChannel());
            }
            cell.setCellValue(channelName);
            cell.setCellType(CellType.STRING);
            cellIndex++;
            cell = row.createCell(cellIndex);
            cell.setCellValue(hrMessageInfo.getTitle());
            cell.setCellType(CellType.STRING);
            cellIndex++;
            cell = row.createCell(cellIndex);
            cell.setCellValue(hrMessageInfo.getMsgMain());
            cell.setCellType(CellType.STRING);
            cellIndex++;
            // The closing text goes after the table columns so it lines up with its header.
            // rowIndex is not advanced here because the first table row reuses this row; without a
            // table the row is finished now.
            if (CollectionUtils.isNotEmpty(hrMessageInfo.getMsgTableLists())) {
                cell = row.createCell(cellIndex + hrMessageInfo.getMsgTableLists().get(0).size());
            } else {
                cell = row.createCell(cellIndex);
                rowIndex++;
            }
            cell.setCellValue(hrMessageInfo.getMsgEnd()); //填充结束语
            cell.setCellType(CellType.STRING);
        }
        // Example: at rowIndex 2 with two table rows of three values, the fixed cells and closing
        // text sit on row 2, the table fills columns 4 to 6 on rows 2 and 3, and rowIndex ends at
        // 4.
        if (CollectionUtils.isNotEmpty(hrMessageInfo.getMsgTableLists())) {
            setTableRowData(sheet, hrMessageInfo.getMsgTableLists());
        }
        return rowIndex;
    }

    /**
     * Each inner list becomes one row, with its values placed left to right from cellIndex; getRow
     * returns an existing row, so the first table row shares the message's own row.
     */
    protected void setTableRowData(SXSSFSheet sheet, List<List<MessageTableConfigBo>> msgTableLists) {
        for (List<MessageTableConfigBo> rowData : msgTableLists) {
            SXSSFRow row = getRow(sheet, rowIndex);
            int colStart = cellIndex;
            for (MessageTableConfigBo col : rowData) {
                SXSSFCell cell = row.createCell(colStart);
                cell.setCellValue(col.getFieldValue());
                cell.setCellType(CellType.STRING);
                colStart++;
            }
            rowIndex++;
        }

    }


    private static void setCommonStyle(CellStyle cellStyle) {
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
    }


    private SXSSFRow getRow(SXSSFSheet sheet, int r) {
        // The limit is checked before any row is looked up or created, so a message that would
        // cross it fails with the limit in the message text and nothing is written for that row.
        if(r>=MAX_ROW_INDEX) {
            throw new KDBizException(String.format(Locale.ROOT,ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数%s行，请合理设置过滤条件，分批导出。", "MessageGridExcelBuilder_7", "hrmp-hrcs-warn-business", new Object[0]),MAX_ROW_INDEX));
        }
        SXSSFRow row = sheet.getRow(r);
        if (row == null) {
            row = sheet.createRow(r);
        }
        return row;
    }

    public SXSSFWorkbook getWb() {
        return wb;
    }

    public void setWb(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    public int getLoopTimes() {
        return loopTimes;
    }

    public void setLoopTimes(int loopTimes) {
        this.loopTimes = loopTimes;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
