/*
 * Part of the backend stand-in (see Backend): question photos - the periods with their subjects,
 * registration-table upload (with a subject number it is the older one-question upload, see
 * Questions.addOld), the question-bank search, whole-page recognition, and adding the recognised
 * questions to the mistake book ("questions", in ErrorBook's record form).
 * Recognition scans the picture: a row holding dark pixels is part of a text line, a blank band of
 * a fortieth of the height (8 rows at least) parts one question from the next, and red pixels are
 * a teacher's marks. The bank ("questionBank") is matched by the widths of a picture's text lines
 * ("layout", in percent of the widest line).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class Camera {

    private static final int PAD = 4;

    private Camera() {
    }

    static void register(Backend backend) {
        Backend.route("/app/category/getPeriodSubject", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : backend.list("periods")) {
                JsonObject item = new JsonObject();
                item.add("period", Backend.without(e.getAsJsonObject(), "subjects"));
                item.add("subjects", e.getAsJsonObject().get("subjects"));
                result.add(item);
            }
            return result;
        });
        Backend.route("/app/question/quesUpload", call -> {
            JsonObject student = backend.child(call);
            if (call.params.containsKey("subject")) return Questions.addOld(backend, call, student);
            BufferedImage table = image(call.files.get("file"));
            List<int[]> rows = regions(table);
            if (rows.isEmpty()) throw new Backend.Reply(1, "未识别到登记的错题");
            add(backend, student, table, rows, backend.find("periods", "code", student.get("period").getAsString()), null, 1);
            return "上传成功";
        });
        Backend.route("/app/seekPai/searchQuestion", call -> {
            String url = call.param("fileUrl", "");
            BufferedImage picture = image(stored(backend, url));
            List<int[]> lines = lines(picture, 0, picture.getHeight());
            JsonObject best = null;
            int bestDiff = Integer.MAX_VALUE;
            for (JsonElement e : backend.list("questionBank")) {
                JsonArray layout = e.getAsJsonObject().getAsJsonArray("layout");
                if (layout.size() != lines.size()) continue;
                int diff = 0;
                for (int i = 0; i < lines.size() && diff != Integer.MAX_VALUE; i++) {
                    int d = Math.abs(layout.get(i).getAsInt() - lines.get(i)[2]);
                    diff = d > 12 ? Integer.MAX_VALUE : diff + d;
                }
                if (diff < bestDiff) {
                    best = e.getAsJsonObject();
                    bestDiff = diff;
                }
            }
            if (best == null) throw new Backend.Reply(1, "题库中没有找到这道题");
            JsonObject result = Backend.without(best, "layout");
            result.addProperty("originalQuestionUrl", url);
            return result;
        });
        Backend.route("/app/seekPaiTotalPage/cutQuestion", call -> {
            byte[] file = call.files.get("file");
            BufferedImage page = image(file);
            List<int[]> found = regions(page);
            if (found.isEmpty()) throw new Backend.Reply(1, "没有识别到试题");
            JsonArray regions = new JsonArray();
            for (int[] b : found) {
                JsonObject region = new JsonObject();
                region.addProperty("boundingBox", b[0] + "," + b[1] + "," + b[2] + "," + b[1] + "," + b[2] + "," + b[3] + "," + b[0] + "," + b[3]);
                region.addProperty("isHaveErrorMark", b[4]);
                regions.add(region);
            }
            JsonObject result = new JsonObject();
            result.addProperty("photoUrl", backend.store(call.fileNames.get("file"), file));
            result.add("regions", regions);
            return result;
        });
        Backend.route("/app/seekPaiTotalPage/cutAndSaveQuestion", call -> {
            JsonObject student = backend.child(call);
            JsonObject period = backend.find("periods", "code", call.param("periodCode", ""));
            JsonObject subject = null;
            for (JsonElement e : period == null ? new JsonArray() : period.getAsJsonArray("subjects")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(call.param("subjectCode", ""))) subject = e.getAsJsonObject();
            }
            if (subject == null) throw new Backend.Reply(1, "请选择学段和学科");
            byte[] file = stored(backend, call.param("fileUrl", ""));
            if (file == null) throw new Backend.Reply(1, "图片不存在，请重新拍摄");
            BufferedImage page = image(file);
            List<int[]> boxes = new ArrayList<>();
            JsonElement bounds = call.json == null ? null : call.json.getAsJsonObject().get("bounds");
            for (JsonElement e : bounds == null || bounds.isJsonNull() ? new JsonArray() : bounds.getAsJsonArray()) {
                String[] xy = e.getAsString().split(",");
                int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0};
                for (int i = 0; i + 1 < xy.length; i += 2) {
                    int x = Integer.parseInt(xy[i].trim()), y = Integer.parseInt(xy[i + 1].trim());
                    b = new int[]{Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
                }
                b = new int[]{Math.max(b[0], 0), Math.max(b[1], 0), Math.min(b[2], page.getWidth()), Math.min(b[3], page.getHeight())};
                if (b[2] <= b[0] || b[3] <= b[1]) throw new Backend.Reply(1, "选框超出图片范围");
                boxes.add(b);
            }
            if (boxes.isEmpty()) throw new Backend.Reply(1, "请选择要加入错题本的试题");
            add(backend, student, page, boxes, period, subject, 0);
            return "已加入错题本" + boxes.size() + "道题";
        });
    }

    /** The stored upload a /files/ url names, or null. */
    private static byte[] stored(Backend backend, String url) {
        int at = url.indexOf("/files/");
        if (at < 0) return null;
        synchronized (backend.stored) {
            return backend.stored.get(url.substring(at + "/files/".length()));
        }
    }

    private static BufferedImage image(byte[] bytes) throws Backend.Reply {
        try {
            BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) return image;
        } catch (IOException e) {
            // answered below
        }
        throw new Backend.Reply(1, "图片无法识别，请重新拍摄");
    }

    private static boolean red(int rgb) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        return r > 150 && r - g > 60 && r - b > 60;
    }

    private static boolean dark(int rgb) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        return r * 299 + g * 587 + b * 114 < 100000 && !red(rgb);
    }

    /** The text lines between rows y0 and y1: {top, bottom, width in percent of the widest, left, right}. */
    private static List<int[]> lines(BufferedImage img, int y0, int y1) {
        List<int[]> lines = new ArrayList<>();
        int[] line = null;
        for (int y = y0; y <= y1; y++) {
            int left = Integer.MAX_VALUE, right = -1;
            for (int x = 0; y < y1 && x < img.getWidth(); x++) {
                if (dark(img.getRGB(x, y))) {
                    left = Math.min(left, x);
                    right = x;
                }
            }
            if (right >= 0 && line == null) {
                line = new int[]{y, y, 0, left, right};
            } else if (right >= 0) {
                line[1] = y;
                line[3] = Math.min(line[3], left);
                line[4] = Math.max(line[4], right);
            } else if (line != null) {
                if (line[1] > line[0]) lines.add(line);
                line = null;
            }
        }
        int widest = 1;
        for (int[] l : lines) widest = Math.max(widest, l[4] - l[3] + 1);
        for (int[] l : lines) l[2] = Math.round(100f * (l[4] - l[3] + 1) / widest);
        return lines;
    }

    /** The questions on a page: {left, top, right, bottom, 1 when red-marked else 0}, padded. */
    private static List<int[]> regions(BufferedImage img) {
        int gap = Math.max(8, img.getHeight() / 40);
        List<int[]> regions = new ArrayList<>();
        int[] region = null;
        for (int[] l : lines(img, 0, img.getHeight())) {
            if (region != null && l[0] - region[3] < gap) {
                region = new int[]{Math.min(region[0], l[3]), region[1], Math.max(region[2], l[4]), l[1], 0};
                regions.set(regions.size() - 1, region);
            } else {
                region = new int[]{l[3], l[0], l[4], l[1], 0};
                regions.add(region);
            }
        }
        for (int[] r : regions) {
            r[0] = Math.max(0, r[0] - PAD);
            r[1] = Math.max(0, r[1] - PAD);
            r[2] = Math.min(img.getWidth() - 1, r[2] + PAD);
            r[3] = Math.min(img.getHeight() - 1, r[3] + PAD);
            for (int y = r[1]; y <= r[3] && r[4] == 0; y++) {
                for (int x = 0; x < img.getWidth() && r[4] == 0; x++) {
                    if (red(img.getRGB(x, y))) r[4] = 1;
                }
            }
        }
        return regions;
    }

    /** Adds each box of the page to the child's mistake book as an unrecognised question. */
    private static void add(Backend backend, JsonObject student, BufferedImage page, List<int[]> boxes,
                            JsonObject period, JsonObject subject, int uploadType) throws Backend.Reply {
        JsonArray questions = backend.list("questions");
        int id = 0;
        for (JsonElement e : questions) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        JsonArray times = new JsonArray();
        times.add(System.currentTimeMillis());
        for (int[] b : boxes) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(page.getSubimage(b[0], b[1], b[2] - b[0], b[3] - b[1]), "png", png);
            } catch (IOException e) {
                throw new Backend.Reply(1, "图片无法识别，请重新拍摄");
            }
            JsonObject q = new JsonObject();
            q.addProperty("id", ++id);
            q.add("studentId", student.get("id"));
            q.add("periodKey", period.get("code"));
            q.add("periodValue", period.get("name"));
            q.addProperty("subjectKey", subject == null ? "" : subject.get("code").getAsString());
            q.addProperty("subjectValue", subject == null ? "" : subject.get("name").getAsString());
            q.addProperty("recognitionMark", 0);
            q.addProperty("unrecognizedQuestionId", "U" + id);
            q.addProperty("miniCourseId", "0");
            q.addProperty("originalQuestionUrl", backend.store("question" + id + ".png", png.toByteArray()));
            q.addProperty("newQuestionUrl", "");
            q.addProperty("masteryStatus", 0);
            q.addProperty("uploadType", uploadType);
            q.add("uploadTimes", times.deepCopy());
            questions.add(q);
        }
    }
}
