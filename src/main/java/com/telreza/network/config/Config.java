/*
 * Compile-time constants for the network layer: two switches, two base hosts, and the full
 * endpoint string for each server call, grouped by feature. A few endpoints are built as BASEURL
 * plus a path, but most repeat the host as a complete literal, so the two kinds stay in step only
 * if both are edited. All members are static final String or boolean constants, so Java inlines
 * them into every class that reads them. Any change therefore needs those classes recompiled too.
 */
package com.telreza.network.config;

/**
 * There is no instance state here; callers read each value directly through the class name.
 */
public class Config {
    /**
     * Fixed to true. As a constant, any branch another class guards with it is settled when that
     * class compiles, not at run time.
     */
    public static final boolean DEBUG=true;
    /**
     * Fixed to false. No endpoint in this class is built from it, so every URL below keeps its
     * host whatever this value is.
     */
    public static final boolean LOCAL = false;//是否走本地
    /**
     * Root for the endpoints written as concatenations. It has no trailing slash, so each appended
     * path starts with one, giving for example BASEURL + "/app/v2/getAppVersion" as a single
     * well-formed URL.
     */
    public static final String BASEURL = "https://mparent.school-app.example";

    /**
     * A different host from BASEURL, and no constant in this class is derived from it.
     */
    public static final String H5_BASEURL = "https://webview.school-app.example";


    /**
     * Holds the same string as BASEURL but is declared on its own, so changing BASEURL leaves this
     * value untouched.
     */
    public static final String ISREAD = "https://mparent.school-app.example";
    /**
     * From here most endpoints are complete literals that share BASEURL's host only by repetition.
     * A host change must be made in each of them as well as in BASEURL.
     */
    public static final String LOGIN = "https://mparent.school-app.example/auth/login";//登录
    public static final String GETAUTHCODE = "https://mparent.school-app.example/auth/getAuthCode";//获取验证码
    public static final String FORGETPASSWORD = "https://mparent.school-app.example/auth/forgetPassword";//修改密码(忘记密码）
    public static final String UPDAEFIRSTPWD= "https://mparent.school-app.example/app/home/updateFirstPwd";//第一次登录修改密码
    //更新APP版本
    public static final String GET_VERSION_UPDATE = BASEURL + "/app/v2/getAppVersion";
    /**
     * Targets the unversioned version path, while GET_VERSION_UPDATE above targets the v2 path
     * built from BASEURL. The two are distinct endpoints, not aliases.
     */
    public static final String GETNET_VERSION = "https://mparent.school-app.example/app/getAppVersion";//获取网络版本号
    //首页
    public static final String GETHOMEINFO = "https://mparent.school-app.example/app/home/getHomeInfo";//获取首页信息
    public static final String GETHOMEWEATHER = "https://mparent.school-app.example/app/home/getweather";//首页天气
    public static final String EDITSCHEDULE = "https://mparent.school-app.example/app/home/editSchedule";//修改日程(日程完成与添加。）
    public static final String SCHEDULELIST = "https://mparent.school-app.example/app/home/scheduleList";//日程列表
    /**
     * TURNWORKRPT and the next constant use v2 home paths built on BASEURL.
     * GET_SAFE_ENTER_SCHOOL_LIST and the literal TURNWORKLIST below differ only by the /v2
     * segment, so picking one selects the server version.
     */
    public static final String TURNWORKRPT = BASEURL + "/app/home/v2/turnWorkRpt";//试卷或作业完成情况(未完成、已完成试卷；未完成、已完成作业)
    public static final String GET_SAFE_ENTER_SCHOOL_LIST = BASEURL + "/app/home/v2/turnWorkList";//试卷/作业列表
    public static final String GETSTUDENT = "https://mparent.school-app.example/app/home/studentList";//获取孩子列表
    public static final String TURNWORKLIST = "https://mparent.school-app.example/app/home/turnWorkList";//试卷作业列表
    //个人信息
    public static final String GETPARENTINFO = "https://mparent.school-app.example/app/parent/getInfo";//获取家长信息
    public static final String UPDATEINFO = "https://mparent.school-app.example/app/parent/updateInfo";//修改家长信息
    public static final String PGONGENUMCHANGE = "https://mparent.school-app.example/app/parent/codeCheck";//验证手机号变更（验证短信后）
    public static final String UPDATEPASSWORD = "https://mparent.school-app.example/app/parent/updatePassword";//修改登陆密码
    public static final String UPDATEPASSWORD_STU = "https://mparent.school-app.example/app/parent/updateStudentPassword";//修改密码
    public static final String UPDATESTUDENTALIAS = "https://mparent.school-app.example/app/parent/updateStudentAlias";//修改昵称
    public static final String GETPARENTLIST = "https://mparent.school-app.example/app/parent/getParentList";//获取家长列表
    public static final String ADDPARENT = "https://mparent.school-app.example/app/parent/addParent";//添加家长
    public static final String ADDPARTENTCHECK = "https://mparent.school-app.example/app/parent/addParentCheck";//添加家长验证
    public static final String FIND_PARENT_NUM = "https://mparent.school-app.example/app/parent/findParentNum";//查询可以添加家长数量
    //错题本
    public static final String QURSRPT = "https://mparent.school-app.example/app/question/myQuesRpt";//我的题目统计
    public static final String QURSDAYRPT = "https://mparent.school-app.example/app/question/myQuesDayRpt";//我的题目按天统计
    public static final String QURSBATCHRPT = "https://mparent.school-app.example/app/question/myQuesBatchRpt";//我的题目按批次统计
    public static final String UPDATEQUESSTATUS = "https://mparent.school-app.example/app/question/updateQuesStatus";//修改题目状态
    public static final String SUBJECTLIST = "https://mparent.school-app.example/app/question/subjectList";//科目列表
    /**
     * QUESDOWN and QUESPRINT use the unnumbered download and print paths. GET_ERROR_BOOK_PRINT and
     * GET_ERROR_BOOK_DOWNLOAD below point at the paths ending in 2, so the two pairs reach
     * separate endpoints.
     */
    public static final String QUESDOWN = "https://mparent.school-app.example/app/question/quesDownload";
    public static final String QUESPRINT = "https://mparent.school-app.example/app/question/quesPrint";//打印
    public static final String SINGPRAISE = "https://mparent.school-app.example/app/parent/signPraise";//签名表扬
    public static final String BOOKQUESLIST = "https://mparent.school-app.example/app/question/questionList";//错题本题目列表
    public static final String BOOKMATERIALSLIST="https://mparent.school-app.example/app/question/bookMaterialsList";//教材列表
    public static final String CHANGE_QUESTION_STATUE = "https://mparent.school-app.example/app/question/studentQuestionErrorCorrection";//将题目设置为弄懂/修改列表
    public static final String GET_ERROR_BOOK_DELETE_QUESTION = "https://mparent.school-app.example/app/question/deleteStudentQuestionByIds";//错题删除
    public static final String GET_ERROR_BOOK_ZW_QUESTION = "https://mparent.school-app.example/app/question/updateStudentQuestionMasteryByIds";//错题本将列表中题目设置为“弄懂/未掌握”
    public static final String GET_ERROR_BOOK_PRINT = "https://mparent.school-app.example/app/question/quesPrint2";//: 错题打印
    public static final String GET_ERROR_BOOK_DOWNLOAD = "https://mparent.school-app.example/app/question/quesDownload2";//：错题下载
    /**
     * The endpoints from here through ADD_ERROR_BOOK are built on BASEURL. They follow a host
     * change made there, while the literals on either side of them do not.
     */
    public static final String GET_ERROR_BOOK_PAI_LABLE = BASEURL + "/app/seekPai/getQuestionLable";//查询错题标签
    public static final String GET_ERROR_BOOK_PERIOD_SUBJ_MSG = BASEURL + "/app/category/getPeriodSubject";//根据学段查询学科
    public static final String GET_ERROR_BOOK_SAVE_PAI_MSG = BASEURL + "/app/seekPai/saveSeekPaiQuestion";//保存搜题的数据
    public static final String GET_ERROR_BOOK_ADD_ORIGIN = BASEURL + "/app/seekPai/saveQuestionSource";//添加题目来源
    public static final String GET_ERROR_BOOK_ADD_REASON = BASEURL + "/app/seekPai/saveErrorReason";//错题原因
    public static final String GET_ERROR_BOOK_DETAIL = BASEURL + "/app/question/findQuestionByMistakeId";//查询错题详情
    public static final String ADD_ERROR_BOOK = BASEURL + "/app/seekPaiTotalPage/cutAndSaveQuestion";//错题添加
    /**
     * The constants from here to the end of the group return to full literals, even though the
     * BASEURL-built ones sit just above.
     */
    public static final String GET_ERROR_BOOK_SEARCH_TERM = "https://mparent.school-app.example/app/question/getSelectCondition";//获取科目学段
    public static final String GET_PAI_SEARCH_QUESTION = "https://mparent.school-app.example/app/seekPai/searchQuestion";//搜索题目
    /**
     * Uses the v2 statistics path, whereas QURSRPT above uses the unversioned one with the same
     * final segment.
     */
    public static final String GET_MY_ERROR_BOOK_ALL_NUM = "https://mparent.school-app.example/app/question/v2/myQuesRpt";//我的错题数量
    public static final String GET_MY_ERROR_BOOK_PERIOD = "https://mparent.school-app.example/app/category/getPeriodSubjectOfPeriod";//按学段查询学科
    public static final String GET_MY_ERROR_BOOK_SBJ_MSG = "https://mparent.school-app.example/app/question/studentSubject/errorStatistics";//查询某个学科下的 学段或者册次
    public static final String NOTICEISREAD = "https://mparent.school-app.example/app/notice/updateNoticeRead";//消息设置已读
    public static final String NOTICESETFINISH = "https://mparent.school-app.example/app/notice/updateNoticeStatus";//消息完成
    //消息
    public static final String NOTICENOTREAD = "https://mparent.school-app.example/app/notice/noticeNotRead";//消息未读数量
    /**
     * The notice constants repeat the host literally, so they all move only when each string is
     * edited.
     */
    public static final String NOTICELIST = "https://mparent.school-app.example/app/notice/noticeList";//消息列表
    public static final String NOTICEDETAIL = "https://mparent.school-app.example/app/notice/noticeDetail";//消息详情
    public static final String SYSTEMNOTICELIST = "https://mparent.school-app.example/app/notice/sysNoticeList";//系统消息列表
    public static final String UPDATA_READ_NOTICE = "https://mparent.school-app.example/app/notice/updateSysNoticeRead";//系统消息已读
    //签到
    public static final String PARENTSING = "https://mparent.school-app.example/app/parent/sign";//签到
    public static final String GETSINGLIST = "https://mparent.school-app.example/app/parent/getSignInfo";//获取签到列表

    //打印
    public static final String PRINTFILE = "https://mparent.school-app.example/app/print/printFile";//打印文件
    public static final String PRINLIST = "https://mparent.school-app.example/app/print/printList";//打印列表
    public static final String PRINTFILEREPEAT = "https://mparent.school-app.example/app/print/printFileRepeat";//再次打印
    public static final String PRINLISTDELETE = "https://mparent.school-app.example/app/print/delete";//打印列表删除
    public static final String GETPRINTNUM = "https://mparent.school-app.example/app/print/getPrintNum";//查询打印次数

    //充值
    public static final String WX_MEMBER_PAY = BASEURL + "/app/charge/wxPackagePay";//微信充值套餐
    /**
     * Built as BASEURL plus the path, this evaluates to exactly the same string as ZFBCPACKGERPAY
     * on the next line, so both names reach one endpoint. Only this one follows a change to
     * BASEURL.
     */
    public static final String ZFB_MEMBER_PAY = BASEURL + "/app/charge/packagePay";//支付宝无限打印充值
    /**
     * Same endpoint as ZFB_MEMBER_PAY above, but written as a literal, so the two split apart if
     * BASEURL changes.
     */
    public static final String ZFBCPACKGERPAY = "https://mparent.school-app.example/app/charge/packagePay";//支付宝无限打印充值
    public static final String GETCHARGELIST = "https://mparent.school-app.example/app/charge/chargeList";//余额充值列表
    public static final String CHARGE_DETAIL = "https://mparent.school-app.example/app/charge/chargeDetail";//充值列表查看
    public static final String FINDPRICEMNG = "https://mparent.school-app.example/app/charge/findPriceMng";//会员服务
    public static final String ZFBCHARGERESULT = "https://mparent.school-app.example/app/charge/chargeResult";//支付宝支付结果回调(余额支付）
    public static final String ZFBCHARGEPAY = "https://mparent.school-app.example/app/charge/chargePay";//支付宝购买套餐金额获取(余额支付）
    public static final String GETCHARGEPRICE = "https://mparent.school-app.example/app/charge/getChargePrice";//开卡价格获取
    public static final String ZFBMEMBERUP = "https://mparent.school-app.example/app/charge/memberUp";//支付宝开卡
    public static final String WXMEMBERUP = "https://mparent.school-app.example/app/charge/wxmemberUp";//微信开卡
    /**
     * Written in lower camel case unlike its neighbours, so a search for an upper-case name misses
     * it. It is still a static final constant inlined by readers.
     */
    public static final String zeroPackagePay = "https://mparent.school-app.example/app/charge/zeroPackagePay";//零元开卡
    public static final String WXCHARGEPAY = "https://mparent.school-app.example/app/charge/wxchargePay";//微信余额充值
    public static final String WXCHARGERESULT = "https://mparent.school-app.example/app/charge/wxchargeResult";//微信支付结果回调
    public static final String RECHARGE_PACKAGE_LIST = "https://mparent.school-app.example/app/charge/rechargePackageList";//套餐列表查询
    //版本下载
    public static final String DOWNLOAD_FILE = "https://mparent.school-app.example/app/parent/getDownFileList";//下载文件列表
    //趣味课堂
    public static final String GET_VIDEO_DETAIL_DATA = BASEURL + "/app/miniCourse/getMiniCourse";//获取视频详情
    /**
     * GET_CLASS_LIST_DATA, GET_LOOK_VIDEO_RECORD and GET_KEEP_VIDEO_MSG, like
     * GET_VIDEO_DETAIL_DATA just before them, are built on BASEURL. The last two end at a single
     * resource segment with no action name after it.
     */
    public static final String GET_CLASS_LIST_DATA = BASEURL + "/app/miniCourse/getRelatedMiniCourse";//获取相关微课列表
    public static final String GET_LOOK_VIDEO_RECORD = BASEURL + "/app/videoWatchRecord";//查看观看视频记录
    public static final String GET_KEEP_VIDEO_MSG = BASEURL + "/app/videoWatchFlow";//保持用户观看视频轨迹接口
    /**
     * DELETE_QUEST and CHANGE_WEEKLY_LIST go back to full literals even though the constants
     * around them are BASEURL-built.
     */
    public static final String DELETE_QUEST = "https://mparent.school-app.example/app/question/quesDelete";//删除题目
    public static final String CHANGE_WEEKLY_LIST = "https://mparent.school-app.example/app/weeklyStudentQuestion/list";//每周题目查询列表
    //电子家长
    public static final String WEEKLY_PERIOD = "https://mparent.school-app.example/app/category/getPeriodExcludeKind";//获取学段（去除幼儿园）
    /**
     * WEEKLY_CHECK_PRINT and WEEKLY_PRINT use BASEURL, while WEEKLY_PERIOD just above is a
     * literal. Only these two follow a host change.
     */
    public static final String WEEKLY_CHECK_PRINT = BASEURL + "/app/weekly/verifyWeekRecord";//查询某个学生是否需要打印
    public static final String WEEKLY_PRINT = BASEURL + "/app/weekly/recordPrint";//学生打印接口
    /**
     * This and GET_TODAY_RECORD_LIST below both sit under the question path on BASEURL. They are
     * ordinary constant concatenations despite the missing space after the equals sign.
     */
    public static final String GET_DJB_RECORD_LIST =BASEURL + "/app/question/registerUploadRecord";//查询登记表列表
    //成就体系
    public static final String GET_TODAY_RECORD_LIST = BASEURL +"/app/question/errorQuestion/dailyUploadRecord";//获取已拥有的上传照片

}
