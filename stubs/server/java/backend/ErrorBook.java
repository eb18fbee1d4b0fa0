// A question ("questions"): NewErrorBookPaiMsgBean's fields (id = studentQuestionId, studentId, periodKey/Value, subjectKey/Value, recognitionMark, questionId, content, options, answer, method, knowledgePointName, *Url image paths, errorCauses "a,b", importanceDegree, masteryLevel, testqQuestionSources, noteText, noteUrl, mistakeMarkId) + miniCourseId ("0" none), masteryStatus (1 mastered), uploadType (0 photo, 1 registration table), uploadTimes (ms of each upload, the first when added).
/*
 * Part of the backend stand-in (see Backend): the mistake book - subjects with their counts, the
 * filter conditions, collection records, one question, batch delete / mastered, download and print
 * of chosen questions. Periods with their subjects are in "periods", the tag catalogues in
 * "questionTags" (an entry with studentId/periodCode/subjectCode belongs to that child and subject).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ErrorBook {

    private ErrorBook() {
    }

    static void register(Backend backend) {
        Backend.route("/app/category/getPeriodSubjectOfPeriod", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement p : backend.list("periods")) result.add(Backend.without(p.getAsJsonObject(), "subjects"));
            return result;
        });
        Backend.route("/app/question/studentSubject/errorStatistics", call -> {
            String studentId = Backend.childId(call);
            JsonObject period = backend.find("periods", "code", call.param("period"));
            if (period == null) throw new Backend.Reply(1, "请选择学段");
            JsonArray result = new JsonArray();
            for (JsonElement s : period.getAsJsonArray("subjects")) {
                JsonObject subject = s.getAsJsonObject();
                int count = 0;
                for (JsonObject q : questions(backend, studentId)) {
                    if (q.get("periodKey").getAsString().equals(period.get("code").getAsString())
                            && q.get("subjectKey").equals(subject.get("code")) && !mastered(q)) count++;
                }
                JsonObject code = new JsonObject();
                code.add("code", subject.get("code"));
                code.add("codeDesc", subject.get("name"));
                JsonObject item = new JsonObject();
                item.addProperty("count", count);
                item.add("code", code);
                result.add(item);
            }
            return result;
        });
        Backend.route("/app/question/v2/myQuesRpt", call -> {
            List<JsonObject> mine = questions(backend, Backend.childId(call));
            LocalDate today = LocalDate.now();
            LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            Map<LocalDate, int[]> days = days(mine, -1);
            int todayCount = 0;
            int weekCount = 0;
            for (Map.Entry<LocalDate, int[]> day : days.entrySet()) {
                if (day.getKey().equals(today)) todayCount += day.getValue()[0];
                if (!day.getKey().isBefore(monday)) weekCount += day.getValue()[0];
            }
            JsonObject result = new JsonObject();
            result.addProperty("totalErrorCount", String.valueOf(mine.size()));
            result.addProperty("todayCount", String.valueOf(todayCount));
            result.addProperty("weekCount", String.valueOf(weekCount));
            result.addProperty("useDayCount", String.valueOf(days.size()));
            return result;
        });
        Backend.route("/app/question/errorQuestion/dailyUploadRecord", call -> records(backend, call, 0));
        Backend.route("/app/question/registerUploadRecord", call -> records(backend, call, 1));
        Backend.route("/app/question/getSelectCondition", call -> {
            String studentId = Backend.childId(call);
            JsonObject tags = backend.data.getAsJsonObject("questionTags");
            JsonObject result = new JsonObject();
            for (String list : new String[]{"errorCausesList", "importanceDegreeList", "masteryLevelList"}) {
                JsonArray items = new JsonArray();
                for (JsonElement e : tags.getAsJsonArray(list)) {
                    JsonObject tag = e.getAsJsonObject();
                    if (owns(tag, "studentId", studentId) && owns(tag, "periodCode", call.param("periodCode"))
                            && owns(tag, "subjectCode", call.param("subjectCode"))) {
                        items.add(Backend.without(tag, "studentId", "periodCode", "subjectCode"));
                    }
                }
                result.add(list, items);
            }
            return result;
        });
        Backend.route("/app/question/findQuestionByMistakeId", call -> question(backend, call, call.param("studentQuestionId")));
        Backend.route("/app/question/deleteStudentQuestionByIds", call -> {
            for (JsonObject q : chosen(backend, call)) backend.list("questions").remove(q);
            return "删除成功";
        });
        Backend.route("/app/question/updateStudentQuestionMasteryByIds", call -> {
            int status = call.intParam("masteryStatus");
            for (JsonObject q : chosen(backend, call)) q.addProperty("masteryStatus", status);
            return status == 1 ? "已加入已掌握" : "已移出已掌握";
        });
        Backend.route("/app/question/quesDownload2", call -> {
            String studentId = Backend.childId(call);
            List<JsonObject> chosen = chosen(backend, call);
            for (JsonObject q : chosen) {
                if (!q.get("studentId").getAsString().equals(studentId)) throw new Backend.Reply(1, "试题不存在");
            }
            return backend.store("mistakes-" + System.currentTimeMillis() + ".html", document(call, chosen));
        });
        Backend.route("/app/question/quesPrint2", call -> {
            String studentId = Backend.childId(call);
            List<JsonObject> chosen = chosen(backend, call);
            for (JsonObject q : chosen) {
                if (!q.get("studentId").getAsString().equals(studentId)) throw new Backend.Reply(1, "试题不存在");
            }
            int copies = call.intParam("paperNum");
            if (copies < 1) throw new Backend.Reply(1, "打印份数至少为1份");
            int sheets = chosen.size() * copies;
            JsonObject balance = backend.find("students", "id", studentId);
            int left = balance == null ? 0 : balance.get("printNum").getAsInt();
            if (left < sheets) throw new Backend.Reply(-4000, "打印纸不足（需" + sheets + "张，剩余" + left + "张），请先充值");
            if (Boolean.parseBoolean(call.param("hasConfirm"))) {
                balance.addProperty("printNum", left - sheets);
                JsonObject job = new JsonObject();
                job.addProperty("name", "错题本（" + chosen.size() + "题）.html");
                job.addProperty("pages", chosen.size());
                job.addProperty("url", backend.store(job.get("name").getAsString(), document(call, chosen)));
                Printing.add(backend, balance, job, copies);
            }
            return String.valueOf(sheets);
        });
    }

    private static List<JsonObject> questions(Backend backend, String studentId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : backend.list("questions")) {
            if (e.getAsJsonObject().get("studentId").getAsString().equals(studentId)) mine.add(e.getAsJsonObject());
        }
        return mine;
    }

    private static boolean mastered(JsonObject q) {
        return q.has("masteryStatus") && q.get("masteryStatus").getAsInt() == 1;
    }

    /** A question of one of the parent's children. */
    private static JsonObject question(Backend backend, Backend.Call call, String id) throws Backend.Reply {
        JsonObject q = backend.find("questions", "id", id);
        if (q == null || !call.parent.getAsJsonArray("studentIds").contains(q.get("studentId"))) {
            throw new Backend.Reply(1, "试题不存在");
        }
        return q;
    }

    /** The questions named by studentQuestionIds ("1,2" or a JSON list). */
    private static List<JsonObject> chosen(Backend backend, Backend.Call call) throws Backend.Reply {
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : call.param("studentQuestionIds").replaceAll("[\\[\\]\" ]", "").split(",")) {
            if (!id.isEmpty()) chosen.add(question(backend, call, id));
        }
        if (chosen.isEmpty()) throw new Backend.Reply(1, "请选择题目");
        return chosen;
    }

    private static boolean owns(JsonObject tag, String field, String value) {
        return !tag.has(field) || tag.get(field).getAsString().equals(value);
    }

    /** Per day (newest first): {uploads, questions added}, of one upload type or of all (-1). */
    private static Map<LocalDate, int[]> days(List<JsonObject> questions, int type) {
        Map<LocalDate, int[]> days = new TreeMap<>((a, b) -> b.compareTo(a));
        for (JsonObject q : questions) {
            if (type != -1 && q.get("uploadType").getAsInt() != type) continue;
            JsonArray times = q.getAsJsonArray("uploadTimes");
            for (int i = 0; i < times.size(); i++) {
                int[] counts = days.computeIfAbsent(Instant.ofEpochMilli(times.get(i).getAsLong())
                        .atZone(ZoneId.systemDefault()).toLocalDate(), d -> new int[2]);
                counts[0]++;
                if (i == 0) counts[1]++;
            }
        }
        return days;
    }

    private static Backend.Page records(Backend backend, Backend.Call call, int type) throws Backend.Reply {
        JsonArray all = new JsonArray();
        for (Map.Entry<LocalDate, int[]> day : days(questions(backend, Backend.childId(call)), type).entrySet()) {
            JsonObject record = new JsonObject();
            record.addProperty("uploadDate", day.getKey().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            record.addProperty("uploadCount", day.getValue()[0]);
            record.addProperty("createCount", day.getValue()[1]);
            all.add(record);
        }
        return Backend.page(all, call.intParam("page"), call.intParam("size"), 1);
    }

    /** The chosen questions as one HTML page, with the parts the download / print settings ask for. */
    private static byte[] document(Backend.Call call, List<JsonObject> chosen) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>错题本</title></head><body>\n");
        int n = 0;
        for (JsonObject q : chosen) {
            html.append("<h3>").append(++n).append(". ").append(text(q, "subjectValue")).append("</h3>\n");
            if (text(q, "content").isEmpty()) {
                html.append("<img src=\"https://api.school.example").append(text(q, "newQuestionUrl").isEmpty()
                        ? text(q, "originalQuestionUrl") : text(q, "newQuestionUrl")).append("\">\n");
            } else {
                html.append("<p>").append(text(q, "content")).append("</p>\n");
            }
            if (q.has("options")) {
                char letter = 'A';
                for (JsonElement o : q.getAsJsonArray("options")) html.append("<p>").append(letter++).append(". ").append(o.getAsString()).append("</p>\n");
            }
            if (flag(call, "hasBlank")) html.append("<div style=\"height:12em;border:1px dashed #999\">作答区</div>\n");
            if (flag(call, "hasMethod")) {
                html.append("<p>答案：").append(text(q, "answer")).append("</p>\n<p>解析：").append(text(q, "method")).append("</p>\n");
            }
            if (flag(call, "containSimilar") && !text(q, "questionId").isEmpty()) {
                html.append("<p>相似题：https://web.school-app.example/checkmistake/similar?questionId=").append(text(q, "questionId")).append("</p>\n");
            }
            if (flag(call, "containMiniCourse") && !text(q, "miniCourseId").isEmpty() && !"0".equals(text(q, "miniCourseId"))) {
                html.append("<p>微课：").append(text(q, "miniCourseId")).append("</p>\n");
            }
        }
        return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String text(JsonObject q, String field) {
        return q.has(field) && !q.get(field).isJsonNull() ? q.get(field).getAsString() : "";
    }

    private static boolean flag(Backend.Call call, String name) {
        return Boolean.parseBoolean(call.param(name, "false"));
    }
}
