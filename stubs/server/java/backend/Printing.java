/*
 * Part of the backend stand-in (see Backend): online printing (sheet balance, quotes, print jobs
 * and their records, reprints) and the files the school hands out for download.
 * A job takes pages x copies sheets from the child's balance when it is confirmed; a PDF counts its
 * pages, any other file one page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Printing {

    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private Printing() {
    }

    static void register(Backend backend) {
        for (JsonElement e : backend.list("downFiles")) {
            JsonObject file = e.getAsJsonObject();
            file.addProperty("url", backend.store(file.get("name").getAsString() + "." + file.get("ext").getAsString(),
                    file.get("content").getAsString().getBytes(StandardCharsets.UTF_8)));
        }
        Backend.route("/app/parent/getDownFileList", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : backend.list("downFiles")) result.add(Backend.without(e.getAsJsonObject(), "ext", "content"));
            return result;
        });
        Backend.route("/app/print/getPrintNum", call -> backend.child(call).get("printNum").getAsString());
        Backend.route("/app/print/printFile", call -> {
            JsonObject balance = backend.child(call);
            int copies = copies(call);
            boolean confirm = Boolean.parseBoolean(call.param("isConfirm"));
            List<JsonObject> jobs = new ArrayList<>();
            int sheets = 0;
            for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
                JsonObject job = new JsonObject();
                job.addProperty("name", call.fileNames.get(file.getKey()));
                job.addProperty("pages", pages(job.get("name").getAsString(), file.getValue()));
                if (confirm) job.addProperty("url", backend.store(job.get("name").getAsString(), file.getValue()));
                sheets += job.get("pages").getAsInt() * copies;
                jobs.add(job);
            }
            if (jobs.isEmpty()) throw new Backend.Reply(1, "请选择打印文件");
            charge(balance, sheets, confirm);
            if (confirm) for (JsonObject job : jobs) add(backend, balance, job, copies);
            return String.valueOf(sheets);
        });
        Backend.route("/app/print/printFileRepeat", call -> {
            JsonObject balance = backend.child(call);
            JsonObject old = record(backend, balance, call);
            int copies = copies(call);
            int sheets = old.get("pages").getAsInt() * copies;
            boolean confirm = Boolean.parseBoolean(call.param("isConfirm"));
            charge(balance, sheets, confirm);
            if (confirm) add(backend, balance, old.deepCopy(), copies);
            return String.valueOf(sheets);
        });
        Backend.route("/app/print/printList", call -> {
            String studentId = backend.child(call).get("id").getAsString();
            int status = call.intParam("status");
            JsonArray mine = new JsonArray();
            JsonArray all = backend.list("printRecords");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject r = all.get(i).getAsJsonObject();
                if (r.get("studentId").getAsString().equals(studentId) && (status == -1 || r.get("status").getAsInt() == status)) {
                    mine.add(Backend.without(r, "studentId", "pages", "url"));
                }
            }
            return Backend.page(mine, call.intParam("page"), call.intParam("size"), 1);
        });
        Backend.route("/app/print/delete", call -> {
            JsonObject r = backend.find("printRecords", "id", call.param("recordId"));
            if (r == null || !call.parent.getAsJsonArray("studentIds").contains(r.get("studentId"))) {
                throw new Backend.Reply(1, "打印记录不存在");
            }
            backend.list("printRecords").remove(r);
            return "删除成功";
        });
    }

    private static JsonObject record(Backend backend, JsonObject balance, Backend.Call call) throws Backend.Reply {
        JsonObject r = backend.find("printRecords", "id", call.param("recordId"));
        if (r == null || !r.get("studentId").equals(balance.get("id"))) throw new Backend.Reply(1, "打印记录不存在");
        return r;
    }

    private static int copies(Backend.Call call) throws Backend.Reply {
        int copies = call.intParam("paperNum");
        if (copies < 1) throw new Backend.Reply(1, "打印份数至少为1份");
        return copies;
    }

    /** Refuses a job the balance cannot cover; takes the sheets once the job is confirmed. */
    private static void charge(JsonObject balance, int sheets, boolean confirm) throws Backend.Reply {
        int left = balance.get("printNum").getAsInt();
        if (left < sheets) throw new Backend.Reply(-1, "剩余打印张数不足（需" + sheets + "张，剩余" + left + "张），请先充值");
        if (confirm) balance.addProperty("printNum", left - sheets);
    }

    /** Records a new, not yet printed job of {@code job}'s file. */
    static void add(Backend backend, JsonObject balance, JsonObject job, int copies) {
        int id = 0;
        for (JsonElement e : backend.list("printRecords")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        job.addProperty("id", id + 1);
        job.add("studentId", balance.get("id"));
        job.addProperty("status", 0);
        job.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        job.addProperty("paperNum", copies);
        job.addProperty("num", job.get("pages").getAsInt() * copies);
        backend.list("printRecords").add(job);
    }

    private static int pages(String name, byte[] bytes) {
        if (!name.toLowerCase().endsWith(".pdf")) return 1;
        Matcher m = PDF_PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (m.find()) pages++;
        return Math.max(pages, 1);
    }
}
