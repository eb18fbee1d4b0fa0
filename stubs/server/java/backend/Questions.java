/*
 * Part of the backend stand-in (see Backend): adding questions to the mistake book ("questions", in
 * ErrorBook's record form) - their tags with the child's own reasons and sources ("questionTags"),
 * saving a searched or photographed question, undoing a wrong match - and the older screens: a day
 * and batch report, the question list, handled marks, reasons by subject and the teaching materials
 * ("bookMaterials", by period). A batch is the questions first uploaded at the same moment.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

final class Questions {

    /** The older screens number the subjects by their place in this list. */
    private static final List<String> OLD_SUBJECTS = Arrays.asList("语文", "数学", "英语", "历史", "政治", "物理", "化学",
            "地理", "生物", "文数", "文综", "理综", "理数", "其他");
    private static final String[] TAGS = {"errorCausesList", "errorCauses", "importanceDegreeList", "importanceDegree",
            "masteryLevelList", "masteryLevel", "testqQuestionSourcesList", "testqQuestionSources"};
    private static final String[] BANK_FIELDS = {"questionId", "content", "options", "answer", "method", "knowledgePointName"};

    private Questions() {
    }

    static void register(Backend backend) {
        Backend.route("/app/seekPai/getQuestionLable", call -> {
            String studentId = Backend.childId(call);
            JsonObject q = backend.find("questions", "mistakeMarkId", call.param("mistakeMarkId", "-"));
            JsonObject result = new JsonObject();
            for (int i = 0; i < TAGS.length; i += 2) {
                List<String> chosen = q == null || !q.get("studentId").getAsString().equals(studentId) ? new ArrayList<>()
                        : Arrays.asList(text(q, TAGS[i + 1]).split(","));
                JsonArray items = new JsonArray();
                for (JsonObject tag : tags(backend, TAGS[i], studentId, call.param("periodCode", ""), call.param("subjectCode", ""))) {
                    tag.addProperty("isChecked", chosen.contains(tag.get("code").getAsString()) ? 1 : 0);
                    items.add(tag);
                }
                result.add(TAGS[i], items);
            }
            return result;
        });
        Backend.route("/app/seekPai/saveErrorReason", call -> {
            String studentId = Backend.childId(call);
            subject(backend, call.param("periodCode", ""), call.param("subjectCode", ""));
            return addTag(backend, "errorCausesList", "C", call.param("reason", ""), 25, "错因", studentId,
                    call.param("periodCode"), call.param("subjectCode"));
        });
        Backend.route("/app/seekPai/saveQuestionSource", call ->
                addTag(backend, "testqQuestionSourcesList", "S", call.param("source", ""), 27, "错题来源", Backend.childId(call), null, null));
        Backend.route("/app/seekPai/saveSeekPaiQuestion", call -> {
            String studentId = Backend.childId(call);
            String id = call.param("studentMistakeId", "");
            String mark = call.param("recognitionMark", "0");
            for (int i = 1; i < TAGS.length; i += 2) {
                if (call.param(TAGS[i], "").split(",").length > 3) throw new Backend.Reply(1, "每类标签最多选择3个");
            }
            if (call.param("noteText", "").length() > 150) throw new Backend.Reply(1, "最多输入150个字");
            JsonObject q = id.isEmpty() ? null : question(backend, call, id);
            if (q == null && "1".equals(mark)) {
                JsonObject bank = backend.find("questionBank", "questionId", call.param("questionId", ""));
                if (bank == null) throw new Backend.Reply(1, "试题不存在");
                for (JsonObject mine : mine(backend, studentId)) {
                    if (text(mine, "questionId").equals(text(bank, "questionId"))) q = mine;
                }
                if (q == null) q = add(backend, studentId, Backend.without(bank, "layout"));
                else q.getAsJsonArray("uploadTimes").add(System.currentTimeMillis());
            }
            if (!"1".equals(mark)) {
                JsonObject[] ps = subject(backend, call.param("periodKey", ""), call.param("subjectKey", ""));
                if (q == null) q = add(backend, studentId, new JsonObject());
                q.addProperty("recognitionMark", 0);
                q.addProperty("unrecognizedQuestionId", call.param("unrecognizedQuestionId", "U" + q.get("id")));
                q.add("periodKey", ps[0].get("code"));
                q.add("periodValue", ps[0].get("name"));
                q.add("subjectKey", ps[1].get("code"));
                q.add("subjectValue", ps[1].get("name"));
                q.addProperty("newQuestionUrl", call.param("newQuestionUrl", ""));
                q.addProperty("answerUrl", call.param("answerUrl", ""));
            }
            if (!call.param("originalQuestionUrl", "").isEmpty()) q.addProperty("originalQuestionUrl", call.param("originalQuestionUrl"));
            for (int i = 1; i < TAGS.length; i += 2) q.addProperty(TAGS[i], call.param(TAGS[i], ""));
            for (String field : new String[]{"noteText", "noteUrl", "misinterpretationUrl"}) q.addProperty(field, call.param(field, ""));
            return id.isEmpty() ? "已加入错题本" : "保存成功";
        });
        Backend.route("/app/question/studentQuestionErrorCorrection", call -> {
            JsonObject q = question(backend, call, call.param("studentQuestionId"));
            if (q.get("recognitionMark").getAsInt() != 1) throw new Backend.Reply(1, "该题未匹配题库");
            for (String field : BANK_FIELDS) q.remove(field);
            q.addProperty("recognitionMark", 0);
            q.addProperty("unrecognizedQuestionId", "U" + q.get("id"));
            if (text(q, "newQuestionUrl").isEmpty()) q.addProperty("newQuestionUrl", text(q, "originalQuestionUrl"));
            return q;
        });

        Backend.route("/app/question/quesErrorList", call -> {
            JsonObject student = backend.find("students", "id", Backend.childId(call));
            String code = oldSubject(backend, student, call.intParam("subject"));
            JsonArray result = new JsonArray();
            for (JsonObject tag : tags(backend, "errorCausesList", student.get("id").getAsString(), student.get("period").getAsString(), code)) {
                JsonObject reason = new JsonObject();
                reason.add("code", tag.get("code"));
                reason.add("name", tag.get("codeDesc"));
                result.add(reason);
            }
            return result;
        });
        Backend.route("/app/question/myQuesRpt", call -> {
            LocalDate today = LocalDate.now();
            LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            List<JsonObject> mine = mine(backend, Backend.childId(call));
            JsonObject result = new JsonObject();
            result.addProperty("totalNum", mine.size());
            result.addProperty("dayNum", between(mine, today, today).size());
            result.addProperty("weekNum", between(mine, monday, today).size());
            return result;
        });
        Backend.route("/app/question/myQuesDayRpt", call -> {
            List<JsonObject> mine = mine(backend, Backend.childId(call));
            TreeSet<LocalDate> days = new TreeSet<>((a, b) -> b.compareTo(a));
            for (JsonObject q : mine) {
                for (JsonElement t : q.getAsJsonArray("uploadTimes")) days.add(day(t.getAsLong()));
            }
            JsonArray all = new JsonArray();
            for (LocalDate d : days) {
                JsonObject item = new JsonObject();
                item.addProperty("dayTime", d.toString());
                item.addProperty("dayNum", between(mine, d, d).size());
                all.add(item);
            }
            return Backend.page(all, call.intParam("page"), call.intParam("size"), 1);
        });
        Backend.route("/app/question/myQuesBatchRpt", call -> {
            Map<Long, Integer> batches = new TreeMap<>((a, b) -> b.compareTo(a));
            for (JsonObject q : mine(backend, Backend.childId(call))) batches.merge(batch(q), 1, Integer::sum);
            JsonArray all = new JsonArray();
            for (Map.Entry<Long, Integer> b : batches.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("batchId", String.valueOf(b.getKey()));
                item.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(b.getKey())));
                item.addProperty("totalNum", b.getValue());
                all.add(item);
            }
            return Backend.page(all, call.intParam("page"), call.intParam("size"), 1);
        });
        Backend.route("/app/question/questionList", call -> {
            List<JsonObject> found = mine(backend, Backend.childId(call));
            if (call.params.containsKey("batchId")) {
                found.removeIf(q -> !String.valueOf(batch(q)).equals(call.params.get("batchId")));
            } else {
                try {
                    found = between(found, LocalDate.parse(call.param("startTime")), LocalDate.parse(call.param("endTime")));
                } catch (RuntimeException e) {
                    throw new Backend.Reply(1, "请选择时间");
                }
            }
            found.sort((a, b) -> Long.compare(batch(b), batch(a)));
            JsonArray all = new JsonArray();
            for (JsonObject q : found) {
                List<String> reasons = new ArrayList<>();
                for (JsonObject tag : tags(backend, "errorCausesList", text(q, "studentId"), text(q, "periodKey"), text(q, "subjectKey"))) {
                    if (Arrays.asList(text(q, "errorCauses").split(",")).contains(tag.get("code").getAsString())) reasons.add(tag.get("codeDesc").getAsString());
                }
                String picture = text(q, "newQuestionUrl").isEmpty() ? text(q, "originalQuestionUrl") : text(q, "newQuestionUrl");
                JsonObject item = new JsonObject();
                item.add("id", q.get("id"));
                item.addProperty("quesNo", text(q, "questionId").isEmpty() ? text(q, "unrecognizedQuestionId") : text(q, "questionId"));
                item.addProperty("reason", String.join("、", reasons));
                item.addProperty("picUrl", picture.isEmpty() ? "" : "https://api.learning.example" + picture);
                item.addProperty("answerUrl", text(q, "answerUrl").isEmpty() ? "" : "https://api.learning.example" + text(q, "answerUrl"));
                item.addProperty("dealStatus", q.get("masteryStatus").getAsInt());
                item.addProperty("errorNum", q.getAsJsonArray("uploadTimes").size());
                item.addProperty("type", 1);
                all.add(item);
            }
            return Backend.page(all, call.intParam("page"), call.intParam("size"), 1);
        });
        Backend.route("/app/question/updateQuesStatus", call -> {
            int status = call.intParam("dealStatus");
            if (status != 0 && status != 1) throw new Backend.Reply(1, "参数错误dealStatus");
            question(backend, call, call.param("id")).addProperty("masteryStatus", status);
            return status == 1 ? "已加入已攻克" : "已再次报错";
        });
        Backend.route("/app/question/bookMaterialsList", call -> {
            JsonObject student = backend.find("students", "id", Backend.childId(call));
            JsonArray result = new JsonArray();
            for (JsonElement e : backend.list("bookMaterials")) {
                if (e.getAsJsonObject().get("period").equals(student.get("period"))) result.add(Backend.without(e.getAsJsonObject(), "period"));
            }
            return result;
        });
    }

    /** The older upload (quesUpload with a subject number): one photographed question with its reason and answer. */
    static String addOld(Backend backend, Backend.Call call, JsonObject student) throws Backend.Reply {
        String subject = oldSubject(backend, student, call.intParam("subject"));
        if (subject == null) throw new Backend.Reply(1, "当前学段没有该科目");
        JsonObject reason = null;
        for (JsonObject tag : tags(backend, "errorCausesList", student.get("id").getAsString(), student.get("period").getAsString(), subject)) {
            if (tag.get("code").getAsString().equals(call.param("errorCode", ""))) reason = tag;
        }
        if (reason == null) throw new Backend.Reply(1, "请选择错因");
        byte[] file = call.files.get("file");
        if (file == null || file.length == 0) throw new Backend.Reply(1, "请选择图片");
        JsonObject[] ps = subject(backend, student.get("period").getAsString(), subject);
        JsonObject q = add(backend, student.get("id").getAsString(), new JsonObject());
        q.addProperty("recognitionMark", 0);
        q.addProperty("unrecognizedQuestionId", "U" + q.get("id"));
        q.add("periodKey", ps[0].get("code"));
        q.add("periodValue", ps[0].get("name"));
        q.add("subjectKey", ps[1].get("code"));
        q.add("subjectValue", ps[1].get("name"));
        q.addProperty("originalQuestionUrl", backend.store(call.fileNames.get("file"), file));
        q.addProperty("newQuestionUrl", "");
        q.add("errorCauses", reason.get("code"));
        byte[] answer = call.files.get("answerFile");
        if (answer != null) q.addProperty("answerUrl", backend.store(call.fileNames.get("answerFile"), answer));
        return "上传成功";
    }

    private static JsonObject question(Backend backend, Backend.Call call, String id) throws Backend.Reply {
        JsonObject q = backend.find("questions", "id", id);
        if (q == null || !call.parent.getAsJsonArray("studentIds").contains(q.get("studentId"))) throw new Backend.Reply(1, "试题不存在");
        return q;
    }

    private static List<JsonObject> mine(Backend backend, String studentId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : backend.list("questions")) {
            if (e.getAsJsonObject().get("studentId").getAsString().equals(studentId)) mine.add(e.getAsJsonObject());
        }
        return mine;
    }

    /** A new question of the child, holding {@code fields}, first uploaded now. */
    private static JsonObject add(Backend backend, String studentId, JsonObject fields) {
        int id = 0;
        for (JsonElement e : backend.list("questions")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        JsonObject q = new JsonObject();
        q.addProperty("id", ++id);
        q.addProperty("studentId", Integer.parseInt(studentId));
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) q.add(f.getKey(), f.getValue());
        q.addProperty("miniCourseId", "0");
        q.addProperty("originalQuestionUrl", "");
        q.addProperty("mistakeMarkId", String.valueOf(id + 400));
        q.addProperty("masteryStatus", 0);
        q.addProperty("uploadType", 0);
        JsonArray times = new JsonArray();
        times.add(System.currentTimeMillis());
        q.add("uploadTimes", times);
        backend.list("questions").add(q);
        return q;
    }

    /** The period and one of its subjects; refused when either is unknown. */
    private static JsonObject[] subject(Backend backend, String periodCode, String subjectCode) throws Backend.Reply {
        JsonObject period = backend.find("periods", "code", periodCode);
        for (JsonElement s : period == null ? new JsonArray() : period.getAsJsonArray("subjects")) {
            if (s.getAsJsonObject().get("code").getAsString().equals(subjectCode)) return new JsonObject[]{period, s.getAsJsonObject()};
        }
        throw new Backend.Reply(1, "请选择学段和学科");
    }

    /** The code, in the child's period, of the subject the older screens number {@code index}; null when the period lacks it. */
    private static String oldSubject(Backend backend, JsonObject student, int index) throws Backend.Reply {
        if (index < 0 || index >= OLD_SUBJECTS.size()) throw new Backend.Reply(1, "请先选择科目");
        for (JsonElement s : backend.find("periods", "code", student.get("period").getAsString()).getAsJsonArray("subjects")) {
            if (s.getAsJsonObject().get("name").getAsString().equals(OLD_SUBJECTS.get(index))) return s.getAsJsonObject().get("code").getAsString();
        }
        return null;
    }

    /** The tags of one catalogue the child sees: the shared ones and the child's own for this period and subject. */
    private static List<JsonObject> tags(Backend backend, String list, String studentId, String periodCode, String subjectCode) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonElement e : backend.data.getAsJsonObject("questionTags").getAsJsonArray(list)) {
            JsonObject tag = e.getAsJsonObject();
            if (owns(tag, "studentId", studentId) && owns(tag, "periodCode", periodCode) && owns(tag, "subjectCode", subjectCode)) {
                tags.add(Backend.without(tag, "studentId", "periodCode", "subjectCode"));
            }
        }
        return tags;
    }

    private static JsonObject addTag(Backend backend, String list, String prefix, String name, int limit, String what,
                                     String studentId, String periodCode, String subjectCode) throws Backend.Reply {
        name = name.trim();
        if (name.isEmpty()) throw new Backend.Reply(1, "请输入标签名");
        if (name.length() > 8) throw new Backend.Reply(1, "最大只能输入8个字");
        List<JsonObject> seen = tags(backend, list, studentId, periodCode, subjectCode);
        if (seen.size() >= limit) throw new Backend.Reply(-2110, what + "最多" + limit + "个");
        for (JsonObject tag : seen) {
            if (tag.get("codeDesc").getAsString().equals(name)) throw new Backend.Reply(1, "该" + what + "已存在");
        }
        JsonArray all = backend.data.getAsJsonObject("questionTags").getAsJsonArray(list);
        int n = 0;
        for (JsonElement e : all) n = Math.max(n, Integer.parseInt(e.getAsJsonObject().get("code").getAsString().substring(1)));
        JsonObject tag = new JsonObject();
        tag.addProperty("code", prefix + (n + 1));
        tag.addProperty("codeDesc", name);
        JsonObject stored = tag.deepCopy();
        stored.addProperty("studentId", Integer.parseInt(studentId));
        if (periodCode != null) stored.addProperty("periodCode", periodCode);
        if (subjectCode != null) stored.addProperty("subjectCode", subjectCode);
        all.add(stored);
        return tag;
    }

    private static boolean owns(JsonObject tag, String field, String value) {
        return !tag.has(field) || tag.get(field).getAsString().equals(value);
    }

    private static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long batch(JsonObject q) {
        return q.getAsJsonArray("uploadTimes").get(0).getAsLong();
    }

    /** The questions uploaded (first or again) on a day from {@code from} to {@code to}. */
    private static List<JsonObject> between(List<JsonObject> questions, LocalDate from, LocalDate to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject q : questions) {
            for (JsonElement t : q.getAsJsonArray("uploadTimes")) {
                LocalDate d = day(t.getAsLong());
                if (!d.isBefore(from) && !d.isAfter(to)) {
                    found.add(q);
                    break;
                }
            }
        }
        return found;
    }

    private static String text(JsonObject q, String field) {
        return q.has(field) && !q.get(field).isJsonNull() ? q.get(field).getAsString() : "";
    }
}
