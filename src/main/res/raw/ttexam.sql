-- Stands in for the prebuilt database R.raw.ttexam. ReleaseDataBase.BuildDataBase runs this script,
-- in one transaction, into a new database file on the first start.
-- Script rules (BuildDataBase): a statement ends with ';' at the end of a line; blank lines and lines
-- starting with "--" are skipped. Keep ';' out of the end of lines inside values.
-- Column names are written in [brackets] on purpose: SqliteHelper.ExistCol looks for the text "[colname]"
-- inside sqlite_master.sql. Keep table names lower case: ExistCol compares tbl_name with '='.

-- courseclass: course categories (class picker). CourseUtil:86,212; ClientDataExchange:177-218 (base item "courseclass");
-- CusSettingUtil:96. Images in sys_tableimage(ctblname='courseclass', csourceid=iclassid).
CREATE TABLE courseclass (
  [iclassid]      INTEGER PRIMARY KEY,
  [ccoursecname]  TEXT,
  [csubjecttypes] TEXT,
  [dchangedate]   TEXT,
  [iindex]        INTEGER NOT NULL DEFAULT 0,
  [bstopflag]     INTEGER NOT NULL DEFAULT 0
);

-- coursesubclass: sub-categories of a class. CourseUtil:114; ClientDataExchange:236-279 (base item "coursesubclass");
-- CusSettingUtil:95.
CREATE TABLE coursesubclass (
  [isubclassid]   INTEGER PRIMARY KEY,
  [csubclassname] TEXT,
  [iclassid]      INTEGER NOT NULL DEFAULT 0,
  [dchangedate]   TEXT,
  [iindex]        INTEGER NOT NULL DEFAULT 0,
  [bstopflag]     INTEGER NOT NULL DEFAULT 0
);

-- course: one row per exam course, plus the per-device licence and download state.
-- CourseUtil:51,61,177,198,212,247,770-815,1087,1811-1945,2007; ClientDataExchange:297-409,587,685,995,1089,1145-1205,
-- 1401,1437-1472; MainActivity:311 (via getCourseName); CusSettingUtil:94.
-- [cbuyurl],[cexamdate],[ctypscount] are also ALTER-added by ClientDataExchange:323-329 when ExistCol misses them.
CREATE TABLE course (
  [icourseid]        INTEGER PRIMARY KEY,
  [iclassid]         INTEGER NOT NULL DEFAULT 0,
  [isubclassid]      INTEGER NOT NULL DEFAULT 0,
  [ccoursename]      TEXT,
  [ballowtest]       INTEGER NOT NULL DEFAULT 0,
  [itotalprice]      INTEGER NOT NULL DEFAULT 0,
  [ichapterprice]    INTEGER NOT NULL DEFAULT 0,
  [iretailprice]     INTEGER NOT NULL DEFAULT 0,
  [iindex]           INTEGER NOT NULL DEFAULT 0,
  [bstopflag]        INTEGER NOT NULL DEFAULT 0,
  [bdistrict]        INTEGER NOT NULL DEFAULT 0,
  [dchangedate]      TEXT,
  [dcreatedate]      TEXT,
  [ihadbuy]          INTEGER NOT NULL DEFAULT -1,
  [cbuyserial]       TEXT,
  [cbuykey]          TEXT,
  [iselectchapterid] INTEGER NOT NULL DEFAULT 0,
  [itestsubjectid]   INTEGER NOT NULL DEFAULT 0,
  [itestmode]        INTEGER NOT NULL DEFAULT 0,
  [dchapterchange]   TEXT,
  [dsubjectchange]   TEXT,
  [doutlinechange]   TEXT,
  [dchapterdelete]   TEXT,
  [dsubjectdelete]   TEXT,
  [doutlinedelete]   TEXT,
  [cbuyurl]          CHAR(200) NULL,
  [cexamdate]        CHAR(10) NULL,
  [ctypscount]       CHAR(100) NULL
);

-- coursechapter: chapter tree of a course (code-prefix tree per itype). CourseUtil:46,326-470,1045,1104,1185,1502-1561,
-- 1736,1997,2008,2156,2251; ClientDataExchange:602-682,697,713,1221-1262,1491,1516; CusSettingUtil:93.
CREATE TABLE coursechapter (
  [ichapterid]   INTEGER PRIMARY KEY,
  [icourseid]    INTEGER NOT NULL,
  [cchaptercode] TEXT NOT NULL DEFAULT '',
  [itype]        INTEGER NOT NULL DEFAULT 0,
  [cchaptername] TEXT,
  [bendgrade]    INTEGER NOT NULL DEFAULT 0,
  [igrade]       INTEGER NOT NULL DEFAULT 0,
  [icount]       INTEGER NOT NULL DEFAULT 0,
  [iexamtime]    INTEGER NOT NULL DEFAULT 0,
  [cdcname]      TEXT,
  [cmemo]        TEXT,
  [ballowtest]   INTEGER NOT NULL DEFAULT 0,
  [bstopflag]    INTEGER NOT NULL DEFAULT 0,
  [dchangedate]  TEXT,
  [bdownload]    INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX ix_coursechapter_course ON coursechapter([icourseid],[itype],[cchaptercode]);

-- courseoutline: syllabus tree of a course. CourseUtil:2009,2178-2239; ClientDataExchange:699,715,1005-1085,1377,1491,1516;
-- CusSettingUtil:92.
CREATE TABLE courseoutline (
  [ioutlineid]   INTEGER PRIMARY KEY,
  [icourseid]    INTEGER NOT NULL,
  [coutlinecode] TEXT NOT NULL DEFAULT '',
  [itype]        INTEGER NOT NULL DEFAULT 0,
  [coutlinename] TEXT,
  [bendgrade]    INTEGER NOT NULL DEFAULT 0,
  [igrade]       INTEGER NOT NULL DEFAULT 0,
  [cdcname]      TEXT,
  [curl]         TEXT,
  [ctext]        TEXT,
  [ballowtest]   INTEGER NOT NULL DEFAULT 0,
  [bstopflag]    INTEGER NOT NULL DEFAULT 0,
  [dchangedate]  TEXT
);
CREATE INDEX ix_courseoutline_course ON courseoutline([icourseid],[coutlinecode]);

-- coursesubject: questions plus the user's answer state (answer, wrong count, collect, remember).
-- CourseUtil:56,66,418-481,524-1011,1104,1185,1399-1479,1536-1764,2001,2010,2077,2156,2251;
-- ClientDataExchange:695,711,741-897,1183,1274-1356,1491,1516,1635,1761; CourseSubjectActivity:154 (filter text);
-- CusSettingUtil:91.  Text columns default to '' because callers call .length() on them
-- (CourseSubjectUtil:236,256,263,491 via CourseSubjectEntity getters).
CREATE TABLE coursesubject (
  [isubjectid]    INTEGER PRIMARY KEY,
  [icourseid]     INTEGER NOT NULL,
  [ichapterid]    INTEGER NOT NULL DEFAULT 0,
  [isubjecttype]  INTEGER NOT NULL DEFAULT 0,
  [ichaptertype]  INTEGER NOT NULL DEFAULT 0,
  [iindex]        INTEGER NOT NULL DEFAULT 0,
  [iscore]        REAL    NOT NULL DEFAULT 0,
  [ctitle]        TEXT DEFAULT '',
  [cquestion]     TEXT DEFAULT '',
  [canswer]       TEXT DEFAULT '',
  [ianswercount]  INTEGER NOT NULL DEFAULT 0,
  [cdescription]  TEXT DEFAULT '',
  [csubjecttype]  TEXT DEFAULT '',
  [bpicquestion]  INTEGER NOT NULL DEFAULT 0,
  [bpicanswer]    INTEGER NOT NULL DEFAULT 0,
  [bstopflag]     INTEGER NOT NULL DEFAULT 0,
  [dchangedate]   TEXT,
  [cmaker]        TEXT DEFAULT '',
  [bremember]     INTEGER NOT NULL DEFAULT 0,
  [bcollect]      INTEGER NOT NULL DEFAULT 0,
  [iwrong]        INTEGER NOT NULL DEFAULT 0,
  [cmyanswer]     TEXT DEFAULT '',
  [bcorrect]      INTEGER NOT NULL DEFAULT 0,
  [imyscore]      REAL    NOT NULL DEFAULT 0,
  [danswerdate]   TEXT,
  [drememberdate] TEXT,
  [brich]         INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX ix_coursesubject_course  ON coursesubject([icourseid],[isubjecttype],[iindex]);
CREATE INDEX ix_coursesubject_chapter ON coursesubject([ichapterid]);

-- coursesubjecttype: question-type names, joined only by CourseUtil:1757 (error/collect/note subject lists,
-- SubjectSelectActivity). Never written or downloaded by the code: must be shipped filled (see seed).
CREATE TABLE coursesubjecttype (
  [isubjecttype] INTEGER PRIMARY KEY,
  [csubjectname] TEXT NOT NULL
);

-- district: city/region list for the member screens. CourseUtil:503 (MemberRegActivity:173, MemberInfoActivity:218);
-- ClientDataExchange:424-442 (base item "district"); CusSettingUtil:88.
CREATE TABLE district (
  [cdccode]     TEXT PRIMARY KEY,
  [cdcname]     TEXT,
  [bendgrade]   INTEGER NOT NULL DEFAULT 0,
  [igrade]      INTEGER NOT NULL DEFAULT 0,
  [cmemo]       TEXT,
  [dchangedate] TEXT
);

-- serialcodetype: licence price list. CourseUtil:1980 (LoadSerialType, no caller in tree);
-- ClientDataExchange:494-515 (base item "serialcodetype"). Note dprice is a price (REAL), not a date.
CREATE TABLE serialcodetype (
  [ctypecode]   TEXT PRIMARY KEY,
  [ctypename]   TEXT,
  [iperiod]     INTEGER NOT NULL DEFAULT 0,
  [cunit]       TEXT,
  [imonth]      INTEGER NOT NULL DEFAULT 0,
  [dprice]      REAL NOT NULL DEFAULT 0,
  [dchangedate] TEXT
);

-- sys_cussetting: key/value settings (server-supplied and local). CusSettingUtil:15-50,84; CourseUtil:784,808,1006,
-- 1148,1177; CourseSubjectUtil:206-208; UserUtil:37-72; ClientDataExchange:458-474,1625-1772;
-- SubjectSettingsActivity:56-157; PaperCreateActivity:179; PaperDoFunSelectActivity:177; CourseRegHelpActivity:41.
CREATE TABLE sys_cussetting (
  [cname]       TEXT PRIMARY KEY,
  [cvalue]      TEXT,
  [dchangedate] TEXT
);

-- sys_tableimage: images stored per (table, row key). CourseUtil:279,302 (courseclass icons, 'pphoneimage%' ads);
-- ClientDataExchange:1114-1130; CusSettingUtil:76.
CREATE TABLE sys_tableimage (
  [ctblname]    TEXT NOT NULL,
  [csourceid]   TEXT NOT NULL,
  [pimage]      BLOB,
  [cextname]    TEXT,
  [dchangedate] TEXT,
  PRIMARY KEY ([ctblname],[csourceid])
);

-- sys_serverexchangeitem: local catalogue of the server's base items, keyed by the server's item id.
-- ClientDataExchange:70-79,142,165; CusSettingUtil:78. Never inserted by code: must be shipped filled (see seed).
CREATE TABLE sys_serverexchangeitem (
  [id]          INTEGER PRIMARY KEY,
  [citemname]   TEXT NOT NULL,
  [dupdatedate] TEXT
);

-- sys_exchangeclienttask: upload queue (notes, error reports). CourseUtil:873-881; ClientDataExchange:1530,1601,1910,1927;
-- CusSettingUtil:83. Do not add a UNIQUE index on citemname: CourseUtil:877-878 drops an index named
-- sys_exchangeclienttask_citemname before every insert, which suggests the original had one.
CREATE TABLE sys_exchangeclienttask (
  [cprimaryvalue] TEXT NOT NULL,
  [citemname]     TEXT NOT NULL,
  [iaction]       INTEGER NOT NULL DEFAULT 0,
  [dchangedate]   TEXT,
  [cmaker]        TEXT,
  PRIMARY KEY ([citemname],[cprimaryvalue],[iaction])
);

-- cs_writenote: the user's notes on questions. CourseUtil:893-941,1539,1723; ClientDataExchange:1559,1883-1931;
-- CusSettingUtil:89. id must be the rowid (last_insert_rowid, CourseUtil:925).
CREATE TABLE cs_writenote (
  [id]          INTEGER PRIMARY KEY AUTOINCREMENT,
  [isubjectid]  INTEGER NOT NULL,
  [cnotetext]   TEXT,
  [dchangedate] TEXT,
  [istatus]     INTEGER DEFAULT 0
);
CREATE INDEX ix_cs_writenote_subject ON cs_writenote([isubjectid]);

-- cs_writeerror: the user's error report per question (one per subject). CourseUtil:953-987;
-- ClientDataExchange:1568,1905,1914; CusSettingUtil:90.
CREATE TABLE cs_writeerror (
  [id]          INTEGER PRIMARY KEY AUTOINCREMENT,
  [isubjectid]  INTEGER NOT NULL,
  [ierrortype]  INTEGER NOT NULL DEFAULT 0,
  [cerrortext]  TEXT,
  [dchangedate] TEXT,
  [istatus]     INTEGER DEFAULT 0
);

-- simulationpaper: generated mock exam papers. CourseUtil:1070-1072,1279,1297,1326-1401,1477,1494,2012;
-- ClientDataExchange:1695-1736,1785-1852; CusSettingUtil:86. ipaperid must be the rowid (CourseUtil:1298).
CREATE TABLE simulationpaper (
  [ipaperid]       INTEGER PRIMARY KEY AUTOINCREMENT,
  [icourseid]      INTEGER NOT NULL,
  [cpapername]     TEXT,
  [itotaltime]     INTEGER NOT NULL DEFAULT 0,
  [itotalscore]    INTEGER NOT NULL DEFAULT 0,
  [iscore]         REAL    NOT NULL DEFAULT 0,
  [iexam]          INTEGER NOT NULL DEFAULT 0,
  [ifromchapter]   INTEGER DEFAULT 0,
  [isubjectcount]  INTEGER NOT NULL DEFAULT 0,
  [itype0count]    INTEGER NOT NULL DEFAULT 0,
  [itype1count]    INTEGER NOT NULL DEFAULT 0,
  [itype2count]    INTEGER NOT NULL DEFAULT 0,
  [itype3count]    INTEGER NOT NULL DEFAULT 0,
  [itype4count]    INTEGER NOT NULL DEFAULT 0,
  [itype5count]    INTEGER NOT NULL DEFAULT 0,
  [dcreatedate]    TEXT,
  [dexamtime]      TEXT,
  [iusetime]       INTEGER NOT NULL DEFAULT 0,
  [iserverpaperid] INTEGER NOT NULL DEFAULT 0
);

-- simulationpaperdetail: questions of a paper and the answers given in it. CourseUtil:561,714,1302,1373,1399-1479,
-- 1492,2011; ClientDataExchange:1703-1714,1813,1857; CourseSubjectActivity:154; CusSettingUtil:85.
CREATE TABLE simulationpaperdetail (
  [id]         INTEGER PRIMARY KEY AUTOINCREMENT,
  [ipaperid]   INTEGER NOT NULL,
  [iindex]     INTEGER NOT NULL DEFAULT 0,
  [isubjectid] INTEGER NOT NULL,
  [cmyanswer]  TEXT DEFAULT '',
  [bcorrect]   INTEGER NOT NULL DEFAULT 0,
  [iscore]     REAL    NOT NULL DEFAULT 0,
  [imyscore]   REAL    NOT NULL DEFAULT 0
);
CREATE INDEX ix_simulationpaperdetail_paper ON simulationpaperdetail([ipaperid],[isubjectid]);

-- simulationlog: mock-exam log, only read for upload (ClientDataExchange:1579-1590) and cleared (CusSettingUtil:87).
-- Nothing in the tree inserts into it.
CREATE TABLE simulationlog (
  [id]           INTEGER PRIMARY KEY AUTOINCREMENT,
  [icourseid]    INTEGER NOT NULL DEFAULT 0,
  [ccuscode]     TEXT,
  [cuserid]      TEXT,
  [cchaptername] TEXT,
  [iusetime]     INTEGER NOT NULL DEFAULT 0,
  [imyscore]     REAL NOT NULL DEFAULT 0,
  [itotalscore]  REAL NOT NULL DEFAULT 0,
  [itestcount]   INTEGER NOT NULL DEFAULT 0,
  [dprescore]    REAL NOT NULL DEFAULT 0,
  [dchangedate]  TEXT
);

-- sys_message: server messages (base item "sys_message"). ClientDataExchange:531-553; CusSettingUtil:81. Not read locally.
CREATE TABLE sys_message (
  [cmsgid]      TEXT PRIMARY KEY,
  [cmsgtitle]   TEXT,
  [cmsgurl]     TEXT,
  [ctype]       TEXT,
  [iindex]      INTEGER NOT NULL DEFAULT 0,
  [icourseid]   INTEGER NOT NULL DEFAULT 0,
  [bstopflag]   INTEGER NOT NULL DEFAULT 0,
  [dchangedate] TEXT,
  [dstartdate]  TEXT,
  [denddate]    TEXT
);

-- sys_photoad: only "delete from sys_photoad" (CusSettingUtil:80); the downloader ClientDataExchange:563 is an empty
-- stub. Columns inferred from the server JSON parsed in ExamWebServiceUtil:321-331 (not from any SQL).
CREATE TABLE sys_photoad (
  [ipaid]       INTEGER PRIMARY KEY,
  [cpatitle]    TEXT,
  [pimage]      BLOB,
  [curl]        TEXT,
  [cextname]    TEXT,
  [bstopflag]   INTEGER NOT NULL DEFAULT 0,
  [dchangedate] TEXT,
  [dstartdate]  TEXT,
  [denddate]    TEXT
);

-- sys_knowledge: only "delete from sys_knowledge" (CusSettingUtil:82). No column is named anywhere: placeholder.
CREATE TABLE sys_knowledge (
  [id] INTEGER PRIMARY KEY
);

-- ===== Rows the code reads and never writes =====

-- Base items the client downloads (ClientDataExchange.DownloadBaseItem). The ids are those of the server
-- stand-in's LoadRemoteBaseItemChangeList. dupdatedate NULL = never downloaded.
INSERT INTO sys_serverexchangeitem([id],[citemname],[dupdatedate]) VALUES
  (1,'courseclass',NULL),(2,'coursesubclass',NULL),(3,'course',NULL),(4,'district',NULL),
  (5,'sys_cussetting',NULL),(6,'serialcodetype',NULL),(7,'sys_message',NULL),(8,'sys_photoad',NULL);

-- Question-type names (CourseSubjectUtil.SubjectType), inner-joined by CourseUtil.LoadSubjectList.
INSERT INTO coursesubjecttype([isubjecttype],[csubjectname]) VALUES
  (0,'单选题'),(1,'多选题'),(2,'判断题'),(3,'问答题'),(4,'案例题'),(5,'填空题'),(6,'不定项');

-- Cities for the member screens' city picker (CourseUtil.LoadDistrict); also sent by the server.
INSERT INTO district([cdccode],[cdcname],[bendgrade],[igrade],[cmemo],[dchangedate]) VALUES
  ('110100','北京市',1,1,'',NULL),('310100','上海市',1,1,'',NULL),('440100','广州市',1,1,'',NULL);

-- One class -> sub class -> course chain for the pickers before the first base-item download;
-- the same ids as the server stand-in's catalog. New course rows get ihadbuy=-1 like the download inserts.
INSERT INTO courseclass([iclassid],[ccoursecname],[csubjecttypes],[dchangedate],[iindex],[bstopflag]) VALUES
  (1,'会计类','',NULL,1,0),(2,'计算机类','',NULL,2,0);
INSERT INTO coursesubclass([isubclassid],[csubclassname],[iclassid],[dchangedate],[iindex],[bstopflag]) VALUES
  (1,'会计从业资格',1,NULL,1,0),(2,'计算机等级考试',2,NULL,1,0);
INSERT INTO course([icourseid],[iclassid],[isubclassid],[ccoursename],[ballowtest],[iindex],[bstopflag],[bdistrict],[ihadbuy]) VALUES
  (1,1,1,'会计基础',1,1,0,0,-1),(2,1,1,'财经法规与会计职业道德',1,2,0,0,-1),(3,2,2,'计算机基础',1,1,0,0,-1);
