/*
 * Part of the backend stand-in (see Backend): the home tab (dashboard, the parent's children), the
 * weekly timetable, and school attendance (entry/exit records and monthly statistics).
 * A timetable is kept as rows of 8 cells (time, Monday..Sunday); a child without one has type 0.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class Home {

    private Home() {
    }

    static void register(Backend backend) {
        for (JsonElement e : backend.list("weather")) {
            JsonObject city = e.getAsJsonObject();
            city.addProperty("weatherPic", backend.store("weather.png", icon(city.get("color").getAsInt())));
        }
        Backend.route("/app/home/getHomeInfo", call -> {
            JsonObject student = backend.child(call);
            String id = student.get("id").getAsString();
            JsonObject result = new JsonObject();
            result.add("memberd", student.get("memberd"));
            boolean read = true;
            for (JsonObject record : records(backend, id)) read &= record.get("read").getAsBoolean();
            result.addProperty("turnWorkRead", read);
            JsonObject weather = backend.find("weather", "cityName", call.param("cityName", ""));
            if (weather != null) {
                result.add("weather", weather.get("weather"));
                result.add("weatherPic", weather.get("weatherPic"));
            }
            int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            result.addProperty("schedule", courses(backend, id, day));
            result.addProperty("tomSchedule", courses(backend, id, day % 7 + 1));
            return result;
        });
        Backend.route("/app/home/studentList", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement id : call.parent.getAsJsonArray("studentIds")) {
                JsonObject student = backend.find("students", "id", id.getAsString()).deepCopy();
                boolean unread = false;
                for (JsonElement e : backend.list("notices")) {
                    JsonObject notice = e.getAsJsonObject();
                    unread |= notice.get("studentId").getAsInt() == id.getAsInt() && !notice.get("alRead").getAsBoolean();
                }
                student.addProperty("noticeNotRead", unread);
                result.add(student);
            }
            return result;
        });
        Backend.route("/app/home/scheduleList", call -> {
            JsonObject schedule = backend.find("schedules", "studentId", backend.child(call).get("id").getAsString());
            JsonObject result = new JsonObject();
            result.addProperty("type", schedule == null ? 0 : 1);
            if (schedule != null) result.add("subjectList", schedule.get("rows"));
            return result;
        });
        Backend.route("/app/home/editSchedule", call -> {
            JsonObject student = backend.child(call);
            JsonArray rows = new JsonArray();
            for (JsonElement row : JsonParser.parseString(call.param("subList")).getAsJsonArray()) {
                String[] cells = row.getAsString().split(",", -1);
                if (cells.length != 8) throw new Backend.Reply(1, "课程表格式错误");
                rows.add(Backend.GSON.toJsonTree(cells));
            }
            JsonObject schedule = backend.find("schedules", "studentId", student.get("id").getAsString());
            if (schedule == null) {
                schedule = new JsonObject();
                schedule.add("studentId", student.get("id"));
                backend.list("schedules").add(schedule);
            }
            schedule.add("rows", rows);
            return "保存成功";
        });
        Backend.route("/app/home/v2/turnWorkList", call -> {
            String id = backend.child(call).get("id").getAsString();
            JsonArray mine = new JsonArray();
            for (JsonObject record : records(backend, id)) mine.add(record);
            Backend.Page page = Backend.page(mine, call.intParam("page"), call.intParam("size"), 1);
            for (JsonElement e : (JsonArray) page.items) e.getAsJsonObject().addProperty("read", true);
            JsonObject result = new JsonObject();
            result.add("type", backend.data.getAsJsonObject("turnWorkTypes").get(id));
            result.add("studentAttends", (JsonArray) page.items);
            return new Backend.Page(result, page.totalElements);
        });
        Backend.route("/app/home/v2/turnWorkRpt", call -> {
            String id = backend.child(call).get("id").getAsString();
            String month = new SimpleDateFormat("yyyy-MM").format(new Date(Long.parseLong(call.param("time"))));
            for (JsonElement e : backend.list("turnWorkRpts")) {
                JsonObject report = e.getAsJsonObject();
                if (report.get("studentId").getAsString().equals(id) && report.get("month").getAsString().equals(month)) {
                    JsonObject result = report.deepCopy();
                    result.add("type", backend.data.getAsJsonObject("turnWorkTypes").get(id));
                    return result;
                }
            }
            return null;
        });
    }

    /** The child's entry/exit records, newest first. */
    private static List<JsonObject> records(Backend backend, String id) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : backend.list("turnWorks")) {
            if (e.getAsJsonObject().get("studentId").getAsString().equals(id)) mine.add(e.getAsJsonObject());
        }
        mine.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return mine;
    }

    /** The subjects of one weekday column (1 = Monday) of the child's timetable, in row order. */
    private static String courses(Backend backend, String id, int day) {
        JsonObject schedule = backend.find("schedules", "studentId", id);
        StringBuilder out = new StringBuilder();
        if (schedule == null) return "";
        for (JsonElement row : schedule.getAsJsonArray("rows")) {
            String subject = row.getAsJsonArray().get(day).getAsString();
            if (!subject.isEmpty()) out.append(out.length() > 0 ? "、" : "").append(subject);
        }
        return out.toString();
    }

    /** A weather icon: a disc of the given colour. */
    private static byte[] icon(int rgb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillOval(4, 4, 40, 40);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
