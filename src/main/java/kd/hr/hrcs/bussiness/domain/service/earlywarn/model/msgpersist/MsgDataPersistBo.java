/*
 * What is stored of one warning message: the run log and scheme it came from, its texts, its
 * channel, whether it is bilingual, its receivers, the columns of its table (head fields) and, when
 * asked for, its table rows with one text per column in head order.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.service.KDDateUtils;
import kd.hr.hbp.common.model.warn.MsgDataHeadFieldBo;
import kd.hr.hbp.common.model.warn.MsgDataRowBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.common.util.earlywarn.MsgPersistUtils;

public class MsgDataPersistBo {
    private long logId;
    private Long warnSchemeId;
    private List<MsgDataHeadFieldBo> msgDataHeadFieldBos = new ArrayList<>();
    private String msgTitle;
    private String msgMain;
    private String msgMainEn;
    private String msgEnd;
    private String msgEndEn;
    private String channel;
    private boolean bilingual;
    private List<MsgDataReceiverBo> receiverBos = new ArrayList<>();
    private List<MsgDataRowBo> msgDataRowBos = new ArrayList<>();

    /**
     * Builds what is stored of a message. The head fields are the columns of the message's first
     * table row; each row keeps the raw value of each cell as text (dates in the system time zone, an
     * empty data field as null), so that MsgPersistUtils.convertValueType reads it back by the
     * column's value type.
     */
    public static MsgDataPersistBo buildPersistBo(EarlyWarnContext context, HRMessageInfo messageInfo, boolean withRows) {
        MsgDataPersistBo bo = new MsgDataPersistBo();
        bo.logId = context.getEarlyWarnLogId();
        bo.warnSchemeId = context.getWarnScheme() == null ? null : (Long) context.getWarnScheme().getPkValue();
        bo.msgTitle = messageInfo.getTitle();
        bo.msgMain = messageInfo.getMsgMain();
        bo.msgEnd = messageInfo.getMsgEnd();
        bo.channel = messageInfo.getChannel();
        List<String> langs = context.getAllSelLangKeys();
        bo.bilingual = langs != null && langs.size() > 1;
        if (bo.bilingual) {
            bo.msgMainEn = messageInfo.getMsgMain();
            bo.msgEndEn = messageInfo.getMsgEnd();
        }
        Map<Long, String> names = context.getUserIdNameMap();
        if (messageInfo.getReceiverUserIds() != null) {
            for (Long userId : messageInfo.getReceiverUserIds()) {
                bo.receiverBos.add(new MsgDataReceiverBo(userId, names == null ? null : names.get(userId)));
            }
        }
        List<List<MessageTableConfigBo>> table = messageInfo.getMsgTableLists();
        if (table == null || table.isEmpty()) {
            return bo;
        }
        Map<String, String> types = context.getCommonFieldSNameTypes();
        Map<String, MsgFieldFormatBo> formats = context.getFieldFormatBoMap();
        for (MessageTableConfigBo cell : table.get(0)) {
            MsgDataHeadFieldBo head = new MsgDataHeadFieldBo();
            String fieldName = cell.getFieldName();
            head.setFieldName(cell.getLineTitle());
            head.setFieldNumber(fieldName == null ? null : fieldName.replace("#", ""));
            head.setValueType(types == null || fieldName == null ? null : types.get(fieldName));
            MsgFieldFormatBo format = formats == null || fieldName == null ? null : formats.get(fieldName);
            if (format != null) {
                head.setControlType(format.getControlType());
                head.setFormat(format.getDateShowFormatMask());
            }
            bo.msgDataHeadFieldBos.add(head);
        }
        if (withRows) {
            for (List<MessageTableConfigBo> row : table) {
                MsgDataRowBo rowBo = new MsgDataRowBo();
                for (MessageTableConfigBo cell : row) {
                    Object value = cell.getOriginalValue();
                    if (value instanceof Date) {
                        SimpleDateFormat format = new SimpleDateFormat(MsgPersistUtils.DATE_PATTERN);
                        format.setTimeZone(KDDateUtils.getSysTimeZone());
                        rowBo.getColumnData().add(format.format((Date) value));
                    } else if (value != null) {
                        rowBo.getColumnData().add(String.valueOf(value));
                    } else {
                        // an empty data field stays null; a system column (total, name, date) keeps its text
                        boolean dataField = cell.getFieldName() != null && cell.getFieldName().startsWith("#");
                        rowBo.getColumnData().add(dataField ? null : cell.getFieldValue());
                    }
                }
                bo.msgDataRowBos.add(rowBo);
            }
        }
        return bo;
    }

    public long getLogId() {
        return logId;
    }

    public Long getWarnSchemeId() {
        return warnSchemeId;
    }

    public List<MsgDataHeadFieldBo> getMsgDataHeadFieldBos() {
        return msgDataHeadFieldBos;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgMain() {
        return msgMain;
    }

    public String getMsgMainEn() {
        return msgMainEn;
    }

    public String getMsgEnd() {
        return msgEnd;
    }

    public String getMsgEndEn() {
        return msgEndEn;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isBilingual() {
        return bilingual;
    }

    public List<MsgDataReceiverBo> getReceiverBos() {
        return receiverBos;
    }

    public List<MsgDataRowBo> getMsgDataRowBos() {
        return msgDataRowBos;
    }
}
