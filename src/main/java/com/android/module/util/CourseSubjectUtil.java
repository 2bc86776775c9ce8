/*
 * Renders exam questions as complete HTML pages for an Android web view, grades stored answers,
 * and draws random papers. Display settings live in static fields that LoadSubjectSettings fills
 * from stored preferences and that every HTML builder reads at call time. BuildSubjectHtml and its
 * split-mode variant write the page frame and hand the answer area to the BuildAnswerItems
 * methods, which in turn call BuildAnswerHtml for the feedback block. The page calls into a
 * JavaScript interface named myInterfaceName. The host pushes updates back through the javascript:
 * URLs from GetDoAnswerHtml and GetDoFavoriteHtml, which target element ids that the builders
 * emit. CreatePaper filters candidate questions, samples each type with getRandomNum and passes
 * the selection to CourseUtil.
 */
package com.android.module.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.util.CommonSetting;
import com.android.common.util.StringUtil;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseSubjectEntity;
import com.android.entity.PaperSubjectCountEntity;
import com.android.entity.PaperSubjectIdListEntity;
import com.android.entity.WriteNoteEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * All state is static and shared by every caller in the process, so a colour or mode changed
 * between two calls gives the two pages different styling.
 */
public class CourseSubjectUtil {
	/**
	 * _foreColor and _backColor go into style attributes exactly as given; LoadSubjectSettings
	 * overwrites both together according to _subjectshowmode.
	 */
	protected static String _foreColor = "#000000";
	protected static String _backColor = "#FFFFFF";
	protected static String _fontSize = "14px";
	protected static int _subjectshowmode = 0; // 1:夜间模式
	protected static int _subjectshowlight = 0;
	/**
	 * Zero draws the icon toolbar under test-mode questions; any other value drops that toolbar
	 * and puts an error-report button beside the redo button in BuildAnswerHtml instead.
	 */
	protected static int _showfunmode = 0; // 是否题目下方显示功能标题
	/**
	 * BuildAnswerHtml tests it with > 0, so any positive value loads and lists the user's notes
	 * for the question.
	 */
	protected static int _showmynote = 0; // 是否显示我的笔记，0:不显示,1:显示
	// 是否引用外部css样式文件
	protected static boolean _buildcss = false;

	public static boolean isbuildcss() {
		return _buildcss;
	}

	public static void setbuildcss(boolean v) {
		_buildcss = v;
	}

	public static String getForeColor() {
		return _foreColor;
	}

	public static void setForeColor(String v) {
		_foreColor = v;
	}

	public static String getBackColor() {
		return _backColor;
	}

	public static void setBackColor(String v) {
		_backColor = v;
	}

	public static String getFontSize() {
		return _fontSize;
	}

	public static void setFontSize(String v) {
		_fontSize = v;
	}

	public static int getSubjectshowmode() {
		return _subjectshowmode;
	}

	public static void setSubjectshowmode(int v) {
		_subjectshowmode = v;
	}

	public static int getSubjectshowlight() {
		return _subjectshowlight;
	}

	public static void setSubjectshowlight(int v) {
		_subjectshowlight = v;
	}

	public static int getShowFunMode() {
		return _showfunmode;
	}

	public static void setShowFunMode(int v) {
		_showfunmode = v;
	}

	public static int getShowmynoteFlag() {
		return _showmynote;
	}

	public static void setShowmynoteFlag(int v) {
		_showmynote = v;
	}

	/*
	 * 创建试题分割模式下的答案列表
	 */
	public static List<String> BuildAnswerArrayList(String question,
			int answercount) {
		// Splits a choice question's text into one string per option, returning exactly
		// answercount entries, an empty list, or null. Letters run upward from 'A', and each
		// letter from B on counts as a boundary only when the same separator character follows it
		// as followed the first marker (one of . 、 space : ： 。 ．). Trace of "A.red B.blue C.green"
		// with answercount 3: separator '.', B at 6, C at 13, giving "A.red", "B.blue", "C.green".
		char[] splitChar = new char[answercount];
		int ia = 0x41;
		for (int i = 0; i < answercount; i++) {
			splitChar[i] = (char) (ia + i);
		}
		List<String> lstAnswer = new ArrayList<String>();
		String s = question.trim();
		char[] qchars = s.toCharArray();
		int totallen = s.length();

		if (lstAnswer.size() == 0 && totallen > answercount) {
			int myindex = 0;
			int startindex = 0;
			int preindex = 0;
			char nextc = 0;
			// When the text starts with 'A' plus a separator, that separator is fixed up front and
			// later letters must match it; otherwise the first letter matched decides it.
			if (qchars[0] == 'A') {
				nextc = qchars[1];
				if (nextc == '.' || nextc == '、' || nextc == ' ' || nextc == ':'
						|| nextc == '：' || nextc == '。' || nextc == '．') {

				} else
					nextc = 0;
			}
			boolean find = false;
			for (int i = 1; i < answercount; i++) {
				char c = splitChar[i];
				myindex = s.indexOf(c, preindex);
				find = false;
				// A letter that is missing, sits at index 0 or is the last character is skipped,
				// and the shorter list then fails the size check below and is cleared.
				if (myindex <= 0 || myindex >= totallen - 1)
					continue;
				// Walks successive occurrences of the letter from preindex, so a letter inside
				// option text, such as the B in "Bob", is passed over when the separator does not
				// follow it.
				while (myindex != -1) {
					if (nextc == 0 && myindex < totallen - 1) {
						nextc = qchars[myindex + 1];
						if (nextc == '.' || nextc == '、' || nextc == ' '
								|| nextc == ':' || nextc == '：' || nextc == '。'
								|| nextc == '．')
							find = true;
						else
							nextc = 0;
					} else if (myindex < totallen - 1) {
						if (nextc == qchars[myindex + 1])
							find = true;
						else
							find = false;
					}
					if (!find) {
						if (myindex >= totallen - 1)
							break;
						preindex = myindex + 1;
						myindex = s.indexOf(c, preindex);
					} else {
						// Each boundary closes the previous option as the trimmed text from the
						// last boundary up to this letter, so the first entry keeps its leading
						// "A." marker.
						lstAnswer.add(s.substring(startindex, myindex).trim());
						startindex = myindex;
						preindex = myindex + 1;
						// The last letter also opens the final option, which takes everything from
						// it to the end of the text.
						if (i == answercount - 1) {
							lstAnswer.add(s.substring(startindex));
						}
						break;
					}

				}
				// A letter that occurs but is never followed by the separator aborts the split
				// with null, and split-mode callers treat that like an empty result.
				if (!find) {
					lstAnswer = null;
					break;
				}
			}
			if (lstAnswer != null
					&& lstAnswer.size() != answercount)
				lstAnswer.clear();

		}
		return lstAnswer;
	}

	/**
	 * Font size indexes 1 to 5 map to 12, 16, 22, 26 and 32px; any other index leaves _fontSize as
	 * it was, which is 14px initially. A show mode of 0 gives black text on white, and any other
	 * value gives the dark pair below.
	 */
	public static void LoadSubjectSettings() {
		CusSettingUtil dalSet = new CusSettingUtil();
		_subjectshowmode = TypeConvert.ToInt(dalSet.getValue("ishowmode"));
		_subjectshowlight = TypeConvert.ToInt(dalSet.getValue("iscreenlight"));
		int fontsizeindex = TypeConvert.ToInt(dalSet.getValue("ifontsize"), 2);
		if (fontsizeindex == 1)
			_fontSize = "12px";
		else if (fontsizeindex == 2)
			_fontSize = "16px";
		else if (fontsizeindex == 3)
			_fontSize = "22px";
		else if (fontsizeindex == 4)
			_fontSize = "26px";
		else if (fontsizeindex == 5)
			_fontSize = "32px";
		if (_subjectshowmode == 0) {
			_foreColor = "#000000";
			_backColor = "#FFFFFF";
		} else {
			_foreColor = "#5d6266";
			_backColor = "#1f282f";
		}
	}

	/**
	 * Builds one question page in standard mode into sbhtml. curLocation is zero based, so
	 * location 0 is shown as question 1.
	 */
	public static void BuildSubjectHtml(StringBuilder sbhtml,
			CourseSubjectEntity item, int curLocation,
			SubjectShowTime showtime, SubjectType subjectType,
			boolean showAnswer) {
		// The pattern "0.##" prints 2.0 as 2 and 1.5 as 1.5; an empty type string from the entity
		// falls back to the SubjectType name for its type index.
		String subjectScore = TypeConvert.toString(item.getScore(), "0.##");
		String subjectTypeTitle = item.getSubjecttypestring();
		if (subjectTypeTitle.length() == 0)
			subjectTypeTitle = SubjectType
					.getName(item.getSubjecttype());
		int subjectNumber = curLocation + 1;
		sbhtml.append("<html>\r\n");
		// The stylesheet link is written only when _buildcss is set, matching the css class
		// attributes that the answer builders add under the same flag.
		if (_buildcss) {
			sbhtml.append("<head>\r\n");
			sbhtml.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />\r\n");
			sbhtml.append("</head>");
		}
		sbhtml.append("<body bgcolor=\"" + _backColor + "\" style=\"font-size:"
				+ _fontSize + "\">\r\n");
		String pstring = BuildPStringOfHtml();

		// pstring opens the header div and this line closes it; the number's colour depends on
		// whether the light or the dark show mode is active.
		sbhtml.append(pstring + "第 <FONT color=" + (_subjectshowmode == 0 ? "red" : "#9b93ff") + ">"
				+ String.valueOf(subjectNumber) + "</FONT> 题：" + subjectTypeTitle
				+ "(本题" + subjectScore + "分)</div>\r\n");
		sbhtml.append("<hr>");
		if (item.getTitle().length() > 0) {
			sbhtml.append(pstring);
			// Only "\n" becomes a line break; the title is inserted without HTML encoding, so
			// markup in it is rendered as markup.
			sbhtml.append(item.getTitle().replace("\n", "<br/>"));
			sbhtml.append("</div>");
			sbhtml.append("\r\n");
		}

		if (item.getQuestion().length() > 0) {
			sbhtml.append("<br/>");
			sbhtml.append(pstring);
			sbhtml.append(item.getQuestion().replace("\n", "<br/>"));
			sbhtml.append("</div>");
			sbhtml.append("\r\n");
		}

		sbhtml.append("<br/>");
		sbhtml.append("\r\n");

		// In TestInError mode the stored answer is cleared on the entity itself before rendering,
		// so the question shows as unanswered and the caller's entity keeps the empty answer
		// afterwards.
		if (showtime == SubjectShowTime.TestInError)
			item.setMyanswer("");
		BuildAnswerItems(sbhtml, item, showtime, subjectType, showAnswer);
		// The toolbar appears only when _showfunmode is 0 and the mode is a test mode, and the
		// submit-paper button only for plain Test. Its buttons call window.myInterfaceName, and
		// the favourite label sits in span spancollect, which GetDoFavoriteHtml rewrites later.
		if (_showfunmode == 0) {
			if (showtime.isTest()) {
				sbhtml.append("<div style=\"width:100%;color:" + _foreColor
						+ "\">");
				sbhtml.append("<div style=\"float:right;margin-top:3px;\">");
				if (showtime == SubjectShowTime.Test) {
					sbhtml.append("<div style=\"width:60px; float:right;font-size:14px \" align=\"center\"><a onClick=\"window.myInterfaceName.dosumitpaper()\"><img src=\"file:///android_asset/sumitpaper.png\"/><br>交卷</a></div>");
				}
				sbhtml.append("<div style=\"width:60px; float:right;font-size:14px\" align=\"center\"><a onClick=\"window.myInterfaceName.dowriteerror()\"><img src=\"file:///android_asset/writeerror.png\"/><br>纠错</a></div>");
				sbhtml.append("<div style=\"width:60px; float:right;font-size:14px\" align=\"center\"><a onClick=\"window.myInterfaceName.dowritenote()\"><img src=\"file:///android_asset/writenote.png\"/><br>笔记</a></div>");
				sbhtml.append("<div style=\"width:60px; float:right;font-size:14px\" align=\"center\"><a onClick=\"window.myInterfaceName.dofavorite()\"><img src=\"file:///android_asset/favorite.png\"/><br><span id=\"spancollect\">"+ (item.isCollect()?"取消收藏":"收藏") +"</span></a></div>");

				sbhtml.append("</div></div>");
			}
		}
		sbhtml.append("</body>\r\n");

		sbhtml.append("</html>");
	}

	public static String BuildPStringOfHtml() {
		return "<div style=\"color:" + _foreColor + "\">";
	}

	public static void BuildAnswerItems(StringBuilder sbhtml,
			CourseSubjectEntity item, SubjectShowTime showtime,
			SubjectType subjectType, boolean showAnswer) {
		// Without a stored option count, a true/false question still needs two inputs and other
		// types one, so the script loops below address answeritem_0 and answeritem_1, or only
		// answeritem_0.
		int itemcount = item.getAnswercount();
		if (itemcount == 0) {
			if (subjectType == SubjectType.Check) {
				itemcount = 2;
			} else
				itemcount = 1;
		}
		boolean hadanswer = item.getMyanswer().length() > 0;
		String myanswer = item.getMyanswer();
		// View mode skips the script and the inputs and shows only the feedback block.
		if (showtime != SubjectShowTime.View) {
			sbhtml.append(" <script type=\"text/javascript\">\r\n");
			// doanswer is the single entry point for every input, and an empty value means the
			// answer was cleared. For multi-choice types the confirm button passes the marker '1',
			// which is replaced by the concatenated values of the checked boxes (A and C checked
			// gives "AC"); with none checked the user is alerted and nothing is sent.
			sbhtml.append("function doanswer(itemvalue)\r\n");
			sbhtml.append(" { \r\n");
			sbhtml.append("var hadanswer = true;\r\nif(itemvalue=='' || itemvalue==null) hadanswer=false;\r\n");
			if (subjectType == SubjectType.MultiGuess
					|| subjectType == SubjectType.MultiSelect) {
				sbhtml.append("if(itemvalue=='1'){\r\n");
				sbhtml.append("itemvalue='';");
				sbhtml.append("for(var i=0;i<" + String.valueOf(itemcount)
						+ ";i++){\r\n");
				sbhtml.append("var chkitem=document.getElementById(\"answeritem_\" + i);\r\n");
				sbhtml.append("if(chkitem.checked) itemvalue+=chkitem.value;\r\n");
				sbhtml.append("}\r\n");
				sbhtml.append("if(itemvalue==''){alert('请选择答案');return;}");
				sbhtml.append("}\r\n");
			}
			// After reporting to the host, the script disables every input once an answer exists
			// and, for choice types, unchecks them after a clear, so ids answeritem_0 to
			// itemcount-1 must all exist in the markup below.
			sbhtml.append("  myInterfaceName.doAnswer(itemvalue);\r\n");
			for (int i = 0; i < itemcount; i++) {
				sbhtml.append(" document.getElementById(\"answeritem_"
						+ String.valueOf(i) + "\").disabled=hadanswer; \r\n");
				if (subjectType != SubjectType.Text
						&& subjectType != SubjectType.SingleText && subjectType != SubjectType.Memo)
					sbhtml.append("if(hadanswer==false){ document.getElementById(\"answeritem_"
							+ String.valueOf(i)
							+ "\").checked=false;} \r\n");
			}
			if (subjectType == SubjectType.MultiGuess
					|| subjectType == SubjectType.MultiSelect) {
				// The confirm button is hidden while an answer stands and shown again after a
				// clear, matching the initial display:none that is set below from hadanswer.
				sbhtml.append("if(hadanswer==true) {document.getElementById(\"btnsumitanswer\").style.display=\"none\";} \r\n");
				sbhtml.append(" else {document.getElementById(\"btnsumitanswer\").style.display=\"block\"; }\r\n");
			}

			sbhtml.append("}\r\n");
			sbhtml.append("function clearanswer()\r\n");
			// The redo button in BuildAnswerHtml calls clearanswer, and the URL from
			// GetDoAnswerHtml runs showanswer to replace the feedback block.
			sbhtml.append(" { doanswer(\"\");  }\r\n");
			sbhtml.append("function showanswer(url)\r\n");
			sbhtml.append(" { document.getElementById(\"spananswer\").innerHTML= url;  }\r\n");
			sbhtml.append(" </script>\r\n");
			String cssradiobox = _buildcss ? " class=\"css-radiobox\"" : "";
			String cssbutton = _buildcss ? " class=\"button green\"" : "";
			sbhtml.append("<div style=\"border:solid 1px #d9dbdc;padding:3px;color:"
					+ _foreColor + "\" id=\"spanansweritem\">");
			if (subjectType != SubjectType.Text
					&& subjectType != SubjectType.SingleText && subjectType != SubjectType.Memo) {
				sbhtml.append("\r\n<b>请选择答案:</b>");
				sbhtml.append("<br/>");
				sbhtml.append("<div>\r\n");
				if (subjectType != SubjectType.Check) {
					int a = 0x41;
					// Options are lettered from 'A'. A radio is pre-checked when the stored answer
					// equals its letter, and a checkbox when the answer contains its letter, so
					// "AC" checks A and C.
					for (int i = 0; i < item.getAnswercount(); i++) {
						String curChar = String.valueOf((char) (a + i));
						if (i > 0)
							sbhtml.append("&nbsp;&nbsp;");
						if (subjectType == SubjectType.SingleSelect) {
							sbhtml.append("<input type=\"radio\" name=\"radioSingle\""
									+ cssradiobox
									+ " id=\"answeritem_"
									+ String.valueOf(i)
									+ "\" value=\""
									+ curChar
									+ "\" onclick=\"doanswer(this.value)\""
									+ (myanswer.equals(curChar) ? " checked"
											: "") + ">");
							// With the stylesheet on, the letter becomes a label bound to the
							// input by id so that the css classes can draw the control.
							if (_buildcss)
								curChar = "<label for=\"answeritem_" + String.valueOf(i)
									+ "\" "
									+ "class=\"css-label\">" + curChar + "</label>";
							sbhtml.append(curChar + "</input>\r\n");
						} else {
							sbhtml.append("<input type=\"checkbox\" name=\"checkboxSelect\""
									+ (_buildcss ? " class=\"css-checkbox\"" : "")
									+ " id=\"answeritem_"
									+ String.valueOf(i)
									+ "\" value=\""
									+ curChar
									+ "\""
									+ (myanswer.indexOf(curChar) != -1 ? " checked"
											: "") + " >");
							if (_buildcss)
								curChar = "<label for=\"answeritem_" + String.valueOf(i)
									+ "\" "
									+ "class=\"css-labelchk\">" + curChar + "</label>";
							sbhtml.append(curChar + "</input>\r\n");
						}
					}
					// Single-choice radios submit on click, while multi-choice types submit only
					// through this confirm button.
					if (subjectType != SubjectType.SingleSelect)
						sbhtml.append("<br/><br/><button type=\"button\""
								+ cssbutton
								+ " style=\"width:60%"
								+ (hadanswer ? ";display:none" : "")
								+ "\" id=\"btnsumitanswer\"  onclick=\"doanswer('1')\" >确认</button>\r\n");
				} else {
					// True/false values are the literal strings 对 and 错, and the stored answer is
					// compared with them to pre-check a radio.
					sbhtml.append("<input type=\"radio\" name=\"radioCheck\""
							+ cssradiobox
							+ " id=\"answeritem_0\" value=\"对\" onclick=\"doanswer(this.value)\""
							+ (myanswer.equals("对") ? " checked" : "") + ">"
							+ (_buildcss ? "<label for=\"answeritem_0\" class=\"css-label\">对</label>" : "对")
							+ "</input>\r\n");
					sbhtml.append("&nbsp;&nbsp;");
					sbhtml.append("<input type=\"radio\" name=\"radioCheck\""
							+ cssradiobox
							+ " id=\"answeritem_1\" value=\"错\" onclick=\"doanswer(this.value)\""
							+ (myanswer.equals("错") ? " checked" : "") + ">"
							+ (_buildcss ? "<label for=\"answeritem_1\" class=\"css-label\">错</label>" : "错")
							+ "</input>\r\n");
				}
				sbhtml.append("</div>\r\n");
			} else {
				sbhtml.append("\r\n<b>请输入答案:</b>");
				sbhtml.append("<br/>");
				sbhtml.append("<div>\r\n");
				// Typed answers are HTML-encoded before they go into the value attribute or the
				// textarea body, so quotes or angle brackets in them stay text.
				if (subjectType == SubjectType.SingleText)
					sbhtml.append("<input type=\"text\" name=\"txt\" id=\"answeritem_0\" value=\""
							+ TextUtils.htmlEncode(myanswer) + "\" onchange=\"doanswer(this.value)\"></input>\r\n");
				else
					sbhtml.append("<textarea rows=\"3\" cols=\"30\" name=\"txt\" id=\"answeritem_0\" onchange=\"doanswer(this.value)\">"
							+ TextUtils.htmlEncode(myanswer) + "</textarea>\r\n");
				// A typed answer is confirmed with its text; the '1' marker is gathered only for multi-choice types.
				sbhtml.append("<br/><button type=\"button\""
						+ cssbutton
						+ " style=\"width:60%"
						+ (hadanswer ? ";display:none" : "")
						+ "\" id=\"btnsumitanswer\"  onclick=\"doanswer(document.getElementById('answeritem_0').value)\" >确认</button>\r\n");
				sbhtml.append("</div>\r\n");
			}
			sbhtml.append("</div> ");
		}
		sbhtml.append("<div style=\"color:" + _foreColor
				+ "\" id=\"spananswer\">");
		// The feedback block is filled now when the user has already answered, when showAnswer is
		// requested, or in View mode; otherwise it stays empty until showanswer fills it.
		if (hadanswer || showAnswer || showtime == SubjectShowTime.View)
			BuildAnswerHtml(sbhtml, item, item.getMyanswer(), showtime);
		sbhtml.append("</div> ");
	}

	public static void BuildAnswerHtml(StringBuilder sbhtml,
			CourseSubjectEntity item, String answer, SubjectShowTime showtime) {
		// Writes the user's answer and verdict, the correct answer and explanation, a redo
		// control, and optionally the user's notes. Attributes use single quotes, which stay
		// intact when GetDoAnswerHtml turns double quotes into single quotes.
		String cssbutton = _buildcss ? " class='button green'" : "";
		sbhtml.append("<div style='border:solid 1px #A9BCF5;padding:3px;margin-top:3px;'>");
		// Examination mode leaves out everything that would reveal the result: the verdict, the
		// correct answer and the explanation.
		if (showtime != SubjectShowTime.Examination) {
			if (answer.length() > 0) {
				sbhtml.append("您的答案:" + TextUtils.htmlEncode(answer));
				// With no recorded score, the verdict comes from a trimmed, case-insensitive text
				// comparison. A positive score equal to the full score counts as correct, and any
				// other positive score as partly correct, such as 1 of 2 points from multi-select
				// credit.
				if (item.getMyscore() <= 0) {
					sbhtml.append(answer.trim().equalsIgnoreCase(
							item.getAnswer()) ? "<font color=\"green\">(答对了)</font>"
							: "<font color=\"" + (_subjectshowmode == 0 ? "red" : "#9b93ff") + "\">(答错了)</font>");
				} else if (item.getMyscore() == item.getScore()) {
					sbhtml.append("<font color=\"green\">(答对了)</font>");
				} else {
					sbhtml.append("<font color=\"brown\">(部分答对)</font>");
				}
				sbhtml.append("<br/>");
			}
			// The correct answer and the explanation are inserted without encoding, and only CRLF
			// pairs in the explanation become line breaks.
			sbhtml.append("正确答案:<font color=\"green\">"
					+ item.getAnswer() + "</font><br/>");
			if (item.getDescription().length() > 0) {
				sbhtml.append("解题思路:");
				sbhtml.append(item.getDescription().replaceAll("\r\n", "<br/>"));
				sbhtml.append("<br/>");
			}
		}
		// Redo is offered only once an answer exists and outside View. When _showfunmode is
		// nonzero the toolbar is not drawn, so the error-report button is placed here as well.
		if (answer.length() > 0 && showtime != SubjectShowTime.View) {
			if (_showfunmode == 0)
				sbhtml.append("<button type='button' id='btnredo' style='width:60%'" + cssbutton + " onclick='clearanswer()' >重新答题</button>");
			else {
				sbhtml.append("<button type='button' id='btnredo' style='width:35%'" + cssbutton + " onclick='clearanswer()' >重新答题</button>");
				sbhtml.append("<button type='button' id='btnwriteerror' style='width:35%'" + cssbutton + " onclick='window.myInterfaceName.dowriteerror()' >纠错</button>");
			}
		}
		sbhtml.append("</div>");
		// Notes are loaded from CourseUtil each time this block is built. Each note's text is
		// encoded, separated from the previous note by a rule, and followed by its change date and
		// an edit link that passes the note id to editmynote.
		if (_showmynote > 0) {
			CourseUtil dal = new CourseUtil();
			List<WriteNoteEntity> lstNote = dal
					.LoadMySubjectNoteList(item.getSubjectid());
			if (lstNote != null && lstNote.size() > 0) {
				sbhtml.append("<div style='border:solid 1px #A9BCF5;padding:3px;margin-top:3px;'>");
				sbhtml.append("笔记:");
				boolean isfirst = true;
				for (WriteNoteEntity noteItem : lstNote) {
					sbhtml.append("<br/>");
					if (!isfirst)
						sbhtml.append("<hr>");
					isfirst = false;
					sbhtml.append(TextUtils.htmlEncode(noteItem.getNotetext())
							.replaceAll("\r\n", "<br/>"));
					sbhtml.append("<br/>");
					sbhtml.append("<div style='color:gray;float:right;margin-top:3px;'>");
					sbhtml.append(noteItem.getChangedate());
					sbhtml.append("<A href=\"javascript:window.myInterfaceName.editmynote("
							+ String.valueOf(noteItem.getId())
							+ ")\">修改</A>");
					sbhtml.append("</div>");
				}
				sbhtml.append("</br></div><br/>");
			}
		}
		sbhtml.append("<br/>");
	}

	public static String GetDoAnswerHtml(CourseSubjectEntity item,
			String answer, SubjectShowTime showtime) {
		StringBuilder sbhtml = new StringBuilder();
		// Builds a javascript: URL that runs showanswer with the feedback markup as a
		// double-quoted string. Backslashes are doubled, double quotes become single quotes, and
		// CR and LF are removed because a JavaScript string literal cannot span lines. When
		// StringUtil.isEmpty reports the answer empty, the URL is showanswer("") and clears the
		// block.
		if (!StringUtil.isEmpty(answer))
			BuildAnswerHtml(sbhtml, item, answer, showtime);
		return "javascript:showanswer(\""
				+ sbhtml.toString().replace("\\", "\\\\").replace('"', '\'').replaceAll("\r", "")
						.replaceAll("\n", "") + "\")";
	}

	public static String GetDoFavoriteHtml(boolean isCollect) {
		// Rewrites the favourite label in span spancollect, which exists only when the test-mode
		// toolbar was rendered.
		return "javascript: document.getElementById(\"spancollect\").innerHTML=\""
				+ (isCollect?"取消收藏":"收藏") + "\";";
	}

	/***
	 * 检查答案是否正确
	 */
	public static boolean CheckAnswerIsCorrect(CourseSubjectEntity drSubject) {
		// Grades the stored answer, writes the earned points back with setMyscore, and returns
		// whether the answer counts as fully correct. The score is reset to 0 first, so an empty
		// answer leaves 0 and returns false.
		boolean isright = false;
		double myscore = 0;
		drSubject.setMyscore(myscore);
		if (drSubject.getMyanswer().length() == 0)
			return false;
		String myanswer = drSubject.getMyanswer();
		String answer = drSubject.getAnswer();
		SubjectType type = SubjectType
				.getSubjectType(drSubject.getSubjecttype());
		// An exact match, ignoring case, earns full points for any type; besides that, only the
		// multi-select and case-question branches below give credit.
		if (myanswer.equalsIgnoreCase(answer))
			isright = true;
		else {
			// Partial credit applies only when every chosen letter is in the correct answer. Each
			// chosen letter earns MultiGuessDeductPoints, and if that reaches the full score, the
			// full score minus that amount per missed letter is used instead, floored at 0. With
			// 0.5 per letter, a 2-point question and answer "ABCD", choosing "AB" gives 1.0, and
			// the method still returns false.
			if (type == SubjectType.MultiSelect) {
				myscore = 0;
				boolean include = true;
				for (char c : myanswer.toCharArray()) {
					if (answer.indexOf(c) == -1) {
						include = false;
						break;
					}
				}
				if (include && !isright) {
					myscore = CommonSetting.MultiGuessDeductPoints
							* myanswer.length();
					if (myscore >= drSubject.getScore()) {
						myscore = drSubject.getScore()
								- CommonSetting.MultiGuessDeductPoints
								* (answer.length() - myanswer.length());
						if (myscore < 0)
							myscore = 0;
					}
				}
			} else if (type == SubjectType.Memo) {
				// Case questions are graded by keywords: the correct answer is split on commas and
				// every piece must occur as a substring of the user's text, in any order, so
				// "tax,audit" accepts "the audit covers tax".
				isright = true;
				String[] aryAnswer = answer.split(",");
				if (aryAnswer.length > 0)
					for (String answerWord : aryAnswer) {
						if (myanswer.indexOf(answerWord) == -1) {
							isright = false;
							break;
						}
					}
				else
					isright = false;
			}
		}

		// An exact or keyword match receives the full score, while a partial multi-select score is
		// kept because it is nonzero.
		if (isright && myscore == 0)
			myscore = drSubject.getScore();
		drSubject.setMyscore(myscore);
		return isright;
	}

	/*
	 * 创建试题显示-----试题分割模式
	 */
	public static void BuildSubjectHtml_SplitAnswerMode(StringBuilder sbhtml,
			CourseSubjectEntity item, int curLocation,
			SubjectShowTime showtime, SubjectType subjectType,
			boolean showAnswer, boolean showSubjectTypeTitle) {
		// Builds the same page as BuildSubjectHtml, except that in answering modes the options are
		// cut out of the question text and shown as labelled inputs. The stylesheet link is always
		// written here because the split-mode inputs always carry css classes, and
		// showSubjectTypeTitle controls the header line.
		String subjectScore = TypeConvert.toString(item.getScore(), "0.##");
		String subjectTypeTitle = item.getSubjecttypestring();
		if (subjectTypeTitle.length() == 0)
			subjectTypeTitle = SubjectType
					.getName(item.getSubjecttype());
		int subjectNumber = curLocation + 1;
		sbhtml.append("<html>\r\n");
			sbhtml.append("<head>\r\n");
			sbhtml.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />\r\n");
			sbhtml.append("</head>");
		sbhtml.append("<body bgcolor=\"" + _backColor + "\" style=\"font-size:"
				+ _fontSize + "\">\r\n");
		String pstring = BuildPStringOfHtml();

		if (showSubjectTypeTitle) {
			sbhtml.append(pstring + "第 <FONT color=" + (_subjectshowmode == 0 ? "red" : "#9b93ff") + ">"
					+ String.valueOf(subjectNumber) + "</FONT> 题：" + subjectTypeTitle
					+ "(本题" + subjectScore + "分)</div>\r\n");
			sbhtml.append("<hr>");
		}
		if (item.getTitle().length() > 0) {
			sbhtml.append(pstring);
			sbhtml.append(item.getTitle().replace("\n", "<br/>"));
			sbhtml.append("</div>");
			sbhtml.append("\r\n");
		}
		if (item.getQuestion().length() > 0) {
			sbhtml.append("<br/>");
			sbhtml.append(pstring);
			// Outside View, the question text becomes the option list and is not printed
			// separately; in View the raw text is printed and the standard answer block follows
			// after the div.
			if (!showtime.isView()) {
				BuildAnswerItems_SplitAnswerMode(sbhtml, item.getQuestion(),
						item, showtime, subjectType, showAnswer);
			} else {
				sbhtml.append(item.getQuestion().replace("\n", "<br/>"));
			}
			sbhtml.append("</div>");
			sbhtml.append("\r\n");
			sbhtml.append("<br/>");
			sbhtml.append("\r\n");
			if (showtime.isView())
				BuildAnswerItems(sbhtml, item, showtime, subjectType,
					showAnswer);
		} else {
			// Without question text there is nothing to split, so the standard answer block is
			// used.
			sbhtml.append("<br/>");
			sbhtml.append("\r\n");
			BuildAnswerItems(sbhtml, item, showtime, subjectType, showAnswer);
		}
		if (_showfunmode == 0) {
			if (showtime.isTest()) {
				sbhtml.append("<div style=\"width:100%;color:" + _foreColor
						+ "\">");
				sbhtml.append("<div style=\"float:right;margin-top:3px;\">");
				if (showtime == SubjectShowTime.Test) {
					sbhtml.append("<div style=\"width:60px; float:right;font-size:14px \" align=\"center\"><a onClick=\"window.myInterfaceName.dosumitpaper()\"><img src=\"file:///android_asset/sumitpaper.png\"/><br>交卷</a></div>");
				}
				sbhtml.append("<div style=\"width:60px; float:right;font-size:14px\" align=\"center\"><a onClick=\"window.myInterfaceName.dowriteerror()\"><img src=\"file:///android_asset/writeerror.png\"/><br>纠错</a></div>");
				sbhtml.append("<div style=\"width:60px; float:right;font-size:14px\" align=\"center\"><a onClick=\"window.myInterfaceName.dowritenote()\"><img src=\"file:///android_asset/writenote.png\"/><br>笔记</a></div>");
				sbhtml.append("<div style=\"width:60px; float:right;font-size:14px\" align=\"center\"><a onClick=\"window.myInterfaceName.dofavorite()\"><img src=\"file:///android_asset/favorite.png\"/><br><span id=\"spancollect\">"+ (item.isCollect()?"取消收藏":"收藏") +"</span></a></div>");

				sbhtml.append("</div></div>");
			}
		}
		sbhtml.append("</body>\r\n");

		sbhtml.append("</html>");
	}

	/*
	 * 创建答案列表----试题分割模式
	 */
	public static void BuildAnswerItems_SplitAnswerMode(StringBuilder sbhtml,
			String question, CourseSubjectEntity item,
			SubjectShowTime showtime, SubjectType subjectType,
			boolean showAnswer) {
		// The script emitted here matches BuildAnswerItems, while the inputs use the split option
		// texts as their labels.
		int itemcount = item.getAnswercount();
		if (itemcount == 0) {
			if (subjectType == SubjectType.Check) {
				itemcount = 2;
			} else
				itemcount = 1;
		}
		List<String> lstAnswer = new ArrayList<String>();
		// True/false options use fixed labels. For the choice types, BuildAnswerArrayList returns
		// exactly item.getAnswercount() entries on success, the same bound as the option loop
		// below, so lstAnswer.get(i) stays in range. Text types leave the list empty and never
		// read it.
		if (subjectType == SubjectType.Check) {
			lstAnswer.add("对");
			lstAnswer.add("错");
		} else if (subjectType == SubjectType.SingleSelect
				|| subjectType == SubjectType.MultiSelect
				|| subjectType == SubjectType.MultiGuess) {
			lstAnswer = BuildAnswerArrayList(question, item.getAnswercount());
			// If the options cannot be split, the question text is shown as it is, with the standard
			// rendering below it so the question stays answerable.
			if (lstAnswer == null || lstAnswer.size() == 0) {
				sbhtml.append(question.replace("\n", "<br/>"));
				BuildAnswerItems(sbhtml, item, showtime, subjectType, showAnswer);
				return;
			}
		}
		boolean hadanswer = item.getMyanswer().length() > 0;
		String myanswer = item.getMyanswer();
		if (showtime != SubjectShowTime.View) {
			sbhtml.append(" <script type=\"text/javascript\">\r\n");
			sbhtml.append("function doanswer(itemvalue)\r\n");
			sbhtml.append(" { \r\n");
			sbhtml.append("var hadanswer = true;\r\nif(itemvalue=='' || itemvalue==null) hadanswer=false;\r\n");
			if (subjectType == SubjectType.MultiGuess
					|| subjectType == SubjectType.MultiSelect) {
				sbhtml.append("if(itemvalue=='1'){\r\n");
				sbhtml.append("itemvalue='';");
				sbhtml.append("for(var i=0;i<" + String.valueOf(itemcount)
						+ ";i++){\r\n");
				sbhtml.append("var chkitem=document.getElementById(\"answeritem_\" + i);\r\n");
				sbhtml.append("if(chkitem.checked) itemvalue+=chkitem.value;\r\n");
				sbhtml.append("}\r\n");
				sbhtml.append("if(itemvalue==''){alert('请选择答案');return;}");
				sbhtml.append("}\r\n");
			}
			sbhtml.append("  myInterfaceName.doAnswer(itemvalue);\r\n");
			for (int i = 0; i < itemcount; i++) {
				sbhtml.append(" document.getElementById(\"answeritem_"
						+ String.valueOf(i) + "\").disabled=hadanswer; \r\n");
				if (subjectType != SubjectType.Text
						&& subjectType != SubjectType.SingleText && subjectType != SubjectType.Memo)
					sbhtml.append("if(hadanswer==false){ document.getElementById(\"answeritem_"
							+ String.valueOf(i)
							+ "\").checked=false;} \r\n");
			}
			if (subjectType == SubjectType.MultiGuess
					|| subjectType == SubjectType.MultiSelect) {
				sbhtml.append("if(hadanswer==true) {document.getElementById(\"btnsumitanswer\").style.display=\"none\";} \r\n");
				sbhtml.append(" else {document.getElementById(\"btnsumitanswer\").style.display=\"block\"; }\r\n");
			}

			sbhtml.append("}\r\n");
			sbhtml.append("function clearanswer()\r\n");
			sbhtml.append(" { doanswer(\"\");  }\r\n");
			sbhtml.append("function showanswer(url)\r\n");
			sbhtml.append(" { document.getElementById(\"spananswer\").innerHTML= url;  }\r\n");
			sbhtml.append(" </script>\r\n");
			sbhtml.append("<div style=\"padding:3px;color:" + _foreColor
					+ "\" id=\"spanansweritem\">");
			if (subjectType != SubjectType.Text
					&& subjectType != SubjectType.SingleText && subjectType != SubjectType.Memo) {
				sbhtml.append("\r\n<b>请选择答案:</b>");
				sbhtml.append("<div>\r\n");
				if (subjectType != SubjectType.Check) {
					int a = 0x41;
					for (int i = 0; i < item.getAnswercount(); i++) {
						String curChar = String.valueOf((char) (a + i));
						// Each option is a rule followed by an input whose value is the letter and
						// whose label is the split text, such as value "B" with label "B.blue".
						sbhtml.append("<hr style=\"border-color:#d9dbdc;border:1px;height:1px;\">");
						sbhtml.append("&nbsp;&nbsp;");
						if (subjectType == SubjectType.SingleSelect) {
							sbhtml.append("<input type=\"radio\" name=\"radioSingle\" class=\"css-radiobox\""
									+ " id=\"answeritem_"
									+ String.valueOf(i)
									+ "\" value=\""
									+ curChar
									+ "\" onclick=\"doanswer(this.value)\""
									+ (myanswer.equals(curChar) ? " checked"
											: "")
									+ ">"
									+ "<label for=\"answeritem_"
									+ String.valueOf(i)
									+ "\" "
									+ "class=\"css-label\">"
									+ lstAnswer.get(i)
									+ "</label>"
									+ "</input><br/>");
						} else {
							sbhtml.append("<input type=\"checkbox\" name=\"checkboxSelect\" class=\"css-checkbox\""
									+ " id=\"answeritem_"
									+ String.valueOf(i)
									+ "\" value=\""
									+ curChar
									+ "\""
									+ (myanswer.indexOf(curChar) != -1 ? " checked"
											: "")
									+ " >"
									+ "<label for=\"answeritem_"
									+ String.valueOf(i)
									+ "\" "
									+ "class=\"css-labelchk\">"
									+ lstAnswer.get(i)
									+ "</label>"
									+ "</input><br/>");
						}
					}
					if (subjectType != SubjectType.SingleSelect) {
						sbhtml.append("<br/><button type=\"button\""
								+ "  class=\"button green\""
								+ " style=\"width:60%"
								+ (hadanswer ? ";display:none" : "")
								+ "\" id=\"btnsumitanswer\"  onclick=\"doanswer('1')\" >确认</button>\r\n");
					}
				} else {
					// The true/false radios here always carry the css classes, since this mode
					// always links the stylesheet.
					sbhtml.append("<input type=\"radio\" name=\"radioCheck\" class=\"css-radiobox\""
							+ " id=\"answeritem_0\" value=\"对\" onclick=\"doanswer(this.value)\""
							+ (myanswer.equals("对") ? " checked" : "")
							+ "><label for=\"answeritem_0\" class=\"css-label\">对</label></input><br/>");
					sbhtml.append("&nbsp;&nbsp;");
					sbhtml.append("<input type=\"radio\" name=\"radioCheck\" class=\"css-radiobox\""
							+ " id=\"answeritem_1\" value=\"错\" onclick=\"doanswer(this.value)\""
							+ (myanswer.equals("错") ? " checked" : "")
							+ "><label for=\"answeritem_1\" class=\"css-label\">错</label></input><br/>");
				}
				sbhtml.append("</div>\r\n");
			} else {
				sbhtml.append("\r\n<b>请输入答案:</b>");
				sbhtml.append("<div>\r\n");
				if (subjectType == SubjectType.SingleText)
					sbhtml.append("<input type=\"text\" name=\"txt\" id=\"answeritem_0\" value=\""
							+ TextUtils.htmlEncode(myanswer) + "\" onchange=\"doanswer(this.value)\"></input>\r\n");
				else
					sbhtml.append("<textarea rows=\"3\" cols=\"30\" name=\"txt\" id=\"answeritem_0\" onchange=\"doanswer(this.value)\">"
							+ TextUtils.htmlEncode(myanswer) + "</textarea>\r\n");
				// A typed answer is confirmed with its text; the '1' marker is gathered only for multi-choice types.
				sbhtml.append("<br/><button type=\"button\""
						+ "  class=\"button green\""
						+ " style=\"width:60%"
						+ (hadanswer ? ";display:none" : "")
						+ "\" id=\"btnsumitanswer\"  onclick=\"doanswer(document.getElementById('answeritem_0').value)\" >确认</button>\r\n");
				sbhtml.append("</div>\r\n");
			}
			sbhtml.append("</div> ");
		}
		sbhtml.append("<div style=\"color:" + _foreColor
				+ "\" id=\"spananswer\">");
		if (hadanswer || showAnswer || showtime == SubjectShowTime.View)
			BuildAnswerHtml(sbhtml, item, item.getMyanswer(), showtime);
		sbhtml.append("</div>");
	}

	// 随机生成试卷
	// courseId -课程ID
	public static int CreatePaper(Context mContext, int courseId,
								  int totalScore, int totalTime, String paperName,
								  List<Integer> lstType, String typesScore, String typesCount,
								  List<Integer> lstChapter) throws Exception {
		// Draws a random paper and returns the result of CourseUtil.BuildNewPaper. A filter
		// expression is built from the chapter and type lists: chapters [3, 7] and types [0, 1]
		// give "a.ichapterid in (3,7) and a.isubjecttype in (0,1)", and with no chapters the
		// filter starts with "b.itype=0". The same filter selects both the per-type quotas and the
		// candidate questions.
		CourseUtil dal = new CourseUtil();
		StringBuilder sbFilter = new StringBuilder();
		if (lstChapter != null && lstChapter.size() > 0) {
			if (lstChapter.size() == 1)
				sbFilter.append("a.ichapterid="
						+ String.valueOf(lstChapter.get(0)));
			else {
				sbFilter.append("a.ichapterid in (");
				for (int i = 0; i < lstChapter.size(); i++) {
					if (i > 0)
						sbFilter.append(",");
					sbFilter.append(String.valueOf(lstChapter.get(i)));
				}
				sbFilter.append(")");
			}
		} else {
			sbFilter.append("b.itype=0");
		}
		if (lstType != null && lstType.size() > 0) {
			// The chapter part is never empty at this point, so this check always puts " and "
			// before the type list.
			if (sbFilter.length() > 0)
				sbFilter.append(" and ");
			sbFilter.append("a.isubjecttype in (");
			for (int i = 0; i < lstType.size(); i++) {
				if (i > 0)
					sbFilter.append(",");
				sbFilter.append(String.valueOf(lstType.get(i)));
			}
			sbFilter.append(")");
		}
		List<PaperSubjectCountEntity> lstSubjectType = dal
				.CalcSubjectCountForBeforeBuildPaper(courseId, totalScore,
						typesScore, typesCount, sbFilter.toString());
		// Each quota entry gives a type, a count and a score; with no quota entries the method
		// throws.
		if (lstSubjectType == null || lstSubjectType.size() == 0)
			throw new Exception("没有找到任何满足条件的试题");
		// 获取符合条件的试题ID列表
		List<PaperSubjectIdListEntity> lstSubject = dal
				.LoadSubjectIdListForBuildPaper(courseId, sbFilter.toString());
		List<PaperSubjectIdListEntity> lstSubjectResult = new ArrayList<PaperSubjectIdListEntity>();

		for (PaperSubjectCountEntity typeitem : lstSubjectType) {
			int type = typeitem.getSubjecttype();
			// 根据条件抽取试题
			List<PaperSubjectIdListEntity> lstSubjectMyType = new ArrayList<PaperSubjectIdListEntity>();
			// The quota's score is set on the shared candidate entry before it is copied, so each
			// copy carries that score.
			for (PaperSubjectIdListEntity subjectitem : lstSubject) {
				if (subjectitem.getSubjecttype() == type) {
					subjectitem.setScore(typeitem.getScore());
					lstSubjectMyType.add(subjectitem.Copy());
				}
			}
			// Too few candidates throws, and exactly enough takes them all without a draw.
			// Otherwise getRandomNum picks that many distinct indexes, so 5 of 12 candidates gives
			// five different indexes in 0..11.
			if (lstSubjectMyType.size() < typeitem.getCount())
				throw new Exception("试题库抽取时，数量出错了，请重新设置条件！");
			if (lstSubjectMyType.size() == typeitem.getCount()) {
				lstSubjectResult.addAll(lstSubjectMyType);
				continue;
			}
			int[] arySelected = getRandomNum(typeitem.getCount(), 0,
					lstSubjectMyType.size() - 1);
			for (int i : arySelected) {
				lstSubjectResult.add(lstSubjectMyType.get(i).Copy());
			}
		}
		return dal.BuildNewPaper(courseId, totalScore, totalTime, paperName,
				lstSubjectResult);
	}


	public static int CreatePaper(Context mContext, int courseId,
								  int totalScore, int totalTime, String paperName,
								  List<Integer> lstType, List<Integer> lstChapter) throws Exception {
		// Runs the same draw with empty strings for typesScore and typesCount.
		return CreatePaper(mContext, courseId, totalScore, totalTime,
				paperName, lstType, "", "", lstChapter);
	}


	public static int[] getRandomNum(int num, int minValue, int maxValue) {
		// Returns num distinct values in [minValue, maxValue], seeded from the current time.
		// Example: num 3, min 0, max 9 gives three different indexes from 0 to 9. num must not
		// exceed maxValue - minValue + 1, or the redraw in getUnusedNum never finds a free value.
		Random ra = new Random((Calendar.getInstance().getTimeInMillis()));
		int candidate;
		int[] arrNum = new int[num];
		// 未填充的位置不能与可选值冲突
		Arrays.fill(arrNum, minValue - 1);
		for (int i = 0; i <= num - 1; i++) {
			// nextInt of the range width plus minValue spreads draws over the inclusive range, so
			// min 2 and max 5 uses nextInt(4) + 2 and yields 2 to 5.
			candidate = ra.nextInt(maxValue - minValue + 1) + minValue;
			candidate = getUnusedNum(arrNum, candidate, minValue, maxValue, ra);
			arrNum[i] = candidate;
		}
		return arrNum;
	}

	public static int getUnusedNum(int[] arrNum, int candidate, int minValue, int maxValue,
			Random ra) {
		// Scans every slot, filled or not. On a collision it draws again and recurses, and the
		// recursive call rescans from slot 0, so the returned value matches no slot; each
		// collision adds a stack frame.
		int n;
		for (n = 0; n <= arrNum.length - 1; n++) {
			if (arrNum[n] == candidate) {
				candidate = ra.nextInt(maxValue - minValue + 1) + minValue;
				candidate = getUnusedNum(arrNum, candidate, minValue, maxValue, ra);
				break;
			}
		}
		return candidate;
	}

	/**
	 * 试题显示模式，0:考试模式;1:练习模式【答案可以修改】；2:显示模式;3：从错题库过来；4：从收藏过来；5：从错题库过来【不显示自己的答案】
	 * ;6:从笔记中打开
	 *
	 */
	public enum SubjectShowTime {
		/**
		 * getSubjectShowTime maps an unknown index to Test. isTest decides where the toolbar
		 * appears, and isView selects view-only rendering in split mode. setIndex changes the
		 * shared constant, so later lookups by index see the new value.
		 */
		Test(0), Examination(1), View(2), RedoError(3), TestInCollect(4), TestInError(
				5), TestInWriteNote(6);

		private int index;

		private SubjectShowTime(int index) {
			this.index = index;
		}

		public static SubjectShowTime getSubjectShowTime(int index) {
			for (SubjectShowTime c : SubjectShowTime.values()) {
				if (c.getIndex() == index) {
					return c;
				}
			}
			return Test;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean isTest() {
			return this == SubjectShowTime.Test
					|| this == SubjectShowTime.TestInCollect
					|| this == SubjectShowTime.TestInError
					|| this == SubjectShowTime.TestInWriteNote;
		}

		public boolean isExam() {
			return this == SubjectShowTime.Examination
					|| this == SubjectShowTime.RedoError;
		}

		public boolean isView() {
			return this == SubjectShowTime.View;
		}
	}


	/**
	 * 题型定义
	 * 
	 */
	public enum SubjectType {
		/**
		 * Each type pairs a display name with its stored index. getSubjectType maps an unknown
		 * index to None, while getName(int) returns null for it.
		 */
		None("无", -1), SingleSelect("单选题", 0), MultiSelect("多选题", 1), Check(
				"判断题", 2), Text("问答题", 3), Memo("案例题", 4), SingleText("填空题", 5), MultiGuess(
				"不定项", 6);

		private String name;
		private int index;

		private SubjectType(String name, int index) {
			this.name = name;
			this.index = index;
		}

		public static String getName(int index) {
			for (SubjectType c : SubjectType.values()) {
				if (c.getIndex() == index) {
					return c.name;
				}
			}
			return null;
		}

		public static SubjectType getSubjectType(int index) {
			for (SubjectType c : SubjectType.values()) {
				if (c.getIndex() == index) {
					return c;
				}
			}
			return None;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}
}
