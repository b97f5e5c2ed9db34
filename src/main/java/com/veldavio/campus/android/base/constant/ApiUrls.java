/*
 * Holds the client's server endpoints as string templates on one host and port. Each %s is a
 * positional slot filled in the order it appears, so callers must supply values in that same
 * order. Templates without %s are used unchanged. SHARING_ACTIVITY_URL is the one entry on a
 * different port and outside the /v2 path, and BASE_URL is the bare host with no path.
 */
package com.veldavio.campus.android.base.constant;

public interface ApiUrls {

	/**
	 * Four slots in order: column id, campus id, page number, page size; e.g. 3, 1, 2, 20 gives
	 * ...columnId=3&campusId=1&pageNo=2&pageSize=20.
	 */
	String NEWS_LIST = "http://server.example:21310/v2/news/list?columnId=%s&campusId=%s&pageNo=%s&pageSize=%s";

	String NEWS_COMMENT_LIST = "http://server.example:21310/v2/news/comment/list?newsId=%s&pageNo=%s&pageSize=%s";
	
	String NEWS_COMMENT = "http://server.example:21310/v2/news/comment";

	String NEWS_LIKE = "http://server.example:21310/v2/news/like";
	
	/**
	 * The word slot sits inside the query string, so a search term containing spaces or & would
	 * alter the query unless it is percent-encoded before being put in.
	 */
	String CHATROOM_LIST = "http://server.example:21310/v2/chatroom/list?word=%s";
	
	
	/**
	 * Four slots: org type, sort, order, label id, in that order.
	 */
	String ORGANIZATION_DISCOVERY = "http://server.example:21310/v2/organization/discovery?orgType=%s&sort=%s&order=%s&labelId=%s";
	
	/**
	 * Campus id comes before the search word, and the word needs the same encoding care as in
	 * CHATROOM_LIST.
	 */
	String ORGANIZATION_SEARCH = "http://server.example:21310/v2/organization/search?campusId=%s&word=%s";
	
	String ORGANIZATION_TAGS = "http://server.example:21310/v2/organization/tags";
	
	String ORGANIZATION_ICON = "http://server.example:21310/v2/organization/icon";
	
	String ORGANIZATION_ACTIVITY = "http://server.example:21310/v2/organization/activity?orgId=%s&pageNo=%s&pageSize=%s";
	
	/**
	 * Org type is first and org id second, the reverse of ORGANIZATION_MEMBER_REMOVE, where org id
	 * leads and member id follows.
	 */
	String ORGANIZATION_MEMBER = "http://server.example:21310/v2/organization/member?orgType=%s&orgId=%s";
	
	String ORGANIZATION_MEMBER_REMOVE = "http://server.example:21310/v2/organization/member/remove?orgId=%s&memberId=%s";
	
	String ORGANIZATION_MEMBER_QUIT = "http://server.example:21310/v2/organization/member/quit?orgId=%s";
	
	String ORGANIZATION_MEMBER_JOIN = "http://server.example:21310/v2/organization/member/join";
	
	String ORGANIZATION_MEMBER_CHECK = "http://server.example:21310/v2/organization/member/check";
	
	String ORGANIZATION_APPLY = "http://server.example:21310/v2/organization/apply";
	
	String ORGANIZATION_EDIT = "http://server.example:21310/v2/organization/edit";
	
	String ORGANIZATION_ICON_EXCHANGE = "http://server.example:21310/v2/organization/icon/exchange";
	
	/**
	 * Only two slots, page number then page size, with no campus filter, unlike the news and help
	 * question lists.
	 */
	String REVELATION_LIST = "http://server.example:21310/v2/revelation/list?pageNo=%s&pageSize=%s";
	
	
	String REVELATION_ADOPT = "http://server.example:21310/v2/revelation/adopt";
	
	String REVELATION_EDIT = "http://server.example:21310/v2/revelation/edit";
	
	
	
	String HELP_QUESTION_LIST = "http://server.example:21310/v2/help/question/list?campusId=%s&pageNo=%s&pageSize=%s";
	
	String HELP_QUESTION_MINE = "http://server.example:21310/v2/help/question/mine";
	
	String HELP_COMMENT_LIST = "http://server.example:21310/v2/help/comment/list?questionId=%s&pageNo=%s&pageSize=%s";

	String HELP_COMMENT = "http://server.example:21310/v2/help/comment";
	
	
	String HELP_QUESTION_POST = "http://server.example:21310/v2/help/question/post";
	
	/**
	 * Host and port alone, with no path or trailing slash, so any path appended to it must begin
	 * with a slash.
	 */
	String BASE_URL = "http://server.example:21310";
	
	String NOTICE_VERIFY = "http://server.example:21310/v2/notice/verify";
	
	String NOTICE_EDIT = "http://server.example:21310/v2/notice/edit";
	
	String NOTICE_FEEDBACK = "http://server.example:21310/v2/notice/feedback";
	
	String NOTICE_TARGET = "http://server.example:21310/v2/notice/target";
	
	String NOTICE_RECEIVER = "http://server.example:21310/v2/notice/receiver?noticeId=%s";
	
	String NOTICE_NEW = "http://server.example:21310/v2/notice/new";
	
	String ROLLCALL_STUDENT_COURSE = "http://server.example:21310/v2/rollcall/student/course";
	
	String ROLLCALL_TEACHER_COURSE = "http://server.example:21310/v2/rollcall/teacher/course";
	
	/**
	 * Course-scoped rollcall queries take courseCode first; the student statistic and class
	 * history ones add classCode second, and ROLLCALL_STUDENT adds a date as a third slot.
	 */
	String ROLLCALL_STUDENT_HISTORY = "http://server.example:21310/v2/rollcall/student/history?courseCode=%s";
	
	String ROLLCALL_TEACHER_TODAY = "http://server.example:21310/v2/rollcall/teacher/today";
	
	String ROLLCALL_TEACHER_CLASS = "http://server.example:21310/v2/rollcall/teacher/class?courseCode=%s";
	
	String ROLLCALL_COURSE_STATISTIC = "http://server.example:21310/v2/rollcall/course/statistic?courseCode=%s";
	
	String ROLLCALL_STUDENT_STATISTIC = "http://server.example:21310/v2/rollcall/student/statistic?courseCode=%s&classCode=%s";
	
	String ROLLCALL_CLASS_HISTORY = "http://server.example:21310/v2/rollcall/class/history?courseCode=%s&classCode=%s";
	
	String ROLLCALL_STUDENT = "http://server.example:21310/v2/rollcall/student?courseCode=%s&classCode=%s&date=%s";
	
	String ROLLCALL_REPORT = "http://server.example:21310/v2/rollcall/report";
	
	String COMMON_UPLOAD = "http://server.example:21310/v2/common/upload";
	
	
	String SCORE_TOTAL = "http://server.example:21310/v2/score/total";
	
	String HELP_SEARCH = "http://server.example:21310/v2/help/search?word=%s";

	String HELP_STATUS = "http://server.example:21310/v2/help/status";

	
	String ACTIVITY_OFFICIAL_LIST = "http://server.example:21310/v2/activity/official/list?campusId=%s&pageNo=%s&pageSize=%s";
	
	String ACTIVITY_COMMENT_LIST = "http://server.example:21310/v2/activity/comment/list?actId=%s&pageNo=%s&pageSize=%s";
	
	String ACTIVITY_COMMENT = "http://server.example:21310/v2/activity/comment";

	String ACTIVITY_ENROLL = "http://server.example:21310/v2/activity/enroll";
	
	String ORGANIZATION_ACTIVITY_POST = "http://server.example:21310/v2/organization/activity/post";
	
	/**
	 * Same path as ACTIVITY_OFFICIAL_VOTE; this one carries the activity id in the query, while
	 * the other has no slot.
	 */
	String ACTIVITY_OFFICIAL_VOTE_BY_ID = "http://server.example:21310/v2/activity/official/vote?actId=%s";
	
	String ACTIVITY_OFFICIAL_VOTE = "http://server.example:21310/v2/activity/official/vote";
	
	/**
	 * Six slots, the most of any template here: campus id, sex, activity type id, order, page
	 * number, page size; supplying only five values would leave a slot without a value.
	 */
	String ACTIVITY_STUDENT_LIST = "http://server.example:21310/v2/activity/student/list?campusId=%s&sex=%s&actTypeId=%s&order=%s&pageNo=%s&pageSize=%s";
	
	String ACTIVITY_TYPE = "http://server.example:21310/v2/activity/type";
	
	String ACTIVITY_MEMBER_LIST = "http://server.example:21310/v2/activity/member/list?actId=%s";
	
	String ACTIVITY_MEMBER_VERIFY = "http://server.example:21310/v2/activity/member/verify";
	
	String ACTIVITY_MEMBER_DELETE = "http://server.example:21310/v2/activity/member/delete?actId=%s&memberId=%s";
	
	String ACTIVITY_CREATE = "http://server.example:21310/v2/activity/create";
	
	String ACTIVITY_OFFICIAL_MINE = "http://server.example:21310/v2/activity/official/mine?pageNo=%s&pageSize=%s";
	
	/**
	 * Unlike ACTIVITY_MY_JOIN, this one has no paging slots.
	 */
	String ACTIVITY_MY_PUBLISH = "http://server.example:21310/v2/activity/my/publish";
	
	String ACTIVITY_MY_JOIN = "http://server.example:21310/v2/activity/my/join?pageNo=%s&pageSize=%s";
	
	String SCORE_EXCHANGE_LIST = "http://server.example:21310/v2/score/exchange/list?pageNo=%s&pageSize=%s";
	
	String SCORE_EXCHANGE_MINE = "http://server.example:21310/v2/score/exchange/mine?pageNo=%s&pageSize=%s";
	
	String SCORE_EXCHANGE = "http://server.example:21310/v2/score/exchange";
	
	String SCORE_DAILY = "http://server.example:21310/v2/score/daily";
	
	String SCORE_HISTORY = "http://server.example:21310/v2/score/history?pageNo=%s&pageSize=%s";
	
	String LIKE_MINE = "http://server.example:21310/v2/like/mine?pageNo=%s&pageSize=%s";
	
	String NOTICE_LIST = "http://server.example:21310/v2/notice/list?type=%s&pageNo=%s&pageSize=%s";
	
	String NOTICE_READ = "http://server.example:21310/v2/notice/read";

	/**
	 * Uses port 21330 and an HTML page rather than the /v2 API, with the activity id as its only
	 * slot.
	 */
	String SHARING_ACTIVITY_URL = "http://server.example:21330/sharingactivity.html?id=%s";

	String VERSION_UPDATE = "http://server.example:21310/v2/common/versions/update";
	
	String ACCOUNT_LOGIN = "http://server.example:21310/v2/account/login";

	String ACCOUNT_PROFILE = "http://server.example:21310/v2/account/profile";

	String ACCOUNT_CHECK = "http://server.example:21310/v2/account/check?phoneNumber=%s";

	/**
	 * Phone number first, then validation type.
	 */
	String VALIDATE_CODE = "http://server.example:21310/v2/common/validatecode?phoneNumber=%s&validateType=%s";
	
	String ACCOUNT_REGISTER = "http://server.example:21310/v2/account/register";
	
	String ACCOUNT_RESET_PASSWORD = "http://server.example:21310/v2/account/resetpwd";
	
	String COMMON_CAMPUS = "http://server.example:21310/v2/common/campus";
	
	String ACCOUNT_VALIDATE = "http://server.example:21310/v2/account/validate";

	String ACCOUNT_EDIT = "http://server.example:21310/v2/account/edit";
	
	String ACCOUNT_MODIFY_PASSWORD = "http://server.example:21310/v2/account/modifypwd";
	
	String ACCOUNT_NEW_PHONE = "http://server.example:21310/v2/account/newphone";
	
	String ACCOUNT_DATA = "http://server.example:21310/v2/account/data?accountId=%s";
	
	/**
	 * Three slots: account id, page number, page size.
	 */
	String NEWS_COMMENT_TRACK = "http://server.example:21310/v2/news/comment/track?accountId=%s&pageNo=%s&pageSize=%s";
	
	String MESSAGE_SYSTEM = "http://server.example:21310/v2/message/system?pageNo=%s&pageSize=%s";
	
	String MESSAGE_INTERACTION = "http://server.example:21310/v2/message/interaction?pageNo=%s&pageSize=%s";
	
	String APP_INDEX = "http://server.example:21310/v2/app/index";
	
	String COURSE_TODAY = "http://server.example:21310/v2/course/today";
	
	String DEPARTMENT_ASSOCIATION = "http://server.example:21310/v2/department/association?word=%s";
	
	String TEACHER_ASSOCIATION = "http://server.example:21310/v2/teacher/association?word=%s";
	
	/**
	 * Three slots in order: search word, date, type; the word needs encoding like the other search
	 * templates.
	 */
	String COURSE_SEARCH = "http://server.example:21310/v2/course/search?word=%s&date=%s&type=%s";
	
	String COURSE_REMIND = "http://server.example:21310/v2/course/remind";
	
	String HEADLINE_LIST = "http://server.example:21310/v2/headline/list?campusId=%s";
	
	String NEWS_COLUMN = "http://server.example:21310/v2/news/column?campusId=%s";

}
