/*
 * Part of the backend stand-in (see BackendServer): the roll call endpoints /v2/rollcall/* (a teacher's classes of
 * today, the classes of a course, taking and reporting a roll call, attendance statistics; a student's courses and
 * roll call history). Tables: "rollcallCourses" (courseCode, courseName, teacherId = the teacher's accountId,
 * teacherName, period, classTime, restTime, classroom, weekdays 1 = Monday .. 7 = Sunday, startWeek, endWeek,
 * teachingHour, classCodes), "rollcallClasses" (classCode, className, students [{studentNo, name}]) and "rollcalls"
 * (rollcallId, courseCode, courseName, classCode, date "yyyy-MM-dd", period, leaveNum, presentNum, totalNum,
 * records [{studentNo, presentStatus PRESENT/LEAVE/ABSENT}]). A student account is found in a class by its
 * identity's accountNumber.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RollCallRoutes {

    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private RollCallRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/rollcall/teacher/today", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                // no classes today: no day at all
                int weekday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                ObjectNode day = BackendServer.NODES.objectNode();
                day.put("curDate", today());
                day.put("weekday", WEEKDAYS[weekday - 1]);
                ArrayNode classes = day.putArray("classList");
                for (ObjectNode course : coursesOf(server, request.me())) {
                    for (JsonNode taught : course.path("weekdays")) {
                        if (taught.asInt() == weekday) {
                            classes.add(courseRow(course));
                        }
                    }
                }
                return classes.size() == 0 ? null : day;
            }
        });
        server.route("/v2/rollcall/teacher/course", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (ObjectNode course : coursesOf(server, request.me())) {
                    rows.add(courseRow(course));
                }
                return rows;
            }
        });
        server.route("/v2/rollcall/teacher/class", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode clazz : classesOf(server, course(server, request))) {
                    ObjectNode row = rows.addObject();
                    row.put("classCode", clazz.path("classCode").asText());
                    row.put("className", clazz.path("className").asText());
                }
                return rows;
            }
        });
        server.route("/v2/rollcall/student", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ObjectNode course = course(server, request);
                JsonNode clazz = clazz(server, request);
                String date = request.param("date");
                if (date == null || date.isEmpty()) {
                    date = today();
                }
                ObjectNode rollcall = findRollcall(server, course, clazz.path("classCode").asText(), date);
                ObjectNode head;
                if (rollcall == null) {
                    head = BackendServer.NODES.objectNode();
                    head.put("rollcallId", 0);
                    head.put("courseCode", course.path("courseCode").asText());
                    head.put("courseName", course.path("courseName").asText());
                    head.put("date", date);
                    head.put("period", course.path("period").asText());
                    head.put("leaveNum", 0);
                    head.put("presentNum", 0);
                    head.put("totalNum", clazz.path("students").size());
                } else {
                    head = withoutRecords(rollcall);
                }
                ArrayNode students = BackendServer.NODES.arrayNode();
                for (JsonNode student : clazz.path("students")) {
                    ObjectNode row = student.deepCopy();
                    String status = rollcall == null ? null : statusOf(rollcall, student.path("studentNo").asText());
                    row.put("presentStatus", status == null ? "PRESENT" : status);
                    students.add(row);
                }
                ObjectNode model = BackendServer.NODES.objectNode();
                model.set("course", head);
                model.set("students", students);
                return model;
            }
        });
        server.route("/v2/rollcall/report", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                JsonNode rows = request.body;
                if (!rows.isArray() || rows.size() == 0) {
                    throw new BackendServer.Refusal("PARAM_MISSING", "没有点名数据");
                }
                JsonNode first = rows.get(0);
                ObjectNode course = server.find("rollcallCourses", "courseCode", first.path("courseCode").asText());
                if (course == null) {
                    throw new BackendServer.Refusal("COURSE_UNKNOWN", "课程信息缺失");
                }
                String classCode = first.path("classCode").asText();
                if (server.find("rollcallClasses", "classCode", classCode) == null) {
                    throw new BackendServer.Refusal("CLASS_UNKNOWN", "班级信息缺失");
                }
                ObjectNode rollcall = server.find("rollcalls", "rollcallId", first.path("rollcallId").asText());
                if (rollcall == null) {
                    rollcall = findRollcall(server, course, classCode, today());
                }
                if (rollcall == null) {
                    rollcall = server.table("rollcalls").addObject();
                    rollcall.put("rollcallId", server.nextId("rollcalls", "rollcallId"));
                    rollcall.put("courseCode", course.path("courseCode").asText());
                    rollcall.put("courseName", course.path("courseName").asText());
                    rollcall.put("classCode", classCode);
                    rollcall.put("date", today());
                    rollcall.put("period", course.path("period").asText());
                }
                ArrayNode records = rollcall.putArray("records");
                int leave = 0;
                int present = 0;
                for (JsonNode row : rows) {
                    ObjectNode record = records.addObject();
                    record.put("studentNo", row.path("studentNo").asText());
                    record.put("presentStatus", row.path("presentStatus").asText());
                    leave += "LEAVE".equals(row.path("presentStatus").asText()) ? 1 : 0;
                    present += "PRESENT".equals(row.path("presentStatus").asText()) ? 1 : 0;
                }
                rollcall.put("leaveNum", leave);
                rollcall.put("presentNum", present);
                rollcall.put("totalNum", records.size());
                return null;
            }
        });
        server.route("/v2/rollcall/course/statistic", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ObjectNode course = course(server, request);
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode clazz : classesOf(server, course)) {
                    int present = 0;
                    int total = 0;
                    for (ObjectNode rollcall : rollcallsOf(server, course, clazz.path("classCode").asText())) {
                        present += rollcall.path("presentNum").asInt();
                        total += rollcall.path("totalNum").asInt();
                    }
                    ObjectNode row = rows.addObject();
                    row.put("classCode", clazz.path("classCode").asText());
                    row.put("className", clazz.path("className").asText());
                    row.put("startWeek", course.path("startWeek").asInt());
                    row.put("endWeek", course.path("endWeek").asInt());
                    row.put("teachingHour", course.path("teachingHour").asInt());
                    row.put("attendanceRate", total == 0 ? 0 : (double) present / total);
                }
                return rows;
            }
        });
        server.route("/v2/rollcall/class/history", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ObjectNode course = course(server, request);
                String classCode = clazz(server, request).path("classCode").asText();
                Map<String, ArrayNode> days = new LinkedHashMap<>();
                for (ObjectNode rollcall : rollcallsOf(server, course, classCode)) {
                    String date = rollcall.path("date").asText();
                    if (!days.containsKey(date)) {
                        days.put(date, BackendServer.NODES.arrayNode());
                    }
                    days.get(date).add(withoutRecords(rollcall));
                }
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (Map.Entry<String, ArrayNode> day : days.entrySet()) {
                    ObjectNode row = rows.addObject();
                    row.put("curDate", day.getKey());
                    row.set("classList", day.getValue());
                }
                return rows;
            }
        });
        server.route("/v2/rollcall/student/statistic", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ObjectNode course = course(server, request);
                JsonNode clazz = clazz(server, request);
                List<ObjectNode> rollcalls = rollcallsOf(server, course, clazz.path("classCode").asText());
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode student : clazz.path("students")) {
                    ObjectNode row = student.deepCopy();
                    countInto(row, rollcalls, student.path("studentNo").asText(), "leaveNum", "presentNum", "totalNum");
                    rows.add(row);
                }
                return rows;
            }
        });
        server.route("/v2/rollcall/student/course", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                String studentNo = request.me().path("identity").path("accountNumber").asText();
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode course : server.table("rollcallCourses")) {
                    JsonNode clazz = classOf(server, (ObjectNode) course, studentNo);
                    if (clazz != null) {
                        ObjectNode row = courseRow((ObjectNode) course);
                        countInto(row, rollcallsOf(server, (ObjectNode) course, clazz.path("classCode").asText()),
                                studentNo, "leaveTimes", "presentTimes", "totalTimes");
                        rows.add(row);
                    }
                }
                return rows;
            }
        });
        server.route("/v2/rollcall/student/history", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                String studentNo = request.me().path("identity").path("accountNumber").asText();
                ObjectNode course = course(server, request);
                JsonNode clazz = classOf(server, course, studentNo);
                Map<String, ArrayNode> days = new LinkedHashMap<>();
                if (clazz != null) {
                    for (ObjectNode rollcall : rollcallsOf(server, course, clazz.path("classCode").asText())) {
                        String status = statusOf(rollcall, studentNo);
                        if (status == null) {
                            continue;
                        }
                        String date = rollcall.path("date").asText();
                        if (!days.containsKey(date)) {
                            days.put(date, BackendServer.NODES.arrayNode());
                        }
                        ObjectNode row = courseRow(course);
                        row.put("period", rollcall.path("period").asText());
                        row.put("hasAbsent", "ABSENT".equals(status));
                        days.get(date).add(row);
                    }
                }
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (Map.Entry<String, ArrayNode> day : days.entrySet()) {
                    ObjectNode row = rows.addObject();
                    row.put("curDate", day.getKey());
                    row.set("classList", day.getValue());
                }
                return rows;
            }
        });
    }

    private static String today() {
        return BackendServer.now().substring(0, 10);
    }

    /** The course the query's courseCode names. */
    private static ObjectNode course(BackendServer server, BackendServer.Request request) throws BackendServer.Refusal {
        ObjectNode course = server.find("rollcallCourses", "courseCode", String.valueOf(request.param("courseCode")));
        if (course == null) {
            throw new BackendServer.Refusal("COURSE_UNKNOWN", "课程信息缺失");
        }
        return course;
    }

    /** The class the query's classCode names. */
    private static ObjectNode clazz(BackendServer server, BackendServer.Request request) throws BackendServer.Refusal {
        ObjectNode clazz = server.find("rollcallClasses", "classCode", String.valueOf(request.param("classCode")));
        if (clazz == null) {
            throw new BackendServer.Refusal("CLASS_UNKNOWN", "班级信息缺失");
        }
        return clazz;
    }

    /** The courses this account teaches, by period. */
    private static List<ObjectNode> coursesOf(BackendServer server, ObjectNode teacher) {
        List<ObjectNode> courses = new ArrayList<>();
        for (JsonNode course : server.table("rollcallCourses")) {
            if (course.path("teacherId").asInt() == teacher.path("accountId").asInt()) {
                courses.add((ObjectNode) course);
            }
        }
        Collections.sort(courses, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return a.path("period").asText().compareTo(b.path("period").asText());
            }
        });
        return courses;
    }

    private static List<JsonNode> classesOf(BackendServer server, ObjectNode course) {
        List<JsonNode> classes = new ArrayList<>();
        for (JsonNode code : course.path("classCodes")) {
            ObjectNode clazz = server.find("rollcallClasses", "classCode", code.asText());
            if (clazz != null) {
                classes.add(clazz);
            }
        }
        return classes;
    }

    /** The class of this course that the student is in, or null. */
    private static JsonNode classOf(BackendServer server, ObjectNode course, String studentNo) {
        for (JsonNode clazz : classesOf(server, course)) {
            for (JsonNode student : clazz.path("students")) {
                if (student.path("studentNo").asText().equals(studentNo)) {
                    return clazz;
                }
            }
        }
        return null;
    }

    /** The roll calls of a course's class, newest first. */
    private static List<ObjectNode> rollcallsOf(BackendServer server, ObjectNode course, String classCode) {
        List<ObjectNode> rollcalls = new ArrayList<>();
        for (JsonNode rollcall : server.table("rollcalls")) {
            if (rollcall.path("courseCode").asText().equals(course.path("courseCode").asText())
                    && rollcall.path("classCode").asText().equals(classCode)) {
                rollcalls.add((ObjectNode) rollcall);
            }
        }
        Collections.sort(rollcalls, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return b.path("date").asText().compareTo(a.path("date").asText());
            }
        });
        return rollcalls;
    }

    private static ObjectNode findRollcall(BackendServer server, ObjectNode course, String classCode, String date) {
        for (ObjectNode rollcall : rollcallsOf(server, course, classCode)) {
            if (rollcall.path("date").asText().equals(date)) {
                return rollcall;
            }
        }
        return null;
    }

    private static String statusOf(JsonNode rollcall, String studentNo) {
        for (JsonNode record : rollcall.path("records")) {
            if (record.path("studentNo").asText().equals(studentNo)) {
                return record.path("presentStatus").asText();
            }
        }
        return null;
    }

    /** Counts the student's leaves, presences and roll calls into the row under the given names. */
    private static void countInto(ObjectNode row, List<ObjectNode> rollcalls, String studentNo,
                                  String leaveName, String presentName, String totalName) {
        int leave = 0;
        int present = 0;
        int total = 0;
        boolean absent = false;
        for (ObjectNode rollcall : rollcalls) {
            String status = statusOf(rollcall, studentNo);
            if (status != null) {
                total++;
                leave += "LEAVE".equals(status) ? 1 : 0;
                present += "PRESENT".equals(status) ? 1 : 0;
                absent |= "ABSENT".equals(status);
            }
        }
        row.put(leaveName, leave);
        row.put(presentName, present);
        row.put(totalName, total);
        if ("leaveTimes".equals(leaveName)) {
            row.put("hasAbsent", absent);
        }
    }

    /** A course as the app's Course reads it. */
    private static ObjectNode courseRow(ObjectNode course) {
        ObjectNode row = BackendServer.NODES.objectNode();
        for (String field : new String[]{"courseCode", "courseName", "period", "teacherName", "classTime", "restTime",
                "classroom"}) {
            row.put(field, course.path(field).asText());
        }
        return row;
    }

    private static ObjectNode withoutRecords(ObjectNode rollcall) {
        ObjectNode copy = rollcall.deepCopy();
        copy.remove("records");
        return copy;
    }
}
