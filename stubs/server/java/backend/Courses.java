/*
 * Part of the backend stand-in (see Backend): daily sign-in and its rewards, mini-courses (details,
 * subtitles, related courses, watch records) and weekly practice reports with their printing.
 * A reward tier is reached when the child's run of consecutive signed days (up to today) is at least
 * its signDay; each tier can be claimed once a month and adds its sheets to the print balance.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Courses {

    private Courses() {
    }

    static void register(Backend backend) {
        for (JsonElement e : backend.list("miniCourses")) {
            JsonObject course = e.getAsJsonObject();
            String lrc = course.get("subtitle").getAsString();
            if (!lrc.isEmpty()) {
                course.addProperty("subtitle", "https://files.example"
                        + backend.store(course.get("id").getAsString() + ".lrc", lrc.getBytes(StandardCharsets.UTF_8)));
            }
        }
        registerSignIn(backend);
        registerCourses(backend);
        registerWeekly(backend);
    }

    private static List<JsonObject> of(Backend backend, String key, String studentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : backend.list(key)) {
            if (e.getAsJsonObject().get("studentId").getAsString().equals(studentId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    // ---- sign-in ----

    private static Set<String> days(Backend backend, String studentId) {
        Set<String> days = new HashSet<>();
        for (JsonObject sign : of(backend, "signIns", studentId)) days.add(sign.get("day").getAsString());
        return days;
    }

    /** Consecutive signed days ending today, or yesterday while today is not signed yet. */
    private static int run(Set<String> days) {
        LocalDate day = LocalDate.now();
        if (!days.contains(day.toString())) day = day.minusDays(1);
        int n = 0;
        for (; days.contains(day.toString()); day = day.minusDays(1)) n++;
        return n;
    }

    private static boolean claimed(Backend backend, String studentId, String month, int signDay) {
        for (JsonObject claim : of(backend, "signClaims", studentId)) {
            if (claim.get("month").getAsString().equals(month) && claim.get("signDay").getAsInt() == signDay) return true;
        }
        return false;
    }

    /** The tiers reached now and not yet claimed this month. */
    private static List<JsonObject> claimable(Backend backend, String studentId) {
        int run = run(days(backend, studentId));
        String month = LocalDate.now().toString().substring(0, 7);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : backend.list("signRewards")) {
            JsonObject tier = e.getAsJsonObject();
            int signDay = tier.get("signDay").getAsInt();
            if (run >= signDay && !claimed(backend, studentId, month, signDay)) out.add(tier);
        }
        return out;
    }

    private static void registerSignIn(Backend backend) {
        Backend.route("/app/parent/getSignInfo", call -> {
            String id = Backend.childId(call);
            String month = call.param("time");
            Set<String> days = days(backend, id);
            JsonArray signList = new JsonArray();
            for (String day : days) if (day.startsWith(month)) signList.add(day);
            int alFetch = 0;
            for (JsonObject claim : of(backend, "signClaims", id)) {
                if (claim.get("month").getAsString().equals(month)) alFetch += claim.get("rewardPrintNum").getAsInt();
            }
            int fetchNum = 0;
            for (JsonObject tier : claimable(backend, id)) fetchNum += tier.get("rewardPrintNum").getAsInt();
            JsonObject result = new JsonObject();
            result.add("signList", signList);
            result.add("activityList", backend.list("signRewards"));
            result.addProperty("totalSign", days.size());
            result.addProperty("monthSign", signList.size());
            result.addProperty("conSign", run(days));
            result.addProperty("alFetch", alFetch);
            result.addProperty("fetchNum", fetchNum);
            return result;
        });
        Backend.route("/app/parent/sign", call -> {
            String id = Backend.childId(call);
            String today = LocalDate.now().toString();
            if (days(backend, id).contains(today)) throw new Backend.Reply(1, "今天已签到");
            JsonObject sign = new JsonObject();
            sign.addProperty("studentId", Integer.parseInt(id));
            sign.addProperty("day", today);
            backend.list("signIns").add(sign);
            return "签到成功";
        });
        Backend.route("/app/parent/signPraise", call -> {
            String id = Backend.childId(call);
            List<JsonObject> tiers = claimable(backend, id);
            if (tiers.isEmpty()) throw new Backend.Reply(1, "暂无可领取的奖励");
            int sheets = 0;
            for (JsonObject tier : tiers) {
                JsonObject claim = tier.deepCopy();
                claim.addProperty("studentId", Integer.parseInt(id));
                claim.addProperty("month", LocalDate.now().toString().substring(0, 7));
                backend.list("signClaims").add(claim);
                sheets += tier.get("rewardPrintNum").getAsInt();
            }
            JsonObject balance = backend.find("students", "id", id);
            balance.addProperty("printNum", balance.get("printNum").getAsInt() + sheets);
            return "领取成功";
        });
    }

    // ---- mini-courses ----

    private static JsonObject course(Backend backend, String id) throws Backend.Reply {
        JsonObject course = backend.find("miniCourses", "id", id);
        if (course == null) throw new Backend.Reply(1, "课程不存在");
        return course;
    }

    private static void registerCourses(Backend backend) {
        Backend.route("/app/miniCourse/getMiniCourse", call -> {
            JsonObject result = Backend.without(course(backend, call.param("id")), "subject", "createTime");
            result.addProperty("subtitled", result.get("subtitle").getAsString().isEmpty() ? 0 : 1);
            result.addProperty("systemTime", String.valueOf(System.currentTimeMillis()));
            return result;
        });
        Backend.route("/app/miniCourse/getRelatedMiniCourse", call -> {
            JsonObject course = course(backend, call.param("id"));
            Backend.childId(call);
            List<JsonObject> related = new ArrayList<>();
            for (JsonElement e : backend.list("miniCourses")) {
                JsonObject other = e.getAsJsonObject();
                if (other != course && other.get("subject").equals(course.get("subject"))) related.add(other);
            }
            String key = call.intParam("orderBy") == 2 ? "learnedCount" : "createTime";
            related.sort(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed());
            JsonArray all = new JsonArray();
            for (JsonObject o : related) {
                all.add(Backend.without(o, "video", "audio", "subtitle", "processDots", "subject", "createTime"));
            }
            return Backend.page(all, call.intParam("page"), call.intParam("size"), 1);
        });
        Backend.route("/app/videoWatchFlow", call -> {
            String id = Backend.childId(call);
            JsonObject course = course(backend, call.param("miniCourseId"));
            JsonObject record = null;
            for (JsonObject r : of(backend, "watchRecords", id)) {
                if (r.get("miniCourseId").equals(course.get("id"))) record = r;
            }
            if (record == null) {
                record = new JsonObject();
                record.addProperty("studentId", Integer.parseInt(id));
                record.add("miniCourseId", course.get("id"));
                record.addProperty("learnCompleted", 0);
                record.addProperty("watchTimeLength", 0);
                backend.list("watchRecords").add(record);
                course.addProperty("learnedCount", course.get("learnedCount").getAsInt() + 1);
            }
            record.addProperty("learnCompleted", Math.max(record.get("learnCompleted").getAsInt(), call.intParam("learnedCompleted")));
            record.addProperty("progressBarTime", call.intParam("progressBarTime"));
            record.addProperty("watchTimeLength", record.get("watchTimeLength").getAsInt() + call.intParam("watchTimeLength"));
            record.addProperty("date", call.param("watchTime"));
            return "保存成功";
        });
        Backend.route("/app/videoWatchRecord", call -> {
            List<JsonObject> records = of(backend, "watchRecords", Backend.childId(call));
            records.sort(Comparator.comparingLong((JsonObject o) -> o.get("date").getAsLong()).reversed());
            JsonArray all = new JsonArray();
            for (JsonObject r : records) {
                JsonObject course = course(backend, r.get("miniCourseId").getAsString());
                JsonObject vm = new JsonObject();
                for (String f : new String[]{"id", "name", "totalTimeLength"}) vm.add(f, course.get(f));
                JsonObject row = Backend.without(r, "studentId", "miniCourseId", "watchTimeLength");
                row.add("miniCourseVm", vm);
                all.add(row);
            }
            return Backend.page(all, call.intParam("page"), call.intParam("size"), 1);
        });
    }

    // ---- weekly reports ----

    private static void registerWeekly(Backend backend) {
        Backend.route("/app/category/getPeriodExcludeKind", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement p : backend.list("periods")) result.add(Backend.without(p.getAsJsonObject(), "subjects"));
            return result;
        });
        Backend.route("/app/weeklyStudentQuestion/list", call -> {
            String subject = call.param("subject"), printStatus = call.param("printStatus", "");
            long from = 0, to = Long.MAX_VALUE;
            if (!call.param("startTime", "").isEmpty()) {
                from = dayStart(Long.parseLong(call.param("startTime")), 0);
                to = dayStart(Long.parseLong(call.param("endTime")), 1);
            } else if (!call.param("createTime", "").isEmpty()) {
                int[] lastDays = {0, 7, 15, 30};
                from = dayStart(System.currentTimeMillis(), 1 - lastDays[call.intParam("createTime")]);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject report : of(backend, "weeklyReports", Backend.childId(call))) {
                long created = report.get("createTime").getAsLong();
                boolean printed = report.get("printStatus").getAsInt() == 1;
                if (report.get("period").getAsString().equals(call.param("period"))
                        && report.getAsJsonObject("subject").get("code").getAsString().equals(subject)
                        && (printStatus.isEmpty() || printed == printStatus.equals("1"))
                        && created >= from && created < to) {
                    found.add(report);
                }
            }
            Comparator<JsonObject> byTime = Comparator.comparingLong(o -> o.get("createTime").getAsLong());
            found.sort("2".equals(call.param("orderType", "")) ? byTime : byTime.reversed());
            JsonArray all = new JsonArray();
            for (JsonObject report : found) all.add(Backend.without(report, "studentId", "period", "pages"));
            return Backend.page(all, call.intParam("page"), call.intParam("size"), 1);
        });
        Backend.route("/app/weekly/verifyWeekRecord", call -> {
            for (JsonObject report : reports(backend, call.param("weeklyRecordIds"))) {
                if (report.get("printStatus").getAsInt() == 1) return "所选报告中有已打印过的报告，是否继续打印？";
            }
            return "";
        });
        Backend.route("/app/weekly/recordPrint", call -> {
            String id = Backend.childId(call);
            List<JsonObject> reports = reports(backend, call.param("weekReocrdIds"));
            int copies = call.intParam("paperNum");
            int pages = 0;
            for (JsonObject report : reports) {
                if (!report.get("studentId").getAsString().equals(id)) throw new Backend.Reply(1, "报告不存在");
                pages += report.get("pages").getAsInt();
            }
            JsonObject balance = backend.find("students", "id", id);
            int left = balance.get("printNum").getAsInt() - pages * copies;
            if (left < 0) throw new Backend.Reply(-4000, "打印纸不足，请先充值");
            if (!Boolean.parseBoolean(call.param("hasConfirm"))) return String.valueOf(pages * copies);
            balance.addProperty("printNum", left);
            JsonObject job = new JsonObject();
            job.addProperty("name", "周周练报告（" + reports.size() + "份）");
            job.addProperty("pages", pages);
            Printing.add(backend, balance, job, copies);
            for (JsonObject report : reports) report.addProperty("printStatus", 1);
            return "添加成功";
        });
    }

    private static List<JsonObject> reports(Backend backend, String ids) throws Backend.Reply {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject report = backend.find("weeklyReports", "id", id.trim());
            if (report == null) throw new Backend.Reply(1, "报告不存在");
            out.add(report);
        }
        return out;
    }

    /** The start of the day {@code days} after the day of {@code millis}. */
    private static long dayStart(long millis, int days) {
        ZoneId zone = ZoneId.systemDefault();
        return new Date(millis).toInstant().atZone(zone).toLocalDate().plusDays(days).atStartOfDay(zone).toInstant().toEpochMilli();
    }
}
