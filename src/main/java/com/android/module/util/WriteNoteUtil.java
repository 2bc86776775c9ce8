/*
 * Builds an HTML fragment listing a question's notes, either the user's local notes or one page of
 * network notes fetched through ExamWebServiceUtil. BuildWriteNoteHtml picks the source and writes
 * each note as an escaped paragraph followed by its change date. Local notes also get an edit link
 * that calls window.myInterfaceName.doedititem with the note id, which the hosting page must
 * provide.
 */
package com.android.module.util;

import android.text.TextUtils;

import com.android.common.util.TypeConvert;
import com.android.entity.WriteNoteEntity;
import com.android.net.ExamWebServiceUtil;

import java.util.List;

/**
 * 写笔记工具类
 * 
 */
public class WriteNoteUtil {
	//生成试题笔记的HTML
	public static String BuildWriteNoteHtml(int subjectId, boolean isNetNote, String userId, int pageIndex) throws Exception{
		List<WriteNoteEntity> lst;
		if (isNetNote) {
			// Page indexes of 0 or below are sent as page 1.
			lst= LoadNetSubjectNoteList(subjectId, userId, pageIndex<=0?1:pageIndex);
		}else {
			lst = LoadMySubjectNoteList(subjectId);
		}
		StringBuilder sbhtml = new StringBuilder();
		// A null or empty list yields a plain message instead of note markup.
		if (lst==null || lst.size() == 0) {
            sbhtml.append( "没有任何笔记！");
        }
        else {
        	WriteNoteEntity item;
            for (int i = 0; i < lst.size(); i++) {
                item = lst.get(i);
                // The rule goes before every note except the first, so none trails the last.
                if (i > 0)
                    sbhtml.append("<hr>\r\n");

                sbhtml.append("<P style=\"color:#000000\">");
                // 笔记为纯文本，先转义再换行
                sbhtml.append(TextUtils.htmlEncode(item.getNotetext()).replace("\n", "<br/>"));
                sbhtml.append("</P>\r\n");


                sbhtml.append("<div style=\"width:100%;float:right\">");

                if (!isNetNote) {
                    // The edit link is added only for local notes; the id is an int, so it goes
                    // into the script call as digits.
                    sbhtml.append( "<div style=\"width:60px; float:right;font-size:14px;color:blue \">&nbsp;&nbsp;<a onClick=\"window.myInterfaceName.doedititem("+String.valueOf(item.getId())+")\">修改 </a>&nbsp;</div>");
                     
                }

                sbhtml.append("<div style=\"color:#848484; float:right;font-size:14px\" >"+TypeConvert.toDateTimeString(item.getChangedate())+"</div>");
                sbhtml.append("</div>");
            }
        }
        return sbhtml.toString();
	}
	
	/**
	 * 获取当前用户的试题笔记
	 * @param subjectId
	 * @return
	 */
	private static List<WriteNoteEntity> LoadMySubjectNoteList(int subjectId){
		CourseUtil dal = new CourseUtil();
		return dal.LoadMySubjectNoteList(subjectId);
	}

	/**
	 * 获取网络笔记
	 * @param subjectId
	 * @param userId
	 * @param pageIndex
	 * @return
	 * @throws Exception
	 */
	private static List<WriteNoteEntity> LoadNetSubjectNoteList(int subjectId, String userId, int pageIndex) throws Exception{
		ExamWebServiceUtil service = new ExamWebServiceUtil();
		// 10 is the page size sent with the page index.
		return service.SearchUserNote(subjectId, userId, 10, pageIndex);
	}
}
