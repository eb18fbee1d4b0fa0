/*
 * Part of the backend stand-in (see Backend): recharge packages, à la carte top-ups, VIP, payment
 * orders and charge records. A paid order stays unpaid until the payment platform's notification
 * marks it "paid" (only tests give one here); confirming it then credits the child's balances
 * (printNum, phoneTime, videoTime, membership on the student record) once. Free packages are
 * credited at once.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.UUID;

final class Payments {

    private static final String[] YEARS = {"one", "two", "three"};

    private Payments() {
    }

    static void register(Backend b) {
        Backend.route("/app/charge/rechargePackageList", call -> {
            boolean first = firstCharge(b, b.child(call));
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("rechargePackages")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("firstCharge", first);
                out.add(p);
            }
            return out;
        });
        Backend.route("/app/charge/getChargePrice", call -> b.data.get("vipPrices"));
        Backend.route("/app/charge/findPriceMng", call -> b.data.get("priceMng"));
        // The index of each path is its pay way: 0 WeChat, 1 Alipay, 2 free.
        String[] packagePaths = {"wxPackagePay", "packagePay", "zeroPackagePay"};
        String[] redeemPaths = {"wxchargePay", "chargePay"};
        String[] vipPaths = {"wxmemberUp", "memberUp"};
        for (int i = 0; i < 3; i++) {
            final int way = i;
            Backend.route("/app/charge/" + packagePaths[i], call -> {
                JsonObject p = b.find("rechargePackages", "rechargeNo", call.param("rechargeNo"));
                if (p == null) throw new Backend.Reply(1, "套餐不存在");
                JsonObject s = b.child(call);
                if (p.get("type").getAsInt() == 1 && !firstCharge(b, s)) throw new Backend.Reply(1, "首充优惠仅限首次充值");
                double price = p.get("discountPrice").getAsDouble();
                if ((price == 0) != (way == 2)) throw new Backend.Reply(1, price == 0 ? "免费套餐无需支付" : "该套餐需要付费");
                JsonObject o = order(b, call, s, "package", price);
                o.add("rechargeNo", p.get("rechargeNo"));
                return pay(b, o, way);
            });
            if (i == 2) continue;
            Backend.route("/app/charge/" + redeemPaths[i], call -> {
                JsonObject unit = b.data.getAsJsonObject("priceMng");
                int num = call.intParam("num");
                int time = call.intParam("time");
                int video = call.intParam("videoTime");
                if (num < 0 || time < 0 || video < 0 || num + time + video < 1) throw new Backend.Reply(1, "请输入购买内容");
                double money = cents(num * unit.get("printUnit").getAsDouble()) + cents(time * unit.get("voiceUnit").getAsDouble())
                        + cents(video * unit.get("videoUnit").getAsDouble());
                JsonObject o = order(b, call, b.child(call), "redeem", cents(money));
                o.addProperty("num", num);
                o.addProperty("time", time);
                o.addProperty("videoTime", video);
                return pay(b, o, way);
            });
            Backend.route("/app/charge/" + vipPaths[i], call -> {
                int years = call.intParam("type");
                if (years < 1 || years > 3) throw new Backend.Reply(1, "会员类型错误");
                double price = b.data.getAsJsonObject("vipPrices").get(YEARS[years - 1] + "YearPrice").getAsDouble();
                JsonObject o = order(b, call, b.child(call), "vip", price);
                o.addProperty("years", years);
                return pay(b, o, way);
            });
        }
        // Alipay's answer names no order: the parent's latest unconfirmed Alipay order is the one.
        Backend.route("/app/charge/chargeResult", call -> {
            JsonObject o = null;
            for (JsonElement e : b.list("orders")) {
                JsonObject x = e.getAsJsonObject();
                if (mine(call, x) && x.get("way").getAsInt() == 1 && !x.get("done").getAsBoolean()) o = x;
            }
            return confirm(b, o);
        });
        Backend.route("/app/charge/wxchargeResult", call -> {
            JsonObject o = b.find("orders", "no", call.param("out_trade_no"));
            return confirm(b, o != null && mine(call, o) ? o : null);
        });
        Backend.route("/app/charge/chargeList", call -> {
            JsonArray out = new JsonArray();
            JsonArray all = b.list("charges");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (mine(call, all.get(i).getAsJsonObject())) out.add(all.get(i));
            }
            return Backend.page(out, call.intParam("page"), call.intParam("size"), 1);
        });
        Backend.route("/app/charge/chargeDetail", call -> {
            JsonObject r = b.find("charges", "id", call.param("id"));
            if (r == null || !mine(call, r)) throw new Backend.Reply(1, "记录不存在");
            return r;
        });
    }

    private static boolean mine(Backend.Call call, JsonObject o) {
        return o.get("parentId").getAsInt() == call.parent.get("id").getAsInt();
    }

    private static boolean firstCharge(Backend b, JsonObject s) {
        for (JsonElement e : b.list("charges")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("type").getAsInt() == 4 && r.get("studentId").equals(s.get("id"))) return false;
        }
        return true;
    }

    private static double cents(double money) {
        return Math.round(money * 100) / 100.0;
    }

    /** A new unpaid order at the backend's own price; a client showing another amount is refused. */
    private static JsonObject order(Backend b, Backend.Call call, JsonObject s, String kind, double money) throws Backend.Reply {
        if (Math.abs(Double.parseDouble(call.param("money", String.valueOf(money))) - money) > 0.001) {
            throw new Backend.Reply(1, "金额有误，请刷新后重试");
        }
        JsonObject o = new JsonObject();
        o.addProperty("no", System.currentTimeMillis() + "" + b.list("orders").size());
        o.add("parentId", call.parent.get("id"));
        o.add("studentId", s.get("id"));
        o.addProperty("kind", kind);
        o.addProperty("money", money);
        o.addProperty("paid", false);
        o.addProperty("done", false);
        return o;
    }

    /** Files the order and answers what the way needs: WeChat's prepay fields, Alipay's order string. */
    private static Object pay(Backend b, JsonObject o, int way) {
        o.addProperty("way", way);
        b.list("orders").add(o);
        String no = o.get("no").getAsString();
        if (way == 2) {
            settle(b, o);
            return "领取成功";
        }
        // The answer is a bare, unsigned query string of order number, amount and kind, unlike a
        // real Alipay app-payment order string, which also carries app_id, method and biz_content
        // and is signed by the merchant.
        if (way == 1) return "out_trade_no=" + no + "&total_amount=" + o.get("money").getAsString() + "&subject=" + o.get("kind").getAsString();
        JsonObject wx = new JsonObject();
        wx.addProperty("appid", "YOUR_WX_APP_ID");
        wx.addProperty("partnerid", "1900000109");
        wx.addProperty("prepayid", "wx" + no);
        wx.addProperty("packageX", "Sign=WXPay");
        wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (String k : new String[]{"appid", "noncestr", "packageX", "partnerid", "prepayid", "timestamp"}) signed.append(wx.get(k).getAsString());
        // The sign here is the uppercase hex of Java's String.hashCode over the field values
        // joined in key order, with no merchant key. WeChat Pay instead signs the sorted key=value
        // pairs together with the merchant's API key, using MD5 or HMAC-SHA256.
        wx.addProperty("sign", Integer.toHexString(signed.toString().hashCode()).toUpperCase());
        wx.addProperty("out_trade_no", no);
        return wx;
    }

    private static String confirm(Backend b, JsonObject o) throws Backend.Reply {
        if (o == null) throw new Backend.Reply(1, "订单不存在");
        if (!o.get("paid").getAsBoolean()) throw new Backend.Reply(1, "订单未支付");
        if (!o.get("done").getAsBoolean()) settle(b, o);
        return "支付成功";
    }

    /** Credits what the order bought to the child and writes its charge records. */
    private static void settle(Backend b, JsonObject o) {
        JsonObject s = b.find("students", "id", o.get("studentId").getAsString());
        String kind = o.get("kind").getAsString();
        if (kind.equals("package")) {
            JsonObject p = b.find("rechargePackages", "rechargeNo", o.get("rechargeNo").getAsString());
            boolean first = firstCharge(b, s);
            JsonObject r = record(b, o, s, 4);
            r.add("rechargeNo", p.get("rechargeNo"));
            r.add("rechargeType", p.get("type"));
            r.add("discount", p.get("discount"));
            r.addProperty("originalPrice", p.get("originalPrice").getAsDouble());
            r.addProperty("firstCharge", first);
            for (String k : new String[]{"printNum", "videoTime", "phoneTime"}) {
                r.add(k, p.get(k));
                r.add(k + "Give", p.get(k + "Give"));
                grow(s, k, p.get(k).getAsInt() + p.get(k + "Give").getAsInt());
            }
        } else if (kind.equals("vip")) {
            int years = o.get("years").getAsInt();
            String end = s.get("memberEndDate").getAsString();
            LocalDate today = LocalDate.now();
            boolean on = s.get("memberd").getAsBoolean() && !end.isEmpty() && !LocalDate.parse(end).isBefore(today);
            if (!on) s.addProperty("memberDate", today.toString());
            s.addProperty("memberEndDate", (on ? LocalDate.parse(end).plusDays(1) : today).plusYears(years).minusDays(1).toString());
            s.addProperty("memberd", true);
            JsonObject r = record(b, o, s, 2);
            r.addProperty("vipInfo", years + "年会员");
            r.add("memberDate", s.get("memberDate"));
            r.add("memberEndDate", s.get("memberEndDate"));
            JsonObject tier = b.data.getAsJsonObject("vipPrices");
            String[][] gifts = {{"PrintNum", "printNum"}, {"ThNum", "phoneTime"}, {"SpNum", "videoTime"}};
            for (String[] g : gifts) {
                int n = tier.get(YEARS[years - 1] + "Year" + g[0]).getAsInt();
                r.addProperty(g[1] + "Give", n);
                grow(s, g[1], n);
            }
        } else {
            JsonObject unit = b.data.getAsJsonObject("priceMng");
            // order field, balance, unit price, record type
            String[][] parts = {{"num", "printNum", "printUnit", "0"}, {"time", "phoneTime", "voiceUnit", "1"}, {"videoTime", "videoTime", "videoUnit", "3"}};
            for (String[] part : parts) {
                int n = o.get(part[0]).getAsInt();
                if (n == 0) continue;
                JsonObject r = record(b, o, s, Integer.parseInt(part[3]));
                r.addProperty("num", n);
                r.addProperty("money", cents(n * unit.get(part[2]).getAsDouble()));
                grow(s, part[1], n);
            }
        }
        o.addProperty("done", true);
    }

    private static JsonObject record(Backend b, JsonObject o, JsonObject s, int type) {
        JsonArray all = b.list("charges");
        int id = 1;
        for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.add("parentId", o.get("parentId"));
        r.add("studentId", o.get("studentId"));
        r.addProperty("type", type);
        r.add("studentName", s.get("name"));
        r.addProperty("createTime", now);
        r.addProperty("payTime", now);
        r.add("money", o.get("money"));
        r.add("way", o.get("way"));
        all.add(r);
        return r;
    }

    private static void grow(JsonObject s, String key, int n) {
        s.addProperty(key, (s.has(key) ? s.get(key).getAsInt() : 0) + n);
    }
}
