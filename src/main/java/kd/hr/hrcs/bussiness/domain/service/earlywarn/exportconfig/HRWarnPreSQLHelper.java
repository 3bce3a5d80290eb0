/*
 * Builds downloadable preset SQL scripts for early-warning scenes and schemes. It reads their
 * current rows from the hr database and turns them into delete and insert statements. The two
 * public entry points gather statement maps from the private generators, append each map's sql
 * text in order to one StringBuilder, and collect any xml side files the maps carry. A scheme
 * export also looks up the scenes its schemes reference and appends their statements after the
 * scheme rows. The finished script and each side file are then saved to the temporary file cache
 * and opened by URL in the caller's list view.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.exportconfig;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.sqlscript.PreInsDataScriptBuilder;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDBUtil;

@ExcludeFromJacocoGeneratedReport
public class HRWarnPreSQLHelper {
	/**
	 * Separator written after every statement, so the script always has one statement per line
	 * whatever platform the server runs on.
	 */
	private static final String STR_WRAP = "\r\n";

	public HRWarnPreSQLHelper() {
	}

	/**
	 * 生成HR预警场景预制脚本文件
	 * @param listPlugIn
	 * @param idList
	 */
	public void generateHRWarnScenePreSQLFile(AbstractListPlugin listPlugIn, List<Long> idList) {
		// A null or empty list exports nothing, which also keeps idList.get(0) below from failing
		// and avoids building an empty IN () clause.
		if(idList == null || idList.isEmpty()) {
			return;
		}
		List<Map<String, StringWriter>> xmlFileList = new ArrayList(16); // 需要导出的XML文件
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("/****** HR WarnScene SQL ******/").append(STR_WRAP);

		// Appends the scene, warning object and permission statements in that order, filling both
		// sqlBuilder and xmlFileList.
		this.generateWarnScenePreSQL(idList, xmlFileList, sqlBuilder);

		// The ISV id prefixes the file name, and when it equals the literal checked below it is
		// shortened to kd.
		String isv = ISVService.getISVInfo().getId();
		if ("kingdee".equals(isv)) {
			isv = "kd";
		}
		//kd_1.5.274_hrcs_warn_scene_initsql_1451497266024302592_04.sql
		String sqlFileName = String.format("%s_%s_%s_%s_04.sql", isv, "1.5.274", "hrcs_warn_scene_initsql", idList.get(0));
		// Only the first id names the file, e.g. ids [7, 9] give
		// <isv>_<version>_hrcs_warn_scene_initsql_7_04.sql, so exports that start with the same id
		// get the same name.
		try {
			InputStream ins = new ByteArrayInputStream(sqlBuilder.toString().getBytes(StandardCharsets.UTF_8));
			// This is a hand-written form of try-with-resources: t remembers the primary failure,
			// so a failing close is attached to it as suppressed instead of replacing it.
			Throwable t = null;
			try{
				exportFile(listPlugIn, ins, sqlFileName);
				// XML side files are exported after the script, each as its own download.
				exportXmlFile(listPlugIn, xmlFileList);
			}catch (Throwable th){
				t = th;
				throw th;
			}finally{
				if (ins != null) {
					if(t != null){
						try{
							ins.close();
						}catch (Throwable tw){
							t.addSuppressed(tw);
						}
					}else{
						ins.close();
					}
				}
			}
		} catch (Exception e) {
			// Checked and runtime failures from saving or closing are wrapped as a download
			// failure; Errors pass out unwrapped because only Exception is caught.
			throw new KDException(e, BosErrorCode.downloadFailed, new Object[] {String.format("KSQLExpPlugin error:%s.", e.getMessage())});
		}

	}

	/**
	 *  生成预警场景相关的预制sql
	 * @param idList
	 * @param xmlFileList
	 * @param sqlBuilder
	 */
	private void generateWarnScenePreSQL(List<Long> idList, List<Map<String, StringWriter>> xmlFileList, StringBuilder sqlBuilder) {
		//生成的sql
		List<Map<String, Object>> listSqlMap = generateWarnScenePreSQL(idList);
		// Each map holds statement text under sql and may hold a file-name-to-content map under
		// xml, which is queued for exportXmlFile.
		for(Map<String, Object> map : listSqlMap){
			sqlBuilder.append(map.get("sql")).append(STR_WRAP);
			if(map.get("xml") != null){
				xmlFileList.add((Map<String, StringWriter>)map.get("xml"));
			}
		}
		//生成的sql
		listSqlMap = generateWarnEntityPreSQL(idList);
		for(Map<String, Object> map : listSqlMap){
			sqlBuilder.append(map.get("sql")).append(STR_WRAP);
			if(map.get("xml") != null){
				xmlFileList.add((Map<String, StringWriter>)map.get("xml"));
			}
		}
		//生成的sql
		listSqlMap = generateWarnSceneRCPreSQL(idList);
		for(Map<String, Object> map : listSqlMap){
			sqlBuilder.append(map.get("sql")).append(STR_WRAP);
			if(map.get("xml") != null){
				xmlFileList.add((Map<String, StringWriter>)map.get("xml"));
			}
		}
	}

	/**
	 * 生成HR预警方案预制脚本文件
	 * @param listPlugIn
	 * @param idList
	 */
	public void generateHRWarnSchemePreSQLFile(AbstractListPlugin listPlugIn, List<Long> idList) {
		// As with scenes, a null or empty list produces no download.
		if(idList == null || idList.size() < 1) {
			return;
		}
		List<Map<String, StringWriter>> xmlFileList = new ArrayList(16); // 需要导出的XML文件
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("/****** HR WarnScheme SQL ******/").append(STR_WRAP);

		List<Map<String, Object>> listSqlMap = generateWarnSchemePreSQL(idList);
		for(Map<String, Object> map : listSqlMap){
			sqlBuilder.append(map.get("sql")).append(STR_WRAP);
			if(map.get("xml") != null){
				xmlFileList.add((Map<String, StringWriter>)map.get("xml"));
			}
		}
		// The Long ids are joined with commas, e.g. [3, 5] gives 3,5, and placed straight into the
		// IN clauses.
		String splitIds = Joiner.on(",").join(idList);

		String warnSceneSql = "SELECT FWARNSCENEID FROM T_HRCS_WARNSCHEME WHERE FID IN (" + splitIds + ")";
		List<Long> warnSceneIdList = new ArrayList<>(10);
		// Reads the scene referenced by each selected scheme, so those scenes are exported
		// together with the schemes.
		DataSet warnSceneDataSet = HRDBUtil.queryDataSet("HRWarnPreSQLHelper.generateHRWarnSchemePreSQLFile",
				DBRoute.of("hr"), warnSceneSql, null);
		// This uses the same suppressed-exception pattern as the streams: the DataSet is always
		// closed, and a close failure never hides a read failure.
		Throwable warnSceneError = null;
		try {
			while(warnSceneDataSet.hasNext()){
				Row row = warnSceneDataSet.next();
				warnSceneIdList.add(row.getLong("FWARNSCENEID"));
			}
		} catch (Throwable throwable) {
			warnSceneError = throwable;
			throw throwable;
		} finally {
			if(warnSceneDataSet != null ){
				if(warnSceneError != null){
					try {
						warnSceneDataSet.close();
					}catch (Throwable th1){
						warnSceneError.addSuppressed(th1);
					}
				}else{
					warnSceneDataSet.close();
				}
			}
		}
		// 一并导出方案关联的预警场景
		if (warnSceneIdList.size() > 0) {
			// Scene ids are not deduplicated, so two schemes that point at one scene repeat that
			// id inside the IN lists.
			this.generateWarnScenePreSQL(warnSceneIdList, xmlFileList, sqlBuilder);
		}

		String isv = ISVService.getISVInfo().getId();
		if ("kingdee".equals(isv)) {
			isv = "kd";
		}
		// Scheme scripts are named with a yyyyMMddHHmmss export timestamp instead of an id.
		String sqlFileName = String.format("%s_%s_%s.sql", isv, "hrcs_warn_scheme_initsql",
				new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		try {
			InputStream ins = new ByteArrayInputStream(sqlBuilder.toString().getBytes(StandardCharsets.UTF_8));
			Throwable insError = null;
			try {
				exportFile(listPlugIn, ins, sqlFileName);
				exportXmlFile(listPlugIn, xmlFileList);
			} catch (Throwable throwable) {
				insError = throwable;
				throw throwable;
			} finally {
				if (ins != null) {
					if (insError != null) {
						try {
							ins.close();
						}catch (Throwable t){
							insError.addSuppressed(t);
						}
					} else {
						ins.close();
					}
				}
			}
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.downloadFailed, new Object[] {String.format("KSQLExpPlugin error:%s.", e.getMessage())});
		}

	}


	/**
	 *  生成预警对象预制sql
	 *  1、预警对象关联sql
	 *  2、预警对象实体sql
	 *  3、自定义计算字段sql
	 * @param idList
	 * @return
	 */
	private List<Map<String, Object>> generateWarnEntityPreSQL(List<Long> idList) {
		List<Map<String, Object>> listMap = new ArrayList<>(16);
		String splitIds = Joiner.on(",").join(idList);

		Map<String, Object> map;
		String exportFields;
		String whereCondition;
		String deleteConditionSql;
		// One builder produces every insert map in this method. The inserts are read from the hr
		// database when this method runs, while the delete texts only take effect when the
		// finished script is executed.
		PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
		// 1、预警对象关联sql
		// 预警对象关联--条件
		whereCondition = "FID IN (" +
				"SELECT FID FROM T_HRCS_WARNOBJECTRELATION WHERE FSOURCEID IN (" + splitIds + "))";
		//删除记录的语句
		map = Maps.newHashMapWithExpectedSize(1);
		// Condition rows are found through their relation's FID, so this delete is emitted before
		// the relation delete below; in the other order the subquery would have nothing left to
		// match.
		deleteConditionSql = "DELETE FROM T_HRCS_WARNOBJECTRELCON WHERE " + whereCondition + ";";
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		exportFields = "FID,FENTRYID,FSEQ,FLEFTPROP,FCOMPARETYPE,FRIGHTPROP,FRIGHTPROPTYPE,FRIGHTPROPVAL,FLOGICTYPE";
		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNOBJECTRELCON",
				exportFields, whereCondition, null, null);
		listMap.add(map);
		// 预警对象关联
		//删除记录的语句
		deleteConditionSql = "DELETE FROM T_HRCS_WARNOBJECTRELATION WHERE FSOURCEID IN (" + splitIds +");";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);
		exportFields = "FID,FENTITYID,FJOINTYPE,FJOINENTITYID,FSOURCE,FSOURCEID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME";
		whereCondition = "FSOURCEID IN (" + splitIds +")";

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNOBJECTRELATION",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 2、预警对象实体sql
		// 预警对象实体--多语对象
		exportFields = "FID,FLOCALEID,FPKID,FENTITYNAME";
		// Only zh_CN translation rows are exported for warning object entities.
		whereCondition = "FID IN (SELECT FID FROM T_HRCS_WARNOBJECTENTITY WHERE FSOURCEID IN (" +
				splitIds + ")) AND FLOCALEID='zh_CN'";
		//删除记录的语句
		// Like the condition rows, translation rows are found through their parent's FID, so they
		// are deleted and inserted before the object entity rows are replaced.
		deleteConditionSql = "DELETE FROM T_HRCS_WARNOBJECTENTITY_L WHERE " + whereCondition + ";";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNOBJECTENTITY_L",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 预警对象实体
		//删除记录的语句
		deleteConditionSql = "DELETE FROM T_HRCS_WARNOBJECTENTITY WHERE FSOURCEID IN (" + splitIds +");";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);
		exportFields = "FID,FENTITYNUMBER,FENTITYALIAS,FTYPE,FENTITYNAME,FLONGNUMBER,FVERSION,FSOURCEID,FSOURCE,FISCORE,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FINDEX";
		whereCondition = "FSOURCEID IN (" + splitIds +")";

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNOBJECTENTITY",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 3、自定义计算字段sql
		// 自定义计算字段--多语对象
		exportFields = "FID,FLOCALEID,FPKID,FNAME";
		whereCondition = "FID IN (SELECT FID FROM T_HRCS_WARNCALFIELD WHERE FSOURCEID IN (" +
				splitIds + ")) AND FLOCALEID='zh_CN'";
		//删除记录的语句
		deleteConditionSql = "DELETE FROM T_HRCS_WARNCALFIELD_L WHERE " + whereCondition + ";";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNCALFIELD_L",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 自定义计算字段参数--引用其他字段
		exportFields = "FID,FENTRYID,FSEQ,FREFTYPE,FREFFIELDALIAS,FREFCALFIELDID";
		// Referenced-field and plugin parameter rows have no source column of their own, so they
		// are reached through the calculated field FID.
		whereCondition = "FID IN (SELECT FID FROM T_HRCS_WARNCALFIELD WHERE FSOURCEID IN (" +
				splitIds + "))";
		//删除记录的语句
		deleteConditionSql = "DELETE FROM T_HRCS_WARNCALREFFIELD WHERE " + whereCondition + ";";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNCALREFFIELD",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 自定义计算字段参数--插件
		exportFields = "FID,FENTRYID,FSEQ,FPARAMNUMBER,FINPARAMFIELDALIAS";
		whereCondition = "FID IN (SELECT FID FROM T_HRCS_WARNCALFIELD WHERE FSOURCEID IN (" +
				splitIds + "))";
		//删除记录的语句
		deleteConditionSql = "DELETE FROM T_HRCS_WARNCALPLUGINPARAM WHERE " + whereCondition + ";";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNCALPLUGINPARAM",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 自定义计算字段
		exportFields = "FID,FNUMBER,FNAME,FTYPE,FVALUETYPE,FCONTROLTYPE,FEXPR,FVIEWEXPR,FSOURCE,FORDER,FISSELECTED,FCALMETHOD,FHIDEFIELD,FSOURCEID,FSERVICECLASS,FCONFWAY,FPLUGINSERVICE,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FINDEX";
		// The same condition drives both the delete and the insert, so the script clears all
		// calculated fields of these sources before re-inserting the exported ones. The child
		// deletes above find their rows through these FIDs, so this delete comes after them.
		whereCondition = "FSOURCEID IN (" + splitIds +")";

		//删除记录的语句
		deleteConditionSql = "DELETE FROM T_HRCS_WARNCALFIELD WHERE " + whereCondition + ";";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNCALFIELD",
				exportFields, whereCondition, null, null);
		listMap.add(map);
		// Statements are returned in emission order, and callers append them unchanged, so list
		// order is script order.
		return listMap;
	}

	/**
	 *  预警场景
	 * @param idList
	 * @return
	 */
	private List<Map<String, Object>> generateWarnScenePreSQL(List<Long> idList) {
		List<Map<String, Object>> listMap = new ArrayList<>(16);
		String exportFields = "FID,FNUMBER,FNAME,FSTATUS,FENABLE,FSIMPLENAME,FDESCRIPTION,FBIZAPPID,FWARNOBJTPLID,FOWNERID,FCOMMONCONDITION,FDATAFILTER,FFROMENTIYID,FPERMRC,FWARNFROMENTIY,FWARNBIZAPPID,FCREATORID,FMODIFIERID,FCREATETIME,FMODIFYTIME,FMASTERID,FINDEX,FISSYSPRESET,FDISABLERID,FDISABLEDATE";
		String splitIds = Joiner.on(",").join(idList);
		String whereCondition = "FID IN (" + splitIds + ")";

		//生成的sql
		PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
		// Scene rows are selected directly by FID, and this list holds insert maps only.
		Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNSCENE",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 多语对象
		String multiLanExportFields = "FID,FLOCALEID,FPKID,FNAME,FSIMPLENAME,FDESCRIPTION";
		// Translation rows share the scene FID and are limited to zh_CN.
		String multiLanWhereCondition = "FID IN (" + splitIds + ") AND FLOCALEID='zh_CN'";
		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNSCENE_L",
				multiLanExportFields, multiLanWhereCondition, null, null);
		listMap.add(map);
		return listMap;
	}


	/**
	 * 预警场景--行权限
	 */
	private List<Map<String, Object>> generateWarnSceneRCPreSQL(List<Long> idList) {
		List<Map<String, Object>> listMap = new ArrayList<>(16);
		PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
		String exportFields = "FID,FENTRYID,FSEQ,FWARNENTITYPERM,FFIELDNAME,FFIELDALIAS,FFIELDPATH,FVALUETYPE,FENTITYNUMBER";
		String splitIds = Joiner.on(",").join(idList);
		// Both permission tables hang off the scene by FID, so each gets a delete followed by a
		// fresh insert.
		String whereCondition = "FID IN (" + splitIds + ")";


		//删除记录的语句
		String deleteConditionSql = "DELETE FROM T_HRCS_WARNRCPERM WHERE " + whereCondition + ";";
		Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNRCPERM",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 预警场景--数据权限--多语对象
		// Found through the entry rows' FENTRYID, so deleted before those rows are replaced.
		exportFields = "FENTRYID,FLOCALEID,FPKID,FDATAPERMNAME";
		whereCondition = "FENTRYID IN (SELECT FENTRYID FROM T_HRCS_WARNDATAPERM WHERE FID IN (" +
				splitIds + ")) AND FLOCALEID='zh_CN'";
		//删除记录的语句
		deleteConditionSql = "DELETE FROM T_HRCS_WARNDATAPERM_L WHERE " + whereCondition + ";";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNDATAPERM_L",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		//预警场景--数据权限
		exportFields = "FENTRYID,FID,FSEQ,FFIELDNAME,FFIELDALIAS,FFIELDPATH,FVALUETYPE,FENTITYNUMBER,FWARNPERMTYPE,FWARNDATAPERM,FDATAPERMNAME";
		whereCondition = "FID IN (" + splitIds + ")";

		//删除记录的语句
		deleteConditionSql = "DELETE FROM T_HRCS_WARNDATAPERM WHERE " + whereCondition + ";";
		map = Maps.newHashMapWithExpectedSize(1);
		map.put("sql", deleteConditionSql);
		listMap.add(map);

		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNDATAPERM",
				exportFields, whereCondition, null, null);
		listMap.add(map);
		return listMap;
	}

	/**
	 * 生成预警方案sql
	 * @param idList
	 * @return
	 */
	private List<Map<String, Object>> generateWarnSchemePreSQL(List<Long> idList) {
		List<Map<String, Object>> listMap = new ArrayList<>(16);
		String exportFields = "FID,FNUMBER,FNAME,FSTATUS,FENABLE,FCREATEORGID,FORGID,FUSEORGID,FCTRLSTRATEGY,FSIMPLENAME,FDESCRIPTION,FPUSHCHANNELS,FMERGEWAY,FMERGEDIMENSION,FISMERGE,FRECEIVER,FMSGTITLE,FMSGMAIN,FMSGCONTENT,FJUMPHANDLE,FWARNSCENEID,FBIZAPPID,FISOPEN,FSTARTDATE,FENDDATE,FREPEATPERIOD,FWEEKDAY,FMONTHDAY,FYEARDAY,FJOBID,FPLANID,FMONITORTIME,FCREATORID,FMODIFIERID,FCREATETIME,FMODIFYTIME,FMASTERID,FINDEX,FISSYSPRESET,FDISABLERID,FDISABLEDATE,FSOURCEDATAID,FBITINDEX,FSOURCEBITINDEX,FBASECONDITION,FPUSHCHANNEL,FRECEIVERPROP,FISMERGEMSG";
		String splitIds = Joiner.on(",").join(idList);
		String whereCondition = "FID IN (" + splitIds + ")";

		//生成的sql
		PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
		// Scheme rows are exported by FID. The caller reads FWARNSCENEID of the same rows
		// separately to pull in the related scenes.
		Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNSCHEME",
				exportFields, whereCondition, null, null);
		listMap.add(map);

		// 多语对象
		String multiLanExportFields = "FID,FLOCALEID,FPKID,FNAME,FSIMPLENAME,FDESCRIPTION";
		String multiLanWhereCondition = "FID IN (" + splitIds + ") AND FLOCALEID='zh_CN'";
		//生成的sql
		map = builder.genInsertSQLScript(DBRoute.of("hr"),
				"T_HRCS_WARNSCHEME_L",
				multiLanExportFields, multiLanWhereCondition, null, null);
		listMap.add(map);
		return listMap;
	}

	/**
	 * 导出XML 文件
	 * @param listPlugIn
	 * @param xmlFileList
	 */
	private void exportXmlFile(AbstractListPlugin listPlugIn, List<Map<String, StringWriter>> xmlFileList) {
		// Every entry of every queued map becomes one download, each with its own stream and
		// timestamped name.
		for(Map<String, StringWriter> longTextDataFile : xmlFileList) {
			for(Map.Entry<String, StringWriter> entry : longTextDataFile.entrySet()){
				StringWriter sw = entry.getValue();
				// Content is encoded as UTF-8, the same as the SQL script.
				byte[] xmlByteArray = sw.toString().getBytes(StandardCharsets.UTF_8);

				try {
					InputStream inputStream = new ByteArrayInputStream(xmlByteArray);
					Throwable t = null;
					try{
						String fileName = getXmlFileName(entry);
						exportFile(listPlugIn, inputStream, fileName);
					}catch (Throwable th){
						t = th;
						throw th;
					}finally{
						if(inputStream != null){
							if(t != null){
								try {
									inputStream.close();
								}catch (Throwable tw){
									t.addSuppressed(tw);
								}
							}else{
								inputStream.close();
							}
						}
					}
				} catch (Exception e) {
					// A failure here ends the loop, so files later in the list are not exported.
					throw new KDException(e, BosErrorCode.downloadFailed, new Object[] {String.format("KSQLExpPlugin error:%s.", e.getMessage())});
				}
			}
		}
	}

	private String getXmlFileName(Map.Entry<String, StringWriter> entry) {
		//文件名_当前时间.xml
		String curDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String xmlFileName = entry.getKey();
		// The key must contain a dot, since a key without one makes substring throw. Everything
		// from the last dot on is replaced, e.g. a.b.txt becomes a.b_<yyyyMMddHHmmss>.xml.
		xmlFileName = xmlFileName.substring(0, xmlFileName.lastIndexOf('.')) + "_" + curDate + ".xml";
		return xmlFileName;
	}

	/**
	 * 导出文件
	 * @param listPlugIn
	 * @param ins
	 * @param fileName
	 */
	private void exportFile(AbstractListPlugin listPlugIn, InputStream ins, String fileName) {
		// The stream is stored in the temporary file cache, and the returned URL is opened in the
		// list plugin's view so the user receives the file.
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, ins, 5000);
		listPlugIn.getView().openUrl(url);
	}
}
