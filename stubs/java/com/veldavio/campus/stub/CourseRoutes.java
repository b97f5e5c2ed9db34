/*
 * Part of the backend stand-in (see BackendServer): the course timetable. It serves today's and the coming days'
 * courses of the caller (/v2/course/today, and the home card through dayOf), course reminders (/v2/course/remind),
 * and the course search by class or teacher (/v2/department/association, /v2/teacher/association,
 * /v2/course/search). Tables: "courses" (a weekly timetable: Course fields plus dayOfWeek 1 = Monday .. 7,
 * classCode and teacherNumber), "classes" (classCode, className, majorName, dptName and the accountNumbers of its
 * students), "teachers" (name, teacherNumber) and "courseReminds" (the reminders each account has set).
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Iterator;

/**
 * Registers the course routes on the server and builds each answer from the shared tables at call
 * time. dayOf starts from emptyDay and keeps the caller's courses: a teacher's by teacherNumber,
 * anyone else's through studentOf's class lookup. addIfOn then drops courses on another weekday
 * and inserts the rest after every course whose classTime text sorts at or before theirs, so
 * courses with the same time keep table order. addIfOn also sets remindStatus from a matching
 * courseReminds row. remind calls dayOf to confirm that the course is the caller's on that date,
 * and Boolean.parseBoolean turns any text other than "true", ignoring case, into a cancel.
 */
final class CourseRoutes {

    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private CourseRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/course/today", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                ArrayNode days = BackendServer.NODES.arrayNode();
                for (int i = 0; i < 7; i++) {
                    ObjectNode day = dayOf(server, me, LocalDate.now(BackendServer.clock).plusDays(i));
                    if (day.get("classList").size() > 0) {
                        days.add(day);
                    }
                }
                return days;
            }
        });
        server.route("/v2/course/remind", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                return remind(server, request);
            }
        });
        server.route("/v2/course/search", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                String type = request.param("type");
                String field = "DEPARTMENT".equals(type) ? "classCode" : "TEACHER".equals(type) ? "teacherNumber" : null;
                if (field == null) {
                    throw new BackendServer.Refusal("BAD_TYPE", "查询类型错误");
                }
                ObjectNode day = emptyDay(dateParam(request, "date"));
                String word = request.param("word");
                for (JsonNode course : server.table("courses")) {
                    if (course.path(field).asText().equals(word)) {
                        addIfOn(server, me, day, course);
                    }
                }
                return day;
            }
        });
        server.route("/v2/department/association", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                String word = request.param("word") == null ? "" : request.param("word");
                ArrayNode departments = BackendServer.NODES.arrayNode();
                for (JsonNode clazz : server.table("classes")) {
                    if (!(clazz.path("dptName").asText() + clazz.path("majorName").asText()
                            + clazz.path("className").asText()).contains(word)) {
                        continue;
                    }
                    ObjectNode department = named(departments, "dptName", clazz.path("dptName").asText(), "majorList");
                    ObjectNode major = named((ArrayNode) department.get("majorList"), "majorName",
                            clazz.path("majorName").asText(), "classList");
                    ObjectNode row = ((ArrayNode) major.get("classList")).addObject();
                    row.put("className", clazz.path("className").asText());
                    row.put("classCode", clazz.path("classCode").asText());
                }
                return departments;
            }
        });
        server.route("/v2/teacher/association", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                String word = request.param("word");
                if (word == null || word.trim().isEmpty()) {
                    throw new BackendServer.Refusal("EMPTY_WORD", "老师名字不能为空");
                }
                ArrayNode teachers = BackendServer.NODES.arrayNode();
                for (JsonNode teacher : server.table("teachers")) {
                    if (teacher.path("name").asText().contains(word.trim())) {
                        teachers.add(teacher);
                    }
                }
                return teachers;
            }
        });
    }

    /** The caller's courses on this date, as the app's DayCourse: curDate, weekday, classList (never null). */
    static ObjectNode dayOf(BackendServer server, ObjectNode account, LocalDate date) {
        ObjectNode day = emptyDay(date);
        JsonNode identity = account.path("identity");
        String number = identity.path("accountNumber").asText("");
        for (JsonNode course : server.table("courses")) {
            boolean mine = "TEACHER".equals(account.path("role").asText())
                    ? !number.isEmpty() && number.equals(course.path("teacherNumber").asText())
                    : studentOf(server, number, course.path("classCode").asText());
            if (mine) {
                addIfOn(server, account, day, course);
            }
        }
        return day;
    }

    private static ObjectNode emptyDay(LocalDate date) {
        ObjectNode day = BackendServer.NODES.objectNode();
        day.put("curDate", date.toString());
        day.put("weekday", WEEKDAYS[date.getDayOfWeek().getValue() - 1]);
        day.putArray("classList");
        return day;
    }

    private static boolean studentOf(BackendServer server, String accountNumber, String classCode) {
        ObjectNode clazz = server.find("classes", "classCode", classCode);
        if (clazz == null || accountNumber.isEmpty()) {
            return false;
        }
        for (JsonNode student : clazz.path("students")) {
            if (student.asText().equals(accountNumber)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the course to the day's list, in class time order, when it takes place on that weekday. */
    private static void addIfOn(BackendServer server, ObjectNode account, ObjectNode day, JsonNode course) {
        LocalDate date = LocalDate.parse(day.get("curDate").asText());
        if (course.path("dayOfWeek").asInt() != date.getDayOfWeek().getValue()) {
            return;
        }
        ObjectNode row = ((ObjectNode) course).deepCopy();
        row.put("remindStatus", reminderOf(server, account, date.toString(), course.path("classTime").asText(),
                course.path("courseName").asText()) != null);
        ArrayNode list = (ArrayNode) day.get("classList");
        int at = 0;
        while (at < list.size() && list.get(at).path("classTime").asText().compareTo(row.path("classTime").asText()) <= 0) {
            at++;
        }
        list.insert(at, row);
    }

    private static ObjectNode reminderOf(BackendServer server, ObjectNode account, String classDate, String classTime,
                                         String courseName) {
        for (JsonNode remind : server.table("courseReminds")) {
            if (remind.path("accountId").asInt() == account.get("accountId").asInt()
                    && remind.path("classDate").asText().equals(classDate)
                    && remind.path("classTime").asText().equals(classTime)
                    && remind.path("courseName").asText().equals(courseName)) {
                return (ObjectNode) remind;
            }
        }
        return null;
    }

    /**
     * Sets (remindStatus true, minutes before class) or cancels (remindStatus false) the caller's reminder of one
     * of their classes. remindStatus comes as a boolean or as the text "true"/"false", teacherName may be absent.
     */
    private static Object remind(BackendServer server, BackendServer.Request request) throws BackendServer.Refusal {
        ObjectNode me = request.me();
        LocalDate date = dateParam(request, "classDate");
        String classTime = request.param("classTime");
        String courseName = request.param("courseName");
        JsonNode course = null;
        for (JsonNode row : dayOf(server, me, date).get("classList")) {
            if (row.path("classTime").asText().equals(classTime) && row.path("courseName").asText().equals(courseName)) {
                course = row;
            }
        }
        if (course == null) {
            throw new BackendServer.Refusal("NO_COURSE", "没有找到这节课程");
        }
        ObjectNode old = reminderOf(server, me, date.toString(), classTime, courseName);
        if (!Boolean.parseBoolean(request.param("remindStatus"))) {
            for (Iterator<JsonNode> it = server.table("courseReminds").iterator(); it.hasNext(); ) {
                if (it.next() == old) {
                    it.remove();
                }
            }
            return null;
        }
        int minutes = request.intParam("minutes", 0);
        if (minutes <= 0) {
            throw new BackendServer.Refusal("NO_MINUTES", "请先选择时间");
        }
        LocalDateTime start = LocalDateTime.parse(date + "T" + classTime);
        if (!LocalDateTime.now(BackendServer.clock).plusMinutes(minutes).isBefore(start)) {
            throw new BackendServer.Refusal("TOO_LATE", "马上要上课了，不需要提醒啦");
        }
        ObjectNode remind = old != null ? old : server.table("courseReminds").addObject();
        remind.put("accountId", me.get("accountId").asInt());
        remind.put("classDate", date.toString());
        remind.put("classTime", classTime);
        remind.put("courseName", courseName);
        remind.put("period", course.path("period").asText());
        remind.put("classroom", course.path("classroom").asText());
        remind.put("minutes", minutes);
        remind.put("remindTime", start.minusMinutes(minutes).toString().replace('T', ' ') + ":00");
        return null;
    }

    private static LocalDate dateParam(BackendServer.Request request, String name) throws BackendServer.Refusal {
        try {
            return LocalDate.parse(String.valueOf(request.param(name)));
        } catch (DateTimeParseException e) {
            throw new BackendServer.Refusal("BAD_DATE", "日期格式错误");
        }
    }

    /** The row of rows whose field holds this name, added (with an empty list under listName) when absent. */
    private static ObjectNode named(ArrayNode rows, String field, String name, String listName) {
        for (JsonNode row : rows) {
            if (row.path(field).asText().equals(name)) {
                return (ObjectNode) row;
            }
        }
        ObjectNode row = rows.addObject();
        row.put(field, name);
        row.putArray(listName);
        return row;
    }
}
