/*
 * Wraps calls to the remote web service ExamJsonService.asmx: each public method packs its
 * arguments into a name-to-value map, sends it through the shared SoapWebServiceUtil with a remote
 * operation name, and turns the reply text into entities, id lists, flags or strings. Most replies
 * are JSON arrays read with org.json, others are bracketed pairs or triples cut apart by splitPair
 * and splitTriple, and a few are read as plain numbers or booleans through TypeConvert. A null
 * reply, an empty string or the text anyType{} counts as no data, but methods differ on whether
 * that gives null, an empty collection, zero or an empty string. The transport is a static field
 * set by the constructor, so an instance must be created before any call, and all instances share
 * the transport created last. The district-aware update queries take a StringBuilder holding the
 * last update time and replace it with the server's time only after the reply has parsed.
 */
package com.android.net;

import android.annotation.SuppressLint;
import android.util.Log;

import com.android.common.util.TypeConvert;
import com.android.entity.CourseChapterEntity;
import com.android.entity.CourseClassEntity;
import com.android.entity.CourseEntity;
import com.android.entity.CourseOutlineEntity;
import com.android.entity.CourseSubClassEntity;
import com.android.entity.CourseSubjectEntity;
import com.android.entity.CusSettingEntity;
import com.android.entity.DistrictEntity;
import com.android.entity.MessageEntity;
import com.android.entity.PhotoADEntity;
import com.android.entity.SerialTypeEntity;
import com.android.entity.ServerExchangeItemEntity;
import com.android.entity.SimulationPaperDetailEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.entity.TableImageEntity;
import com.android.entity.UserEntity;
import com.android.entity.WriteNoteEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static transport: every method builds a fresh property map per call, so
 * one instance can serve many requests in sequence, and each method is independent of the others
 * except where one's output (such as chapter or subject id lists) is meant to be fed into
 * another's input.
 */
@SuppressLint("DefaultLocale")
public class ExamWebServiceUtil {
	
	/**
	 * Passed as the first argument of every getRespondData call in this class, so all operations
	 * go to this one endpoint.
	 */
	private static final String SERVICENAME = "ExamJsonService.asmx";
	/**
	 * Log tag for the raw reply text that GetServerTime and several parsers write with Log.i.
	 */
	private static final String TAG = "ClientDataExchange";
	/**
	 * Static, so it is shared by every instance and by every thread that uses this class; it stays
	 * null until the first constructor call, and any method called before that throws
	 * NullPointerException.
	 */
	private static SoapWebServiceUtil service = null;
	
	/**
	 * Each construction replaces the shared transport with a new one, so earlier instances also
	 * switch to it.
	 */
	public ExamWebServiceUtil(){
		service = new SoapWebServiceUtil();
	}
	
	/***
	 * 获取服务器时间
	 * @return
	 * @throws Exception
	 */
	public String GetServerTime() throws Exception{
		// A null reply throws NullPointerException at the log line below, which the caller sees
		// through the throws clause; otherwise the reply's text form is returned unchanged.
		Object soapObject = service.getRespondData(SERVICENAME, "GetServerTime", null);
		Log.i(TAG, soapObject.toString());
		return soapObject.toString();
	}
	
	/***
	 * 查看是否能往服务器通讯
	 * @param timeout 通讯超时时间
	 * @return
	 */
	public boolean CheckIsOnline(int timeout){
		boolean online = false;
		try {
			// Uses the overload that takes a timeout, so the check can fail fast; any exception
			// from the request or from the null check below is printed and swallowed, giving false
			// rather than propagating.
			Object soapObject = service.getRespondData(SERVICENAME, "GetServerTime", null,timeout);
			// Called only so a null reply throws and leaves online false.
			soapObject.toString();
			online = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return online;
	}
	
	/***
	 * 检查课程是否有更新数据
	 * @param courseid 课程编号
	 * @param coursetype 课程类型。0-模拟考试 1-真实考试
	 * @param updateobj 是否有更新数据或节点  0-有更新数据; 1-有更新章节; 2-有更新科目节点; 3-有更新科目
	 * @param lastdate 上次更新数据的时间
	 * @return
	 */
	public boolean CheckCourseHadNewUpdate(int courseid,int coursetype,int updateobj, String lastdate) throws Exception{
		// The ints go into the map boxed as Integer, not as strings as in the later update
		// queries; the reply is turned into a boolean by TypeConvert.toBool.
		HashMap<String,Object> hmProperty = new HashMap<String,Object>();
		hmProperty.put("courseid", courseid);
		hmProperty.put("coursetype", coursetype);
		hmProperty.put("updateobj", updateobj);
		hmProperty.put("lastdate", lastdate);
		Object soapObject = service.getRespondData(SERVICENAME, "CheckCourseHadNewUpdate", hmProperty);
		return TypeConvert.toBool(soapObject);
	}
	
	/***
	 * 获取服务器的基本资料表的更新下载情况(itemname都为空)
	 * @return key:id，value:更新下载时间
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,ServerExchangeItemEntity> LoadRemoteBaseItemChangeList() throws Exception{
		// Returns null both when the reply is null and when it is empty or anyType{}; a caller
		// must treat null as no data, not as an error.
		HashMap<Integer,ServerExchangeItemEntity> hmItem = null;
		Object soapObject = service.getRespondData(SERVICENAME, "LoadRemoteBaseItemChangeList", null);
		if(soapObject == null){
			return hmItem;
		}
		hmItem = new HashMap<Integer,ServerExchangeItemEntity>();
		String xml = soapObject.toString();
		// The map is created just before this check, but both empty cases reset it to null, so an
		// empty reply and a null reply look the same to the caller.
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) {
			hmItem = null;
			return hmItem;
		}
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			JSONObject jsonObj = jsonObjs.getJSONObject(i);
			ServerExchangeItemEntity item = new ServerExchangeItemEntity();
			item.setId(jsonObj.getInt("id"));
			// The remote list carries only ids and dates, so the name is always set to an empty
			// string here.
			item.setItemname("");
			item.setUpdatedate(getJsonString(jsonObj,"dupdatedate"));
			item.setDeletedate(getJsonString(jsonObj,"ddeletedate"));
			// Keyed by the server id; if two rows share an id, the later row replaces the earlier
			// one.
			hmItem.put(item.getId(), item);
		}
		return hmItem;
	}
	
	/***
	 * 加载服务器的基本表的更新数据
	 * @param itemName 基本资料表名称<例如：district>
	 * @param lastUpdateDate 上次更新数据的时间
	 * @return 返回：主键 和资料实体对象的关联集合
	 */
	@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
	public HashMap<String,Object> LoadBaseItemUpdateNewData(String itemName, String lastUpdateDate) throws Exception{
		// The itemName chooses both the remote table and which parser branch below runs; the match
		// is case-insensitive, so course and COURSE behave the same.
		HashMap<String,Object> hmItem = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("itemName", itemName);
		htProperty.put("lastUpdateDate", lastUpdateDate);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadBaseItemUpdateNewData", htProperty);
		// Null and empty replies return null, while a parsed reply always returns a map, even if
		// the array is empty or the item name matches no branch.
		if(soapObject == null){ return hmItem; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return hmItem; }
		Log.i(TAG, xml);
		hmItem = new HashMap<String,Object>();
		JSONArray jsonObjs = new JSONArray(xml);
		// Each branch builds one entity type from its own column names; getInt, getBoolean and
		// getDouble throw JSONException when a column is missing or not convertible, which aborts
		// the whole load.
		if(itemName.equalsIgnoreCase("courseclass")){
			CourseClassEntity item = null;
			JSONObject jsonObj = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				jsonObj = jsonObjs.getJSONObject(i);
				item = new CourseClassEntity();
				item.setClassid(jsonObj.getInt("iclassid"));
				item.setCoursecname(getJsonString(jsonObj,"ccoursecname"));
				item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj,"dchangedate")));
				item.setIndex(jsonObj.getInt("iindex"));
				item.setStopflag(jsonObj.getBoolean("bstopflag"));
				item.setSubjecttypes(getJsonString(jsonObj,"csubjecttypes"));
				// All branches key the map by a string: numeric ids are converted with
				// TypeConvert.toString, text keys such as a district code or setting name are used
				// as they are.
				hmItem.put(TypeConvert.toString(item.getClassid()), item);
			}
		} else if(itemName.equalsIgnoreCase("coursesubclass")){
			CourseSubClassEntity item = null;
			JSONObject jsonObj = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				jsonObj = jsonObjs.getJSONObject(i);
				item = new CourseSubClassEntity();
				item.setSubclassid(jsonObj.getInt("isubclassid"));
				item.setSubclassname(getJsonString(jsonObj,"csubclassname"));
				item.setClassid(jsonObj.getInt("iclassid"));
				item.setIndex(jsonObj.getInt("iindex"));
				item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj,"dchangedate")));
				item.setStopflag(jsonObj.getBoolean("bstopflag"));
				hmItem.put(TypeConvert.toString(item.getSubclassid()), item);
			}
		} else if(itemName.equalsIgnoreCase("course")){
			// These two flags let the same parser read replies with or without the optional
			// columns.
			boolean hadBuyURL = false;
			boolean hadTypsCount = false;
			CourseEntity item = null;
			JSONObject jsonObj = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				jsonObj = jsonObjs.getJSONObject(i);
				// Whether the optional columns exist is decided once from row 0 and then applied
				// to every row, so a later row lacking them makes getJsonString throw.
				if(i == 0){
					hadBuyURL = jsonObj.has("cbuyurl");
					hadTypsCount = jsonObj.has("ctypscount");
				}
				item = new CourseEntity();
				item.setCourseid(jsonObj.getInt("icourseid"));
				item.setClassid(jsonObj.getInt("iclassid"));
				item.setSubclassid(jsonObj.getInt("isubclassid"));
				item.setCoursename(getJsonString(jsonObj,"ccoursename"));
				item.setAllowtest(jsonObj.getBoolean("ballowtest"));
				item.setTotalprice(jsonObj.getInt("itotalprice"));
				item.setChapterprice(jsonObj.getInt("ichapterprice"));
				item.setRetailprice(jsonObj.getInt("iretailprice"));
				item.setIndex(jsonObj.getInt("iindex"));
				item.setMemo(getJsonString(jsonObj,"cmemo"));
				item.setStopflag(jsonObj.getBoolean("bstopflag"));
				item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj,"dchangedate")));
				item.setCreateperson("");
				item.setCreatedate(TypeConvert.toDate(getJsonString(jsonObj,"dcreatedate")));
				item.setChapterchange(TypeConvert.toDate(getJsonString(jsonObj,"dchapterchange")));
				item.setSubjectchange(TypeConvert.toDate(getJsonString(jsonObj,"dsubjectchange")));
				item.setOutlinechange(TypeConvert.toDate(getJsonString(jsonObj,"doutlinechange")));
				item.setChapterdelete(TypeConvert.toDate(getJsonString(jsonObj,"dchapterdelete")));
				item.setSubjectdelete(TypeConvert.toDate(getJsonString(jsonObj,"dsubjectdelete")));
				item.setOutlinedelete(TypeConvert.toDate(getJsonString(jsonObj,"doutlinedelete")));
				item.setDistrict(jsonObj.getBoolean("bdistrict"));
				// The buy-URL flag also governs the exam date column, so cexamdate is read only
				// when cbuyurl was present in row 0.
				if(hadBuyURL){
					item.setBuyurl(getJsonString(jsonObj,"cbuyurl"));
					item.setExamdate(getJsonString(jsonObj,"cexamdate"));
				}
				if(hadTypsCount){
					item.setTypscount(getJsonString(jsonObj,"ctypscount"));
				}
				hmItem.put(TypeConvert.toString(item.getCourseid()), item);
			}
		} else if(itemName.equalsIgnoreCase("coursechapter")){
			CourseChapterEntity item = null;
			JSONObject jsonObj = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				jsonObj = jsonObjs.getJSONObject(i);
				item = new CourseChapterEntity();
				item.setChapterid(jsonObj.getInt("ichapterid"));
				item.setCourseid(jsonObj.getInt("icourseid"));
				item.setChaptercode(getJsonString(jsonObj,"cchaptercode"));
				item.setType(jsonObj.getInt("itype"));
				item.setChaptername(getJsonString(jsonObj,"cchaptername"));
				item.setEndgrade(jsonObj.getBoolean("bendgrade"));
				item.setGrade(jsonObj.getInt("igrade"));
				item.setMemo(getJsonString(jsonObj,"cmemo"));
				item.setAllowtest(jsonObj.getBoolean("ballowtest"));
				item.setStopflag(jsonObj.getBoolean("bstopflag"));
				item.setCount(jsonObj.getInt("icount"));
				item.setExamtime(jsonObj.getInt("iexamtime"));
				item.setDcname(getJsonString(jsonObj,"cdcname"));
				// Chapters arrive marked as not downloaded; the flag is local state, not a server
				// column.
				item.setDownload(false);
				item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj,"dchangedate")));
				hmItem.put(TypeConvert.toString(item.getChapterid()), item);
			}
		} else if(itemName.equalsIgnoreCase("district")){
			DistrictEntity item = null;
			JSONObject ojs = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				ojs = jsonObjs.getJSONObject(i);
				item = new DistrictEntity();
				item.setDccode(getJsonString(ojs,"cdccode"));
				item.setDcname(getJsonString(ojs,"cdcname"));
				item.setEndgrade(ojs.getBoolean("bendgrade"));
				item.setGrade(ojs.getInt("igrade"));
				item.setMemo(getJsonString(ojs,"cmemo"));
				item.setChangedate(TypeConvert.toDate(getJsonString(ojs,"dchangedate")));
				// District rows are keyed by their code text, so two rows with the same code keep
				// only the later one.
				hmItem.put(item.getDccode(), item);
			}
		} else if(itemName.equalsIgnoreCase("sys_cussetting")){
			CusSettingEntity item = null;
			JSONObject ojs = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				ojs = jsonObjs.getJSONObject(i);
				item = new CusSettingEntity();
				item.setName(getJsonString(ojs,"cname"));
				item.setValue(getJsonString(ojs,"cvalue"));
				item.setChangedate(TypeConvert.toDate(getJsonString(ojs,"dchangedate")));
				hmItem.put(item.getName(), item);
			}
		} else if(itemName.equalsIgnoreCase("serialcodetype")){
			SerialTypeEntity item = null;
			JSONObject ojs = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				ojs = jsonObjs.getJSONObject(i);
				item = new SerialTypeEntity();
				item.setTypeCode(getJsonString(ojs,"ctypecode"));
				item.setTypeName(getJsonString(ojs,"ctypename"));
				item.setPeriod(ojs.getInt("iperiod"));
				item.setUnit(getJsonString(ojs,"cunit"));
				item.setMonth(ojs.getInt("imonth"));
				item.setPrice(ojs.getDouble("dprice"));
				item.setChangedate(TypeConvert.toDate(getJsonString(ojs,"dchangedate")));
				hmItem.put(item.getTypeCode(), item);
			}
		} else if(itemName.equalsIgnoreCase("sys_message")){
			MessageEntity item = null;
			JSONObject ojs = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				ojs = jsonObjs.getJSONObject(i);
				item = new MessageEntity();
				item.setMsgid(getJsonString(ojs,"cmsgid"));
				item.setMsgtitle(getJsonString(ojs,"cmsgtitle"));
				item.setMsgurl(getJsonString(ojs,"cmsgurl"));
				item.setType(getJsonString(ojs,"ctype"));
				item.setIndex(ojs.getInt("iindex"));
				item.setStopflag(ojs.getBoolean("bstopflag"));
				item.setChangedate(TypeConvert.toDate(getJsonString(ojs,"dchangedate")));
				item.setCourseid(ojs.getInt("icourseid"));
				item.setStartdate(TypeConvert.toDate(getJsonString(ojs,"dstartdate")));
				item.setEnddate(TypeConvert.toDate(getJsonString(ojs,"denddate")));
				hmItem.put(item.getMsgid(), item);
			}
		} else if(itemName.equalsIgnoreCase("sys_photoad")){
			PhotoADEntity item = null;
			JSONObject ojs = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				ojs = jsonObjs.getJSONObject(i);
				item = new PhotoADEntity();
				item.setPaid(ojs.getInt("ipaid"));
				item.setPatitle(getJsonString(ojs,"cpatitle"));
				// The image arrives as Base64 text in pimage and is decoded to a bitmap during
				// parsing, so a large advert costs memory here rather than when it is shown.
				item.setImage(TypeConvert.Base642Bitmap(getJsonString(ojs,"pimage")));
				item.setUrl(getJsonString(ojs,"curl"));
				item.setExtname(getJsonString(ojs,"cextname"));
				item.setStopflag(ojs.getBoolean("bstopflag"));
				item.setChangedate(TypeConvert.toDate(getJsonString(ojs,"dchangedate")));
				item.setStartdate(TypeConvert.toDate(getJsonString(ojs,"dstartdate")));
				item.setEnddate(TypeConvert.toDate(getJsonString(ojs,"denddate")));
				hmItem.put(TypeConvert.toString(item.getPaid()), item);
			}
		}
		// For an item name matching no branch, the parsed array is ignored and an empty map is
		// returned.
		return hmItem;
	}
	
	/***
	 * 获取数据库图片
	 * @param tableName
	 * @param sourceId
	 * @return
	 */
	public TableImageEntity LoadTableImage(String tableName, String sourceId) throws Exception{
		// Returns only the first image row; a null, empty or anyType{} reply, or an empty array,
		// gives null.
		TableImageEntity item = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("tableName", tableName);
		hmProperty.put("sourceId", sourceId);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadTableImage", hmProperty);
		if(soapObject == null){ return item; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return item; }
		Log.i(TAG, xml);
		JSONArray jsonObjs = new JSONArray(xml);
		// Guards getJSONObject(0), which would throw on an empty array.
		if(jsonObjs.length() == 0){ return item; }
		JSONObject jsonObj = jsonObjs.getJSONObject(0);
		// Source id and table name come from the arguments, not from the reply, since the reply is
		// not read for them.
		item = new TableImageEntity();
		item.setSourceid(sourceId);
		item.setTblname(tableName);
		item.setExtname(getJsonString(jsonObj,"cextname"));
		item.setImage(TypeConvert.Base642Bitmap(getJsonString(jsonObj,"pimage")));
		return item;
	}
	
	/***
	 * 获取数据库图片
	 * @param tableName
	 * @param sourceId
	 * @return
	 */
	public HashMap<String,TableImageEntity> LoadTableImageList(String tableName, String sourceId) throws Exception{
		// Calls the same remote operation as LoadTableImage but keeps every row instead of only
		// the first.
		HashMap<String,TableImageEntity> hmItem = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("tableName", tableName);
		hmProperty.put("sourceId", sourceId);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadTableImage", hmProperty);
		if(soapObject == null){ return hmItem; }
		// Unlike most loaders here, the map exists before the empty-reply check, so an empty or
		// anyType{} reply gives an empty map while only a null reply gives null.
		hmItem = new HashMap<String,TableImageEntity>();
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return hmItem; }
		Log.i(TAG, xml);
		JSONArray jsonObjs = new JSONArray(xml);
		TableImageEntity item = null;
		JSONObject ojs = null;
		for(int i = 0; i < jsonObjs.length(); i ++){
			ojs = jsonObjs.getJSONObject(i);
			item = new TableImageEntity();
			item.setSourceid(sourceId);
			item.setTblname(tableName);
			item.setExtname(getJsonString(ojs,"cextname"));
			item.setImage(TypeConvert.Base642Bitmap(getJsonString(ojs,"pimage")));
			// Rows are keyed by their position as text, so three rows give keys "0", "1" and "2"
			// in reply order.
			hmItem.put(String.valueOf(i), item);
		}
		return hmItem;
	}
	
	/***
	 * 获取模拟课程章节的更新节点数据
	 * @param courseid 课程编号
	 * @param coursetype 课程类型。0-模拟考试 1-真实考试
	 * @param lastUpdateDate 上次更新时间
	 * @return 返回：更新章节编号集合
	 */
	public List<Integer> LoadNewCourseChapter(int courseid, int coursetype, String lastUpdateDate) throws Exception{
		// Returns the ids of chapters changed since lastUpdateDate, or null when the reply is null
		// or empty; unlike the district variants it does not report a new server time.
		List<Integer> lst = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		// The ids go as strings here, while CheckCourseHadNewUpdate sends the same kind of values
		// as Integer.
		htProperty.put("courseId", String.valueOf(courseid));
		htProperty.put("courseType", String.valueOf(coursetype));
		htProperty.put("lastUpdateDate", lastUpdateDate);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadNewCourseChapter", htProperty);
		if(null == soapObject){return lst;}
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return lst; }
		lst = new ArrayList<Integer>();
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			JSONObject ojs = jsonObjs.getJSONObject(i);
			lst.add(ojs.getInt("ichapterid"));
		}
		return lst;
	}
	
	/***
	 * 获取模拟课程章节的更新节点数据
	 * @param courseid 课程编号
	 * @param coursetype 课程类型。0-模拟考试 1-真实考试
	 * @param district 地区参数 多地区用 | 隔开
	 * @param sblastUpdateDate 更新下载时间，返回时替换为服务器的更新时间
	 * @return 返回：更新章节编号集合
	 */
	public ArrayList LoadNewCourseChapter_HadDistrice(int courseid, int coursetype, String district,StringBuilder sblastUpdateDate) throws Exception{
		// The StringBuilder is both input and output: its current text is sent as the last update
		// time, and on success it is replaced with the time the server returns.
		ArrayList lst = null;
		String lastUpdateDate = sblastUpdateDate.toString();
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("courseId", String.valueOf(courseid));
		htProperty.put("courseType", String.valueOf(coursetype));
		htProperty.put("district", district);
		htProperty.put("lastUpdateDate", lastUpdateDate);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadNewCourseChapter_HadDistrice", htProperty);
		if(null == soapObject){
			return lst;
		}
		String xml = soapObject.toString();
		// Any occurrence of anyType{} in the reply, not just a reply equal to it, is taken as no
		// data, so a pair with an empty part returns null.
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}") || xml.indexOf("anyType{}") != -1) {
			return lst;
		}
		// The reply is expected as [<json array>,<time>]; splitPair cuts at the last comma, so
		// commas inside the array are kept in the first part.
		List<String> lstxml = this.splitPair(xml);
		if(lstxml.size() != 2) {
			return lst;
		}
		// Read before the array is parsed, but written back to the caller only after parsing
		// succeeds, so a JSONException leaves the caller's time unchanged.
		lastUpdateDate = lstxml.get(1);
		xml = lstxml.get(0);
		lst = new ArrayList();
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			JSONObject ojs = jsonObjs.getJSONObject(i);
			lst.add(ojs.getInt("ichapterid"));
		}
		// Clearing and appending mutates the caller's builder in place, which is how the new time
		// reaches the caller without a second return value.
		sblastUpdateDate.delete(0, sblastUpdateDate.length());
		sblastUpdateDate.append(lastUpdateDate);
		return lst;
	}
	
	/***
	 * 获取模拟课程科目组的更新节点数据
	 * @param courseid 课程编号
	 * @param coursetype 课程类型。0-模拟考试 1-真实考试
	 * @param district 地区参数 多地区用 | 隔开
	 * @param sblastUpdateDate 更新下载时间，返回时替换为服务器的更新时间
	 * @param isReturnEntity true-返回CourseSubjectEntity；false-返回科目编号
	 * @return 返回：<br/>
	 * 		List<CourseSubjectEntity> 或 <br/>
	 * 		科目编号集合
	 */
	public ArrayList LoadNewCourseSubject_HadDistrict(int courseid, int coursetype, String district,StringBuilder sblastUpdateDate, boolean isReturnEntity) throws Exception{
		// With isReturnEntity true the list holds CourseSubjectEntity objects, otherwise Integer
		// subject ids; callers must cast according to the flag they passed. The time handling is
		// the same as in LoadNewCourseChapter_HadDistrice.
		ArrayList lst = null;
		String lastUpdateDate = sblastUpdateDate.toString();
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("courseId", String.valueOf(courseid));
		htProperty.put("courseType", String.valueOf(coursetype));
		htProperty.put("district", district);
		htProperty.put("lastUpdateDate", lastUpdateDate);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadNewCourseSubjectGroup_HadDistrict", htProperty);
		if(null == soapObject){
			return lst;
		}
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}") || xml.indexOf("anyType{}") != -1) {
			return lst;
		}
		List<String> lstxml = this.splitPair(xml);
		if(lstxml.size() != 2) {
			return lst;
		}
		lastUpdateDate = lstxml.get(1);
		xml = lstxml.get(0);
		lst = new ArrayList();
		// The first part of the pair is either a JSON array or a compact text format; a leading [
		// selects JSON, anything else is read as pipe-separated rows.
		if(xml.startsWith("[")){
			JSONArray jsonObjs = new JSONArray(xml);
			// The presence of imaxid is decided from the first row for the whole array. An empty
			// array gives an empty list.
			JSONObject ojs = jsonObjs.optJSONObject(0);
			boolean hadmaxid = ojs != null && ojs.has("imaxid");
			int minid = 0, maxid = 0;
			int chapterid=0, subjecttype=0, index = 0, score = 0, answercount = 0;
			CourseSubjectEntity item = null;
			for(int i = 0; i < jsonObjs.length(); i ++){
				ojs = jsonObjs.getJSONObject(i);
				// With imaxid present, each row stands for a run of consecutive subject ids from
				// isubjectid to imaxid, all sharing one chapter, type, score and answer count.
				if(hadmaxid){
					minid = ojs.getInt("isubjectid");
					maxid = ojs.getInt("imaxid");
					if(isReturnEntity){
						chapterid = ojs.getInt("ichapterid");
						subjecttype = ojs.getInt("isubjecttype");
						index = ojs.getInt("iindex");
						score = ojs.getInt("iscore");
						answercount = ojs.getInt("ianswercount");
						// The index starts at the row's iindex and rises by one per subject; for a
						// row with isubjectid 101, imaxid 103 and iindex 5, this makes subjects
						// 101, 102 and 103 with indexes 5, 6 and 7.
						for(int j = minid; j <= maxid; j ++){
							item = new CourseSubjectEntity();
							item.setSubjectid(j);
							item.setChapterid(chapterid);
							item.setSubjecttype(subjecttype);
							item.setIndex(index++);
							item.setScore(score);
							item.setAnswercount(answercount);
							lst.add(item);
						}
					} else {
						// Ids only: the same example row adds 101, 102 and 103 as Integer values.
						for(int j = minid; j <= maxid; j ++){
							lst.add(j);
						}
					}
				} else {
					// Without imaxid each row is a single subject and its fields are copied as
					// given, with no range expansion.
					if(isReturnEntity){
						item = new CourseSubjectEntity();
						item.setSubjectid(ojs.getInt("isubjectid"));
						item.setChapterid(ojs.getInt("ichapterid"));
						item.setSubjecttype(ojs.getInt("isubjecttype"));
						item.setIndex(ojs.getInt("iindex"));
						item.setScore(ojs.getInt("iscore"));
						item.setAnswercount(ojs.getInt("ianswercount"));
						lst.add(item);
					} else {
						lst.add(ojs.getInt("isubjectid"));
					}
				}
			}
		} else {
			// 每行格式：minid,maxid,chapterid,subjecttype,index,score,answercount，行之间用 | 隔开
			String [] rows = xml.split("\\|");
			int chapterid=0,subjecttype=0,index=0,score=0,answercount=0;
			for(String row : rows){
				String [] cols = row.split(",");
				// A row without exactly seven fields stops reading all later rows; what was added
				// before stays in the list and the update time is still written back.
				if(cols.length != 7){ break; }
				int minid = TypeConvert.ToInt(cols[0]);
				int maxid = TypeConvert.ToInt(cols[1]);
				// A zero or negative bound, including a field that TypeConvert.ToInt turns into 0,
				// or a reversed range likewise ends the loop instead of skipping the row.
				if(minid <= 0 || maxid <= 0 || minid > maxid){ break; }
				if(isReturnEntity){
					chapterid = TypeConvert.ToInt(cols[2]);
					subjecttype = TypeConvert.ToInt(cols[3]);
					index = TypeConvert.ToInt(cols[4]);
					score = TypeConvert.ToInt(cols[5]);
					answercount = TypeConvert.ToInt(cols[6]);
					CourseSubjectEntity item = null;
					for(int i = minid; i <= maxid; i ++){
						item = new CourseSubjectEntity();
						item.setSubjectid(i);
						item.setChapterid(chapterid);
						item.setSubjecttype(subjecttype);
						item.setIndex(index++);
						item.setScore(score);
						item.setAnswercount(answercount);
						lst.add(item);
					}
				} else {
					for(int i = minid; i <= maxid; i ++){
						lst.add(i);
					}
				}
			}
		}
		// Reached by both formats, so the caller's time is replaced even when the text format
		// stopped early at a malformed row.
		sblastUpdateDate.delete(0, sblastUpdateDate.length());
		sblastUpdateDate.append(lastUpdateDate);
		return lst;
	}
	
	/***
	 * 获取课程提纲的更新节点数据
	 * @param courseid 课程编号
	 * @param coursetype 课程类型。0-模拟考试 1-真实考试
	 * @param district 地区参数 多地区用 | 隔开
	 * @param sblastUpdateDate 更新下载时间，返回时替换为服务器的更新时间
	 * @return 返回：更新提纲编号集合
	 */
	public ArrayList LoadNewCourseOutline(int courseid, int coursetype, String district, StringBuilder sblastUpdateDate) throws Exception{
		// Same request and reply handling as the chapter variant, but reads outline ids from
		// ioutlineid.
		ArrayList lst = null;
		String lastUpdateDate = sblastUpdateDate.toString();
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("courseId", String.valueOf(courseid));
		htProperty.put("courseType", String.valueOf(coursetype));
		htProperty.put("district", district);
		htProperty.put("lastUpdateDate", lastUpdateDate);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadNewCourseOutline", htProperty);
		if(null == soapObject){ return lst; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}") || xml.indexOf("anyType{}") != -1) { return lst; }
		List<String> lstxml = this.splitPair(xml);
		if(lstxml.size() != 2) { return lst; }
		lastUpdateDate = lstxml.get(1);
		xml = lstxml.get(0);
		// The list is created only once the reply passes both the anyType{} check and the pair
		// split, so null means no usable reply and an empty list means a valid reply with no
		// outlines.
		lst = new ArrayList();
		JSONArray jsonObjs = new JSONArray(xml);
		JSONObject ojs = null;
		for(int i = 0; i < jsonObjs.length(); i ++){
			ojs = jsonObjs.getJSONObject(i);
			lst.add(ojs.getInt("ioutlineid"));
		}
		sblastUpdateDate.delete(0, sblastUpdateDate.length());
		sblastUpdateDate.append(lastUpdateDate);
		return lst;
	}
	
	/**
	 * 获取更新章节列表的信息
	 * @param courseid 课程编号
	 * @param lstChapterId 更新章节编号集合
	 * @return key：章节编号；value：CourseChapterEntity
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,CourseChapterEntity> LoadCourseChapterListInfo(int courseid,List<Integer> lstChapterId) throws Exception{
		// Fetches full chapter rows for the given ids and keys them by chapter id; a null reply
		// gives null and an empty one gives an empty map.
		CourseChapterEntity item = null;
		JSONObject jsonObj = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("courseId", courseid);
		// The ids go as one comma-separated string, for example 3, 5 and 9 as "3,5,9"; a null list
		// throws NullPointerException inside ArrayListToString.
		htProperty.put("lstChapterId", ArrayListToString(lstChapterId));
		Object soapObject = service.getRespondData(SERVICENAME, "LoadCourseChapterListInfo", htProperty);
		if(soapObject == null){ return null; }
		HashMap<Integer,CourseChapterEntity> hmItem = new HashMap<Integer,CourseChapterEntity>();
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return hmItem; }
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			jsonObj = jsonObjs.getJSONObject(i);
			item = new CourseChapterEntity();
			item.setChapterid(jsonObj.getInt("ichapterid"));
			item.setCourseid(jsonObj.getInt("icourseid"));
			item.setChaptercode(getJsonString(jsonObj,"cchaptercode"));
			item.setType(jsonObj.getInt("itype"));
			item.setChaptername(getJsonString(jsonObj,"cchaptername"));
			item.setEndgrade(jsonObj.getBoolean("bendgrade"));
			item.setGrade(jsonObj.getInt("igrade"));
			item.setCount(jsonObj.getInt("icount"));
			item.setExamtime(jsonObj.getInt("iexamtime"));
			item.setDcname(getJsonString(jsonObj,"cdcname"));
			item.setMemo(getJsonString(jsonObj,"cmemo"));
			item.setAllowtest(jsonObj.getBoolean("ballowtest"));
			item.setStopflag(jsonObj.getBoolean("bstopflag"));
			item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj,"dchangedate")));
			item.setDownload(false);
			hmItem.put(item.getChapterid(), item);
		}
		return hmItem;
	}
	
	/***
	 * 读取更新包的名称
	 * @param courseId 课程编号
	 * @param courseType 课程类型。0-模拟考试 1-真实考试
	 * @param district 地区参数
	 */
	public String GetCourseUpdateName(int courseId,int courseType, String district) throws Exception{
		// The ints are sent boxed as Integer; the reply text is returned as it is, so an anyType{}
		// reply comes back as that literal text.
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("courseId", courseId);
		htProperty.put("courseType", courseType);
		htProperty.put("district", district);
		Object soapObject = service.getRespondData(SERVICENAME, "GetCourseUpdateName", htProperty);
		// A null reply becomes an empty string rather than null.
		if(soapObject == null) { return ""; }
		return soapObject.toString();
	}
	
	/***
	 * 读取更新章节的信息
	 * @param chapterId 章节编号
	 * @return
	 */
	public CourseChapterEntity LoadCourseChapterInfo(int chapterId) throws Exception{
		// Fetches one chapter and delegates parsing to the JSONObject overload, so both
		// single-chapter paths build the same fields.
		CourseChapterEntity item = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("chapterId", chapterId);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadCourseChapterInfo", htProperty);
		if(soapObject == null){ return item; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return item; }
		JSONArray jsonObjs = new JSONArray(xml);
		// The loop runs at most once because of the break, so only the first row is parsed and an
		// empty array leaves the result null.
		for(int i = 0; i < jsonObjs.length(); i ++){
			item = LoadCourseChapterInfo(jsonObjs.getJSONObject(i));
			break;
		}
		return item;
	}
	
	/***
	 * 解析章节信息
	 * @param jsonObj 
	 * @return
	 */
	public CourseChapterEntity LoadCourseChapterInfo(JSONObject jsonObj) throws Exception{
		// Throws JSONException if any required column is missing, and sets the download flag to
		// false like the other chapter parsers.
		CourseChapterEntity item = new CourseChapterEntity();
		item.setChapterid(jsonObj.getInt("ichapterid"));
		item.setCourseid(jsonObj.getInt("icourseid"));
		item.setChaptercode(getJsonString(jsonObj,"cchaptercode"));
		item.setType(jsonObj.getInt("itype"));
		item.setChaptername(getJsonString(jsonObj,"cchaptername"));
		item.setEndgrade(jsonObj.getBoolean("bendgrade"));
		item.setGrade(jsonObj.getInt("igrade"));
		item.setCount(jsonObj.getInt("icount"));
		item.setExamtime(jsonObj.getInt("iexamtime"));
		item.setDcname(getJsonString(jsonObj,"cdcname"));
		item.setMemo(getJsonString(jsonObj,"cmemo"));
		item.setAllowtest(jsonObj.getBoolean("ballowtest"));
		item.setStopflag(jsonObj.getBoolean("bstopflag"));
		item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj, "dchangedate")));
		item.setDownload(false);
		return item;
	}
	
	/***
	 * 获取课程科目信息列表
	 * @param courseid
	 * @param lstSubjectId
	 * @return key:科目编号; value:CourseSubjectEntity
	*/
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,CourseSubjectEntity> LoadCourseSubjectListInfo(int courseid,List<Integer> lstSubjectId) throws Exception{
		// Fetches full subject rows for the given ids and keys them by subject id; a null reply
		// gives null and an empty one gives an empty map.
		CourseSubjectEntity item = null;
		JSONObject jsonObj = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("courseId", courseid);
		htProperty.put("lstSubjectId", ArrayListToString(lstSubjectId));
		Object soapObject = service.getRespondData(SERVICENAME, "LoadCourseSubjectListInfo", htProperty);
		if(soapObject == null){ return null; }
		HashMap<Integer,CourseSubjectEntity> hmItem = new HashMap<Integer,CourseSubjectEntity>();
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return hmItem; }
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			jsonObj = jsonObjs.getJSONObject(i);
			item = new CourseSubjectEntity();
			item.setSubjectid(jsonObj.getInt("isubjectid"));
			item.setCourseid(jsonObj.getInt("icourseid"));
			item.setChapterid(jsonObj.getInt("ichapterid"));
			item.setSubjecttype(jsonObj.getInt("isubjecttype"));
			item.setChaptertype(jsonObj.getInt("ichaptertype"));
			item.setIndex(jsonObj.getInt("iindex"));
			// The score column is read as a double here, while the district subject loader reads
			// it as an int.
			item.setScore(jsonObj.getDouble("iscore"));
			item.setTitle(getJsonString(jsonObj,"ctitle"));
			item.setQuestion(getJsonString(jsonObj,"cquestion"));
			item.setAnswer(getJsonString(jsonObj,"canswer"));
			item.setAnswercount(jsonObj.getInt("ianswercount"));
			item.setDescription(getJsonString(jsonObj,"cdescription"));
			item.setPicquestion(jsonObj.getBoolean("bpicquestion"));
			item.setPicanswer(jsonObj.getBoolean("bpicanswer"));
			item.setStopflag(jsonObj.getBoolean("bstopflag"));
			item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj, "dchangedate")));
			// The maker field is not sent by the server and is always set to an empty string.
			item.setMaker("");
			item.setRich(jsonObj.getBoolean("brich"));
			item.setSubjecttypestring(getJsonString(jsonObj, "csubjecttype"));
			hmItem.put(item.getSubjectid(), item);
		}
		return hmItem;
	}
	
	/**
	 * 获取科目信息
	 * @param subjectid
	 * @return
	 */
	public CourseSubjectEntity LoadCourseSubjectInfo(int subjectid) throws Exception{
		// Fetches one subject; only the first row of the reply is parsed, through the JSONObject
		// overload.
		CourseSubjectEntity item = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("subjectid", subjectid);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadCourseSubjectInfo", htProperty);
		if(soapObject == null){ return item; }
		String xml = soapObject.toString();
		// Written as a positive test, unlike the early returns elsewhere, but the effect is the
		// same: null or empty input leaves the result null.
		if(xml.length() != 0 && !xml.equalsIgnoreCase("anyType{}")) { 
			JSONArray jsonObjs = new JSONArray(xml);
			for(int i = 0; i < jsonObjs.length(); i ++){
				item = LoadCourseSubjectInfo(jsonObjs.getJSONObject(i));
				break;
			}
		}
		return item;
	}
	
	/**
	 * 加载科目信息
	 * @param jsonObj
	 * @return
	 */
	public CourseSubjectEntity LoadCourseSubjectInfo(JSONObject jsonObj) throws Exception{
		CourseSubjectEntity item = new CourseSubjectEntity();
		item.setSubjectid(jsonObj.getInt("isubjectid"));
		item.setCourseid(jsonObj.getInt("icourseid"));
		item.setChapterid(jsonObj.getInt("ichapterid"));
		item.setSubjecttype(jsonObj.getInt("isubjecttype"));
		item.setChaptertype(jsonObj.getInt("ichaptertype"));
		item.setIndex(jsonObj.getInt("iindex"));
		item.setScore(jsonObj.getDouble("iscore"));
		item.setTitle(getJsonString(jsonObj,"ctitle"));
		item.setQuestion(getJsonString(jsonObj,"cquestion"));
		item.setAnswer(getJsonString(jsonObj,"canswer"));
		item.setAnswercount(jsonObj.getInt("ianswercount"));
		item.setDescription(getJsonString(jsonObj,"cdescription"));
		item.setPicquestion(jsonObj.getBoolean("bpicquestion"));
		item.setPicanswer(jsonObj.getBoolean("bpicanswer"));
		item.setStopflag(jsonObj.getBoolean("bstopflag"));
		item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj, "dchangedate")));
		item.setMaker("");
		item.setRich(jsonObj.getBoolean("brich"));
		item.setSubjecttypestring(getJsonString(jsonObj, "csubjecttype"));
		return item;
	}
	
	/**
	 * 加载图片信息
	 * @param jsonObj
	 * @return
	 */
	public TableImageEntity LoadTableImageInfo(JSONObject jsonObj) throws Exception{
		// Unlike LoadTableImage, the source id and table name come from the row itself, so this
		// parser suits rows that carry their own origin.
		TableImageEntity item = new TableImageEntity();
		item.setSourceid(getJsonString(jsonObj,"csourceid"));
		item.setTblname(getJsonString(jsonObj,"ctblname"));
		item.setExtname(getJsonString(jsonObj,"cextname"));
		item.setImage(TypeConvert.Base642Bitmap(getJsonString(jsonObj,"pimage")));
		return item;
	}
	
	/**
	 * 获取科目的图片信息
	 * @param subjectId
	 * @return
	 */
	public ArrayList<TableImageEntity> LoadSubjectImageList(int subjectId) throws Exception{
		// Returns null for any failure of the request itself or an empty result, and a list of
		// images otherwise.
		ArrayList<TableImageEntity> lstImage = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("subjectId", String.valueOf(subjectId));
		Object soapObject;
		// Only the request is guarded; Exception and OutOfMemoryError both give null, while a
		// parse failure further down still propagates as JSONException.
		try {
			soapObject = service.getRespondData(SERVICENAME, "LoadSubjectImageList", hmProperty);
		} catch (Exception e) {
			e.printStackTrace();
			return lstImage;
		} catch(OutOfMemoryError e){
			e.printStackTrace();
			return lstImage;
		}
		if(soapObject == null){ return lstImage; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return lstImage; }
		JSONArray jsonObjs = new JSONArray(xml);
		if(jsonObjs.length() == 0){ return lstImage; }
		lstImage = new ArrayList<TableImageEntity>();
		for(int i = 0; i < jsonObjs.length(); i ++){
			JSONObject jsonObj = jsonObjs.getJSONObject(i);
			TableImageEntity item = new TableImageEntity();
			// The source id is taken from the argument, so every image in the list is tagged with
			// the requested subject.
			item.setSourceid(String.valueOf(subjectId));
			item.setTblname(getJsonString(jsonObj,"ctblname"));
			item.setExtname(getJsonString(jsonObj,"cextname"));
			item.setImage(TypeConvert.Base642Bitmap(getJsonString(jsonObj,"pimage")));
			lstImage.add(item);
		}
		return lstImage;
	}
	
	/**
	 * 获取科目提纲的更新信息
	 * @param courseid 
	 * @param lstOutlineId
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,CourseOutlineEntity> LoadCourseOutlineListInfo(int courseid, List<Integer> lstOutlineId) throws Exception{
		// Fetches outline rows for the given ids and keys them by outline id; url and text are not
		// read here, unlike LoadCourseOutlineInfo.
		CourseOutlineEntity item = null;
		JSONObject jsonObj = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("courseId", courseid);
		htProperty.put("lstOutlineId", ArrayListToString(lstOutlineId));
		Object soapObject = service.getRespondData(SERVICENAME, "LoadCourseOutlineListInfo", htProperty);
		if(soapObject == null){ return null; }
		HashMap<Integer,CourseOutlineEntity> hmItem = new HashMap<Integer,CourseOutlineEntity>();
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return hmItem; }
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			jsonObj = jsonObjs.getJSONObject(i);
			item = new CourseOutlineEntity();
			item.setOutlineid(jsonObj.getInt("ioutlineid"));
			item.setCourseid(jsonObj.getInt("icourseid"));
			item.setOutlinecode(getJsonString(jsonObj,"coutlinecode"));
			item.setOutlinename(getJsonString(jsonObj,"coutlinename"));
			item.setEndgrade(jsonObj.getBoolean("bendgrade"));
			item.setType(jsonObj.getInt("itype"));
			item.setGrade(jsonObj.getInt("igrade"));
			item.setAllowtest(jsonObj.getBoolean("ballowtest"));
			item.setStopflag(jsonObj.getBoolean("bstopflag"));
			item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj, "dchangedate")));
			item.setDcname(getJsonString(jsonObj, "cdcname"));
			hmItem.put(item.getOutlineid(), item);
		}
		return hmItem;
	}
	
	/**
	 * 获取提纲信息
	 * @param outlineid
	 * @return
	 */
	public CourseOutlineEntity LoadCourseOutlineInfo(int outlineid) throws Exception{
		// Fetches one outline and parses only its first row through the JSONObject overload; an
		// empty or null reply gives null.
		CourseOutlineEntity item = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("outlineid", outlineid);
		Object soapObject = service.getRespondData(SERVICENAME, "LoadCourseOutlineInfo", htProperty);
		if(soapObject == null){ return item; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return item; }
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			item = LoadCourseOutlineInfo(jsonObjs.getJSONObject(i));
			break;
		}
		return item;
	}
	
	/**
	 * 解析提纲信息
	 * @param jsonObj
	 * @return
	 */
	public CourseOutlineEntity LoadCourseOutlineInfo(JSONObject jsonObj) throws Exception{
		// Reads the url and text columns as well as the list fields, so the reply must include
		// ctext and curl or a JSONException is thrown.
		CourseOutlineEntity item = new CourseOutlineEntity();
		item.setOutlineid(jsonObj.getInt("ioutlineid"));
		item.setCourseid(jsonObj.getInt("icourseid"));
		item.setOutlinecode(getJsonString(jsonObj,"coutlinecode"));
		item.setOutlinename(getJsonString(jsonObj,"coutlinename"));
		item.setEndgrade(jsonObj.getBoolean("bendgrade"));
		item.setType(jsonObj.getInt("itype"));
		item.setGrade(jsonObj.getInt("igrade"));
		item.setAllowtest(jsonObj.getBoolean("ballowtest"));
		item.setStopflag(jsonObj.getBoolean("bstopflag"));
		item.setChangedate(TypeConvert.toDate(getJsonString(jsonObj, "dchangedate")));
		item.setDcname(getJsonString(jsonObj, "cdcname"));
		item.setUrl(getJsonString(jsonObj, "curl"));
		item.setText(getJsonString(jsonObj, "ctext"));
		return item;
	}
	
	/***
	 * 检查是否存在邮箱
	 * @param email
	 * @return
	 */
	public boolean checkEmail(String email) throws Exception{
		// The result depends entirely on TypeConvert.toBool applied to the raw reply object.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("email", email);
		Object soapObject = service.getRespondData(SERVICENAME, "CheckEmail", hmProperty);
		return TypeConvert.toBool(soapObject);
	}
	
	/***
	 * 检查用户名称是否已经存在
	 * @param cusName
	 * @return
	 */
	public boolean checkCusName(String cusName) throws Exception{
		// Calls the remote ExistsCusName operation; the reply is converted by TypeConvert.toBool.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusName", cusName);
		Object soapObject = service.getRespondData(SERVICENAME, "ExistsCusName", hmProperty);
		return TypeConvert.toBool(soapObject);
	}
	
	/***
	 * 创建新用户
	 * @param cusName
	 * @param machineId
	 * @return 用户id
	 */
	public int createNewUser(String cusName,String password, String email,String mobilePhone,String qq,String districtName,String machineId) throws Exception{
		// Every value is sent as a string; the reply is read as the new user id.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusName", cusName);
		hmProperty.put("password", password);
		hmProperty.put("email", email);
		hmProperty.put("mobilePhone", mobilePhone);
		hmProperty.put("qq", qq);
		hmProperty.put("districtName", districtName);
		hmProperty.put("machineId", machineId);
		Object soapObject = service.getRespondData(SERVICENAME, "CreateNewCustomer_HadQQ", hmProperty);
		// A null reply gives 0, so callers can test for 0 to detect that no user id came back.
		if(soapObject == null){
			return 0;
		}
		return TypeConvert.ToInt(soapObject.toString());
	}
	
	/**
	 * 编辑用户信息
	 * @param cusId
	 * @param email
	 * @param mobilePhone
	 * @param qq
	 * @param districtName
	 * @throws Exception
	 */
	public void editUser(int cusId,String email,String mobilePhone,String qq,String districtName) throws Exception{
		// The reply is ignored; only an exception from the transport reports failure.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		hmProperty.put("mobilePhone", mobilePhone);
		hmProperty.put("email", email);
		hmProperty.put("qq", qq);
		hmProperty.put("districtName", districtName);
		service.getRespondData(SERVICENAME, "EditCustomer_HadQQ", hmProperty);
	}
	
	/***
	 * 检查手机号是否已注册
	 * @param cusId
	 * @param mobilePhone
	 * @return
	 */
	public boolean checkUserPhone(int cusId, String mobilePhone) throws Exception{
		// The cusId goes along with the phone number, so the server can judge existence relative
		// to that user; a null reply gives false.
		boolean exists = false;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		hmProperty.put("mobilePhone", mobilePhone);
		Object soapObject = service.getRespondData(SERVICENAME, "ExistCustomerPhone", hmProperty);
		if(soapObject == null){
			return exists;
		}
		exists = TypeConvert.toBool(soapObject);
		return exists;
	}
	
	/***
	 * 用户登录
	 * @param cusName
	 * @param password
	 * @return 用户id
	 */
	public int userLogin(String cusName,String password) throws Exception{
		// Returns the user id from the reply text, or 0 when the reply is null.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusName", cusName);
		hmProperty.put("password", password);
		Object soapObject = service.getRespondData(SERVICENAME, "CustomerLogin", hmProperty);
		if(soapObject == null){
			return 0;
		}
		return TypeConvert.ToInt(soapObject.toString());
	}
	
	/***
	 * 密码验证
	 * @param cusId
	 * @param password
	 * @return
	 */
	public boolean verifyUser(int cusId,String password) throws Exception{
		// Here the reply's text form is passed to TypeConvert.toBool, while checkEmail passes the
		// reply object itself.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		hmProperty.put("password", password);
		Object soapObject = service.getRespondData(SERVICENAME, "VerifyCustomer", hmProperty);
		if(soapObject == null){
			return false;
		}
		return TypeConvert.toBool(soapObject.toString());
	}

	/***
	 * 修改用户密码
	 * @param cusId
	 * @param newPassword
	 * @return
	 */
	public boolean ChangePassword(int cusId,String newPassword) throws Exception{
		// A null reply gives false; otherwise the text is converted by TypeConvert.toBool.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		hmProperty.put("newPassword", newPassword);
		Object soapObject = service.getRespondData(SERVICENAME, "ChangePassword", hmProperty);
		if(soapObject == null){
			return false;
		}
		return TypeConvert.toBool(soapObject.toString());
	}
	
	/***
	 * 绑定用户机器
	 * @param cusId 用户id
	 * @param machineID 机器ID
	 */
	public void bindUser(int cusId, String machineID) throws Exception{
		// Fire-and-forget: the reply is not read.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		hmProperty.put("machineID", machineID);
		service.getRespondData(SERVICENAME, "BindCustomer", hmProperty);
	}
	
	/***
	 * 发送忘记用户登录密码邮件
	 * @param email
	 * @return
	 */
	public boolean sendForgetpasswordEmail(String email) throws Exception{
		// A null reply gives false; otherwise the reply object is converted by TypeConvert.toBool.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("email", email);
		Object soapObject = service.getRespondData(SERVICENAME, "ForgetPasswrodByEmail", hmProperty);
		if(soapObject == null){
			return false;
		}
		return TypeConvert.toBool(soapObject);
	}
	
	/***
	 * 通过手机发送密码
	 * @param mobilePhone
	 * @return
	 */
	public String sendForgetpasswordByPhone(String mobilePhone) throws Exception{
		// Returns the reply text as it is, or an empty string when the reply is null.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("mobilePhone", mobilePhone);
		Object soapObject = service.getRespondData(SERVICENAME, "ForgetPasswrodByPhone", hmProperty);
		if(soapObject == null){
			return "";
		}
		return soapObject.toString();
	}
	
	/***
	 * 读取用户信息
	 * @param cusId
	 */
	public UserEntity loadUserInfo(int cusId) throws Exception{
		// Returns null for a null, empty or anyType{} reply or an empty array; otherwise only the
		// first row is read.
		UserEntity item = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		Object soapObject = service.getRespondData(SERVICENAME, "LoadCustomerInfo", hmProperty);
		if(soapObject == null) { return item; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return item; }
		JSONArray jsonObjs = new JSONArray (xml);
		if(jsonObjs.length() > 0){
			JSONObject jsonObj = jsonObjs.getJSONObject(0);
			item = new UserEntity();
			// The user id comes from the argument, not from the reply.
			item.setUserId(cusId);
			item.setUserName(getJsonString(jsonObj, "ccusname"));
			item.setUserCity(getJsonString(jsonObj, "cdccode"));
			item.setUserPhone(getJsonString(jsonObj, "ccusmobile"));
			item.setUserEmail(getJsonString(jsonObj, "ccusemail"));
			// The presence of dcusenddate alone gates reading the status, both end dates and the
			// last login, so a reply with dcusenddate but without any of the other three makes
			// getJsonString throw.
			if(jsonObj.has("dcusenddate")){
				item.setStatus(getJsonString(jsonObj, "cstatus"));
				item.setEndDate(TypeConvert.toDate(getJsonString(jsonObj,"dcusenddate")));
				item.setDisciplineEndDate(TypeConvert.toDate(getJsonString(jsonObj,"ddisciplineenddate")));
				item.setUserLogintime(TypeConvert.toDate(getJsonString(jsonObj,"dlastlogin")));
			}
		}
		return item;
	}
	
	/**
	 * 搜索用户考试笔记信息
	 * @param subjectId 科目id
	 * @param userId 用户id
	 * @param pageSize 每页的记录数
	 * @param pageIndex 当前页码
	 * @return List<WriteNoteEntity>
	 */
	@SuppressLint("UseSparseArrays")
	public List<WriteNoteEntity> SearchUserNote(int subjectId, String userId,int pageSize, int pageIndex) throws Exception{
		// The reply is expected as a pair whose first part is the JSON array of notes; the second
		// part is not read.
		List<WriteNoteEntity> lstItem = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("subjectId", String.valueOf(subjectId));
		hmProperty.put("userId", userId);
		hmProperty.put("pageSize", String.valueOf(pageSize));
		hmProperty.put("pageIndex", String.valueOf(pageIndex));
		Object soapObject = service.getRespondData(SERVICENAME, "SearchUserNote", hmProperty);
		// Only a null reply gives null at this point; later failures also give null, not the empty
		// list created just below.
		if(soapObject == null){ return lstItem; }
		lstItem = new ArrayList<WriteNoteEntity>();
		String xml = soapObject.toString();
		// The pair is split before the empty check, so an anyType{} reply fails the split or the
		// check and returns null.
		List<String> lstxml = this.splitPair(xml);
		if(lstxml.size() != 2) { return null; }
		xml = lstxml.get(0);
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return null; }
		JSONArray jsonObjs = new JSONArray(xml);
		JSONObject jsonObj = null;
		WriteNoteEntity item = null;
		for(int i = 0; i < jsonObjs.length(); i ++){
			jsonObj = jsonObjs.getJSONObject(i);
			item = new WriteNoteEntity();
			// Note ids are positions within this page, 0 to n-1, not server ids, so the same id
			// repeats across pages.
			item.setId(i);
			item.setNotetext(getJsonString(jsonObj,"cnotetext"));
			item.setChangedate(getJsonString(jsonObj,"dchangedate"));
			lstItem.add(item);
		}
		return lstItem;
	}
	
	/**
	 * 激活序列号
	 * @param serialcode 序列号
	 * @param courseid 课程编号
	 * @param machineid 机器代码
	 * @param cusId 用户Id
	 * @return a[0]=serialId; a[1] = coursetype;
	 */
	public List<Integer> RegistSerialCode(String serialcode, int courseid, String machineid, int cusId) throws Exception{
		// The reply is expected as [error,serialId,courseType]; on success the list holds serialId
		// at index 0 and courseType at index 1.
		List<Integer> lst = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("serialcode", serialcode);
		htProperty.put("courseId", String.valueOf(courseid));
		// The machine id is sent under the key userId, and serialId and courseType are always sent
		// as "0".
		htProperty.put("userId", machineid);
		htProperty.put("cusId", String.valueOf(cusId));
		htProperty.put("serialId", "0");
		htProperty.put("courseType", "0");
		Object soapObject = service.getRespondData(SERVICENAME, "RegistSerialCodeByCusId", htProperty);
		if(null == soapObject){ return lst; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return lst; }
		// Empty parts may arrive as anyType{} inside the triple; removing that text turns them
		// into empty strings before splitting.
		xml = xml.replace("anyType{}", "");
		// For the reply "[,12,0]" this gives "", "12" and "0", so no error is raised and the list
		// becomes [12, 0].
		List<String> lstxml = this.splitTriple(xml);
		if(lstxml.size() != 3) { return lst; }
		String res = lstxml.get(0);
		// Any text in the first part is raised as an Exception whose message is the server's text.
		if(res.length() > 0){
			throw new Exception(res);
		}
		int serialId = TypeConvert.ToInt(lstxml.get(1));
		int coursetype = TypeConvert.ToInt(lstxml.get(2));
		lst = new ArrayList();
		lst.add(Integer.valueOf(serialId));
		lst.add(Integer.valueOf(coursetype));
		return lst;
	}
	
	/**
	 * 检测激活序列号信息
	 * @param serialId 序列号
	 * @param courseid 课程编号
	 * @param coursetype 课程类型
	 * @param userId 用户代码
	 * @return 是否在有效期内
	 */
	public String CheckSerialCode(int serialId, int courseid,int coursetype, String userId) throws Exception{
		// Returns null for a null reply, an empty string when the reply is empty or holds
		// anyType{} anywhere, and otherwise the raw reply text.
		String res = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("serialId", String.valueOf(serialId));
		htProperty.put("courseId", String.valueOf(courseid));
		htProperty.put("courseType", String.valueOf(coursetype));
		htProperty.put("userId", userId);
		Object soapObject = service.getRespondData(SERVICENAME, "CheckSerialCode", htProperty);
		if(null == soapObject){ return res; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}") || xml.indexOf("anyType{}") != -1) { return ""; }
		res = xml;
		return res;
	}
	
	/***
	 * 创建新的激活序列号订单
	 * @param cusId
	 * @param serialcode
	 * @param userId 机器码
	 * @return 激活记录
	 */
	public long CreateRegistOrderBySerialCode(int cusId, String serialcode, String userId,String ip) throws Exception{
		// The reply is expected as [error,orderId]; for "[,345]" the error part is empty and 345
		// is returned.
		long res = 0;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("cusId", String.valueOf(cusId));
		htProperty.put("serialcode", serialcode);
		htProperty.put("userId", userId);
		htProperty.put("ip", ip);
		Object soapObject = service.getRespondData(SERVICENAME, "CreateRegistOrderBySerialCode", htProperty);
		if(null == soapObject){ return res; }
		String xml = soapObject.toString();
		// Empty or anyType{} replies and replies that do not split into two parts all give 0, so 0
		// means no order was created.
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return res; }
		xml = xml.replace("anyType{}", "");
		List<String> lstxml = this.splitPair(xml);
		if(lstxml.size() != 2) { return res; }
		String error = lstxml.get(0);
		// A non-empty error part is raised as an Exception carrying the server's message.
		if(error.length() > 0){
			throw new Exception(error);
		}
		res = TypeConvert.ToLng(lstxml.get(1));
		return res;
	}
	
	/***
	 * 创建通过金额获取新的激活序列号订单
	 * @param cusId
	 * @param serialTypeCode 激活类型代码
	 * @param userId 机器码
	 * @return 激活记录
	 */
	public long CreateRegistOrderByCash(int cusId, String serialTypeCode, String userId,String ip) throws Exception{
		// Same reply handling as CreateRegistOrderBySerialCode; only the operation name and the
		// type-code argument differ.
		long res = 0;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("cusId", String.valueOf(cusId));
		htProperty.put("serialTypeCode", serialTypeCode);
		htProperty.put("userId", userId);
		htProperty.put("ip", ip);
		Object soapObject = service.getRespondData(SERVICENAME, "CreateRegistOrderByCash", htProperty);
		if(null == soapObject){ return res; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return res; }
		xml = xml.replace("anyType{}", "");
		List<String> lstxml = this.splitPair(xml);
		if(lstxml.size() != 2) { return res; }
		String error = lstxml.get(0);
		if(error.length() > 0){
			throw new Exception(error);
		}
		res = TypeConvert.ToLng(lstxml.get(1));
		return res;
	}
	
	/***
	 * 获取订单编号，将订单激活
	 * @param orderId
	 * @return 订单编号
	 */
	public String AuditRegistOrder(long orderId) throws Exception{
		// Same reply handling as CheckSerialCode: null on a null reply, an empty string when
		// anyType{} appears anywhere, else the raw text.
		String res = null;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("orderId", String.valueOf(orderId));
		Object soapObject = service.getRespondData(SERVICENAME, "AuditRegistOrder", htProperty);
		if(null == soapObject){ return res; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}") || xml.indexOf("anyType{}") != -1) { return ""; }
		res = xml;
		return res;
	}
	
	/***
	 * 删除订单
	 * @param orderId
	 */
	public void DeleteRegistOrder(long orderId) throws Exception{
		// The reply is ignored; only an exception from the transport reports failure.
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("orderId", String.valueOf(orderId));
		service.getRespondData(SERVICENAME, "DeleteRegistOrder", htProperty);
	}
	
	/***
	 * 检查用户授权信息的返回值，无返回数据时为0
	 * @param cusId
	 * @return
	 */
	public int CheckCustomerGrant(int cusId) throws Exception{
		// Returns 0 for a null reply, an empty reply or any reply containing anyType{}; otherwise
		// the text goes through TypeConvert.ToInt.
		int res = 0;
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("cusId", String.valueOf(cusId));
		Object soapObject = service.getRespondData(SERVICENAME, "CheckCustomerGrant", htProperty);
		if(null == soapObject){ return res; }
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}") || xml.indexOf("anyType{}") != -1) { return res; }
		res = TypeConvert.ToInt(xml);
		return res;
	}
	
	/**
	 * 会话笔记
	 * @param noteId
	 * @param subjectid
	 * @param changeDate
	 * @throws Exception
	 */
	public void UploadWriteNote(long noteId, int subjectid, String notetext, Date changeDate, String userId) throws Exception{
		// The ids go boxed as Long and Integer while the date goes as text from
		// TypeConvert.toDateTimeString; the reply is ignored.
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("noteId", noteId);
		htProperty.put("subjectId", subjectid);
		htProperty.put("noteText", notetext);
		htProperty.put("changeDate", TypeConvert.toDateTimeString(changeDate));
		htProperty.put("userId", userId);
		service.getRespondData(SERVICENAME, "UploadWriteNote", htProperty);
	}
	
	/**
	 * 上传做题笔记
	 * @param errorId
	 * @param subjectid
	 * @param changeDate
	 * @throws Exception
	 */
	public void UploadWriteError(long errorId, int subjectid, int errorType,String errorText, Date changeDate, String userId) throws Exception{
		// Same shape as UploadWriteNote, with an extra errorType sent as an Integer; the reply is
		// ignored.
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("errorId", errorId);
		htProperty.put("subjectId", subjectid);
		htProperty.put("errorType", errorType);
		htProperty.put("errorText", errorText);
		htProperty.put("changeDate", TypeConvert.toDateTimeString(changeDate));
		htProperty.put("userId", userId);
		service.getRespondData(SERVICENAME, "UploadWriteError", htProperty);
	}
	
	/**
	 * 模拟考试记录
	 * @param courseId
	 * @param cuscode
	 * @param userid
	 * @param chapterName
	 * @param usetime
	 * @param myscore
	 * @param totalscore
	 * @param testcount
	 * @param prescore
	 * @param time
	 * @throws Exception
	 */
	public void UploadSimulationLog(int courseId, String cuscode, String userid,
			String chapterName, int usetime, double myscore, double totalscore,
			int testcount, double prescore, Date time) throws Exception {
		// Ints go boxed, doubles are sent as text through String.valueOf, so a score of 85.5 is
		// sent as "85.5", and the time goes through TypeConvert.toDateTimeString.
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("courseId", courseId);
		htProperty.put("cuscode", cuscode);
		htProperty.put("userid", userid);
		htProperty.put("chapterName", chapterName);
		htProperty.put("usetime", usetime);
		htProperty.put("myscore", String.valueOf(myscore));
		htProperty.put("totalscore", String.valueOf(totalscore));
		htProperty.put("testcount", testcount);
		htProperty.put("prescore", String.valueOf(prescore));
		htProperty.put("time", TypeConvert.toDateTimeString(time));
		service.getRespondData(SERVICENAME, "UploadSimulationLog", htProperty);
	}
	
	/**
	 * 删除服务器用户答题记录
	 * @param cusId 用户id
	 */
	public void ClearSubjectHistory(int cusId) throws Exception{
		// The reply is ignored; only an exception from the transport reports failure.
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("cusId", cusId);
		service.getRespondData(SERVICENAME, "ClearSubjectHistory", htProperty);
	}
	
	/***
	 * 上传科目答题记录
	 * @param cusId 用户id
	 * @param machineId 机器码
	 * @param tblSubjectHistory 答题记录实体列表
	 * @return
	 */
	public void UploadSubjectHistory(int cusId,String machineId,List<CourseSubjectEntity> tblSubjectHistory) throws Exception{
		// A null or empty list sends no request at all.
		if(tblSubjectHistory == null || tblSubjectHistory.size() == 0){ return; }
		CourseSubjectEntity item = null;
		JSONObject jsonObj = null;
		JSONArray json = new JSONArray();
		for(int i = 0; i < tblSubjectHistory.size(); i ++){
			item = tblSubjectHistory.get(i);
			jsonObj = new JSONObject();
			// The column names match those DownloadSubjectHistory reads back, so a record uploaded
			// here can be restored by that method.
			jsonObj.put("isubjectid", item.getSubjectid());
			jsonObj.put("icourseid", item.getCourseid());
			jsonObj.put("bremember", item.isRemember());
			jsonObj.put("bcollect", item.isCollect());
			// JSONObject.put with a null value removes the name, so a null date or answer is left
			// out of that row rather than sent as null.
			jsonObj.put("drememberdate", item.getRememberdate());
			jsonObj.put("iwrong", item.getWrong());
			jsonObj.put("cmyanswer", item.getMyanswer());
			jsonObj.put("bcorrect", item.isCorrect());
			jsonObj.put("imyscore", item.getMyscore());
			jsonObj.put("danswerdate", item.getAnswerdate());
			json.put(jsonObj);
		}
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("cusId", cusId);
		htProperty.put("machineId", machineId);
		// The whole history goes as one JSON text parameter, not as separate SOAP values.
		htProperty.put("tblSubjectHistory", json.toString());
		service.getRespondData(SERVICENAME, "UploadSubjectHistory", htProperty);
	}
	
	/**
	 * 删除服务器用户考试记录
	 * @param cusId 用户id
	 */
	public void ClearSimulationPaperHistory(int cusId) throws Exception{
		// The reply is ignored; only an exception from the transport reports failure.
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("cusId", cusId);
		service.getRespondData(SERVICENAME, "ClearSimulationPaperHistory", htProperty);
	}
	
	/***
	 * 上传考试答卷
	 * @param cusId 用户id
	 * @param machineId 机器码
	 * @param ipaperid
	 * @param icourseid
	 * @param cpapername
	 * @param itotaltime
	 * @param itotalscore
	 * @param iscore
	 * @param iexam
	 * @param ifromchapter
	 * @param isubjectcount
	 * @param itype0count
	 * @param itype1count
	 * @param itype2count
	 * @param itype3count
	 * @param itype4count
	 * @param itype5count
	 * @param dcreatedate
	 * @param dexamtime
	 * @param iusetime
	 * @param serverPaperId
	 * @param tblSimulationDetail
	 * @return
	 */
	public void UploadSimulationPaper(int cusId,
	String machineId,
	int ipaperid,
	int icourseid,
	String cpapername,
	int itotaltime,
	double itotalscore,
	double iscore,
	int iexam,
	int ifromchapter,
	int isubjectcount,
	int itype0count,
	int itype1count,
	int itype2count,
	int itype3count,
	int itype4count,
	int itype5count,
	String dcreatedate,
	String dexamtime,
	int iusetime,
	long serverPaperId,
	List<SimulationPaperDetailEntity> tblSimulationDetail) throws Exception{
		// With no detail rows, nothing is uploaded, not even the paper header fields.
		if(tblSimulationDetail == null || tblSimulationDetail.size() == 0){ return; }
		SimulationPaperDetailEntity item = null;
		JSONObject jsonObj = null;
		JSONArray json = new JSONArray();
		for(int i = 0; i < tblSimulationDetail.size(); i ++){
			item = tblSimulationDetail.get(i);
			jsonObj = new JSONObject();
			jsonObj.put("id", item.getId());
			// Each detail row carries its own paper id from the entity, which is sent alongside
			// the ipaperid argument of the header.
			jsonObj.put("ipaperid", item.getPaperid());
			jsonObj.put("iindex", item.getIndex());
			jsonObj.put("isubjectid", item.getSubjectid());
			jsonObj.put("cmyanswer", item.getMyanswer());
			jsonObj.put("bcorrect", item.isCorrect());
			jsonObj.put("iscore", item.getScore());
			jsonObj.put("imyscore", item.getMyscore());
			json.put(jsonObj);
		}
		HashMap<String,Object> htProperty = new HashMap<String,Object>();
		htProperty.put("cusId", cusId);
		htProperty.put("machineId", machineId);
		htProperty.put("ipaperid", ipaperid);
		htProperty.put("icourseid", icourseid);
		htProperty.put("cpapername", cpapername);
		htProperty.put("itotaltime", itotaltime);
		// The two double scores are sent as text through String.valueOf, while the int counts go
		// boxed as Integer.
		htProperty.put("itotalscore", String.valueOf(itotalscore));
		htProperty.put("iscore", String.valueOf(iscore));
		htProperty.put("iexam", iexam);
		htProperty.put("ifromchapter", ifromchapter);
		htProperty.put("isubjectcount", isubjectcount);
		htProperty.put("itype0count", itype0count);
		htProperty.put("itype1count", itype1count);
		htProperty.put("itype2count", itype2count);
		htProperty.put("itype3count", itype3count);
		htProperty.put("itype4count", itype4count);
		htProperty.put("itype5count", itype5count);
		htProperty.put("dcreatedate", dcreatedate);
		htProperty.put("dexamtime", dexamtime);
		htProperty.put("iusetime", iusetime);
		htProperty.put("serverPaperId", serverPaperId);
		// The detail rows go as one JSON text parameter in the same request as the header.
		htProperty.put("tblSimulationDetail", json.toString());
		service.getRespondData(SERVICENAME, "UploadSimulationPaper", htProperty);
	}

	/***
	 * 下载服务器用户的做题记录
	 * @param cusId
	 * @param machineId
	 * @param startDate
	 * @return
	 */
	public List<CourseSubjectEntity> DownloadSubjectHistory(int cusId, String machineId, String startDate) throws Exception{
		// Returns null for both a null reply and an empty or anyType{} reply; otherwise a list,
		// which may be empty.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		hmProperty.put("machineId", machineId);
		hmProperty.put("startDate", startDate);
		Object soapObject = service.getRespondData(SERVICENAME, "DownloadSubjectHistory", hmProperty);
		if(soapObject == null){ return null; }
		List<CourseSubjectEntity> lstItem = new ArrayList<CourseSubjectEntity>();
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return null; }
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			JSONObject jsonObj = jsonObjs.getJSONObject(i);
			CourseSubjectEntity item = new CourseSubjectEntity();
			// Only the history fields are filled; course id and other subject fields stay at the
			// entity's defaults, so callers match records by subject id.
			item.setSubjectid(jsonObj.getInt("isubjectid"));
			item.setRemember(jsonObj.getBoolean("bremember"));
			item.setCollect(jsonObj.getBoolean("bcollect"));
			item.setRememberdate(getJsonString(jsonObj,"drememberdate"));
			item.setWrong(jsonObj.getInt("iwrong"));
			item.setMyanswer(getJsonString(jsonObj,"cmyanswer"));
			item.setCorrect(jsonObj.getBoolean("bcorrect"));
			item.setMyscore(jsonObj.getDouble("imyscore"));
			item.setAnswerdate(getJsonString(jsonObj,"danswerdate"));
			lstItem.add(item);
		}
		return lstItem;
	}
	
	/***
	 * 下载服务器用户的考试记录
	 * @param cusId
	 * @param machineId
	 * @param startDate
	 * @return
	 */
	public List<SimulationPaperEntity> DownloadSimulationPaperHistory(int cusId, String machineId, String startDate) throws Exception{
		// Same null rules as DownloadSubjectHistory; each row becomes one paper header.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		hmProperty.put("machineId", machineId);
		hmProperty.put("startDate", startDate);
		Object soapObject = service.getRespondData(SERVICENAME, "DownloadSimulationPaperHistory", hmProperty);
		if(soapObject == null){ return null; }
		List<SimulationPaperEntity> lstItem = new ArrayList<SimulationPaperEntity>();
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return null; }
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			JSONObject jsonObj = jsonObjs.getJSONObject(i);
			SimulationPaperEntity item = new SimulationPaperEntity();
			item.setPaperid(jsonObj.getInt("ipaperid"));
			item.setCourseid(jsonObj.getInt("icourseid"));
			item.setPapername(getJsonString(jsonObj,"cpapername"));
			item.setTotaltime(jsonObj.getInt("itotaltime"));
			// The total score is read with getInt here, while the score beside it is read with
			// getDouble.
			item.setTotalscore(jsonObj.getInt("itotalscore"));
			item.setScore(jsonObj.getDouble("iscore"));
			item.setExam(jsonObj.getInt("iexam"));
			item.setFromchapter(jsonObj.getInt("ifromchapter"));
			item.setSubjectcount(jsonObj.getInt("isubjectcount"));
			item.setType0count(jsonObj.getInt("itype0count"));
			item.setType1count(jsonObj.getInt("itype1count"));
			item.setType2count(jsonObj.getInt("itype2count"));
			item.setType3count(jsonObj.getInt("itype3count"));
			item.setType4count(jsonObj.getInt("itype4count"));
			item.setType5count(jsonObj.getInt("itype5count"));
			item.setCreatedate(getJsonString(jsonObj,"dcreatedate"));
			item.setExamtime(getJsonString(jsonObj,"dexamtime"));
			item.setUsetime(jsonObj.getInt("iusetime"));
			item.setServerpaperid(jsonObj.getInt("iserverpaperid"));
			lstItem.add(item);
		}
		return lstItem;
	}
	
	/***
	 * 下载服务器用户考试记录的详细
	 * @param serverPaperId
	 * @return
	 */
	public List<SimulationPaperDetailEntity> DownloadSimulationPaperDetailHistory(long serverPaperId) throws Exception{
		// Same null rules as the other downloads; paper id and detail id are not in the reply and
		// stay at their defaults.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("serverPaperId", String.valueOf(serverPaperId));
		Object soapObject = service.getRespondData(SERVICENAME, "DownloadSimulationPaperDetailHistory", hmProperty);
		if(soapObject == null){ return null; }
		List<SimulationPaperDetailEntity> lstItem = new ArrayList<SimulationPaperDetailEntity>();
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return null; }
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			JSONObject jsonObj = jsonObjs.getJSONObject(i);
			SimulationPaperDetailEntity item = new SimulationPaperDetailEntity();
			item.setIndex(jsonObj.getInt("iindex"));
			item.setSubjectid(jsonObj.getInt("isubjectid"));
			item.setMyanswer(getJsonString(jsonObj,"cmyanswer"));
			item.setCorrect(jsonObj.getBoolean("bcorrect"));
			item.setScore(jsonObj.getDouble("iscore"));
			item.setMyscore(jsonObj.getDouble("imyscore"));
			lstItem.add(item);
		}
		return lstItem;
	}
	
	/***
	 * 下载服务器用户的会话笔记
	 * @param machineId
	 * @return
	 */
	public List<WriteNoteEntity> DownloadWriteNoteHistory(String machineId) throws Exception{
		// Same null rules as the other downloads; notes are matched by machine id only.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("machineId", machineId);
		Object soapObject = service.getRespondData(SERVICENAME, "DownloadWriteNoteHistory", hmProperty);
		if(soapObject == null){ return null; }
		List<WriteNoteEntity> lstItem = new ArrayList<WriteNoteEntity>();
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return null; }
		JSONArray jsonObjs = new JSONArray(xml);
		for(int i = 0; i < jsonObjs.length(); i ++){
			JSONObject jsonObj = jsonObjs.getJSONObject(i);
			WriteNoteEntity item = new WriteNoteEntity();
			item.setSubjectid(jsonObj.getInt("isubjectid"));
			item.setNotetext(getJsonString(jsonObj,"cnotetext"));
			item.setChangedate(getJsonString(jsonObj,"dchangedate"));
			// Any non-zero auditing value collapses to 1, so 0 stays 0 and 2 becomes 1.
			item.setStatus(jsonObj.getInt("iauditing") == 0 ? 0 : 1);
			lstItem.add(item);
		}
		return lstItem;
	}
	
	/***
	 * 检查会话笔记是否已被审核
	 * @param machineId
	 * @param id
	 * @return true-被审核； false-未被审核
	 */
	public boolean CheckWriteNoteIsAudited(String machineId, long id) throws Exception{
		// Passes false as the second argument of TypeConvert.toBool, while CheckCustomerOnline
		// passes true.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("machineId", machineId);
		hmProperty.put("id", String.valueOf(id));
		Object soapObject = service.getRespondData(SERVICENAME, "CheckWriteNoteIsAudited", hmProperty);
		return TypeConvert.toBool(soapObject, false);
	}
	
	/***
	 * 检查做题笔记是否已被审核
	 * @param machineId
	 * @param id
	 * @return true-被审核； false-未被审核
	 */
	public boolean CheckWriteErrorIsAudited(String machineId, long id) throws Exception{
		// Same as CheckWriteNoteIsAudited but calls the operation for error notes.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("machineId", machineId);
		hmProperty.put("id", String.valueOf(id));
		Object soapObject = service.getRespondData(SERVICENAME, "CheckWriteErrorIsAudited", hmProperty);
		return TypeConvert.toBool(soapObject, false);
	}
	
	/***
	 * 用户登录账号
	 * @param cusId
	 * @param machineId
	 * @return loginId, grant
	 */
	public List<Integer> CustomerLoginOn(int cusId,String machineId) throws Exception{
		// The reply is expected as [loginId,grant]; on success the list holds loginId at index 0
		// and grant at index 1.
		List<Integer> lst = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		hmProperty.put("machineId", machineId);
		// Uses the timeout overload with 10000, unlike most calls here, which use the transport's
		// default.
		Object soapObject = service.getRespondData(SERVICENAME, "CustomerLoginOn", hmProperty,10000);
		if(null == soapObject){ return lst; }
		String xml = soapObject.toString();
		// No empty or anyType{} check precedes the split, so a reply of three characters or fewer,
		// or one without a comma, gives null through the size check.
		List<String> lstxml = this.splitPair(xml);
		if(lstxml.size() != 2) { return lst; }
		int loginId = TypeConvert.ToInt(lstxml.get(0));
		int grant = TypeConvert.ToInt(lstxml.get(1));
		lst = new ArrayList();
		lst.add(Integer.valueOf(loginId));
		lst.add(Integer.valueOf(grant));
		return lst;
	}
	
	/***
	 * 用户下线
	 * @param cusId
	 */
	public void CustomerLoginOff(int cusId) throws Exception{
		// Sends with a timeout argument of 5000 and ignores the reply.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusId));
		service.getRespondData(SERVICENAME, "CustomerLoginOff", hmProperty,5000);
	}
	
	
	/***
	 * 检查用户是否已经在线
	 * @param loginId 登录编号
	 * @return
	 */
	public boolean CheckCustomerOnline(int loginId) throws Exception{
		// Passes true as the second argument of TypeConvert.toBool, where the audit checks pass
		// false.
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("loginId", String.valueOf(loginId));
		Object soapObject = service.getRespondData(SERVICENAME, "CheckCustomerOnline", hmProperty);
		return TypeConvert.toBool(soapObject, true);
	}
	
	/***
	 * 获取用户状态备注信息
	 * @param cusid
	 * @return
	 */
	public String GetCustomerStatuMemo(int cusid) throws Exception{
		// A null reply gives null, an empty or anyType{} reply gives an empty string, and any
		// other reply is returned as it is.
		String res = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusid));
		Object soapObject = service.getRespondData(SERVICENAME, "GetCustomerStatuMemo", hmProperty);
		if(soapObject == null){
			return res;
		}
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { xml = ""; }
		return xml;
	}
	
	/***
	 * 获取用户备注信息
	 * @param cusid
	 * @return
	 */
	public String GetCustomerMemo(int cusid) throws Exception{
		// Same null and empty handling as GetCustomerStatuMemo, for a different remote operation.
		String res = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("cusId", String.valueOf(cusid));
		Object soapObject = service.getRespondData(SERVICENAME, "GetCustomerMemo", hmProperty);
		if(soapObject == null){
			return res;
		}
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { xml = ""; }
		return xml;
	}
	
	/***
	 * 获取下一条短信息
	 * @param curMsgId
	 * @param courseid
	 * @param userId
	 * @return
	 */
	public MessageEntity GetNextPhoneMessage(int curMsgId,int courseid,int userId) throws Exception{
		// Returns null when there is no reply or no row; otherwise only the id and title of the
		// first row are set.
		MessageEntity item = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("curMsgId", String.valueOf(curMsgId));
		hmProperty.put("courseId", String.valueOf(courseid));
		hmProperty.put("userId", String.valueOf(userId));
		Object soapObject = service.getRespondData(SERVICENAME, "GetNextPhoneMessage", hmProperty);
		if(soapObject == null){
			return item;
		}
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return item; }
		JSONArray jsonObjs = new JSONArray(xml);
		if(jsonObjs.length() <= 0){ return item; }
		item = new MessageEntity();
		JSONObject jsonObj = jsonObjs.getJSONObject(0);
		// The id arrives as a number and is stored as its decimal text, so 17 becomes "17".
		item.setMsgid(String.valueOf(jsonObj.getInt("imsgid")));
		// Uses getString directly, so the text NULL is kept here rather than turned into an empty
		// string as getJsonString would do.
		item.setMsgtitle(jsonObj.getString("cmsgtitle"));
		return item;
	}
	
	/***
	 * 获取短信息详细信息
	 * @param msgId
	 * @return
	 */
	public MessageEntity LoadPhoneMessageInfo(int msgId) throws Exception{
		// The id is taken from the argument, and title, URL and type are read with getString
		// directly from the first row.
		MessageEntity item = null;
		HashMap<String,String> hmProperty = new HashMap<String,String>();
		hmProperty.put("msgId", String.valueOf(msgId));
		Object soapObject = service.getRespondData(SERVICENAME, "LoadPhoneMessageInfo", hmProperty);
		if(soapObject == null){
			return item;
		}
		String xml = soapObject.toString();
		if(xml.length() == 0 || xml.equalsIgnoreCase("anyType{}")) { return item; }
		JSONArray jsonObjs = new JSONArray(xml);
		if(jsonObjs.length() <= 0){ return item; }
		item = new MessageEntity();
		JSONObject jsonObj = jsonObjs.getJSONObject(0);
		item.setMsgid(String.valueOf(msgId));
		item.setMsgtitle(jsonObj.getString("cmsgtitle"));
		item.setMsgurl(jsonObj.getString("cmsgurl"));
		item.setType(jsonObj.getString("ctype"));
		return item;
	}
	/***
	 * 解析类似XML字符串的集合
	 * @param xml
	 * @return
	 */
	private List<String> splitList(String xml){
		// Splits a bracketed list at commas that are not inside nested brackets, tracking nesting
		// depth in count; input without a leading [ and trailing ] gives an empty list.
		List<String> lst = new ArrayList<String>();
		char [] charArrayofXML = xml.toCharArray();
		if(charArrayofXML.length==0||charArrayofXML[0] != '[' || charArrayofXML[charArrayofXML.length-1] != ']'){
			return lst;
		}
		char c;
		int startindex=1;
		int count = 0;
		// Only the characters between the outer brackets are scanned; for "[a,b]" the comma at 2
		// adds "a", and reaching index 3, the last inner character, adds "b".
		for(int i=1;i<charArrayofXML.length-1;i++){
			c = charArrayofXML[i];
			if(c == '['){
				count ++;
			} else if(c == ']'){
				count --;
			} else if(c == ','){
				if(count == 0){
					lst.add(xml.substring(startindex, i).trim());
					startindex = i + 1;
				}
			} else if(i == charArrayofXML.length-2){
				lst.add(xml.substring(startindex, i + 1).trim());
			}
		}
		return lst;
	}
	
	/**
	 * Splits a bracketed pair at its last comma and drops the first and last characters; for
	 * "[[1,2],7]" this gives "[1,2]" and "7".
	 */
	private List<String> splitPair(String xml){
		List<String> lst = new ArrayList<String>();
		// A reply of three characters or fewer cannot hold two parts and gives an empty list,
		// which callers test by size.
		if(xml.length() <= 3){ return lst; }
		// Cutting at the last comma lets the first part hold commas, as a JSON array does, but the
		// second part must not contain one.
		int index = xml.lastIndexOf(',');
		if(index == -1){ return lst; }
		lst.add(xml.substring(1, index).trim());
		lst.add(xml.substring(index + 1, xml.length() - 1).trim());
		return lst;
	}
	
	/**
	 * Splits a bracketed triple at its first and last commas; for "[err,12,0]" this gives "err",
	 * "12" and "0", and only the middle part may contain commas.
	 */
	private List<String> splitTriple(String xml){
		List<String> lst = new ArrayList<String>();
		if(xml.length() <= 3){ return lst; }
		// With one comma, or none, the first and last comma positions coincide or are -1, and the
		// empty list tells the caller the reply was not a triple.
		int index0 = xml.indexOf(',');
		int index1 = xml.lastIndexOf(',');
		// 格式：[第一项,第二项,第三项]
		if(index0 == -1 || index0 == index1){ return lst; }
		lst.add(xml.substring(1, index0).trim());
		lst.add(xml.substring(index0 + 1, index1).trim());
		lst.add(xml.substring(index1 + 1, xml.length() - 1).trim());
		return lst;
	}
	
	/***
	 * 集合转字符串
	 * @param lst int集合
	 * @return
	 */
	private String ArrayListToString(List<Integer> lst){
		// Joins the ids with commas and no spaces, so [3, 5, 9] becomes "3,5,9" and an empty list
		// becomes an empty string.
		if(lst.size() == 0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < lst.size(); i ++){
			if(sb.length() > 0){
				sb.append(',');
			}
			sb.append(lst.get(i));
		}
		return sb.toString();
	}
	
	/***
	 * 获取JSONObject之后的参数,并对NULL值改成空
	 * @param jsonObj JSONObject
	 * @param fieldName 参数名称
	 * @return
	 * @throws JSONException
	 */
	public  String getJsonString(JSONObject jsonObj,String fieldName) throws JSONException{
		// getString throws JSONException when the field is missing, so every caller of this method
		// treats the field as required; only the exact text NULL is mapped to an empty string.
		String v = jsonObj.getString(fieldName);
		if(v != null && v.equals("NULL")){ v = ""; }
		return v;
	}
}
