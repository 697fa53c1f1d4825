// 替身: 代替 app 的公司服务器 (OpenApi 动作、文件上传、消息中心 api/...), 只在本机 127.0.0.1 应答, 应答都由种子数据和 app 提交的数据算出
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 启动: java server.StandInServer 端口(0=空闲端口) 种子文件 用户名 密码 [数据文件]
 * app 端: SP 中 env_type=test_input, env_input_url=打印出的地址 (见 NetWorkConfig)
 * 请求形式: 动作 POST {地址}/OpenApi?action=X, JSON 体 {action, params, sign, reqEntry};
 * 上传 POST {地址}/{动作} multipart (mFile/mFiles); 消息 POST {地址}/api/... 表单 params=JSON
 * 应答: {result, retData, info, repDate, errCode}; 消息应答: {code, message, obj}
 * 种子 (JSON, 例见 seed.json): user (登录后返回的用户), role, rights ([{id, name}] 或 [id]), company, globalConfig, app,
 * warehouses, goods, customers, accounts, goodsPricePlans, priceStructures, routes, materials, stocks ([{goodsId, warehouseId, quantity, warnQuantity 警戒水位}]),
 * salesmen, messageCategories ([{id, groupId, categoryName}]), messages, ads, pushBills (推单: state 0 未推送 1 已推送 2 已下单),
 * ycTracks (云仓回传的单据节点, pictures 为节点的门店图片), 单据的 batchNo (费用支出单的返款批次, 同批次的一起红冲), codePayRecords (支付方回传的扫码收款, ordToken 对上收钱码), printInfo (打印设置), coupons (客户可用的优惠券; 客户记录可带 routeIdList 线路和 redEnvelopeAmount 红包余额); 记录的字段名与 app 解析的字段名相同
 */
public class StandInServer {
    /** 与 app 签名用的盐相同 (BaseCommonHttp.CODE) */
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    /** 消息签名用的 token, 与 NetWorkConfig 中的 msgToken 相同 */
    private static final String MSG_TOKEN = "MSG_TOKEN_PLACEHOLDER";
    private static final Set<String> NO_TOKEN = new HashSet<>(Arrays.asList(
            "login", "loginByVerCode", "getVercode", "restpass", "getExperienceAccout", "saveExperienceAccout"));
    /** 按 updateTime 增量同步的数据 */
    private static final Set<String> SYNCED = new HashSet<>(Arrays.asList(
            "goods", "customers", "warehouses", "goodsPricePlans", "accounts", "materials"));
    /** 单据类型(Constants.BillType) -> 单据汇总代码(Constants.BillSummaryType) */
    private static final Map<Integer, String> CODES = new HashMap<>();
    /** 单据汇总代码 -> getBillListCountByType 的字段 */
    private static final Map<String, String> COUNT_KEYS = new LinkedHashMap<>();
    /** 提交单据的动作 -> 单据类型 */
    private static final Map<String, Integer> BILL_ADDS = new LinkedHashMap<>();

    static {
        String[] codes = {"0:XS", "1:TH", "2:XD", "3:SK", "4:DB", "5:FY", "6:TD", "7:DH", "8:FH", "9:KS",
                "10:YS", "11:CG", "16:JH", "17:HH", "21:PD"};
        for (String c : codes) {
            CODES.put(Integer.valueOf(c.split(":")[0]), c.split(":")[1]);
        }
        String[] keys = {"XD:countSaleOrderBill", "XS:countSaleBill", "TD:countSaleOrderRejectBill",
                "TH:countSaleRejectBill", "DH:countPreOrderBill", "DB:countMoveBill", "SK:countPaidBill",
                "FY:countExpendtureBill", "YS:countConsumerPrepayBill", "FH:countCostContractBill",
                "CG:countPurchaseBill", "PD:countStockCheckBill", "JH:countLoanGoodsBill", "HH:countBackGoodsBill"};
        for (String k : keys) {
            COUNT_KEYS.put(k.split(":")[0], k.split(":")[1]);
        }
        String[] adds = {"addSaleBill:0", "addOrderSaleBill:2", "addPaidBill:3", "addMoveBill:4",
                "addExpenditureBill:5", "addPreOrderBill:7", "addCostContract:8", "addStockReport:9",
                "addConsumerPrepayBill:10", "addPurchaseBill:11", "loanGoodsSubmit:16", "addBackGoodsBill:17"};
        for (String a : adds) {
            BILL_ADDS.put(a.split(":")[0], Integer.valueOf(a.split(":")[1]));
        }
    }

    interface Action {
        JsonElement run(Req r) throws Exception;
    }

    /** 一次请求: 动作名, 参数, 请求实体 (reqEntry), 上传的文件 */
    static final class Req {
        String action;
        JsonObject p = new JsonObject();
        JsonElement entry;
        List<Part> files = new ArrayList<>();
        String host;

        String s(String k) {
            return str(p, k);
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JsonObject entry() {
            if (entry == null || !entry.isJsonObject()) {
                throw new Fail("", "缺少提交的数据");
            }
            return entry.getAsJsonObject().deepCopy();
        }
    }

    static final class Part {
        String name, fileName;
        byte[] data;
    }

    static final class Fail extends RuntimeException {
        final String code;
        /** 失败时一并返回的数据 (retData) */
        JsonElement data;

        Fail(String code, String info) {
            super(info);
            this.code = code;
        }

        Fail(String code, String info, JsonElement data) {
            this(code, info);
            this.data = data;
        }
    }

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final JsonObject db;
    private final String userName;
    /** 密码的 MD5, 修改/重置密码后改变 (令牌随之改变) */
    private String pwdMd5;
    private final File dataFile;
    private final Map<String, Action> actions = new HashMap<>();
    /** 上传的文件内容 (只在内存中) */
    private final Map<String, byte[]> fileData = new ConcurrentHashMap<>();
    private HttpServer http;
    private long nextId = 1000;

    /**
     * @param seed     种子文件 (JSON: user, role, rights, warehouses, goods, customers ...)
     * @param userName 登录用户名
     * @param password 登录密码 (明文, app 发送它的 MD5)
     * @param dataFile 保存数据的文件, 可为 null; 已存在时从它读出数据而不读种子
     */
    public StandInServer(File seed, String userName, String password, File dataFile) throws IOException {
        File from = dataFile != null && dataFile.isFile() ? dataFile : seed;
        this.db = JsonParser.parseString(new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.userName = userName;
        this.pwdMd5 = md5(password);
        this.dataFile = dataFile;
        String now = now();
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                if (x.isJsonObject()) {
                    JsonObject o = x.getAsJsonObject();
                    if (!o.has("updateTime") && SYNCED.contains(e.getKey())) {
                        o.addProperty("updateTime", now);
                    }
                    // 种子里的推荐推单是服务器当天生成的
                    if (!o.has("createTime") && "pushBills".equals(e.getKey())) {
                        o.addProperty("createTime", now);
                    }
                    nextId = Math.max(nextId, (long) num(o, "id"));
                }
            }
        }
        register();
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** 当前全部数据 (种子 + 提交) */
    public synchronized JsonObject data() {
        return db.deepCopy();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("用法: java server.StandInServer 端口(0=空闲端口) 种子文件 用户名 密码 [数据文件]");
            return;
        }
        StandInServer s = new StandInServer(new File(args[1]), args[2], args[3],
                args.length > 4 ? new File(args[4]) : null).start(Integer.parseInt(args[0]));
        System.out.println(s.getUrl());
    }

    // ---------------- 动作表 ----------------

    private void register() {
        actions.put("login", r -> {
            // 体验账号 (trialAccounts {手机号: 密码MD5}) 登录进同一个演示公司
            boolean trial = obj("trialAccounts").has(r.s("username"));
            if (!userName.equals(r.s("username")) && !trial) {
                throw new Fail("100002", "用户不存在");
            }
            if (!(trial ? str(obj("trialAccounts"), r.s("username")) : pwdMd5).equalsIgnoreCase(r.s("password"))) {
                throw new Fail("", "密码错误");
            }
            return userInfo();
        });
        // 体验账号: 验证码发到手机 (verCodes), 核对后开一个体验账号, 返回 "手机号,密码MD5" (app 用它直接登录)
        actions.put("getExperienceAccout", r -> {
            obj("verCodes").addProperty(r.s("username"), String.format("%06d", new Random().nextInt(1000000)));
            save();
            return null;
        });
        actions.put("saveExperienceAccout", r -> {
            useVerCode(r.s("username"), r.s("vercode"));
            String pwd = md5(String.valueOf(new Random().nextInt(1000000)));
            obj("trialAccounts").addProperty(r.s("username"), pwd);
            save();
            JsonObject o = new JsonObject();
            o.addProperty("account", r.s("username") + "," + pwd);
            return o;
        });
        actions.put("afterLogin", r -> userInfo());
        // 客户的小程序店铺授权申请 (种子 authApplies [{id, consumerName, consumerPhone}]): 审核结果, 业务员同意/拒绝
        // 审核结果: 未处理的列出 (不带 approval), 同意的带 approval 1, 拒绝的不列出
        actions.put("getApprovalResult", r -> {
            JsonArray ids = JsonParser.parseString(r.s("ids")).getAsJsonArray();
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("authApplies")) {
                JsonObject a = e.getAsJsonObject();
                if (!str(a, "approval").equals("0") && ids.contains(a.get("id"))) {
                    JsonObject o = new JsonObject();
                    o.add("id", a.get("id"));
                    if (a.has("approval")) {
                        o.add("approval", a.get("approval"));
                    }
                    out.add(o);
                }
            }
            return out;
        });
        // 新开店铺的申请: 按手机号 (consumerPhone) 查客户档案
        actions.put("getConsumerInfo", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("customers")) {
                if (!r.s("consumerPhone").isEmpty() && str(e.getAsJsonObject(), "contactTel").equals(r.s("consumerPhone"))) {
                    out.add(e);
                }
            }
            return out;
        });
        actions.put("responseWeChatExamination", r -> {
            for (JsonElement e : JsonParser.parseString(r.s("data")).getAsJsonArray()) {
                JsonObject a = find("authApplies", str(e.getAsJsonObject(), "id"));
                if (a == null) {
                    throw new Fail("", "申请不存在");
                }
                a.add("approval", e.getAsJsonObject().get("approval"));
                a.add("consumerId", e.getAsJsonObject().get("consumerId"));
            }
            save();
            return null;
        });
        // 门店推广码: 业务代表 (登录的用户) 的推广地址, 带公司和用户号; 门店扫码后申请授权, 归属到他
        actions.put("getQrCodeForSalesMan", r -> new JsonPrimitive(getUrl() + "/saas/promo?cid=" + str(user(), "cid") + "&uid=" + str(user(), "uid")));
        // 短信验证码: 发到"手机"上, 即存入数据 verCodes {用户名: 验证码}; 短信登录和重置密码核对它, 用过作废
        actions.put("getVercode", r -> {
            if (!userName.equals(r.s("username")) && !str(user(), "phone").equals(r.s("username"))) {
                throw new Fail("100002", "用户不存在");
            }
            obj("verCodes").addProperty(r.s("username"), String.format("%06d", new Random().nextInt(1000000)));
            save();
            return null;
        });
        actions.put("loginByVerCode", r -> {
            useVerCode(r.s("username"), r.s("verCode"));
            JsonObject u = userInfo();
            u.addProperty("sign", token("sign"));
            return u;
        });
        actions.put("restpass", r -> {
            useVerCode(r.s("username"), r.s("vercode"));
            pwdMd5 = r.s("newpass");
            return null;
        });
        actions.put("changepass", r -> {
            if (!pwdMd5.equalsIgnoreCase(r.s("oldpass"))) {
                throw new Fail("", "原密码错误");
            }
            pwdMd5 = r.s("newpass");
            return null;
        });
        actions.put("getRights", r -> {
            JsonArray rights = new JsonArray();
            for (JsonElement e : arr("rights")) {
                JsonObject x = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
                if (!e.isJsonObject()) {
                    x.add("id", e);
                }
                putIfAbsent(x, "parentId", new JsonPrimitive(0));
                putIfAbsent(x, "used", new JsonPrimitive(true));
                putIfAbsent(x, "buttons", new JsonArray());
                rights.add(x);
            }
            JsonObject o = new JsonObject();
            o.add("rights", rights);
            o.add("role", obj("role"));
            return o;
        });
        actions.put("hotGlobalConfig", r -> obj("globalConfig"));
        actions.put("getGlobalConfig", r -> one("company", obj("company")));
        actions.put("updateapp", r -> db.get("app"));
        actions.put("getServerTime", r -> one("time", new JsonPrimitive(now())));

        // 基础数据同步: 删除列表, 更新总数, 分页的更新列表 (按 updateTime >= lastTime)
        sync("Goods", "goods");
        sync("Consumer", "customers");
        sync("Warehouse", "warehouses");
        sync("GoodsPL", "goodsPricePlans");
        // 本地搜不到时的商品: 名称或条码含 queryText 的商品, 每页 50 个
        actions.put("getSearchGoodsSync", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (str(g, "name").contains(r.s("queryText")) || str(g, "baseBarcode").contains(r.s("queryText"))) {
                    list.add(g);
                }
            }
            return one("updateList", page(list, (r.i("page", 1) - 1) * 50, 50).get("rows"));
        });
        actions.put("getAccountSyncUpdateData", r -> {
            JsonObject o = one("updateList", changed("accounts", r));
            o.addProperty("deleteAccountIds", "");
            return o;
        });
        actions.put("getGoodsMaterialSyncList", r -> {
            JsonObject o = one("updateList", changed("materials", r));
            o.add("deleteList", new JsonArray());
            return o;
        });
        actions.put("getPriceStructureTable", r -> arr("priceStructures"));
        // 登录人可用的价格体系: 种子 priceStructures 的 id 和名称
        actions.put("getPriceStructureList", r -> arr("priceStructures"));
        actions.put("getRouteList", r -> arr("routes"));
        // 业务员的线路: 种子线路, 附线路上的客户数 (客户的 routeIdList)
        actions.put("listSalesmanRoute", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("routes")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                int n = 0;
                for (JsonElement c : arr("customers")) {
                    JsonObject cu = c.getAsJsonObject();
                    n += cu.has("routeIdList") && cu.getAsJsonArray("routeIdList").contains(o.get("id")) ? 1 : 0;
                }
                o.addProperty("consumerNum", n);
                list.add(o);
            }
            return list;
        });
        // hasBillRecord: 有单据用过该商品时为 1 (单位不可再改)
        actions.put("getGoodsById", r -> {
            JsonObject g = byId("goods", r.s("id")).deepCopy();
            int used = 0;
            for (JsonElement e : arr("bills")) {
                for (JsonObject d : details(e.getAsJsonObject())) {
                    used |= str(d, "goodsId").equals(str(g, "id")) ? 1 : 0;
                }
            }
            g.addProperty("hasBillRecord", used);
            return g;
        });
        actions.put("getConsumerById", r -> byId("customers", r.s("id")));
        // 停用客户前的提醒: 客户还有的欠款、预收款余额和未签收的订单; 都没有时为空
        actions.put("getConsumerDisabledTip", r -> {
            JsonObject c = byId("customers", r.s("consumerId"));
            double prepay = 0;
            int orders = 0;
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                prepay += num(b, "type") == 10 && first(b, "settleConsumerId", "consumerId").equals(str(c, "id")) ? prepay(b) : 0;
                orders += num(b, "type") == 2 && num(b, "redFlag") != 1 && num(b, "signState") == 0 && str(b, "consumerId").equals(str(c, "id")) ? 1 : 0;
            }
            List<String> left = new ArrayList<>();
            if (Math.abs(debt(c)) > 0.001) {
                left.add("欠款" + plain(debt(c)) + "元");
            }
            if (prepay > 0.001) {
                left.add("预收款" + plain(prepay) + "元");
            }
            if (orders > 0) {
                left.add(orders + "张未签收的订单");
            }
            return one("tip", new JsonPrimitive(left.isEmpty() ? "" : "客户【" + str(c, "name") + "】还有" + String.join("、", left) + ", 确定停用吗?"));
        });
        actions.put("getSalesmanList", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject s : staff()) {
                if (str(s, "name").contains(r.s("queryText"))) {
                    rows.add(s);
                }
            }
            return page(rows, 0, rows.size());
        });
        // 送货员: 登录用户和种子中的业务员
        actions.put("getDeliveryman", r -> toArray(staff()));
        actions.put("getGoodsStock", r -> stock());
        // 承包调拨的承包价: 每个商品各单位的 pkgContract/midContract/baseContract; 种子里没有的不给 (app 读作没有承包价, 要用户填)
        actions.put("getGoodsContractInfo", r -> {
            JsonObject out = new JsonObject();
            for (String id : r.s("goodsIds").split(",")) {
                JsonObject g = find("goods", id), o = new JsonObject();
                for (String k : new String[]{"pkgContract", "midContract", "baseContract"}) {
                    if (g != null && g.has(k)) {
                        o.add(k, g.get(k));
                    }
                }
                out.add(id, o);
            }
            return out;
        });
        // 开单选商品: 各单位售价 (批发价) 和该仓库存
        actions.put("getGoodsPriceAndStock", r -> goodsPrices(r.s("goodIds"), r.s("warehouseId")));
        // 选价格: 该单位 (unitFlag P/M/B) 的批发价, 各价格方案价 (goodsPricePlans, 名称取自 priceStructures), 该客户上次的售价
        actions.put("getGoodsPriceGrid", r -> {
            JsonObject g = byId("goods", r.s("goodsId"));
            String unit = "P".equals(r.s("unitFlag")) ? "pkg" : "M".equals(r.s("unitFlag")) ? "mid" : "base";
            JsonArray out = new JsonArray();
            java.util.function.BiConsumer<String, JsonElement> add = (name, price) -> {
                if (price != null && !price.isJsonNull()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("priceName", name);
                    o.addProperty("unitName", r.s("unitName"));
                    o.add("price", price);
                    out.add(o);
                }
            };
            add.accept("批发价", g.get(unit + "Wholesale"));
            for (JsonElement e : arr("goodsPricePlans")) {
                JsonObject plan = e.getAsJsonObject();
                if (str(plan, "goodsId").equals(str(g, "id"))) {
                    JsonObject ps = find("priceStructures", str(plan, "pricePlanId"));
                    add.accept(ps == null ? "价格方案" + str(plan, "pricePlanId") : str(ps, "name"), plan.get(unit + "PlanPrice"));
                }
            }
            JsonObject last = null;
            for (JsonObject b : bills(r, b -> num(b, "type") == 0 && num(b, "redFlag") != 1)) {
                for (JsonObject d : details(b)) {
                    if (str(d, "goodsId").equals(str(g, "id")) && str(d, "currUnitId").startsWith(r.s("unitFlag"))
                            && (last == null || num(b, "id") > num(last, "billId"))) {
                        last = d.deepCopy();
                        last.add("billId", b.get("id"));
                    }
                }
            }
            add.accept("上次售价", last == null ? null : last.get("realPrice"));
            return out;
        });
        // 推单: 客户是否开通公众号 (种子客户的 wechatOpened), 预约推单存下
        actions.put("consumerWhetherOpened", r -> {
            JsonObject c = find("customers", r.s("consumerId"));
            if (c == null || num(c, "wechatOpened") != 1) {
                throw new Fail("", "客户未开通公众号");
            }
            return new JsonObject();
        });
        actions.put("addPushBill", r -> upsert("pushBills", r.entry()));
        // 推单详情: 按 id 的推单; 打开推单记下已读 (type 1), 拨打记下拨打时间 (type 2)
        actions.put("getNoPushBillDetail", r -> byId("pushBills", r.s("id")));
        actions.put("updateOrderInfo", r -> {
            JsonObject b = byId("pushBills", r.s("billId"));
            if (r.i("type", 1) == 1) {
                b.addProperty("isRead", 1);
            } else {
                b.addProperty("lastCallTime", now());
            }
            save();
            return new JsonObject();
        });
        // 推单汇总: 按状态 (0 未推送 1 待下单 2 已下单)、推单类型、生成日期、客户筛出的推单, 附三种状态的单数
        actions.put("listNoPushBills", r -> {
            JsonArray ids = r.s("consumerIds").startsWith("[") ? JsonParser.parseString(r.s("consumerIds")).getAsJsonArray() : new JsonArray();
            int[] counts = new int[3];
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr("pushBills")) {
                JsonObject b = e.getAsJsonObject();
                String d = day(str(b, "createTime"));
                if (!match(b, "billType", r.s("billType")) || d.compareTo(r.s("startDate")) < 0 || d.compareTo(r.s("endDate")) > 0
                        || ids.size() > 0 && !ids.contains(new JsonPrimitive(str(b, "consumerId")))) {
                    continue;
                }
                int state = (int) num(b, "state");
                if (state >= 0 && state < 3) {
                    counts[state]++;
                }
                if (match(b, "state", r.s("state"))) {
                    JsonObject c = find("customers", str(b, "consumerId"));
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "billType", "consumerId", "consumerName", "totalAmount", "discountAmount", "isRead", "lastCallTime"}) {
                        if (b.has(k)) {
                            o.add(k, b.get(k));
                        }
                    }
                    o.addProperty("phone", str(c, "contactTel"));
                    rows.add(o);
                }
            }
            int size = r.i("rows", rows.size());
            JsonObject o = one("data", page(rows, (r.i("page", 1) - 1) * size, size).get("rows"));
            o.addProperty("noPushBillCount", counts[0]);
            o.addProperty("pushedBillCount", counts[1]);
            o.addProperty("orderBillCount", counts[2]);
            return o;
        });
        // 批量推送: 选中的推单改为已推送
        actions.put("batchPushBillToConsumers", r -> {
            for (JsonElement id : r.entry().getAsJsonArray("pushBillIds")) {
                JsonObject b = byId("pushBills", id.getAsString());
                b.addProperty("state", 1);
                b.addProperty("pushTime", now());
            }
            save();
            return new JsonObject();
        });
        // 代下单前的优惠: 客户可用的优惠券 (种子 coupons, 没有时为空), 红包余额和额度 (客户 redEnvelopeAmount, 公司的额度设置)
        actions.put("getMayUseCoupon", r -> {
            JsonObject push = find("pushBills", r.s("pushBillId"));
            String consumerId = push != null ? str(push, "consumerId") : r.entry != null && r.entry.isJsonObject() ? str(r.entry(), "consumerId") : "";
            for (JsonElement e : arr("coupons")) {
                if (str(e.getAsJsonObject(), "consumerId").equals(consumerId)) {
                    return e;
                }
            }
            return null;
        });
        actions.put("getMiniAppConfigurationByCid", r -> {
            JsonObject c = byId("customers", r.s("consumerId"));
            JsonObject o = one("redEnvelopeAmount", money(num(c, "redEnvelopeAmount")));
            for (String k : new String[]{"redEnvelopeQuotasType", "redEnvelopeQuotas", "redEnvelopeQuotasPercent"}) {
                o.add(k, obj("company").has(k) ? obj("company").get(k) : new JsonPrimitive(0));
            }
            o.add("canUsedRedEnvelopeAmount", o.get("redEnvelopeAmount"));
            return o;
        });
        // 代下单: 推单成为客户的订单 (简易代下单按推单的商品, 否则按提交的单据), 推单记为已下单; 取消推送: 推单回到未推送
        actions.put("easyHelpAddOrderSaleBill", r -> {
            JsonObject push = byId("pushBills", r.s("billId"));
            JsonObject b = new JsonObject();
            for (String k : new String[]{"consumerId", "consumerName", "warehouseId", "totalAmount"}) {
                b.add(k, push.get(k));
            }
            b.add("details", push.getAsJsonArray("billDetails").deepCopy());
            b.addProperty("uuid", r.s("uuid"));
            b.add("useRedEnvelopeAmount", money(num(r.p, "redEnvelopeAmount")));
            b.add("couponAmount", money(num(r.p, "couponAmount")));
            b.add("leftAmount", money(num(push, "totalAmount") - num(push, "discountAmount") - num(r.p, "redEnvelopeAmount") - num(r.p, "couponAmount")));
            b.add("weChatBillId", push.get("id"));
            Req q = new Req();
            q.action = r.action;
            q.entry = b;
            return ordered(push, addBill(q, 2));
        });
        actions.put("helpAddOrderSaleBill", r -> ordered(byId("pushBills", str(r.entry(), "weChatBillId")), addBill(r, 2)));
        actions.put("cancelWechatPushBill", r -> {
            JsonObject push = byId("pushBills", r.s("billId"));
            push.addProperty("state", 0);
            push.remove("pushTime");
            save();
            return new JsonObject();
        });
        // 批量推单选客户: 种子客户 (区域 id, 坐标), 按设置里勾选的客户组筛
        actions.put("presetSelectConsumerList", r -> {
            JsonObject q = r.entry();
            JsonArray groups = q.has("channelList") && q.get("channelList").isJsonArray() ? q.getAsJsonArray("channelList") : new JsonArray();
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("customers")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if (groups.size() == 0 || groups.contains(new JsonPrimitive(num(c.getAsJsonObject("group"), "id")))) {
                    c.add("areaId", c.getAsJsonObject("area").get("id"));
                    c.remove("area");
                    c.remove("group");
                    list.add(c);
                }
            }
            return list;
        });
        actions.put("listSalesmanArea", r -> arr("areas"));
        // 重点客户: 选客户列出不在已选 id 中的客户 (可按名称查), 按 id 查客户信息, 设为 (type 0) 或取消 (type 1) 重点客户
        actions.put("listWorkerAclConsumerInfo", r -> {
            JsonArray except = r.entry().has("consumerIdList") ? r.entry().getAsJsonArray("consumerIdList") : new JsonArray();
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("customers")) {
                JsonObject c = e.getAsJsonObject();
                if (!except.contains(c.get("id")) && str(c, "name").contains(str(r.entry(), "consumerName"))) {
                    list.add(bigConsumer(c));
                }
            }
            int size = (int) num(r.entry(), "rows");
            return page(list, ((int) num(r.entry(), "page") - 1) * size, size).get("rows");
        });
        actions.put("listConsumerOtherInfo", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : r.entry().getAsJsonArray("consumerIdList")) {
                list.add(bigConsumer(byId("customers", id.getAsString())));
            }
            return list;
        });
        actions.put("addWorkerBigConsumer", r -> {
            JsonObject c = byId("customers", r.s("consumerId"));
            c.addProperty("bigConsumerFlag", r.i("type", 0) == 0 ? 1 : 0);
            save();
            return bigConsumer(c);
        });
        // 选中客户未推送推单的合计金额
        actions.put("getExpectSaleTotalAmount", r -> {
            JsonArray ids = r.entry().getAsJsonArray("consumerIdList");
            double total = 0;
            for (JsonElement e : arr("pushBills")) {
                JsonObject b = e.getAsJsonObject();
                if (num(b, "state") == 0 && ids.contains(new JsonPrimitive(num(b, "consumerId")))) {
                    total += num(b, "totalAmount");
                }
            }
            return one("totalAmount", money(total));
        });
        // 分类选商品 (服务器商品): 分类链即商品分类 id, 可按名称查, 附仓库可用库存; 只有一页
        actions.put("listGoodsByWarehouseId", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : r.i("page", 1) > 1 ? new JsonArray() : arr("goods")) {
                JsonObject g = e.getAsJsonObject();
                String type = g.has("type") && g.get("type").isJsonObject() ? str(g.getAsJsonObject("type"), "id") : "";
                if (str(g, "name").contains(r.s("queryText")) && (r.s("typeChain").isEmpty() || r.s("typeChain").equals(type))) {
                    double qty = 0;
                    for (JsonElement k : stock()) {
                        JsonObject st = k.getAsJsonObject();
                        if (str(g, "id").equals(str(st, "goodsId")) && match(st, "warehouseId", r.s("warehouseId"))) {
                            qty += num(st, "availableQuantity");
                        }
                    }
                    JsonObject o = g.deepCopy();
                    o.addProperty("typeChain", type);
                    o.addProperty("displayAvailableQuantity", unitText(g, qty));
                    list.add(o);
                }
            }
            return list;
        });
        // 常用商品: 该客户销售单和订单里买得最多 (基本单位) 的商品, 附分类链
        actions.put("listTopNGoodsList", r -> {
            Map<String, Double> q = new LinkedHashMap<>();
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if ((num(b, "type") == 0 || num(b, "type") == 2) && num(b, "redFlag") != 1 && r.s("consumerId").equals(str(b, "consumerId"))) {
                    for (JsonObject d : details(b)) {
                        q.merge(str(d, "goodsId"), baseQty(d), Double::sum);
                    }
                }
            }
            JsonArray list = new JsonArray();
            q.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).limit(r.i("rows", 50)).forEach(t -> {
                JsonObject g = find("goods", t.getKey());
                if (g != null) {
                    JsonObject o = g.deepCopy();
                    o.addProperty("typeChain", g.has("type") && g.get("type").isJsonObject() ? str(g.getAsJsonObject("type"), "id") : "");
                    list.add(o);
                }
            });
            return list;
        });
        actions.put("getPriceForSelectedGoodsMap", r -> goodsPrices(r.s("goodsIds"), ""));
        actions.put("getInfoStockList", this::stockList);
        // 员工可用仓库: 单据的仓库在用时就是它, 否则为空
        actions.put("getStaffWarehouse", r -> {
            JsonObject wh = find("warehouses", r.s("warehouseId"));
            return wh != null && num(wh, "state") == 0 ? wh : new JsonPrimitive("");
        });
        // 用户部门可用的仓库 (替身里不分部门: 全部仓库)
        actions.put("getUserDepartmentWarehouseList", r -> one("warehouseList", arr("warehouses")));
        // 单个商品库存: 合计与批次 (基本单位), 可按仓库
        actions.put("getStockQuantityByOne", r -> {
            JsonArray list = new JsonArray();
            double qty = 0;
            for (JsonElement e : stock()) {
                JsonObject s = e.getAsJsonObject();
                if (r.s("goodsId").equals(str(s, "goodsId")) && match(s, "warehouseId", r.s("warehouseId"))) {
                    qty += num(s, "availableQuantity");
                    list.add(s);
                }
            }
            JsonObject g = find("goods", r.s("goodsId"));
            JsonObject total = new JsonObject();
            total.add("quantity", money(qty));
            total.add("availableQuantity", money(qty));
            total.addProperty("displayQuantity", g == null ? plain(qty) : unitText(g, qty));
            total.addProperty("availableQuantityStr", g == null ? plain(qty) : unitText(g, qty));
            JsonObject o = one("stockTotal", total);
            o.add("stockList", list);
            return o;
        });
        // 调拨单按销补货: type 1/2/3 为入仓今天/三天/七天内销售单 (未红冲) 卖出的商品; 4 为最近一张调入该仓的调拨单的商品
        actions.put("getMoveDetailList", r -> {
            Map<String, Double> qty = new LinkedHashMap<>();
            if ("4".equals(r.s("type"))) {
                JsonObject last = null;
                for (JsonObject b : bills(new Req(), b -> num(b, "type") == 4 && num(b, "redFlag") != 1
                        && r.s("warehouseId").equals(first(b, "inWarehouseId", "inWareHouseId")))) {
                    last = last == null || num(b, "id") > num(last, "id") ? b : last;
                }
                for (JsonObject d : last == null ? new ArrayList<JsonObject>() : details(last)) {
                    qty.merge(str(d, "goodsId"), baseQty(d), Double::sum);
                }
            } else {
                int days = "3".equals(r.s("type")) ? 7 : "2".equals(r.s("type")) ? 3 : 1;
                String from = day(fmt(new Date(System.currentTimeMillis() - (days - 1) * 86400000L)));
                for (JsonObject b : bills(new Req(), b -> num(b, "type") == 0 && num(b, "redFlag") != 1 && billDay(b).compareTo(from) >= 0)) {
                    for (JsonObject d : details(b)) {
                        if (!back(d) && r.s("warehouseId").equals(str(d, "warehouseId").isEmpty() ? str(b, "warehouseId") : str(d, "warehouseId"))) {
                            qty.merge(str(d, "goodsId"), baseQty(d), Double::sum);
                        }
                    }
                }
            }
            return moveLines(qty, r.s("inTypeChains"));
        });
        // 调拨单按退货调拨: 退回该仓的商品 (退货单和销售单中退回的行, 未红冲), 不超过该仓现有库存; 只有 type 含 1 (全部商品) 时列出,
        // 退货行不带临期/残次的标记
        actions.put("getSaleReturnMoveDetailList", r -> {
            Map<String, Double> qty = new LinkedHashMap<>();
            for (JsonObject b : ids(r, "type").contains("1") ? bills(new Req(), b -> (num(b, "type") == 0 || num(b, "type") == 1) && num(b, "redFlag") != 1) : new ArrayList<JsonObject>()) {
                for (JsonObject d : details(b)) {
                    if ((num(b, "type") == 1 || back(d)) && r.s("warehouseId").equals(str(d, "warehouseId").isEmpty() ? str(b, "warehouseId") : str(d, "warehouseId"))) {
                        qty.merge(str(d, "goodsId"), baseQty(d), Double::sum);
                    }
                }
            }
            for (JsonElement e : stock()) {
                JsonObject st = e.getAsJsonObject();
                if (r.s("warehouseId").equals(str(st, "warehouseId")) && qty.containsKey(str(st, "goodsId"))) {
                    qty.put(str(st, "goodsId"), Math.min(qty.get(str(st, "goodsId")), num(st, "availableQuantity")));
                }
            }
            return moveLines(qty, "");
        });
        // 调拨单按库存调拨: 出仓现有的全部库存
        actions.put("moveByStock", r -> {
            Map<String, Double> qty = new LinkedHashMap<>();
            for (JsonElement e : stock()) {
                JsonObject st = e.getAsJsonObject();
                if (r.s("warehouseId").equals(str(st, "warehouseId"))) {
                    qty.merge(str(st, "goodsId"), num(st, "availableQuantity"), Double::sum);
                }
            }
            return moveLines(qty, r.s("inTypeChains"));
        });

        // 提交: 单据, 客户, 商品, 拜访, 设备, 定位
        for (Map.Entry<String, Integer> e : BILL_ADDS.entrySet()) {
            actions.put(e.getKey(), r -> addBill(r, e.getValue()));
        }
        // 客户的线路: app 提交的 routeId 存作 routeIdList (同步和线路的客户数读它)
        actions.put("addCustomer", r -> {
            JsonObject c = r.entry();
            if (c.has("routeId")) {
                c.add("routeIdList", c.get("routeId"));
            }
            return upsert("customers", c);
        });
        actions.put("addGoods", r -> {
            JsonObject g = r.entry();
            if (g.has("type") && g.get("type").isJsonObject()) {
                JsonObject t = g.getAsJsonObject("type");
                putIfAbsent(t, "typeChain", new JsonPrimitive(str(t, "name")));
            }
            return upsert("goods", g);
        });
        // 拜访记录: 答复记录的 id (签到/签退后存作 serverId)
        actions.put("addConsumerVisitRecord", r -> upsert("visits", r.entry()).get("id"));
        // 考勤打卡: 用户所在的考勤组
        actions.put("getUserAttendanceGroupInfo", r -> {
            for (JsonElement e : arr("attendanceGroups")) {
                for (JsonElement u : e.getAsJsonObject().getAsJsonArray("userIds")) {
                    if (u.getAsString().equals(str(user(), "uid"))) {
                        return e;
                    }
                }
            }
            throw new Fail("", "未加入考勤组");
        });
        // 拜访计划: 任务的客户取自客户档案; 任务状态由日期算出 (1 未开始 2 进行中 3 已结束)
        actions.put("createAndUpdateVisitTask", r -> {
            JsonObject t = r.entry();
            for (String k : new String[]{"startTime", "endTime"}) {
                t.addProperty(k, day(str(t, k)) + " 00:00:00"); // 日期时间列
            }
            t = upsert("visitTasks", t);
            for (JsonElement e : t.has("detailList") ? t.getAsJsonArray("detailList") : new JsonArray()) {
                JsonObject d = e.getAsJsonObject(), c = find("customers", str(d, "consumerId"));
                d.addProperty("id", ++nextId);
                d.add("visitTaskId", t.get("id"));
                for (String k : new String[]{"address", "addrLat", "addrLng"}) {
                    if (c != null && c.has(k)) {
                        d.add(k, c.get(k));
                    }
                }
            }
            save();
            return t;
        });
        actions.put("getVisitTaskConsumer", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("visitTasks")) {
                JsonObject t = visitTask(e.getAsJsonObject());
                // 已结束页签也列出已取消的任务
                if (str(t, "state").equals(r.s("state")) || r.s("state").equals("3") && str(t, "state").equals("4")) {
                    out.add(t);
                }
            }
            return out;
        });
        actions.put("getVisitTaskById", r -> visitTask(byId("visitTasks", r.s("id"))));
        // 取消整个任务 (状态 4 已取消) 或任务中的一个客户 (状态 2 已取消), 记下取消时间
        actions.put("cancelVisitTask", r -> {
            JsonObject t = byId("visitTasks", r.s("id"));
            t.addProperty("state", 4);
            t.addProperty("expirationTime", now());
            save();
            return null;
        });
        actions.put("cancelVisitConsumer", r -> {
            for (JsonElement e : byId("visitTasks", r.s("visitTaskId")).getAsJsonArray("detailList")) {
                if (str(e.getAsJsonObject(), "id").equals(r.s("id"))) {
                    e.getAsJsonObject().addProperty("state", 2);
                    e.getAsJsonObject().addProperty("expirationTime", now());
                }
            }
            save();
            return null;
        });
        // 任务拜访的陈列分组: 任务 (visitId) 的 groupList [{id, groupName}], 没有时为空
        actions.put("getGroupByVisitId", r -> {
            JsonObject t = byId("visitTasks", r.s("visitId"));
            return t.has("groupList") ? t.get("groupList") : new JsonArray();
        });
        // 业务员拜访记录: 签到日期在期间内, 按客户和业务员筛选, 每页 20 条, 新的在前
        actions.put("getSalesmanVisitList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : visits(r)) {
                if (match(v, "consumerId", r.s("consumerId")) && match(v, "userId", r.s("workOperId"))) {
                    JsonObject o = v.deepCopy();
                    o.add("cid", v.get("consumerId"));
                    JsonObject c = find("customers", str(v, "consumerId"));
                    putIfAbsent(o, "consumerName", new JsonPrimitive(c == null ? "" : str(c, "name")));
                    o.addProperty("signinTime", first(v, "signinTime", "createTime"));
                    // 照片: 陈列照 (picList), 再是各分组的照片 (带组 id、组名和该组的张数)
                    JsonArray urls = new JsonArray();
                    for (JsonElement p : v.has("picList") && v.get("picList").isJsonArray() ? v.getAsJsonArray("picList") : new JsonArray()) {
                        urls.add(picture(p.getAsString()));
                    }
                    for (JsonElement g : visitGroups(v)) {
                        for (JsonElement p : g.getAsJsonObject().getAsJsonArray("pics")) {
                            JsonObject x = p.getAsJsonObject().deepCopy();
                            x.add("groupId", g.getAsJsonObject().get("groupId"));
                            x.add("groupName", g.getAsJsonObject().get("groupName"));
                            x.addProperty("groupImgSize", g.getAsJsonObject().getAsJsonArray("pics").size());
                            urls.add(x);
                        }
                    }
                    o.add("urlList", urls);
                    rows.add(o);
                }
            }
            rows.sort(Comparator.comparing((JsonObject o) -> str(o, "signinTime")).reversed());
            JsonObject o = page(toArray(rows), (r.i("page", 1) - 1) * 20, 20);
            // 每条: 停留 = 签退减签到 (分钟), 该业务员当天在该客户的销售单与订单金额 (一天拜访多次时记在最近的一次上); footer 为本页合计
            long minutes = 0;
            double sale = 0, order = 0;
            for (JsonElement e : o.getAsJsonArray("rows")) {
                JsonObject v = e.getAsJsonObject();
                long m = str(v, "signoutTime").isEmpty() ? 0 : java.time.Duration.between(java.time.LocalDateTime.parse(str(v, "signinTime").replace(' ', 'T')),
                        java.time.LocalDateTime.parse(str(v, "signoutTime").replace(' ', 'T'))).toMinutes();
                double vs = 0, vo = 0;
                boolean latest = rows.stream().filter(w -> str(w, "consumerId").equals(str(v, "consumerId")) && str(w, "userId").equals(str(v, "userId"))
                        && day(str(w, "signinTime")).equals(day(str(v, "signinTime")))).findFirst().get() == v;
                for (JsonElement x : arr("bills")) {
                    JsonObject b = x.getAsJsonObject();
                    if (latest && str(b, "consumerId").equals(str(v, "consumerId")) && str(b, "workOperId").equals(str(v, "userId"))
                            && billDay(b).equals(day(str(v, "signinTime")))) {
                        vs += num(b, "type") == 0 ? num(b, "totalAmount") : 0;
                        vo += num(b, "type") == 2 ? num(b, "totalAmount") : 0;
                    }
                }
                v.addProperty("visitDuration", m + "分钟");
                v.add("saleBillAmount", money(vs));
                v.add("orderBillAmount", money(vo));
                v.add("amount", money(vs + vo));
                minutes += m;
                sale += vs;
                order += vo;
            }
            JsonObject foot = one("visitDuration", new JsonPrimitive(minutes));
            foot.add("saleBillAmount", money(sale));
            foot.add("orderBillAmount", money(order));
            foot.add("amount", money(sale + order));
            o.add("footer", foot);
            return o;
        });
        // 一次拜访的分组照片 (见 visitGroups)
        actions.put("getImgByRecord", r -> visitGroups(byId("visits", r.s("recordId"))));
        // 拜访详情: 记录加上客户名, 签退人, 门头照和陈列照 (exhibitPictures) 的地址 (上传时的 imgId 换成下载地址)
        actions.put("getSalesmanVisitDetail", r -> {
            JsonObject o = byId("visits", r.s("id")).deepCopy();
            JsonObject c = find("customers", str(o, "consumerId"));
            putIfAbsent(o, "consumerName", new JsonPrimitive(c == null ? "" : str(c, "name")));
            for (JsonObject s : staff()) {
                if (str(s, "id").equals(str(o, "userId"))) {
                    putIfAbsent(o, "salesmanName", new JsonPrimitive(str(s, "name")));
                }
            }
            putIfAbsent(o, "headerPicture", new JsonPrimitive(fileUrl(str(o, "headerImageId"))));
            JsonArray pics = new JsonArray();
            for (JsonElement p : o.has("picList") && o.get("picList").isJsonArray() ? o.getAsJsonArray("picList") : new JsonArray()) {
                pics.add(fileUrl(p.getAsString()));
            }
            o.add("exhibitPictures", pics);
            return o;
        });
        // 预收款余额: 结算客户的预收款单 (10) 按预收账户 (prepayAccountName, 否则按 prepayAccountId 找账户名) 合计
        actions.put("getConsumerPrepayList", r -> {
            Map<String, Double> byAccount = new LinkedHashMap<>();
            double total = 0;
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if (num(b, "type") == 10 && first(b, "settleConsumerId", "consumerId").equals(r.s("settleConsumerId"))) {
                    double v = prepay(b);
                    String account = str(b, "prepayAccountName").isEmpty() ? str(find("accounts", str(b, "prepayAccountId")), "name") : str(b, "prepayAccountName");
                    byAccount.merge(account, v, Double::sum);
                    total += v;
                }
            }
            JsonArray rows = new JsonArray();
            byAccount.forEach((name, v) -> {
                JsonObject o = new JsonObject();
                o.addProperty("accountName", name);
                o.add("amount", money(v));
                rows.add(o);
            });
            JsonObject o = one("rows", rows);
            o.add("totalAmount", money(total));
            return o;
        });
        // 未完成的预订单 (7): 每行商品的剩余数量 = 订购数量 - 销售单中按该明细 (preOrderBillDetailId) 交付的数量
        actions.put("getUnfinishedPreOrderBills", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if (num(b, "type") != 7 || !first(b, "settleConsumerId", "consumerId").equals(r.s("settleConsumerId"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "billNo", "remark", "workTime"}) {
                    o.addProperty(k, k.equals("workTime") ? first(b, "workTime", "operTime") : str(b, k));
                }
                JsonArray list = new JsonArray();
                for (JsonObject d : details(b)) {
                    double left = baseQty(d);
                    for (JsonElement s : arr("bills")) {
                        for (JsonObject sd : num(s.getAsJsonObject(), "type") == 0 ? details(s.getAsJsonObject()) : new ArrayList<JsonObject>()) {
                            left -= str(sd, "preOrderBillDetailId").equals(str(d, "id")) ? baseQty(sd) : 0;
                        }
                    }
                    if (left > 0) {
                        JsonObject x = new JsonObject();
                        x.add("preOrderBillId", b.get("id"));
                        x.addProperty("preOrderBillNo", str(b, "billNo"));
                        x.add("preOrderBillDetailId", d.get("id"));
                        x.add("goodsId", d.get("goodsId"));
                        x.addProperty("goodsName", str(d, "goodsName"));
                        x.add("price", money(num(d, "price")));
                        x.addProperty("displayLeftQuantity", unitText(find("goods", str(d, "goodsId")), left));
                        x.addProperty("displayAvailableQuantity", unitText(find("goods", str(d, "goodsId")), left));
                        list.add(x);
                    }
                }
                o.add("detailList", list);
                if (list.size() > 0) {
                    rows.add(o);
                }
            }
            JsonObject o = page(toArray(rows), (r.i("page", 1) - 1) * r.i("rows", 10), r.i("rows", 10));
            o.addProperty("totalCount", rows.size());
            return o;
        });
        // 客户的费用合同 (8): 按月的兑付项 (商品数量或现金 goodsId<0 的金额)
        actions.put("getUnfinishedContracts", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if (num(b, "type") != 8 || !str(b, "consumerId").equals(r.s("consumerId"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "billNo", "remark", "year"}) {
                    o.addProperty(k, str(b, k));
                }
                o.addProperty("workTime", first(b, "workTime", "operTime"));
                JsonArray list = new JsonArray();
                for (JsonObject d : details(b)) {
                    JsonObject x = new JsonObject();
                    x.addProperty("billNo", str(b, "billNo"));
                    x.add("goodsId", d.get("goodsId"));
                    x.addProperty("goodsName", str(d, "goodsName"));
                    x.add("month", d.get("month"));
                    x.add("leftAmount", money(num(d, "amount")));
                    x.addProperty("displayLeftQuantity", unitText(find("goods", str(d, "goodsId")), baseQty(d)));
                    x.addProperty("displayAvailableQuantity", unitText(find("goods", str(d, "goodsId")), baseQty(d)));
                    list.add(x);
                }
                o.add("detailList", list);
                rows.add(o);
            }
            JsonObject o = page(toArray(rows), (r.i("page", 1) - 1) * r.i("rows", 10), r.i("rows", 10));
            o.addProperty("totalCount", rows.size());
            return o;
        });
        // 常用商品: 该客户在销售单和订单 (0, 2) 中买过的商品, 按买过的基本单位数量从多到少
        actions.put("listTopNGoodsList", r -> {
            Map<String, Double> bought = new LinkedHashMap<>();
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if ((num(b, "type") == 0 || num(b, "type") == 2) && str(b, "consumerId").equals(r.s("consumerId"))) {
                    for (JsonObject d : details(b)) {
                        bought.merge(str(d, "goodsId"), baseQty(d), Double::sum);
                    }
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (String id : bought.keySet()) {
                JsonObject g = find("goods", id);
                if (g == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "name", "pkgUnitName", "midUnitName", "baseUnitName", "pkgWholesale", "midWholesale", "baseWholesale"}) {
                    if (g.has(k)) {
                        o.add(k, g.get(k));
                    }
                }
                JsonObject t = g.has("type") && g.get("type").isJsonObject() ? g.getAsJsonObject("type") : new JsonObject();
                o.addProperty("typeChain", first(t, "typeChain", "id"));
                o.addProperty("bought", bought.get(id));
                rows.add(o);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> num(o, "bought")).reversed());
            return page(toArray(rows), 0, r.i("rows", 50)).getAsJsonArray("rows");
        });
        // 拜访成果: 该客户在签到日由拜访人开的各类单据的张数和金额
        actions.put("getSalesmanVisitAchieve", r -> {
            String[] keys = {"0:saleBill", "1:returnSaleBill", "2:saleOrderBill", "6:returnSaleOrderBill", "3:consumerPaidBill",
                    "7:preOrderBill", "10:consumerPrepayBill", "5:expenditureBill", "8:costContract", "9:stockReport", "16:loanGoodsBill"};
            JsonObject out = new JsonObject();
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "consumerId").equals(r.s("consumerId")) && billDay(b).equals(day(r.s("signInTime")))
                        && match(b, "workOperId", r.s("visitorId"))) {
                    for (String k : keys) {
                        if (k.startsWith((int) num(b, "type") + ":")) {
                            JsonObject m = out.has(k.split(":")[1]) ? out.getAsJsonObject(k.split(":")[1]) : new JsonObject();
                            m.addProperty("billCount", (int) num(m, "billCount") + 1);
                            m.add("billAmount", money(num(m, "billAmount") + (num(b, "type") == 10 ? prepay(b) : num(b, "totalAmount"))));
                            out.add(k.split(":")[1], m);
                        }
                    }
                }
            }
            return out;
        });
        actions.put("addPhoneDeviceInfo", r -> {
            JsonObject d = upsert("devices", r.entry == null ? r.p.deepCopy() : r.entry());
            d.add("deviceId", d.get("id"));
            return d;
        });
        // 定位上报: 记下上报的业务员 (登录的用户), 外勤轨迹按业务员和日期查
        actions.put("pushUserPosition", r -> {
            JsonObject o = keep("positions", r);
            o.add("userId", user().get("uid"));
            save();
            return o;
        });
        // 外勤轨迹: 业务员 (workOperId) 当天 (visitDate) 上报的定位点, 按时间排; 两点相隔超过 suspendTime (5 分钟) 算停留
        actions.put("getUserTrackPoints", r -> {
            String d = r.s("visitDate").isEmpty() ? day(now()) : day(r.s("visitDate"));
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement e : arr("positions")) {
                JsonObject pos = e.getAsJsonObject();
                if (!str(pos, "userId").equals(r.s("workOperId")) || !pos.has("points")) {
                    continue;
                }
                for (JsonElement x : pos.getAsJsonArray("points")) {
                    JsonObject p = x.getAsJsonObject();
                    if (day(str(p, "locTime")).equals(d)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("create_time", str(p, "locTime"));
                        try {
                            o.addProperty("loc_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(p, "locTime")).getTime() / 1000);
                        } catch (java.text.ParseException ex) {
                            throw new Fail("", "定位时间错误");
                        }
                        o.addProperty("latitude", num(p, "lat"));
                        o.addProperty("longitude", num(p, "lon"));
                        o.addProperty("hasException", 0);
                        points.add(o);
                    }
                }
            }
            points.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time")));
            JsonObject o = one("points", toArray(points));
            o.addProperty("suspendTime", 300);
            return o;
        });
        // 外勤轨迹的门店: 业务员 (workOperId) 当天 (visitDate) 拜访过的客户 (带坐标), 按拜访先后; childList 为该店当天的各次拜访
        actions.put("getAllRouteConsumers", r -> {
            String d = r.s("visitDate").isEmpty() ? day(now()) : day(r.s("visitDate"));
            JsonArray visited = new JsonArray();
            Map<String, JsonObject> seen = new HashMap<>();
            for (JsonElement e : arr("visits")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject c = find("customers", str(v, "consumerId"));
                if (c != null && str(v, "userId").equals(r.s("workOperId")) && day(first(v, "signinTime", "createTime")).equals(d)) {
                    JsonObject o = seen.get(str(c, "id"));
                    if (o == null) {
                        o = one("consumerInfo", c.deepCopy());
                        o.addProperty("hasSignInException", false);
                        o.addProperty("hasPointException", false);
                        o.add("visitRecord", one("lastVisitDate", new JsonPrimitive(first(v, "signinTime", "createTime"))));
                        o.add("childList", new JsonArray());
                        seen.put(str(c, "id"), o);
                        visited.add(o);
                    }
                    JsonObject child = one("id", v.get("id"));
                    child.addProperty("signinTime", first(v, "signinTime", "createTime"));
                    child.addProperty("signoutTime", str(v, "signoutTime"));
                    child.addProperty("remark", str(v, "remark"));
                    o.getAsJsonArray("childList").add(child);
                }
            }
            return one("signInInfoShowList", visited);
        });
        // 停留点: 当天轨迹中相邻两点相隔超过 suspendTime, 停在前一点, 从前一点到后一点 (duration 秒)
        actions.put("getStayPoints", r -> {
            JsonObject track = actions.get("getUserTrackPoints").run(r).getAsJsonObject();
            JsonArray points = track.getAsJsonArray("points"), stays = new JsonArray();
            for (int i = 0; i + 1 < points.size(); i++) {
                JsonObject a = points.get(i).getAsJsonObject(), b = points.get(i + 1).getAsJsonObject();
                int gap = (int) (num(b, "loc_time") - num(a, "loc_time"));
                if (gap > num(track, "suspendTime")) {
                    JsonObject o = one("startTime", a.get("create_time"));
                    o.add("endTime", b.get("create_time"));
                    o.addProperty("duration", gap);
                    o.add("latitude", a.get("latitude"));
                    o.add("longitude", a.get("longitude"));
                    stays.add(o);
                }
            }
            return stays;
        });
        // 久未拜访: 业务员 (workOperId) 到当天 (visitDate) 七天内没拜访过的客户; 拜访过的带最近一次拜访, 其余为从未拜访
        actions.put("getNotVisitInSomeDayConsumers", r -> {
            String d = r.s("visitDate").isEmpty() ? day(now()) : day(r.s("visitDate"));
            String since = java.time.LocalDate.parse(d).minusDays(6).toString();
            JsonArray some = new JsonArray(), never = new JsonArray();
            for (JsonElement e : arr("customers")) {
                JsonObject c = e.getAsJsonObject(), o = one("consumerInfo", c.deepCopy());
                String last = lastVisit(str(c, "id"), r.s("workOperId"), d);
                if (last.isEmpty()) {
                    never.add(o);
                } else if (day(last).compareTo(since) < 0) {
                    o.add("visitRecord", one("lastVisitDate", new JsonPrimitive(last)));
                    some.add(o);
                }
            }
            JsonObject o = one("noVisitedInSomeDaysConsumerList", some);
            o.add("neverVisitedConsumerList", never);
            return o;
        });
        // 点开久未拜访的门店: 该客户和业务员到那天 (visitDate) 为止最近的一次拜访
        actions.put("getSalesManVisitInfo", r -> {
            JsonObject c = find("customers", r.s("consumerId"));
            if (c == null) {
                throw new Fail("", "客户不存在");
            }
            JsonObject o = one("consumerInfo", c.deepCopy());
            String last = lastVisit(r.s("consumerId"), r.s("workOperId"), day(r.s("visitDate")));
            o.add("visitRecord", last.isEmpty() ? null : one("lastVisitDate", new JsonPrimitive(last)));
            return o;
        });
        actions.put("submitBuriedData", r -> keep("buriedData", r));
        // 远程打印机 (种子 remotePrinters); 埋点日志配置 (种子 eventLogConfig, 一小时后过期); 语音搜索商品
        actions.put("getRemotePrintList", r -> arr("remotePrinters"));
        // 远程打印任务: 记在 printTasks, 打印机须在 remotePrinters 中; 打印次数 = 该单据的任务数
        actions.put("addRemotePrintTask", r -> {
            if (find("remotePrinters", r.s("cloudId")) == null) {
                throw new Fail("", "打印机不存在");
            }
            return keep("printTasks", r);
        });
        actions.put("getBillPrintCount", r -> {
            int n = 0;
            for (JsonElement t : arr("printTasks")) {
                n += r.s("billId").equals(str(t.getAsJsonObject(), "billId"))
                        && r.s("billType").equals(str(t.getAsJsonObject(), "billType")) ? 1 : 0;
            }
            return new JsonPrimitive(n);
        });
        // 打印设置 (种子 printInfo), 抬头默认为公司名
        actions.put("getPrintInfo", r -> {
            JsonObject o = obj("printInfo").deepCopy();
            putIfAbsent(o, "compName", new JsonPrimitive(str(user(), "cname")));
            return o;
        });
        actions.put("getEventLogConfig", r -> {
            JsonObject c = obj("eventLogConfig").deepCopy();
            c.addProperty("expireTime", System.currentTimeMillis() + 3600_000L);
            return c;
        });
        actions.put("searchGoodsForVoice", this::voiceSearch);

        // 单据汇总: 列表, 各类数量, 详情, 删除
        actions.put("getBillListByType", r -> {
            String code = r.s("billType");
            String state = r.p.has("billState") ? r.s("billState") : r.s("approveFlag");
            String stateKey = r.p.has("billState") ? "billState" : "approveFlag";
            List<JsonObject> rows = bills(r, b -> code.equals(code(b))
                    && match(b, "supplierId", r.s("supplierId"))
                    && match(b, stateKey, state)
                    && match(b, "moveBillType", r.s("moveBillType")));
            // 盘点单 (PD) 是开始盘点时开的盘点单
            for (JsonElement e : "PD".equals(code) ? arr("stockChecks") : new JsonArray()) {
                rows.add(e.getAsJsonObject());
            }
            rows.sort(Comparator.comparing((JsonObject b) -> num(b, "id")).reversed());
            JsonObject footer = new JsonObject();
            for (String k : new String[]{"afterDiscountAmount", "nowPaidAmount", "payAmount", "prepayAmount",
                    "contractTotalAmount", "totalAmount", "leftAmount"}) {
                double sum = 0;
                for (JsonObject b : rows) {
                    sum += num(b, k);
                }
                footer.add(k, money(sum));
            }
            int size = r.i("rows", 10);
            JsonObject o = page(toArray(rows), (r.i("page", 1) - 1) * size, size);
            o.add("footer", toArray(footer));
            return o;
        });
        // 客户的历史单据: 按单据汇总代码, 每页 20 条, 新的在前
        actions.put("getHistoryBillByConsumer", r -> {
            List<JsonObject> rows = bills(r, b -> r.s("billType").equals(code(b)));
            rows.sort(Comparator.comparing((JsonObject b) -> num(b, "id")).reversed());
            double sum = 0;
            for (JsonObject b : rows) {
                sum += num(b, "totalAmount");
            }
            JsonObject o = page(toArray(rows), (r.i("page", 1) - 1) * 20, 20);
            o.add("footer", one("totalAmount", money(sum)));
            return o;
        });
        // 商品在该客户的销售记录: type 1 销售单/退货单, 2 订单/退货订单; 每行一条明细, 新的在前
        actions.put("getGoodsSaleHistory", r -> {
            List<String> codes = "2".equals(r.s("type")) ? Arrays.asList("XD", "TD") : Arrays.asList("XS", "TH");
            List<JsonObject> bills = bills(r, b -> codes.contains(code(b)));
            bills.sort(Comparator.comparing((JsonObject b) -> num(b, "id")).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject b : bills) {
                for (JsonObject d : details(b)) {
                    if (str(d, "goodsId").equals(r.s("goodsId"))) {
                        JsonObject h = new JsonObject();
                        h.add("billId", b.get("id"));
                        h.addProperty("billNo", str(b, "billNo"));
                        h.addProperty("workTimeStr", billDay(b));
                        for (String k : new String[]{"quantity", "currUnitName", "realPrice", "remark"}) {
                            putIfAbsent(h, k, d.get(k));
                        }
                        rows.add(h);
                    }
                }
            }
            int size = r.i("rows", 50);
            return page(rows, (r.i("page", 1) - 1) * size, size).get("rows");
        });
        actions.put("getSaleBillList", r -> {
            List<JsonObject> rows = bills(r, b -> num(b, "type") == 0 || num(b, "type") == 1);
            return page(toArray(rows), 0, rows.size());
        });
        // 送货签收: 配送的订单 (2 订单, 6 退货订单; 列表中 type 0 订单, 1 退货订单) 按客户分组 (signStateScope 0 未签收, 1 已签收), 带客户地址和离业务员的距离 (米)
        actions.put("getDeliverOrderList", r -> {
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject b : bills(r, b -> (num(b, "type") == 2 || num(b, "type") == 6) && num(b, "signState") == r.i("signStateScope", 0)
                    && billDay(b).compareTo(day(r.s("startDate"))) >= 0 && (r.s("endDate").isEmpty() || billDay(b).compareTo(day(r.s("endDate"))) <= 0))) {
                JsonObject g = groups.computeIfAbsent(str(b, "consumerId"), id -> {
                    JsonObject c = byId("customers", id);
                    JsonObject o = new JsonObject();
                    o.addProperty("name", str(b, "consumerName"));
                    for (String k : new String[]{"contactTel", "address", "addrLat", "addrLng"}) {
                        putIfAbsent(o, k, c == null ? null : c.get(k));
                    }
                    double lat = num(o, "addrLat") - Double.parseDouble(r.s("latitude").isEmpty() ? "0" : r.s("latitude"));
                    double lng = num(o, "addrLng") - Double.parseDouble(r.s("longitude").isEmpty() ? "0" : r.s("longitude"));
                    o.addProperty("distance", Math.round(Math.hypot(lat, lng * Math.cos(Math.toRadians(num(o, "addrLat")))) * 111000));
                    o.add("billList", new JsonArray());
                    return o;
                });
                JsonObject row = b.deepCopy();
                row.addProperty("type", num(b, "type") == 6 ? 1 : 0);
                g.getAsJsonArray("billList").add(row);
            }
            double total = 0;
            for (JsonObject g : groups.values()) {
                for (JsonElement b : g.getAsJsonArray("billList")) {
                    total += num(b.getAsJsonObject(), "totalAmount");
                }
            }
            JsonObject o = page(toArray(new ArrayList<>(groups.values())), (r.i("page", 1) - 1) * 50, 50);
            o.add("footer", one("totalAmount", new JsonPrimitive(total)));
            return o;
        });
        // 拒签: 未签收的订单记为拒签 (signState 2), 不再列在待签收中
        actions.put("rejectSignSaleOrder", r -> {
            JsonObject b = byId("bills", r.s("billId"));
            b.addProperty("signState", 2);
            b.addProperty("signTime", now());
            save();
            return null;
        });
        actions.put("getBillListCountByType", r -> {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : COUNT_KEYS.entrySet()) {
                o.addProperty(e.getValue(), bills(r, b -> e.getKey().equals(code(b))).size());
            }
            return o;
        });
        // 审核: 提交的单据按 id 找到服务器上的单据, 记下审核
        for (String a : new String[]{"approveSaleBill", "approveOrderSaleBill", "approvePreOrderBill"}) {
            actions.put(a, r -> {
                JsonObject b = find("bills", str(r.entry(), "id"));
                if (b == null) {
                    throw new Fail("", "单据不存在");
                }
                b.addProperty("approveFlag", 1);
                b.addProperty("approveTime", now());
                save();
                return b;
            });
        }
        // 调拨单/收款单/采购单/费用合同的审核, 调拨单/采购单的发送云仓 (发送中 mpState 1): 审核时可改过单据, 提交的内容换下服务器上的
        for (String a : new String[]{"approveMoveBill", "approvePaidBill", "approvePurchaseBill", "approveCostContract", "syncMoveBill", "syncPurchaseBill"}) {
            actions.put(a, r -> {
                JsonObject e = r.entry(), b = find("bills", str(e, "id"));
                if (b == null) {
                    throw new Fail("", "单据不存在");
                }
                if (num(b, "approveFlag") == 1 || num(b, "redFlag") == 1 || num(b, "mpState") > 0) {
                    throw new Fail("", "单据已审核或已红冲");
                }
                List<JsonObject> old = details(b);
                for (Map.Entry<String, JsonElement> k : e.entrySet()) {
                    if (!Arrays.asList("id", "type", "billType").contains(k.getKey()) && !k.getValue().isJsonNull()) {
                        b.add(k.getKey(), k.getValue());
                    }
                }
                // 明细: 沿用原来同一行的 id (别的单据按它引用)
                List<JsonObject> now = details(b);
                for (int i = 0; i < now.size(); i++) {
                    now.get(i).add("id", i < old.size() && old.get(i).has("id") ? old.get(i).get("id") : new JsonPrimitive(++nextId));
                }
                putIfAbsent(b, "redFlag", new JsonPrimitive(0));
                b.addProperty(a.startsWith("sync") ? "mpState" : "approveFlag", 1);
                b.addProperty(a.startsWith("sync") ? "syncTime" : "approveTime", now());
                save();
                return b;
            });
        }
        // 费用合同的拒绝: 未审核的合同记为拒绝 (state 2)
        actions.put("rejectCostContract", r -> {
            JsonObject b = byId("bills", r.s("id"));
            if (num(b, "approveFlag") == 1) {
                throw new Fail("", "单据已审核");
            }
            b.addProperty("state", 2);
            save();
            return null;
        });
        // 红冲: 先查能否红冲 (未红冲过), 再查库存够不够撤回 (退货单撤回要出库), 然后记下红冲; 红冲的单据不再计库存
        actions.put("redCheckByIdAndType", r -> {
            if (num(byId("bills", r.s("billId")), "redFlag") == 1) {
                throw new Fail("", "此单据已红冲");
            }
            return null;
        });
        actions.put("checkStock4RedBillById", r -> {
            JsonObject b = byId("bills", r.s("billId"));
            if (num(b, "type") == 1) {
                for (JsonObject d : details(b)) {
                    String wh = str(d, "warehouseId").isEmpty() ? str(b, "warehouseId") : str(d, "warehouseId");
                    for (JsonElement e : stock()) {
                        JsonObject st = e.getAsJsonObject();
                        if (str(st, "goodsId").equals(str(d, "goodsId")) && str(st, "warehouseId").equals(wh)
                                && num(st, "availableQuantity") < baseQty(d)) {
                            throw new Fail("", str(d, "goodsName") + "库存不足");
                        }
                    }
                }
            }
            return null;
        });
        actions.put("redBillById", r -> {
            JsonObject b = byId("bills", r.s("billId"));
            if (num(b, "redFlag") == 1) {
                throw new Fail("", "此单据已红冲");
            }
            // 同一返款批次 (batchNo) 的费用支出单 (5) 要一起红冲: 列出同批次未红冲的其它单据
            JsonArray batch = new JsonArray();
            for (JsonObject o : num(b, "type") == 5 && !str(b, "batchNo").isEmpty() ? bills(new Req(), x -> num(x, "type") == 5
                    && num(x, "redFlag") != 1 && str(x, "batchNo").equals(str(b, "batchNo")) && x != b) : new ArrayList<JsonObject>()) {
                JsonObject t = one("id", o.get("id"));
                t.add("billNo", o.get("billNo"));
                batch.add(t);
            }
            if (batch.size() > 0) {
                throw new Fail("110014", "同一返款批次的费用支出单需一起红冲", batch);
            }
            b.addProperty("redFlag", 1);
            b.addProperty("redRemark", r.s("redRemark"));
            save();
            return null;
        });
        // 批量红冲费用支出单 (ids 逗号分隔)
        actions.put("expenditureBatchRed", r -> {
            for (String id : r.s("ids").split(",")) {
                JsonObject b = byId("bills", id.trim());
                b.addProperty("redFlag", 1);
                b.addProperty("redRemark", r.s("remark"));
            }
            save();
            return null;
        });
        // 追加备注: 接在单据原有备注后面, 回完整的备注
        actions.put("appendRemark", r -> {
            JsonObject b = byId("bills", r.s("billId"));
            String old = str(b, "remark");
            b.addProperty("remark", old.isEmpty() ? r.s("remark") : old + "；" + r.s("remark"));
            save();
            return b;
        });
        // 订单分享: 门店类型和小程序 id (公司设置), 业务员电话, 单据第一行商品的图片
        actions.put("getSaleOrderShareCartInfo", r -> {
            List<JsonObject> ds = details(byId("bills", r.s("billId")));
            JsonObject g = ds.isEmpty() ? null : find("goods", str(ds.get(0), "goodsId"));
            JsonObject o = new JsonObject();
            o.addProperty("storeType", (int) num(obj("company"), "storeType"));
            o.addProperty("mxAppId", str(obj("company"), "mxAppId"));
            o.addProperty("singleCodeUrl", str(obj("company"), "singleCodeUrl"));
            o.addProperty("phone", str(user(), "phone"));
            o.addProperty("goodsPicUrl", g == null ? "" : fileUrl(str(g, "picture1")));
            return o;
        });
        // 单据按 app 读的字段回: 按账户提交的支付 (accounts[]) 填进现金/银行/预收款/其他账户的字段
        actions.put("getBillInfoById", r -> {
            JsonObject b = find("PD".equals(r.s("billType")) ? "stockChecks" : "bills", r.s("billId"));
            JsonObject o = one("isBillExist", new JsonPrimitive(b != null));
            if (b != null) {
                JsonObject bill = b.deepCopy();
                for (JsonElement e : b.has("accounts") && b.get("accounts").isJsonArray() ? b.getAsJsonArray("accounts") : new JsonArray()) {
                    JsonObject a = e.getAsJsonObject(), seed = find("accounts", str(a, "id"));
                    String type = str(a, "type").isEmpty() ? str(seed, "type") : str(a, "type");
                    String k = "c".equals(type) ? "cash" : "b".equals(type) ? "bank" : "pg".equals(type) ? "prepay" : "other";
                    putIfAbsent(bill, k + "AccountId", a.get("id"));
                    putIfAbsent(bill, k + "Amount", a.get("amount"));
                }
                o.add("bill", bill);
            }
            // 调拨单和采购单的界面把 billType 读作单据类型的数字
            if (b != null && (num(b, "type") == 4 || num(b, "type") == 11)) {
                JsonObject bill = b.deepCopy();
                bill.addProperty("billType", (int) num(b, "type"));
                o.add("bill", bill);
            }
            return o;
        });
        // 客户欠款单据: 该客户的销售单/退货单, 欠款 = leftAmount 减去收款单已收和已优惠的
        actions.put("getDebtSaleBill", r -> {
            Map<String, Double> paid = new HashMap<>();
            for (JsonElement e : arr("bills")) {
                if (num(e.getAsJsonObject(), "type") == 3) {
                    for (JsonObject d : details(e.getAsJsonObject())) {
                        paid.merge(str(d, "saleBillId"), num(d, "nowPaidAmount") + num(d, "nowDiscountAmount"), Double::sum);
                    }
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject b : bills(r, b -> num(b, "type") == 0 || num(b, "type") == 1)) {
                double left = num(b, "leftAmount") - paid.getOrDefault(str(b, "id"), 0.0);
                if (Math.abs(left) > 0.001) {
                    JsonObject o = b.deepCopy();
                    o.add("leftAmount", money(left));
                    out.add(o);
                }
            }
            return out;
        });
        // 开单时客户的往来: 结算客户的欠款 (同应收款报表) 和信用额度 (maxDebtAmount), 各预收账户的余额 (同预收款余额),
        // 有最大欠款天数 (maxDebtDays) 时, 最早一张未收清的销售单超过它的提示
        actions.put("getConsumerMore", r -> {
            JsonObject c = byId("customers", r.s("settleConsumerId").isEmpty() ? r.s("consumerId") : r.s("settleConsumerId"));
            Map<String, Double> prepay = new LinkedHashMap<>();
            String oldest = "";
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if (num(b, "type") == 10 && first(b, "settleConsumerId", "consumerId").equals(str(c, "id"))) {
                    prepay.merge(str(b, "prepayAccountId"), prepay(b), Double::sum);
                }
                if (num(b, "type") == 0 && num(b, "redFlag") != 1 && str(b, "consumerId").equals(str(c, "id"))
                        && num(b, "totalAmount") - paid(b) > 0.001 && (oldest.isEmpty() || billDay(b).compareTo(oldest) < 0)) {
                    oldest = billDay(b);
                }
            }
            JsonArray list = new JsonArray();
            prepay.forEach((account, amount) -> {
                JsonObject o = new JsonObject();
                o.add("cid", user().get("cid"));
                o.add("consumerId", c.get("id"));
                o.addProperty("accountId", Long.valueOf(account));
                o.add("amount", money(amount));
                list.add(o);
            });
            JsonObject o = one("allPrepayList", list);
            o.add("debtAmount", money(debt(c)));
            if (c.has("maxDebtAmount")) {
                o.add("maxDebtAmount", c.get("maxDebtAmount"));
            }
            long days = oldest.isEmpty() ? 0 : java.time.LocalDate.now().toEpochDay() - java.time.LocalDate.parse(oldest).toEpochDay();
            if (c.has("maxDebtDays") && days > num(c, "maxDebtDays")) {
                o.addProperty("exceedMaxDebtDaysStr", "该客户有" + days + "天未收清的欠款, 超过最大欠款天数" + plain(num(c, "maxDebtDays")) + "天");
            }
            return o;
        });
        // 业务员的欠款: 他开的销售单未收的钱减去他收的收款单; 信用额度为用户的 maxDebtAmount
        actions.put("getWorkOperMore", r -> {
            double debt = 0;
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "workOperId").equals(str(user(), "uid")) && num(b, "redFlag") != 1) {
                    debt += num(b, "type") == 0 ? num(b, "totalAmount") - paid(b) : num(b, "type") == 3 ? -num(b, "totalAmount") : 0;
                }
            }
            JsonObject o = one("debtAmount", money(debt));
            if (user().has("maxDebtAmount")) {
                o.add("maxDebtAmount", user().get("maxDebtAmount"));
            }
            return o;
        });
        actions.put("getCostType", r -> one("costTypeList", arr("costTypes")));
        // 费用合同可用明细: 该客户该费用类型未红冲的费用合同 (8) 中的金额明细, 剩余 = 金额 - 未红冲的费用支出单 (5) 已用的
        actions.put("getCostContractUsableDetail", r -> {
            Map<String, Double> used = new HashMap<>();
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                for (JsonObject d : num(b, "type") == 5 && num(b, "redFlag") != 1 ? details(b) : new ArrayList<JsonObject>()) {
                    used.merge(str(d, "costcontractDetailId"), num(d, "expenditureAmount"), Double::sum);
                }
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if (num(b, "type") != 8 || num(b, "redFlag") == 1 || !r.s("consumerId").equals(str(b, "consumerId"))
                        || !r.s("costTypeId").equals(str(b, "costTypeId"))) {
                    continue;
                }
                for (JsonObject d : details(b)) {
                    double left = num(d, "amount") - used.getOrDefault(str(d, "id"), 0.0);
                    if (left > 0.001) {
                        JsonObject o = d.deepCopy();
                        o.add("billId", b.get("id"));
                        o.add("billNo", b.get("billNo"));
                        o.add("year", b.get("year"));
                        o.add("billRemark", b.get("remark"));
                        o.add("leftAmount", money(left));
                        out.add(o);
                    }
                }
            }
            return one("costContractDetailList", out);
        });
        // 费用合同的一条金额明细: 剩余 = 金额 - 未红冲的费用支出单已用的 (同上)
        actions.put("getCostContractDetailById", r -> {
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                for (JsonObject d : num(b, "type") == 8 ? details(b) : new ArrayList<JsonObject>()) {
                    if (!r.s("costContractDetailId").equals(str(d, "id"))) {
                        continue;
                    }
                    double left = num(d, "amount");
                    for (JsonElement x : arr("bills")) {
                        JsonObject p = x.getAsJsonObject();
                        for (JsonObject u : num(p, "type") == 5 && num(p, "redFlag") != 1 ? details(p) : new ArrayList<JsonObject>()) {
                            left -= str(u, "costcontractDetailId").equals(str(d, "id")) ? num(u, "expenditureAmount") : 0;
                        }
                    }
                    JsonObject o = d.deepCopy();
                    o.add("billId", b.get("id"));
                    o.add("billNo", b.get("billNo"));
                    o.add("leftAmount", money(left));
                    return one("costContractDetail", o);
                }
            }
            throw new Fail("", "费用合同明细不存在");
        });
        // 赠品: 今天在期的促销 (种子 promotions: {id, name, startDate, endDate, goodsList, goodsPresent: [{goodsId, currUnitId, quantity, salePrice}]})
        // 和该客户已审核未红冲的费用合同 (8) 的商品明细; queryText 按商品名筛选
        actions.put("getPresents", r -> {
            JsonArray promotions = new JsonArray(), contracts = new JsonArray();
            String today = day(now());
            for (JsonElement e : arr("promotions")) {
                JsonObject p = e.getAsJsonObject().deepCopy(), named = new JsonObject();
                if (today.compareTo(day(str(p, "startDate"))) < 0 || (!str(p, "endDate").isEmpty() && today.compareTo(day(str(p, "endDate"))) > 0)) {
                    continue;
                }
                p.add("promotionId", p.get("id"));
                for (String k : new String[]{"goodsList", "goodsPresent"}) {
                    for (JsonObject d : lines(p, k)) {
                        d.add("promotionId", p.get("id"));
                        d.addProperty("promotionNo", str(p, "promotionNo"));
                        named.addProperty(str(d, "goodsName"), "");
                    }
                }
                if (named.keySet().stream().anyMatch(n -> n.contains(r.s("queryText")))) {
                    promotions.add(p);
                }
            }
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                if (num(b, "type") != 8 || num(b, "approveFlag") != 1 || num(b, "redFlag") == 1 || !r.s("consumerId").equals(str(b, "consumerId"))) {
                    continue;
                }
                JsonArray goods = new JsonArray();
                for (JsonObject d : lines(b, "details")) {
                    if (num(d, "goodsId") > 0 && str(d, "goodsName").contains(r.s("queryText"))) {
                        d.add("billId", b.get("id"));
                        d.add("billNo", b.get("billNo"));
                        // 剩余 = 数量 - 已用 - 未红冲的销售单中按该明细 (costcontractDetailId) 兑付的
                        double left = num(d, "quantity") - num(d, "usedQuantity");
                        for (JsonElement s : arr("bills")) {
                            for (JsonObject sd : num(s.getAsJsonObject(), "type") == 0 && num(s.getAsJsonObject(), "redFlag") != 1 ? details(s.getAsJsonObject()) : new ArrayList<JsonObject>()) {
                                left -= sd.has("salePromotionDetail") && str(sd.getAsJsonObject("salePromotionDetail"), "costcontractDetailId").equals(str(d, "id"))
                                        ? baseQty(sd) / Math.max(1, num(d, "currUnitFactor")) : 0;
                            }
                        }
                        d.addProperty("leftQuantity", left);
                        d.addProperty("leftQuantityStr", plain(left) + str(d, "currUnitName"));
                        goods.add(d);
                    }
                }
                b.add("details", goods);
                if (goods.size() > 0) {
                    contracts.add(b);
                }
            }
            JsonObject o = one("promotionList", promotions);
            o.add("costContractList", contracts);
            return o;
        });
        // 费用支出单审核: 按 id 记下审核人和付款账户
        actions.put("approveExpenditureBill", r -> {
            JsonObject e = r.entry(), b = byId("bills", str(e, "id"));
            for (String k : new String[]{"payAmountId", "payAmount", "approveOperId"}) {
                b.add(k, e.get(k));
            }
            b.addProperty("approveFlag", 1);
            b.addProperty("approveTime", now());
            save();
            return b;
        });
        // 供应商 (种子 suppliers): 按状态列出; 往来为种子的欠款 debtAmount 和预付 prepay [{accountId, amount}],
        // 加上提交的采购单未付的 (leftAmount), 减去采购单用掉的预付 (prepayAccountId, prepayAmount)
        actions.put("getSupplierList", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr("suppliers")) {
                if (match(e.getAsJsonObject(), "state", r.s("state"))) {
                    rows.add(e);
                }
            }
            return page(rows, 0, rows.size());
        });
        actions.put("getSupplierMore", r -> {
            JsonObject s = byId("suppliers", r.s("supplierId"));
            double debt = num(s, "debtAmount"), left = 0;
            Map<String, Double> prepay = new LinkedHashMap<>();
            for (JsonElement e : s.has("prepay") ? s.getAsJsonArray("prepay") : new JsonArray()) {
                prepay.merge(str(e.getAsJsonObject(), "accountId"), num(e.getAsJsonObject(), "amount"), Double::sum);
            }
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if (num(b, "type") == 11 && r.s("supplierId").equals(str(b, "supplierId")) && num(b, "redFlag") != 1) {
                    debt += num(b, "leftAmount");
                    if (prepay.containsKey(str(b, "prepayAccountId"))) {
                        prepay.merge(str(b, "prepayAccountId"), -num(b, "prepayAmount"), Double::sum);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Double> p : prepay.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("accountId", Long.valueOf(p.getKey()));
                o.add("amount", money(p.getValue()));
                list.add(o);
                left += p.getValue();
            }
            JsonObject o = one("prepay", list);
            o.add("prepayAmount", money(left));
            o.add("debtAmount", money(debt));
            o.add("maxDebtAmount", money(num(s, "maxDebtAmount")));
            return o;
        });
        // 采购价: 商品档案的各单位进价和指导价
        actions.put("getGoodsPurchasePrice", r -> {
            JsonObject out = new JsonObject();
            for (String id : r.s("goodIds").split(",")) {
                JsonObject g = find("goods", id), o = new JsonObject();
                for (String k : new String[]{"pkgPurchase", "midPurchase", "basePurchase", "pkgGuidePrice", "midGuidePrice", "baseGuidePrice"}) {
                    if (g != null && g.has(k)) {
                        o.add(k, g.get(k));
                    }
                }
                out.add(id, o);
            }
            return out;
        });
        // 客户上次预收款用的账户: 该客户最近一张预收款单 (10) 的预收账户
        actions.put("getLastestPrepayAccount", r -> {
            JsonObject last = null;
            for (JsonObject b : bills(r, b -> num(b, "type") == 10)) {
                last = last == null || num(b, "id") > num(last, "id") ? b : last;
            }
            return last == null ? null : one("lastestAccountId", last.get("prepayAccountId"));
        });
        // 还货单: 客户未红冲的借货单; 借货单的明细, 剩余 = 借出的减去还货单已还的 (基本单位), 还完的不列出
        actions.put("getLoanBillList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : bills(r, b -> num(b, "type") == 16 && num(b, "redFlag") != 1)) {
                JsonObject o = new JsonObject();
                o.add("billId", b.get("id"));
                o.addProperty("orderNo", str(b, "billNo"));
                o.addProperty("workTime", str(b, "workTime"));
                o.addProperty("expectBackDate", str(b, "expectBackTime"));
                out.add(o);
            }
            return out;
        });
        actions.put("getLoanGoodsList", r -> {
            JsonObject q = r.entry(); // app 把查询条件作为请求实体发送
            JsonArray out = new JsonArray();
            for (JsonObject d : details(byId("bills", str(q, "loanBillId")))) {
                JsonObject g = find("goods", str(d, "goodsId"));
                double left = baseQty(d);
                for (JsonObject b : bills(new Req(), b -> num(b, "type") == 17 && num(b, "redFlag") != 1)) {
                    for (JsonObject x : details(b)) {
                        left -= str(x, "loanBillDetailId").equals(str(d, "id")) ? baseQty(x) : 0;
                    }
                }
                if (g == null || left <= 0 || !str(g, "name").contains(str(q, "queryText"))) {
                    continue;
                }
                double base = num(d, "realPrice") / Math.max(1, num(d, "currUnitFactor"));
                JsonObject o = new JsonObject();
                o.add("loanBillDetailId", d.get("id"));
                o.add("goodsId", g.get("id"));
                o.addProperty("goodsName", str(g, "name"));
                o.add("basePrice", money(base));
                o.add("pkgPrice", money(base * num(g, "unitFactor")));
                o.addProperty("priceStr", plain(num(d, "realPrice")) + "元/" + str(d, "currUnitName"));
                o.add("baseLeftQuantity", money(left));
                o.addProperty("leftQuantityStr", unitText(g, left));
                o.addProperty("productionDate", str(d, "productionDate"));
                out.add(o);
            }
            return out;
        });
        // 客户未还的借货金额: 未红冲的借货单 (16) 每行剩余数量 (减去还货单已还的, 基本单位) 乘以基本单位价
        actions.put("countConsumerLoanLeftAmount", r -> {
            double total = 0;
            for (JsonObject b : bills(r, b -> num(b, "type") == 16 && num(b, "redFlag") != 1)) {
                for (JsonObject d : details(b)) {
                    double left = baseQty(d);
                    for (JsonObject x : bills(new Req(), x -> num(x, "type") == 17 && num(x, "redFlag") != 1)) {
                        for (JsonObject y : details(x)) {
                            left -= str(y, "loanBillDetailId").equals(str(d, "id")) ? baseQty(y) : 0;
                        }
                    }
                    total += Math.max(0, left) * num(d, "realPrice") / Math.max(1, num(d, "currUnitFactor"));
                }
            }
            return money(total);
        });
        // 开始盘点: 该仓库未审核的盘点单继续使用, 否则新开一张
        actions.put("startStockCheck", r -> {
            for (JsonElement e : arr("stockChecks")) {
                JsonObject c = e.getAsJsonObject();
                if (r.s("warehouseId").equals(str(c, "warehouseId")) && num(c, "approveFlag") == 0) {
                    return one("stockCheck", c);
                }
            }
            JsonObject wh = byId("warehouses", r.s("warehouseId"));
            JsonObject c = new JsonObject();
            c.add("warehouseId", wh.get("id"));
            c.add("warehouseName", wh.get("name"));
            c.add("operStockReport", wh.get("operStockReport"));
            c.addProperty("workTime", now());
            c.addProperty("operTime", now());
            c.addProperty("approveFlag", 0);
            c.addProperty("workOperName", str(user(), "realname"));
            c = upsert("stockChecks", c);
            c.addProperty("billNo", "PD" + day(now()).replace("-", "") + str(c, "id"));
            save();
            return one("stockCheck", c);
        });
        // 开单: 商品在仓库按生产日期的库存 (种子 stocks 的 productionDate, 减去销售单卖出的该日期数量), 值为 "显示数量_数量"
        actions.put("getGoodProductionDate", r -> {
            JsonObject out = new JsonObject();
            for (String id : r.s("goodsId").split(",")) {
                Map<String, Double> q = new LinkedHashMap<>();
                for (JsonElement e : arr("stocks")) {
                    JsonObject s = e.getAsJsonObject();
                    if (id.equals(str(s, "goodsId")) && r.s("warehouseId").equals(str(s, "warehouseId")) && !str(s, "productionDate").isEmpty()) {
                        q.merge(str(s, "productionDate"), num(s, "quantity"), Double::sum);
                    }
                }
                for (JsonElement e : arr("bills")) {
                    JsonObject b = e.getAsJsonObject();
                    for (JsonObject d : details(b)) {
                        String date = day(str(d, "productionDate"));
                        if (num(b, "type") == 0 && num(b, "redFlag") != 1 && id.equals(str(d, "goodsId")) && q.containsKey(date)
                                && r.s("warehouseId").equals(str(b, "warehouseId"))) {
                            q.merge(date, -baseQty(d), Double::sum);
                        }
                    }
                }
                JsonObject dates = new JsonObject();
                JsonObject g = find("goods", id);
                q.forEach((date, qty) -> dates.addProperty(date, (g == null ? plain(qty) : unitText(g, qty)) + "_" + plain(qty)));
                out.add(id, dates);
            }
            return out;
        });
        // 云仓查看库存: 商品在仓库按生产日期的库存 (同 getGoodProductionDate), 每个日期一行 {productionDate, quantityStr, expireDate 种子 stocks 的到期日}
        actions.put("getWMSStock", r -> {
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, JsonElement> d : actions.get("getGoodProductionDate").run(r).getAsJsonObject().getAsJsonObject(r.s("goodsId")).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("productionDate", d.getKey());
                o.addProperty("quantityStr", d.getValue().getAsString().split("_")[0]);
                for (JsonElement e : arr("stocks")) {
                    JsonObject s = e.getAsJsonObject();
                    if (r.s("goodsId").equals(str(s, "goodsId")) && r.s("warehouseId").equals(str(s, "warehouseId"))
                            && d.getKey().equals(str(s, "productionDate")) && s.has("expireDate")) {
                        o.addProperty("expireDate", str(s, "expireDate"));
                    }
                }
                rows.add(o);
            }
            return rows;
        });
        // 云单: 发往云仓 (仓库 type 2/5/6) 的单据, 按日期, 客户, 单据类型, 推送状态, 配送方式筛选, 新的在前
        actions.put("getYcBillList", r -> {
            Set<String> cloud = new HashSet<>();
            for (JsonElement e : arr("warehouses")) {
                int t = (int) num(e.getAsJsonObject(), "type");
                if (t == 2 || t == 5 || t == 6) {
                    cloud.add(str(e.getAsJsonObject(), "id"));
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : bills(r, b -> (cloud.contains(str(b, "warehouseId")) || cloud.contains(str(b, "inWarehouseId"))
                    || cloud.contains(str(b, "outWarehouseId"))) && match(b, "type", r.s("type"))
                    && match(b, "deliveryType", r.s("deliveryType")))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "billNo", "totalAmount", "workTime", "consumerName", "workOperName", "deliveryType", "remark"}) {
                    putIfAbsent(o, k, b.get(k));
                }
                o.addProperty("mpState", (int) num(b, "mpState"));
                o.addProperty("canSelected", num(b, "mpState") <= 0); // 未发送或发送失败的可以发送
                o.addProperty("billTypeStr", code(b));
                // notSync 未发送 (0), notSyncAndFail 未发送或发送失败 (-1)
                String want = r.s("mpState").replace("notSyncAndFail", num(o, "mpState") == -1 ? "-1" : "0").replace("notSync", "0");
                if (match(o, "mpState", want)) {
                    rows.add(o);
                }
            }
            rows.sort(Comparator.comparing((JsonObject b) -> num(b, "id")).reversed());
            int size = r.i("rows", 50);
            return page(toArray(rows), (r.i("page", 1) - 1) * size, size).get("rows");
        });
        // 云单发送到云仓: 选中的未发送或发送失败的单据记为发送中 (mpState 1)
        actions.put("batchSyncYcBill", r -> {
            for (String id : ids(r, "billIds")) {
                JsonObject b = byId("bills", id);
                if (num(b, "mpState") > 0) {
                    throw new Fail("", str(b, "billNo") + "已发送");
                }
                b.addProperty("mpState", 1);
                b.addProperty("syncTime", now());
            }
            save();
            return null;
        });
        // 云单的门店图片: 该单据各节点云仓回传的图片 (ycTracks 的 pictures, 上传文件的 imgId 或地址)
        actions.put("getYcBillPictures", r -> {
            JsonArray out = new JsonArray();
            String billNo = str(byId("bills", r.s("billId")), "billNo");
            for (JsonElement e : arr("ycTracks")) {
                JsonObject t = e.getAsJsonObject();
                for (JsonElement p : billNo.equals(str(t, "billNo")) && t.has("pictures") ? t.getAsJsonArray("pictures") : new JsonArray()) {
                    out.add(fileUrl(p.getAsString()));
                }
            }
            return out;
        });
        // 云单跟踪: 云仓回传的节点 (种子 ycTracks: [{billNo, code, codeName, createTime, mark}], 可带司机/跟车员和云仓开出的单据), 新的在前
        actions.put("getYcBillTracking", r -> {
            JsonObject bill = null;
            for (JsonElement e : arr("bills")) {
                bill = r.s("billNo").equals(str(e.getAsJsonObject(), "billNo")) ? e.getAsJsonObject() : bill;
            }
            if (bill == null) {
                throw new Fail("", "单据不存在");
            }
            List<JsonObject> steps = new ArrayList<>();
            for (JsonElement e : arr("ycTracks")) {
                if (r.s("billNo").equals(str(e.getAsJsonObject(), "billNo"))) {
                    steps.add(e.getAsJsonObject());
                }
            }
            steps.sort(Comparator.comparing((JsonObject t) -> str(t, "createTime")).reversed());
            JsonObject o = one("billId", bill.get("id"));
            JsonArray list = new JsonArray();
            for (JsonObject t : steps) {
                JsonObject step = new JsonObject();
                for (String k : new String[]{"code", "codeName", "createTime", "mark"}) {
                    putIfAbsent(step, k, t.get(k));
                }
                list.add(step);
                for (String k : new String[]{"driverName", "driverPhone", "driverHelperName", "driverHelperPhone",
                        "XSBillNo", "XSBillId", "THBillNo", "THBillId", "DBBillNo", "DBBillId"}) {
                    putIfAbsent(o, k, t.get(k));
                }
            }
            o.add("trackList", list);
            return o;
        });
        // 收钱码: 由单据/客户/收款人和种子中的收款账户生成 (记在 collectionCodes); 支付方回传收款 (codePayRecords 中同一 ordToken) 前都是未支付
        actions.put("getCollectionMoneyCode", r -> billCode(r.s("billId")));
        actions.put("getSxfOrderStateByCollectionCode", r -> payState(billCode(r.s("billId"))));
        actions.put("getPrintQrCodeUrl", r -> new JsonPrimitive(str(billCode(r.s("billId")), "qrcodeUrl")));
        actions.put("getConsumerAppCollectionCode", r -> {
            JsonObject code = collectionCode(null, r.s("consumerId"), r.s("workOperId"));
            JsonObject o = one("ordToken", code.get("ordToken"));
            o.add("payUrl", code.get("qrcodeUrl"));
            return o;
        });
        // 网页收款: 收款账户列表和新的 ordToken (app 用它拼出收款码)
        actions.put("getSxfAccountsAndOrdToken", r -> {
            JsonArray list = new JsonArray();
            JsonObject account = collectionAccount();
            JsonObject a = one("id", new JsonPrimitive(str(account, "id")));
            a.add("sxfAccountName", account.get("name"));
            list.add(a);
            JsonObject o = one("dataList", list);
            o.add("ordToken", collectionCode(null, "", "").get("ordToken"));
            return o;
        });
        actions.put("generateSxfOrderToken", r -> one("ordToken", collectionCode(null, r.s("consumerId"), r.s("workOperId")).get("ordToken")));
        for (String a : new String[]{"getSxfOrderState", "getConsumerAppCollectionState"}) {
            actions.put(a, r -> payState(byKey("collectionCodes", "ordToken", r.s("ordToken"))));
        }
        // 微企付: 有收款账户即开通; 客户欠款单数; 按输入的金额生成收款码 (bizUniqueCode 即 ordToken) 和它的支付结果
        actions.put("getMseConfig", r -> collectionAccount());
        actions.put("getDebtSaleBillCount", r -> {
            Req q = new Req();
            q.p.addProperty("consumerId", r.s("csId"));
            return new JsonPrimitive(actions.get("getDebtSaleBill").run(q).getAsJsonArray().size());
        });
        actions.put("getMseChargeCode", r -> {
            JsonObject info = r.entry();
            JsonObject code = collectionCode(null, str(info, "consumerId"), str(info, "operatorId"));
            code.add("amount", money(num(info, "amount")));
            code.addProperty("billNo", str(info, "billNo"));
            JsonObject o = one("qrcode", code.get("qrcodeUrl"));
            o.add("bizUniqueCode", code.get("ordToken"));
            return o;
        });
        actions.put("getMsePayResult", r -> payState(byKey("collectionCodes", "ordToken", r.s("bizUniqueCode"))));
        // 收款明细: 客户扫收钱码后支付方回传的收款记录 (种子 codePayRecords), 按收款类型/客户/业务员筛选, 新的在前, 按 offset/rows 分页
        actions.put("getPayListInfo", r -> {
            JsonObject q = r.entry(); // app 把查询条件作为请求实体发送
            JsonArray types = JsonParser.parseString(str(q, "receiveTypeList").isEmpty() ? "[]" : str(q, "receiveTypeList")).getAsJsonArray();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : arr("codePayRecords")) {
                JsonObject p = e.getAsJsonObject();
                if ((types.size() == 0 || types.contains(new JsonPrimitive((int) num(p, "receiveType"))))
                        && match(p, "consumerId", str(q, "consumerId")) && match(p, "uid", str(q, "uid"))) {
                    rows.add(p);
                }
            }
            rows.sort(Comparator.comparing((JsonObject p) -> str(p, "receiveTime")).reversed());
            return page(toArray(rows), (int) num(q, "offset"), str(q, "rows").isEmpty() ? 20 : (int) num(q, "rows"));
        });
        // 盘点: 商品在仓库的库存 (基本单位, 不分生产日期); 暂存盘点明细到盘点单
        actions.put("getStockMes", r -> {
            JsonObject out = new JsonObject();
            for (String id : r.s("goodsId").split(",")) {
                double qty = 0;
                for (JsonElement e : stock()) {
                    JsonObject st = e.getAsJsonObject();
                    qty += id.equals(str(st, "goodsId")) && r.s("warehouseId").equals(str(st, "warehouseId")) ? num(st, "availableQuantity") : 0;
                }
                JsonObject batch = new JsonObject();
                batch.addProperty("productionDate", "1970-01-01");
                batch.add("quantity", money(qty));
                JsonObject o = one("quantity", money(qty));
                o.add("stockList", toArray(Arrays.asList(batch)));
                out.add(id, o);
            }
            return out;
        });
        // 放弃盘点: 盘点单删去
        actions.put("cancelStockCheck", r -> {
            arr("stockChecks").remove(byId("stockChecks", r.s("billId")));
            save();
            return null;
        });
        actions.put("saveStockCheck", r -> {
            JsonObject c = byId("stockChecks", str(r.entry(), "id"));
            c.add("details", r.entry().get("details"));
            c.addProperty("operTime", now());
            save();
            return c;
        });
        // 完成盘点前: 本单开始 (workTime) 后该仓库已审核的其它盘点单里盘过的商品, 列出它们
        actions.put("beforeApprovalStockCheck", r -> {
            JsonArray done = new JsonArray();
            for (JsonElement e : arr("stockChecks")) {
                JsonObject c = e.getAsJsonObject();
                if (num(c, "approveFlag") != 1 || !r.s("warehouseId").equals(str(c, "warehouseId")) || str(c, "approveTime").compareTo(r.s("workTime")) < 0) {
                    continue;
                }
                for (JsonObject d : details(c)) {
                    if (ids(r, "goodsIdList").contains(str(d, "goodsId"))) {
                        JsonObject o = one("goodsId", d.get("goodsId"));
                        o.addProperty("goodsName", str(find("goods", str(d, "goodsId")), "name"));
                        done.add(o);
                    }
                }
            }
            if (done.size() > 0) {
                throw new Fail("", "部分商品已盘点", done);
            }
            return null;
        });
        // 完成盘点: 盘点明细记入盘点单并审核; 此后库存按盘点数 (realQuantity - origQuantity) 调整
        actions.put("confirmStockCheck", r -> {
            JsonObject c = byId("stockChecks", str(r.entry(), "id"));
            if (num(c, "approveFlag") == 1) {
                throw new Fail("", "盘点单已完成");
            }
            c.add("details", r.entry().get("details"));
            c.addProperty("approveFlag", 1);
            c.addProperty("approveTime", now());
            save();
            return c;
        });
        // 按单号或 uuid 查已提交的单据: 没有时 result=false
        actions.put("getBillByUuid", r -> {
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if ((!r.s("uuid").isEmpty() && r.s("uuid").equals(str(b, "uuid")))
                        || (!r.s("billNo").isEmpty() && r.s("billNo").equals(str(b, "billNo")))) {
                    return b;
                }
            }
            throw new Fail("", "单据不存在");
        });
        actions.put("deleteBill", r -> {
            JsonObject b = find("bills", r.s("billId"));
            if (b == null) {
                throw new Fail("", "单据不存在");
            }
            arr("bills").remove(b);
            save();
            return null;
        });

        // 报表: 由提交的销售单/退货单算出
        actions.put("getConsumerSaleAmount", r -> report(r, "consumer"));
        actions.put("getSalesmanSaleRankingList", r -> report(r, "salesman"));
        // 销售额分析: 请求的期间 (不给日期时为今天), head 为本期与上周同一天 (多天的期间为上周同期) 的合计
        actions.put("getSalesmanSaleAmountList", r -> {
            JsonObject o = report(period(r, 0), "salesman");
            Req before = period(r, 7);
            JsonObject last = report(before, "salesman").getAsJsonArray("footer").get(0).getAsJsonObject();
            last.addProperty("name", before.s("dateStart").equals(before.s("dateEnd"))
                    ? "上周" + "一二三四五六日".charAt(java.time.LocalDate.parse(before.s("dateStart")).getDayOfWeek().getValue() - 1) : "上周同期");
            o.getAsJsonArray("head").add(last);
            return o;
        });
        actions.put("getHotSaleGoodsList", r -> report(r, "goods"));
        actions.put("getBrandSaleAmountList", r -> report(r, "brand"));
        actions.put("getReportSalesTrendList", r -> report(r, "day"));
        actions.put("getTodayYesterdayData", r -> todayYesterday());
        actions.put("getReportGoodsUnsaledList", this::unsold);
        actions.put("getSalegoodsCostProfit", this::profit);
        actions.put("getNewConsumersCountsByDate", this::newConsumers);
        // 订单报表: 销售订单(2)和退货订单(6)
        actions.put("getSaleOrderRankingList", r -> {
            JsonObject o = report(r, "goods", 2, 6);
            o.add("rows", orderRows(o.getAsJsonArray("rows"), "goodsName", "orderNetSalesAmount", "saleOrderSubAmount", "returnOrderSubAmount"));
            o.add("footer", orderRows(o.getAsJsonArray("footer"), "goodsName", "orderNetSalesAmount", "saleOrderSubAmount", "returnOrderSubAmount"));
            return o;
        });
        actions.put("getSaleOrderAmountAnalyze", r -> {
            JsonObject o = report(period(r, 0), "salesman", 2, 6);
            JsonArray head = orderRows(o.getAsJsonArray("footer"), "name", "netOrderTotalAmount", "saleOrderTotalAmount", "returnOrderTotalAmount");
            head.get(0).getAsJsonObject().addProperty("name", "本期");
            Req before = new Req();
            String yesterday = day(fmt(new Date(System.currentTimeMillis() - 86400000L)));
            before.p.addProperty("dateStart", yesterday);
            before.p.addProperty("dateEnd", yesterday);
            JsonArray last = orderRows(report(before, "salesman", 2, 6).getAsJsonArray("footer"), "name", "netOrderTotalAmount", "saleOrderTotalAmount", "returnOrderTotalAmount");
            last.get(0).getAsJsonObject().addProperty("name", "昨日");
            head.addAll(last);
            o.add("head", head);
            o.add("rows", orderRows(o.getAsJsonArray("rows"), "name", "netOrderTotalAmount", "saleOrderTotalAmount", "returnOrderTotalAmount"));
            return o;
        });

        // 拜访报表: 由提交的拜访记录算出 (签到日期在期间内)
        actions.put("getSalesmanVisitChart", r -> {
            int total = arr("customers").size();
            Set<String> all = new HashSet<>();
            JsonArray rows = new JsonArray();
            for (JsonObject s : staff()) {
                if (!match(s, "id", r.s("workOperId"))) {
                    continue;
                }
                Set<String> seen = new HashSet<>();
                for (JsonObject v : visits(r)) {
                    if (str(v, "userId").equals(str(s, "id"))) {
                        seen.add(str(v, "consumerId"));
                    }
                }
                all.addAll(seen);
                JsonObject o = new JsonObject();
                o.addProperty("name", str(s, "name"));
                o.addProperty("count", seen.size());
                o.addProperty("percent", plain(total == 0 ? 0 : seen.size() * 100.0 / total));
                rows.add(o);
            }
            JsonObject head = new JsonObject();
            head.addProperty("total", total);
            head.addProperty("visit", all.size());
            head.addProperty("unvisit", total - all.size());
            head.addProperty("percent", plain(total == 0 ? 0 : all.size() * 100.0 / total));
            JsonObject o = one("rows", rows);
            o.add("head", toArray(head));
            return o;
        });
        actions.put("getSalesmanVisitRankingChart", r -> {
            List<JsonObject> rows = new ArrayList<>();
            int sum = visits(r).size();
            for (JsonObject s : staff()) {
                int count = 0;
                for (JsonObject v : visits(r)) {
                    count += str(v, "userId").equals(str(s, "id")) ? 1 : 0;
                }
                JsonObject o = new JsonObject();
                o.addProperty("name", str(s, "name"));
                o.addProperty("count", count);
                o.addProperty("quantity", plain(sum == 0 ? 0 : count * 100.0 / sum));
                rows.add(o);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> num(o, "count")).reversed());
            return page(toArray(rows), r.i("offsets", 0), r.i("tops", rows.size()));
        });
        // 拜访工作台: 该客户的上次拜访, 上次成交, 欠款, 预收款, 订货单与费用合同 (签到日之前的数据)
        actions.put("getSalesmanVisitBoard", r -> {
            String id = r.s("consumerId"), d = day(r.s("signInTime").isEmpty() ? now() : r.s("signInTime"));
            long today = java.time.LocalDate.parse(d).toEpochDay();
            JsonObject board = new JsonObject(), lastVisit = null, lastSale = null;
            for (JsonElement e : arr("visits")) {
                JsonObject v = e.getAsJsonObject();
                String vd = day(first(v, "signinTime", "createTime"));
                if (str(v, "consumerId").equals(id) && vd.compareTo(d) < 0
                        && (lastVisit == null || vd.compareTo(str(lastVisit, "visitDate")) > 0)) {
                    lastVisit = new JsonObject();
                    lastVisit.addProperty("visitDate", vd);
                    lastVisit.addProperty("betweenDays", today - java.time.LocalDate.parse(vd).toEpochDay());
                    lastVisit.addProperty("remark", str(v, "remark"));
                }
            }
            double debt = 0, prepay = 0;
            int preOrders = 0, contracts = 0;
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                String bd = billDay(b);
                if (!str(b, "consumerId").equals(id) || bd.compareTo(d) > 0) {
                    continue;
                }
                int type = (int) num(b, "type");
                if (type == 0) {
                    debt += num(b, "totalAmount") - paid(b);
                    if (lastSale == null || bd.compareTo(str(lastSale, "saleDate")) > 0) {
                        lastSale = new JsonObject();
                        lastSale.addProperty("saleDate", bd);
                        lastSale.add("saleAmount", b.get("totalAmount"));
                        lastSale.addProperty("betweenDays", today - java.time.LocalDate.parse(bd).toEpochDay());
                    }
                }
                prepay += type == 10 ? prepay(b) : 0;
                preOrders += type == 7 ? 1 : 0;
                contracts += type == 8 ? 1 : 0;
            }
            if (lastVisit != null) {
                int deals = 0;
                for (JsonElement e : arr("bills")) {
                    JsonObject b = e.getAsJsonObject();
                    deals += str(b, "consumerId").equals(id) && billDay(b).equals(str(lastVisit, "visitDate")) ? 1 : 0;
                }
                lastVisit.addProperty("billCount", deals);
                board.add("lastVisit", lastVisit);
            }
            if (lastSale != null) {
                board.add("lastSale", lastSale);
            }
            board.add("consumerDebt", one("debtAmount", money(debt + num(find("customers", id), "debtAmount"))));
            board.add("consumerPrepay", one("prepayAmount", money(prepay)));
            board.add("preOrderBill", one("billCount", new JsonPrimitive(preOrders)));
            board.add("costContract", one("billCount", new JsonPrimitive(contracts)));
            return board;
        });
        // 应收款: 客户欠款 = 种子欠款 + 销售单未收 - 收款单, 只列有欠款的客户
        actions.put("getFinanceConsumerAccounts", r -> {
            List<JsonObject> rows = new ArrayList<>();
            double total = 0;
            for (JsonElement e : arr("customers")) {
                JsonObject c = e.getAsJsonObject();
                double debt = debt(c);
                if (debt != 0 && str(c, "name").contains(r.s("queryText")) && match(c, "id", r.s("settleConsumerId"))) {
                    JsonObject o = new JsonObject();
                    o.add("consumerId", c.get("id"));
                    o.add("name", c.get("name"));
                    o.add("debtAmount", money(debt));
                    rows.add(o);
                    total += debt;
                }
            }
            int size = r.i("rows", rows.size());
            JsonObject o = page(toArray(rows), (r.i("page", 1) - 1) * size, size);
            o.add("footer", toArray(one("debtAmount", money(total))));
            return o;
        });
        // 外勤轨迹: 各业务员当天 (visitDate) 拜访的客户数
        actions.put("getAllSalesManVisitInfo", r -> {
            String d = r.s("visitDate").isEmpty() ? day(now()) : day(r.s("visitDate"));
            JsonArray users = new JsonArray();
            for (JsonObject s : staff()) {
                Set<String> seen = new HashSet<>();
                int exceptions = 0;
                for (JsonElement e : arr("visits")) {
                    JsonObject v = e.getAsJsonObject();
                    if (str(v, "userId").equals(str(s, "id")) && day(first(v, "signinTime", "createTime")).equals(d)) {
                        seen.add(str(v, "consumerId"));
                        // 签到异常: 签到处离客户超过 1500 米 (app 签到页的正常范围)
                        exceptions += num(v, "signInDistance") > 1500 ? 1 : 0;
                    }
                }
                // 久未拜访: 近七天没有拜访过的客户
                Set<String> week = new HashSet<>();
                String since = day(fmt(new Date(System.currentTimeMillis() - 6 * 86400000L)));
                for (JsonElement e : arr("visits")) {
                    JsonObject v = e.getAsJsonObject();
                    if (str(v, "userId").equals(str(s, "id")) && day(first(v, "signinTime", "createTime")).compareTo(since) >= 0) {
                        week.add(str(v, "consumerId"));
                    }
                }
                JsonObject u = s.deepCopy();
                u.addProperty("notVisitConsumerCountInSomeDay", arr("customers").size() - week.size());
                u.addProperty("userRealname", str(s, "name"));
                u.addProperty("userType", "业务员");
                u.addProperty("visitConsumerCount", seen.size());
                u.addProperty("signInExceptionCount", exceptions);
                users.add(u);
            }
            return one("userList", users);
        });
        // 客户活跃度: 距最近一次拜访 (没拜访过则距建档) 的天数, 久未拜访的在前
        actions.put("getConsumerActive", r -> {
            List<JsonObject> rows = new ArrayList<>();
            long today = java.time.LocalDate.now().toEpochDay();
            for (JsonElement e : arr("customers")) {
                JsonObject c = e.getAsJsonObject();
                String last = day(str(c, "createTime"));
                for (JsonElement x : arr("visits")) {
                    String d = day(first(x.getAsJsonObject(), "signinTime", "createTime"));
                    if (str(x.getAsJsonObject(), "consumerId").equals(str(c, "id")) && d.compareTo(last) > 0) {
                        last = d;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("consumerName", str(c, "name"));
                o.addProperty("unvisitdays", today - java.time.LocalDate.parse(last.isEmpty() ? day(now()) : last).toEpochDay());
                rows.add(o);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> num(o, "unvisitdays")).reversed());
            return page(toArray(rows), r.i("offsets", 0), r.i("tops", rows.size()));
        });

        // 收款对账: 销售/退货/收款/预收/订货/费用单据的收款, 已交账 (collectState) 与未交账; 交账与交账记录
        actions.put("getTodaySummary", r -> {
            Map<String, Double> sums = new LinkedHashMap<>();
            for (JsonObject b : summaryBills(r, -1)) {
                String kind = SUMMARY_KINDS.get((int) num(b, "type"));
                String state = b.has("collectState") && b.get("collectState").getAsBoolean() ? "Deal" : "Undeal";
                double v = paid(b);
                sums.merge("lable_" + kind + state + "Amount", v, Double::sum);
                sums.merge("lable_total" + state + "Amount", "return".equals(kind) || "expend".equals(kind) ? -v : v, Double::sum);
            }
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, Double> e : sums.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", e.getKey());
                o.add("amount", money(e.getValue()));
                rows.add(o);
            }
            return one("rows", rows);
        });
        // 日结打印前: 要打印的明细条数 (对账单据和销售/退货/赠送商品行)
        actions.put("getTodaySummaryDetailCount", r -> {
            int n = summaryBills(r, -1).size();
            for (String k : new String[]{"XSSP", "THSP", "ZSSP"}) {
                Req q = new Req();
                q.p = r.p.deepCopy();
                q.p.addProperty("type", k);
                n += summaryGoods(q).getAsJsonArray("rows").size();
            }
            return new JsonPrimitive(n);
        });
        actions.put("getTodaySummaryDetail", r -> {
            if (Arrays.asList("XSSP", "THSP", "ZSSP").contains(r.s("type"))) {
                return summaryGoods(r);
            }
            JsonArray rows = new JsonArray();
            double total = 0;
            for (JsonObject b : summaryBills(r, "XSTHSK".equals(r.s("type")) ? 1 : SUMMARY_TYPES.getOrDefault(r.s("type"), -2))) {
                boolean back = num(b, "type") == 1;
                JsonObject o = new JsonObject();
                o.add("workOperId", b.get("workOperId"));
                o.add("billId", b.get("id"));
                o.add("billNo", b.get("billNo"));
                o.addProperty("name", str(b, "consumerName"));
                o.addProperty("workTime", billDay(b));
                o.addProperty("workTime1", first(b, "workTime", "operTime"));
                o.add("saleTotalAmount", money(back ? 0 : num(b, "totalAmount")));
                o.add("rejectedTotalAmount", money(back ? num(b, "totalAmount") : 0));
                o.add("nowPaidAmount", money(back ? -paid(b) : paid(b)));
                o.add("nowleftAmount", money(num(b, "totalAmount") - paid(b)));
                o.add("leftAmount", money(num(b, "totalAmount") - paid(b)));
                o.add("preOrderAmount", money(num(b, "preOrderAmount")));
                o.add("totalAmount", b.get("totalAmount"));
                o.add("payAmount", money(paid(b)));
                o.add("prepayAmount", money(num(b, "type") == 10 ? prepay(b) : paid(b)));
                o.add("paidAmount", money(paid(b)));
                o.add("prepayLeftAmount", money(num(b, "nowLeftAmount")));
                o.add("paidDebtTotalAmount", money(num(b, "totalAmount")));
                o.add("paidDebtPrepayAmount", money(num(b, "prepayAmount")));
                o.add("afterDiscountAmount", money(num(b, b.has("afterDiscountAmount") ? "afterDiscountAmount" : "totalAmount")));
                o.addProperty("collectState", b.has("collectState") && b.get("collectState").getAsBoolean());
                JsonObject order = find("bills", str(b, "orderBillId")); // 由订单开出的单据: 关联订单
                if (order != null) {
                    o.add("orderBillId", order.get("id"));
                    o.add("orderBillNo", order.get("billNo"));
                }
                rows.add(o);
                total += back ? -paid(b) : paid(b);
            }
            JsonObject o = one("rows", rows);
            for (String k : new String[]{"nowPaidAmount", "payAmount", "prepayAmount"}) {
                o.add(k, money(total));
            }
            return o;
        });
        actions.put("collectMoney", r -> {
            JsonObject c = r.entry();
            double amount = 0;
            for (JsonElement e : c.getAsJsonArray("bills")) {
                for (JsonElement x : arr("bills")) {
                    JsonObject b = x.getAsJsonObject();
                    if (str(b, "billNo").equals(str(e.getAsJsonObject(), "billNo"))) {
                        b.addProperty("collectState", true);
                        amount += num(b, "type") == 1 || num(b, "type") == 5 ? -paid(b) : paid(b);
                    }
                }
            }
            c.add("amount", money(amount));
            c.addProperty("workOperName", str(user(), "realname"));
            return upsert("collections", c);
        });
        // 交账记录: 按交账日期分组, 及合计和各次交账的单据
        actions.put("getCollectMoneyHistory", r -> {
            Req range = new Req();
            range.p.addProperty("dateType", r.s("type"));
            range.p.add("dateStart", r.p.get("dateStart"));
            range.p.add("dateEnd", r.p.get("dateEnd"));
            String d = day(fmt(new Date(System.currentTimeMillis() - ("y".equals(r.s("type")) ? 86400000L : 0))));
            JsonObject o = new JsonObject(), bills = new JsonObject();
            double total = 0;
            int seq = 0;
            for (JsonElement e : arr("collections")) {
                JsonObject c = e.getAsJsonObject();
                String when = day(str(c, "createTime"));
                boolean in = "o".equals(r.s("type")) ? inRange(when, range) : when.equals(d);
                if (!in || !match(c, "workOperId", r.s("workOperId"))) {
                    continue;
                }
                JsonObject h = new JsonObject();
                h.addProperty("dateSort", Integer.parseInt(when.replace("-", "")));
                h.addProperty("collectDate", when);
                h.add("paidAmount", c.get("amount"));
                h.add("workOperId", c.get("workOperId"));
                h.add("workTime", c.get("createTime"));
                h.addProperty("collectSeq", ++seq);
                h.add("workOperName", c.get("workOperName"));
                if (!o.has(when)) {
                    o.add(when, new JsonArray());
                }
                o.getAsJsonArray(when).add(h);
                bills.add(str(c, "id"), c.get("bills"));
                total += num(c, "amount");
            }
            o.add("totalPaidAmount", money(total));
            o.add("billListMap", bills);
            return o;
        });
        // 撤销交账: workTime 为一次交账 (交账时间), 为空时为该业务员当天/昨天/所选日期 (type t/y/o) 的全部交账;
        // 带 billList 时只撤下其中这些单据, 交账金额随之减少, 单据都撤下的交账删去; 撤下的单据回到未交账
        actions.put("revokeSubmission", r -> {
            String d = day(fmt(new Date(System.currentTimeMillis() - ("y".equals(r.s("type")) ? 86400000L : 0))));
            Req range = new Req();
            range.p.add("dateStart", r.p.get("dateStart"));
            range.p.add("dateEnd", r.p.get("dateEnd"));
            Set<String> only = new HashSet<>();
            for (JsonElement e : r.p.has("billList") && r.p.get("billList").isJsonArray() ? r.p.getAsJsonArray("billList") : new JsonArray()) {
                only.add(str(e.getAsJsonObject(), "billNo"));
            }
            int revoked = 0;
            for (JsonElement e : arr("collections").deepCopy()) {
                JsonObject c = find("collections", str(e.getAsJsonObject(), "id"));
                String when = day(str(c, "createTime"));
                if (!str(c, "workOperId").equals(r.s("workOperId")) || !(r.s("workTime").isEmpty()
                        ? ("o".equals(r.s("type")) ? inRange(when, range) : when.equals(d)) : str(c, "createTime").equals(r.s("workTime")))) {
                    continue;
                }
                JsonArray kept = new JsonArray();
                double amount = 0;
                for (JsonElement x : c.getAsJsonArray("bills")) {
                    String no = str(x.getAsJsonObject(), "billNo");
                    for (JsonElement y : arr("bills")) {
                        JsonObject b = y.getAsJsonObject();
                        if (!no.equals(str(b, "billNo"))) {
                            continue;
                        }
                        if (only.isEmpty() || only.contains(no)) {
                            b.addProperty("collectState", false);
                            revoked++;
                        } else {
                            kept.add(x);
                            amount += num(b, "type") == 1 || num(b, "type") == 5 ? -paid(b) : paid(b);
                        }
                    }
                }
                c.add("bills", kept);
                c.add("amount", money(amount));
                if (kept.size() == 0) {
                    arr("collections").remove(c);
                }
            }
            if (revoked == 0) {
                throw new Fail("", "没有可撤销的交账");
            }
            save();
            return null;
        });
        // 一次交账的单据: 按单据类型代码分组, 及交账金额
        actions.put("getCollectDetail", r -> {
            JsonObject o = new JsonObject();
            for (JsonElement e : arr("collections")) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "workOperId").equals(r.s("workOperId")) || !str(c, "createTime").equals(r.s("workTime"))) {
                    continue;
                }
                for (JsonElement x : c.getAsJsonArray("bills")) {
                    for (JsonElement y : arr("bills")) {
                        JsonObject b = y.getAsJsonObject();
                        if (!str(b, "billNo").equals(str(x.getAsJsonObject(), "billNo"))) {
                            continue;
                        }
                        boolean back = num(b, "type") == 1;
                        JsonObject row = new JsonObject();
                        row.add("billId", b.get("id"));
                        row.add("billNo", b.get("billNo"));
                        row.addProperty("name", str(b, "consumerName"));
                        row.addProperty("workTime", first(b, "workTime", "operTime"));
                        row.add("totalAmount", money(num(b, "totalAmount")));
                        row.add("saleTotalAmount", money(back ? 0 : num(b, "totalAmount")));
                        row.add("rejectedTotalAmount", money(back ? num(b, "totalAmount") : 0));
                        row.add("nowPaidAmount", money(back ? -paid(b) : paid(b)));
                        row.add("nowleftAmount", money(num(b, "totalAmount") - paid(b)));
                        row.add("payAmount", money(paid(b)));
                        row.add("prepayAmount", money(paid(b)));
                        String code = code(b);
                        if (!o.has(code)) {
                            o.add(code, new JsonArray());
                        }
                        o.getAsJsonArray(code).add(row);
                    }
                }
                o.add("totalPaidAmount", c.get("amount"));
            }
            return o;
        });
        actions.put("getGroupList", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr("groups")) {
                if (str(e.getAsJsonObject(), "name").contains(r.s("queryText"))) {
                    rows.add(e);
                }
            }
            return page(rows, 0, rows.size());
        });
        actions.put("getAreaList", r -> one("rows", arr("areas")));
        // 客户的订货商品: 订货单 (DH) 的明细, 剩余 (基本单位) = 订货数量 - 带该明细 id (preOrderBillDetailId) 开出的数量, 及它按单位的文本
        actions.put("getConsumerPreOrder", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                for (JsonObject d : "DH".equals(code(b)) && r.s("consumerId").equals(str(b, "consumerId")) ? details(b) : new ArrayList<JsonObject>()) {
                    double used = 0;
                    for (JsonElement s2 : arr("bills")) {
                        for (JsonObject sd : details(s2.getAsJsonObject())) {
                            used += str(d, "id").equals(str(sd, "preOrderBillDetailId")) ? num(sd, "quantity") * Math.max(1, num(sd, "currUnitFactor")) : 0;
                        }
                    }
                    JsonObject o = find("goods", str(d, "goodsId")).deepCopy();
                    for (Map.Entry<String, JsonElement> k : d.entrySet()) {
                        o.add(k.getKey(), k.getValue());
                    }
                    o.add("preOrderBillId", b.get("id"));
                    o.addProperty("preOrderBillNo", str(b, "billNo"));
                    o.add("preOrderBillDetailId", d.get("id"));
                    o.add("consumerId", b.get("consumerId"));
                    o.add("totalQuantity", d.get("quantity"));
                    double ordered = num(d, "quantity") * Math.max(1, num(d, "currUnitFactor"));
                    o.add("leftQuantity", money(ordered - used));
                    o.addProperty("displayLeftQuantity", unitText(find("goods", str(d, "goodsId")), ordered - used));
                    double price = num(d, "realPrice") / Math.max(1, num(d, "currUnitFactor"));
                    o.add("price", money(price));
                    o.add("midPrice", money(price * num(o, "midUnitFactor")));
                    o.add("pkgPrice", money(price * num(o, "unitFactor")));
                    if (ordered > used) {
                        out.add(o);
                    }
                }
            }
            return out;
        });
        // 销售单/订单 (打印时) 所用订货的剩余: 单据中按订货明细开出的行, 那些订货明细还剩的 (同上); 作为 JSON 文本返回
        for (String a : new String[]{"getSaleLeftBackQuantity", "getSaleOrderLeftBackQuantity"}) {
            actions.put(a, r -> {
                JsonObject b = byId("bills", r.s("billId"));
                Req q = new Req();
                q.p.addProperty("consumerId", str(b, "consumerId"));
                JsonArray out = new JsonArray();
                for (JsonElement e : actions.get("getConsumerPreOrder").run(q).getAsJsonArray()) {
                    for (JsonObject d : details(b)) {
                        if (str(d, "preOrderBillDetailId").equals(str(e.getAsJsonObject(), "preOrderBillDetailId")) && !out.contains(e)) {
                            out.add(e);
                        }
                    }
                }
                return new JsonPrimitive(out.toString());
            });
        }
        // 客户等级 (种子 levels), 按名称查
        actions.put("getConsumerGradeGradeList", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr("levels")) {
                if (str(e.getAsJsonObject(), "name").contains(r.s("queryText"))) {
                    rows.add(e);
                }
            }
            return page(rows, 0, rows.size());
        });
        // 品牌: 商品档案里的品牌 (state 0 启用), 按名称查
        actions.put("getBrandList", r -> {
            Map<String, JsonObject> brands = new LinkedHashMap<>();
            for (JsonElement e : arr("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (g.has("brand") && g.get("brand").isJsonObject() && str(g.getAsJsonObject("brand"), "name").contains(r.s("queryText"))) {
                    JsonObject b = g.getAsJsonObject("brand").deepCopy();
                    b.addProperty("state", 0);
                    brands.put(str(b, "id"), b);
                }
            }
            return one("rows", toArray(new ArrayList<>(brands.values())));
        });
        // 商品档案: 分类树, 字典 (单位等, 种子 goodsTypes, dicts), 条码查重
        actions.put("getGoodsTypeList", r -> arr("goodsTypes"));
        actions.put("getDictList", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr("dicts")) {
                JsonObject d = e.getAsJsonObject();
                if (match(d, "dicttype", r.s("dicttype")) && str(d, "dictvalue").contains(r.s("queryText"))) {
                    rows.add(d);
                }
            }
            return rows;
        });
        actions.put("checkGoodsBarcode", r -> {
            JsonObject g = r.entry();
            for (JsonElement e : arr("goods")) {
                JsonObject o = e.getAsJsonObject();
                for (String k : new String[]{"baseBarcode", "pkgBarcode", "midBarcode"}) {
                    if (!str(g, k).isEmpty() && !str(o, "id").equals(str(g, "id"))
                            && (str(g, k).equals(str(o, "baseBarcode")) || str(g, k).equals(str(o, "pkgBarcode")) || str(g, k).equals(str(o, "midBarcode")))) {
                        return new JsonPrimitive("条码" + str(g, k) + "与商品【" + str(o, "name") + "】重复");
                    }
                }
            }
            return new JsonPrimitive("是否保存商品【" + str(g, "name") + "】?");
        });
        // 客户流失预警详情: 预警消息 (extendData 的 msgid) 发出时, 上次成交已在 30 天以前的客户; rvalue 为距上次成交的天数
        actions.put("getRfmAlarmDetail", r -> {
            String at = now();
            for (JsonElement e : arr("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "extendData").startsWith("{")
                        && str(JsonParser.parseString(str(m, "extendData")).getAsJsonObject(), "msgid").equals(r.s("msgId"))) {
                    at = str(m, "createTime");
                }
            }
            long day = java.time.LocalDate.parse(day(at)).toEpochDay();
            JsonArray out = new JsonArray();
            for (JsonElement c : arr("customers")) {
                String id = str(c.getAsJsonObject(), "id"), sale = "", visit = "";
                for (JsonElement e : arr("bills")) {
                    JsonObject b = e.getAsJsonObject();
                    if (str(b, "consumerId").equals(id) && num(b, "type") == 0 && num(b, "redFlag") != 1 && billDay(b).compareTo(sale) > 0) {
                        sale = billDay(b);
                    }
                }
                for (JsonElement e : arr("visits")) {
                    String vd = day(first(e.getAsJsonObject(), "signinTime", "createTime"));
                    visit = str(e.getAsJsonObject(), "consumerId").equals(id) && vd.compareTo(visit) > 0 ? vd : visit;
                }
                if (!sale.isEmpty() && day - java.time.LocalDate.parse(sale).toEpochDay() >= 30) {
                    JsonObject o = new JsonObject();
                    o.addProperty("consumerName", str(c.getAsJsonObject(), "name"));
                    o.addProperty("lastVisit", visit);
                    o.addProperty("rvalue", String.valueOf(day - java.time.LocalDate.parse(sale).toEpochDay()));
                    out.add(o);
                }
            }
            return out;
        });
        // 库存预警详情: 当前库存低于警戒水位 (种子 stocks 的 warnQuantity) 的商品
        actions.put("getMessagestockwarnList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : stock()) {
                JsonObject s = e.getAsJsonObject(), g = find("goods", str(s, "goodsId"));
                double warn = 0;
                for (JsonElement x : arr("stocks")) {
                    JsonObject w = x.getAsJsonObject();
                    warn = str(w, "goodsId").equals(str(s, "goodsId")) && str(w, "warehouseId").equals(str(s, "warehouseId")) ? num(w, "warnQuantity") : warn;
                }
                if (g != null && num(s, "availableQuantity") < warn) {
                    JsonObject o = new JsonObject();
                    o.addProperty("warehouseName", str(find("warehouses", str(s, "warehouseId")), "name"));
                    o.addProperty("goodsName", str(g, "name"));
                    o.addProperty("warnnums", (long) warn);
                    o.addProperty("curstores", (long) num(s, "availableQuantity"));
                    o.addProperty("warnnumsStr", unitText(g, warn));
                    o.addProperty("curstoresStr", unitText(g, num(s, "availableQuantity")));
                    out.add(o);
                }
            }
            return one("msgList", out);
        });
        // 同步时取的消息: lastTime 以后发出的消息 (messages); 库存预警 (分类 8, alarmType 2) 和客户流失预警 (分类 10, alarmType 3)
        // 是预警消息, uuid 为 extendData 的 msgid; 其余分类的是资讯; lasttime 为这次的时间
        for (String name : new String[]{"getAlarmMessage", "getNewsInfoMessage"}) {
            actions.put(name, r -> {
                JsonArray list = new JsonArray();
                for (JsonElement e : arr("messages")) {
                    JsonObject m = e.getAsJsonObject(), o = new JsonObject();
                    int type = num(m, "categoryId") == 8 ? 2 : num(m, "categoryId") == 10 ? 3 : 0;
                    if ((type > 0) != name.equals("getAlarmMessage") || str(m, "createTime").compareTo(r.s("lastTime")) < 0) {
                        continue;
                    }
                    o.add("id", m.get("id"));
                    o.addProperty("title", str(m, "title"));
                    o.addProperty("content", str(m, "longTxt"));
                    o.addProperty("createTime", str(m, "createTime"));
                    if (type > 0) {
                        o.addProperty("alarmType", type);
                        o.addProperty("curDate", str(m, "createTime"));
                        o.addProperty("uuid", str(m, "extendData").startsWith("{") ? str(JsonParser.parseString(str(m, "extendData")).getAsJsonObject(), "msgid") : "");
                    } else {
                        o.addProperty("shrotContent", str(m, "subTitle"));
                        o.addProperty("url", str(m, "url"));
                        o.addProperty("minImg", str(m, "coverPhoto"));
                        o.addProperty("updateTime", str(m, "createTime"));
                    }
                    list.add(o);
                }
                JsonObject o = one("msgList", list);
                o.addProperty("lasttime", now());
                return o;
            });
        }
        // 小程序身份码: 二维码里的客户页面地址
        actions.put("getWeChatQrCode", r -> new JsonPrimitive("pages/consumer/index?cid=" + str(user(), "cid")
                + "&consumerId=" + str(byId("customers", r.s("consumerId")), "id")));
        actions.put("checkCustomerPhoneNumber", r -> {
            JsonObject q = r.entry();
            for (JsonElement e : arr("customers")) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "id").equals(str(q, "id")) && str(c, "contactTel").equals(str(q, "contactTel"))) {
                    return new JsonPrimitive("电话已被客户【" + str(c, "name") + "】使用, 是否继续保存?");
                }
            }
            return new JsonPrimitive("");
        });
        // 能否修改客户: 用户的权限中有客户档案 (64) 且在用
        actions.put("getEditConsumerRight", r -> {
            for (JsonElement e : arr("rights")) {
                JsonObject x = e.isJsonObject() ? e.getAsJsonObject() : one("id", e);
                if (str(x, "id").equals("64") && !str(x, "used").equals("false")) {
                    return one("editConsumerRight", new JsonPrimitive(1));
                }
            }
            return one("editConsumerRight", new JsonPrimitive(0));
        });
    }

    /** 拜访任务及其按今天算出的状态 (取消的仍为 4); 有带明细 id (visitTaskDetailId) 的拜访记录的客户为已拜访 */
    private JsonObject visitTask(JsonObject t) {
        JsonObject o = t.deepCopy();
        String today = day(now());
        o.addProperty("state", t.has("expirationTime") ? (int) num(t, "state")
                : today.compareTo(day(str(t, "startTime"))) < 0 ? 1 : today.compareTo(day(str(t, "endTime"))) > 0 ? 3 : 2);
        for (JsonElement d : o.has("detailList") ? o.getAsJsonArray("detailList") : new JsonArray()) {
            for (JsonElement v : arr("visits")) {
                if (str(v.getAsJsonObject(), "visitTaskDetailId").equals(str(d.getAsJsonObject(), "id"))) {
                    d.getAsJsonObject().addProperty("state", 1);
                    d.getAsJsonObject().add("visitRecordId", v.getAsJsonObject().get("id"));
                }
            }
        }
        return o;
    }

    /** 签到日期在期间内的拜访记录 */
    private List<JsonObject> visits(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("visits")) {
            if (inRange(day(first(e.getAsJsonObject(), "signinTime", "createTime")), r)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** 收款对账的单据类型 -> 名称 (与 app 的 lable_*Amount 对应) */
    private static final Map<Integer, String> SUMMARY_KINDS = new HashMap<>();
    /** 对账明细的类型代码 -> 单据类型 */
    private static final Map<String, Integer> SUMMARY_TYPES = new HashMap<>();

    static {
        String[] kinds = {"0:sale", "1:return", "3:debt", "10:paidform", "7:orderpay", "5:expend"};
        for (String k : kinds) {
            SUMMARY_KINDS.put(Integer.valueOf(k.split(":")[0]), k.split(":")[1]);
        }
        SUMMARY_TYPES.put("SQK", 3);
        SUMMARY_TYPES.put("YSK", 10);
        SUMMARY_TYPES.put("SDHK", 7);
        SUMMARY_TYPES.put("FYZC", 5);
    }

    /** 拜访上传的分组照片 groupPics [{groupId, picList}]: 组名取自拜访任务 (visitTaskId) 的 groupList [{id, groupName}], 照片为下载地址 */
    private JsonArray visitGroups(JsonObject v) {
        JsonObject task = find("visitTasks", str(v, "visitTaskId"));
        JsonArray out = new JsonArray();
        for (JsonElement e : v.has("groupPics") && v.get("groupPics").isJsonArray() ? v.getAsJsonArray("groupPics") : new JsonArray()) {
            JsonObject g = e.getAsJsonObject(), o = new JsonObject();
            String name = "";
            for (JsonElement x : task != null && task.has("groupList") ? task.getAsJsonArray("groupList") : new JsonArray()) {
                name = str(x.getAsJsonObject(), "id").equals(str(g, "groupId")) ? str(x.getAsJsonObject(), "groupName") : name;
            }
            o.addProperty("groupId", str(g, "groupId"));
            o.addProperty("groupName", name);
            JsonArray pics = new JsonArray();
            for (JsonElement p : g.has("picList") ? g.getAsJsonArray("picList") : new JsonArray()) {
                pics.add(picture(p.getAsString()));
            }
            o.add("pics", pics);
            out.add(o);
        }
        return out;
    }

    /** 一张上传的照片: 原图和缩略图都是它的下载地址 */
    private JsonObject picture(String imgId) {
        JsonObject o = one("originalUrl", new JsonPrimitive(fileUrl(imgId)));
        o.addProperty("thumbnailUrl", fileUrl(imgId));
        return o;
    }

    /** 客户的欠款 (应收款): 种子的 debtAmount 加上销售单未收的, 减去收款单收的 */
    private double debt(JsonObject c) {
        double debt = num(c, "debtAmount");
        for (JsonElement x : arr("bills")) {
            JsonObject b = x.getAsJsonObject();
            if (str(b, "consumerId").equals(str(c, "id"))) {
                int type = (int) num(b, "type");
                debt += type == 0 ? num(b, "totalAmount") - paid(b) : type == 3 ? -num(b, "totalAmount") : 0;
            }
        }
        return debt;
    }

    /** 单据收到(或付出)的钱 */
    private static double paid(JsonObject b) {
        if (num(b, "type") == 10 && !b.has("nowPaidAmount")) {
            // 预收款单: 预收金额减去优惠和欠下的
            return prepay(b) - num(b, "discountAmount") - num(b, "nowLeftAmount");
        }
        return num(b, b.has("nowPaidAmount") ? "nowPaidAmount" : "totalAmount");
    }

    /**
     * 对账的单据: dateType t 今天, y 昨天, w 全部未交账, o 按 dateStart/dateEnd; 业务员 workOperId;
     * type -1 全部对账类型, 1 销售和退货, 其它为该单据类型
     */
    private List<JsonObject> summaryBills(Req r, int type) {
        Req range = new Req();
        String dateType = r.s("dateType");
        String d = day(fmt(new Date(System.currentTimeMillis() - ("y".equals(dateType) ? 86400000L : 0))));
        if ("o".equals(dateType)) {
            range.p.add("dateStart", r.p.get("dateStart"));
            range.p.add("dateEnd", r.p.get("dateEnd"));
        } else if (!"w".equals(dateType)) {
            range.p.addProperty("dateStart", d);
            range.p.addProperty("dateEnd", d);
        }
        range.p.add("workOperId", r.p.get("workOperId"));
        return bills(range, b -> SUMMARY_KINDS.containsKey((int) num(b, "type"))
                && (type == -1 || num(b, "type") == type || (type == 1 && num(b, "type") == 0))
                && !("w".equals(dateType) && b.has("collectState") && b.get("collectState").getAsBoolean()));
    }

    /**
     * 对账的商品: XSSP 销售单中有金额的商品行, ZSSP 其中金额为 0 的 (赠送), THSP 退货单和销售单中退回的行;
     * 按商品合计数量和金额, summary 为各单位的合计数量
     */
    private JsonObject summaryGoods(Req r) {
        String kind = r.s("type");
        Map<String, double[]> byGoods = new LinkedHashMap<>();
        Map<String, Boolean> collected = new HashMap<>();
        for (JsonObject b : summaryBills(r, 1)) {
            for (JsonObject d : details(b)) {
                boolean back = num(b, "type") == 1 || back(d);
                boolean given = !back && num(d, "subAmount") == 0;
                if (kind.equals(back ? "THSP" : given ? "ZSSP" : "XSSP")) {
                    double[] v = byGoods.computeIfAbsent(str(d, "goodsId"), k -> new double[2]);
                    v[0] += baseQty(d);
                    v[1] += Math.abs(num(d, "subAmount"));
                    collected.merge(str(d, "goodsId"), b.has("collectState") && b.get("collectState").getAsBoolean(), Boolean::logicalAnd);
                }
            }
        }
        JsonArray rows = new JsonArray();
        Map<String, Double> units = new LinkedHashMap<>();
        double total = 0;
        for (Map.Entry<String, double[]> e : byGoods.entrySet()) {
            JsonObject g = find("goods", e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("goodsName", str(g, "name"));
            o.addProperty("quantity", unitText(g, e.getValue()[0]));
            o.add("subAmount", money(e.getValue()[1]));
            o.addProperty("typeName", g != null && g.has("type") && g.get("type").isJsonObject() ? str(g.getAsJsonObject("type"), "name") : "");
            o.addProperty("collectState", collected.get(e.getKey()));
            rows.add(o);
            total += e.getValue()[1];
            double factor = num(g, "unitFactor") > 1 ? num(g, "unitFactor") : 1;
            if (factor > 1 && e.getValue()[0] >= factor) {
                units.merge(str(g, "pkgUnitName"), (double) (long) (e.getValue()[0] / factor), Double::sum);
            }
            if (e.getValue()[0] % factor != 0) {
                units.merge(str(g, "baseUnitName"), e.getValue()[0] % factor, Double::sum);
            }
        }
        StringBuilder summary = new StringBuilder();
        units.forEach((unit, q) -> summary.append(plain(q)).append(unit));
        JsonObject o = one("rows", rows);
        o.add("subAmount", money(total));
        o.addProperty("summary", summary.toString());
        return o;
    }

    /** 订单报表的行: 汇总行的字段换成订单报表的字段名 */
    private static JsonArray orderRows(JsonArray rows, String name, String net, String sale, String back) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject x = e.getAsJsonObject(), o = new JsonObject();
            o.add(name, x.get("name"));
            o.addProperty("orderNetSales", plain(num(x, "pkgCount")));
            o.add(net, x.get("amount"));
            o.add(sale, x.get("saleTotalAmount"));
            o.add(back, x.get("rejectedTotalAmount"));
            out.add(o);
        }
        return out;
    }

    /** 全部数据的一份请求 (去掉分页) */
    private static Req unpaged(Req r) {
        Req all = new Req();
        all.p = r.p.deepCopy();
        all.p.remove("tops");
        all.p.remove("offsets");
        return all;
    }

    /** 滞销: 全部商品按期间内净销量升序, 没有卖出的商品销量为 0 */
    private JsonObject unsold(Req r) {
        JsonObject sold = report(unpaged(r), "goods");
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonElement e : sold.getAsJsonArray("rows")) {
            byId.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (str(g, "name").contains(r.s("queryText"))) {
                JsonObject row = byId.get(str(g, "id"));
                rows.add(row != null ? row : row(str(g, "id"), str(g, "name"), new double[4], 0, 0));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> num(o, "pkgCount")));
        JsonObject o = page(toArray(rows), r.i("offsets", 0), r.i("tops", rows.size()));
        o.add("footer", sold.get("footer"));
        return o;
    }

    /** 商品利润: 净销售额减去按进价算的成本 (基本单位数量 x basePurchase) */
    private JsonObject profit(Req r) {
        JsonObject sold = report(unpaged(r), "goods");
        List<JsonObject> rows = new ArrayList<>();
        double qty = 0, amount = 0, profit = 0;
        for (JsonElement e : sold.getAsJsonArray("rows")) {
            JsonObject x = e.getAsJsonObject(), g = find("goods", str(x, "id")), o = new JsonObject();
            double q = num(x, "pkgCount"), p = num(x, "amount") - q * num(g, "basePurchase");
            o.addProperty("goodsName", str(x, "name"));
            o.addProperty("quantityName", g == null ? plain(q) : unitText(g, q));
            o.add("subAmount", x.get("amount"));
            o.add("profit", money(p));
            rows.add(o);
            qty += q;
            amount += num(x, "amount");
            profit += p;
        }
        rows.sort(Comparator.comparing((JsonObject o) -> num(o, "profit")).reversed());
        JsonObject o = page(toArray(rows), r.i("offsets", 0), r.i("tops", rows.size()));
        JsonObject foot = new JsonObject();
        foot.addProperty("quantityName", plain(qty));
        foot.add("subAmount", money(amount));
        foot.add("profit", money(profit));
        o.add("footer", toArray(foot));
        return o;
    }

    /** 新增客户: 按建档日期分组; head 为期间合计与昨日新增 */
    private JsonObject newConsumers(Req r) {
        Map<String, Integer> byDay = new java.util.TreeMap<>();
        int yesterdayCount = 0;
        String yesterday = day(fmt(new Date(System.currentTimeMillis() - 86400000L)));
        for (JsonElement e : arr("customers")) {
            String d = day(str(e.getAsJsonObject(), "createTime"));
            if (!d.isEmpty() && inRange(d, r)) {
                byDay.merge(d, 1, Integer::sum);
            }
            yesterdayCount += d.equals(yesterday) ? 1 : 0;
        }
        JsonArray rows = new JsonArray();
        int total = 0;
        for (Map.Entry<String, Integer> e : byDay.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", e.getKey());
            o.addProperty("count", e.getValue());
            o.addProperty("dateStart", e.getKey());
            o.addProperty("dateEnd", e.getKey());
            rows.add(o);
            total += e.getValue();
        }
        JsonArray head = new JsonArray();
        for (Object[] h : new Object[][]{{"合计", total}, {"昨日", yesterdayCount}}) {
            JsonObject o = new JsonObject();
            o.addProperty("name", (String) h[0]);
            o.addProperty("count", (Integer) h[1]);
            head.add(o);
        }
        JsonObject o = one("rows", rows);
        o.add("head", head);
        return o;
    }

    private void sync(String name, String coll) {
        // 替身里没有删除基础数据的动作, 删除列表总是空的
        actions.put("get" + name + "SyncDeleteData", r -> one("deleteList", new JsonArray()));
        actions.put("get" + name + "SyncUpdateDataCount", r -> new JsonPrimitive(changed(coll, r).size()));
        actions.put("get" + name + "SyncUpdateData", r -> {
            int rows = r.i("rows", 5000);
            JsonArray list = page(changed(coll, r), (r.i("page", 1) - 1) * rows, rows).getAsJsonArray("rows");
            return one("updateList", list);
        });
    }

    private JsonArray changed(String coll, Req r) {
        String last = r.s("lastTime");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(coll)) {
            if (str(e.getAsJsonObject(), "updateTime").compareTo(last) >= 0) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonObject user() {
        return obj("user");
    }

    private String token(String kind) {
        return md5(kind + str(user(), "uid") + pwdMd5);
    }

    private void useVerCode(String user, String code) {
        JsonObject codes = obj("verCodes");
        if (code.isEmpty() || !code.equals(str(codes, user))) {
            throw new Fail("", "验证码错误");
        }
        codes.remove(user);
        save();
    }

    private JsonObject userInfo() {
        JsonObject u = user().deepCopy();
        u.addProperty("safetoken", token("safetoken"));
        u.addProperty("accessToken", token("accessToken"));
        u.addProperty("globalToken", token("globalToken"));
        u.addProperty("token", token("token")); // 扫码登录网页端的签名密钥
        u.add("warehouse", arr("warehouses"));
        return u;
    }

    /** 业务员到某天 (含) 为止最近一次拜访该客户的签到时间, 没有则为空 */
    private String lastVisit(String consumerId, String userId, String d) {
        String last = "";
        for (JsonElement e : arr("visits")) {
            JsonObject v = e.getAsJsonObject();
            String t = first(v, "signinTime", "createTime");
            if (str(v, "consumerId").equals(consumerId) && str(v, "userId").equals(userId)
                    && day(t).compareTo(d) <= 0 && t.compareTo(last) > 0) {
                last = t;
            }
        }
        return last;
    }

    /** 推单已由客户下单: 记下下单的订单 */
    private JsonObject ordered(JsonObject push, JsonObject order) {
        push.addProperty("state", 2);
        push.add("orderBillId", order.get("id"));
        save();
        return order;
    }

    /** 收款账户: 种子中第一个启用的银行账户 */
    private JsonObject collectionAccount() {
        for (JsonElement e : arr("accounts")) {
            if ("b".equals(str(e.getAsJsonObject(), "type")) && num(e.getAsJsonObject(), "state") == 0) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("", "未设置收款账户");
    }

    /** 新的收钱码: 单据 (可为 null), 客户, 收款人, 收款账户; 码的内容是带这些参数的收款地址 */
    private JsonObject collectionCode(JsonObject bill, String consumerId, String workOperId) {
        JsonObject account = collectionAccount();
        JsonObject c = find("customers", consumerId);
        JsonObject man = null;
        for (JsonObject s : staff()) {
            man = str(s, "id").equals(workOperId.isEmpty() ? str(user(), "uid") : workOperId) ? s : man;
        }
        JsonObject code = new JsonObject();
        code.addProperty("ordToken", "ORD" + (++nextId));
        if (bill != null) {
            code.add("billId", bill.get("id"));
            code.addProperty("billNo", str(bill, "billNo"));
            code.add("amount", money(num(bill, "totalAmount")));
        }
        code.addProperty("consumerId", str(c, "id"));
        code.addProperty("consumerName", str(c, "name"));
        code.addProperty("workOperId", str(man, "id"));
        code.addProperty("workOperName", str(man, "name"));
        code.add("receiveAccountId", account.get("id"));
        code.addProperty("receiveAccountName", str(account, "name"));
        code.addProperty("qrcodeUrl", getUrl() + "/codePay?ordToken=" + str(code, "ordToken") + "&consumerId=" + str(c, "id")
                + "&workOperId=" + str(man, "id") + "&pd=" + str(account, "id") + (bill == null ? "" : "&bd=" + str(bill, "id") + "&mo=" + str(code, "amount")));
        code.addProperty("createTime", now());
        arr("collectionCodes").add(code);
        save();
        return code;
    }

    /** 单据的收钱码: 已生成的那张, 否则按单据的客户和业务员生成 */
    private JsonObject billCode(String billId) {
        JsonObject bill = byId("bills", billId);
        for (JsonElement e : arr("collectionCodes")) {
            if (billId.equals(str(e.getAsJsonObject(), "billId"))) {
                return e.getAsJsonObject();
            }
        }
        return collectionCode(bill, str(bill, "consumerId"), str(bill, "workOperId"));
    }

    private JsonObject byKey(String coll, String key, String value) {
        for (JsonElement e : arr(coll)) {
            if (!value.isEmpty() && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("", "数据不存在");
    }

    /** 收钱码的支付状态: state 1 / payState 2 已支付 (收款记录的金额、方式、时间、费率), 否则 state 0 / payState 1 */
    private JsonObject payState(JsonObject code) {
        JsonObject o = code.deepCopy();
        o.addProperty("state", 0);
        o.addProperty("payState", 1);
        for (JsonElement e : arr("codePayRecords")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "ordToken").equals(str(code, "ordToken"))) {
                double amt = num(p, "receivePrice");
                o.addProperty("state", 1);
                o.addProperty("payState", 2);
                o.add("amt", money(amt));
                o.addProperty("payType", num(p, "payType") == 2 ? "ALIPAY" : "WECHAT");
                o.addProperty("payTime", str(p, "receiveTime").replaceAll("\\D", ""));
                o.add("recfeeAmtRate", money(amt == 0 ? 0 : (amt - num(p, "realReceivePrice")) * 100 / amt));
            }
        }
        return o;
    }

    /** 业务员: 登录用户和种子中的 salesmen */
    private List<JsonObject> staff() {
        List<JsonObject> list = new ArrayList<>();
        JsonObject me = new JsonObject();
        me.add("id", user().get("uid"));
        me.addProperty("name", str(user(), "realname"));
        me.addProperty("phone", str(user(), "phone"));
        list.add(me);
        for (JsonElement e : arr("salesmen")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject addBill(Req r, int type) {
        JsonObject b = r.entry();
        if (("addSaleBill".equals(r.action) || "addOrderSaleBill".equals(r.action)) && CODES.containsKey((int) num(b, "type"))) {
            type = (int) num(b, "type");
        }
        String uuid = str(b, "uuid");
        for (JsonElement e : arr("bills")) {
            if (!uuid.isEmpty() && uuid.equals(str(e.getAsJsonObject(), "uuid"))) {
                throw new Fail("100004", "单据已存在,请勿重复提交");
            }
        }
        b.remove("id"); // app 的本地主键, 服务器重新编号
        // 送货签收: 由未签收的订单开出的销售单 (不带订单转销售标记), 订单记为已签收
        JsonObject order = "addSaleBill".equals(r.action) && !r.p.has("orderToSaleFlag") ? find("bills", str(b, "orderBillId")) : null;
        if (order != null && num(order, "signState") == 0) {
            order.addProperty("signState", 1);
            order.addProperty("signTime", now());
        }
        b.addProperty("type", type);
        putIfAbsent(b, "billType", new JsonPrimitive(CODES.get(type))); // 调拨单等带着数字的 billType, 照原样保存
        putIfAbsent(b, "workOperId", user().get("uid"));
        putIfAbsent(b, "workOperName", new JsonPrimitive(str(user(), "realname")));
        putIfAbsent(b, "operTime", new JsonPrimitive(now()));
        if (type == 8) { // 费用合同: app 只发日期, 交单后以回的 currTime 为 operTime; 单据汇总的业务员和时间取 userName 和 operTime
            putIfAbsent(b, "userName", new JsonPrimitive(str(user(), "realname")));
            b.addProperty("operTime", now());
        }
        putIfAbsent(b, "approveFlag", new JsonPrimitive(0));
        for (JsonObject d : details(b)) {
            if (!d.has("id")) {
                d.addProperty("id", ++nextId);
            }
        }
        JsonObject saved = upsert("bills", b);
        if (str(saved, "billNo").isEmpty()) {
            saved.addProperty("billNo", CODES.get(type) + day(now()).replace("-", "") + saved.get("id").getAsString());
            save();
        }
        return saved;
    }

    /** 调拨单明细 (MoveBillDetail): 每个商品一行, 数量大于 0 的; 整箱时按箱, 否则按基本单位; typeChains 为逗号分隔的商品类别 */
    private JsonArray moveLines(Map<String, Double> qty, String typeChains) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Double> q : qty.entrySet()) {
            JsonObject g = find("goods", q.getKey());
            String chain = g == null || !g.has("type") ? "" : str(g.getAsJsonObject("type"), "typeChain");
            if (g == null || q.getValue() <= 0 || (!typeChains.isEmpty() && Arrays.stream(typeChains.split(",")).noneMatch(chain::startsWith))) {
                continue;
            }
            double factor = num(g, "unitFactor");
            boolean pkg = factor > 1 && q.getValue() % factor == 0;
            JsonObject d = new JsonObject();
            d.add("goodsId", g.get("id"));
            d.addProperty("goodsName", str(g, "name"));
            d.addProperty("barcode", str(g, "baseBarcode"));
            d.add("quantity", money(pkg ? q.getValue() / factor : q.getValue()));
            d.addProperty("currUnitId", str(g, pkg ? "pkgUnitId" : "baseUnitId"));
            d.addProperty("currUnitName", str(g, pkg ? "pkgUnitName" : "baseUnitName"));
            d.addProperty("currUnitFactor", pkg ? factor : 1);
            d.addProperty("baseUnitName", str(g, "baseUnitName"));
            d.addProperty("pkgUnitName", str(g, "pkgUnitName"));
            d.add("baseWholesale", money(num(g, "baseWholesale")));
            d.add("pkgWholesale", money(num(g, "pkgWholesale")));
            d.add("currWholesale", money(num(g, pkg ? "pkgWholesale" : "baseWholesale")));
            d.add("subAmount", money(q.getValue() * num(g, "baseWholesale")));
            d.addProperty("productionDateState", (int) num(g, "productionDateState"));
            out.add(d);
        }
        return out;
    }

    /** 按 id 替换已有记录, 否则新编号加入; 记下时间 */
    private JsonObject upsert(String coll, JsonObject o) {
        String now = now();
        JsonObject old = o.has("id") ? find(coll, str(o, "id")) : null;
        if (old != null) {
            arr(coll).remove(old);
            o.add("createTime", old.get("createTime"));
        } else {
            o.addProperty("id", ++nextId);
            o.addProperty("createTime", now);
        }
        o.add("cid", user().get("cid"));
        o.addProperty("updateTime", now);
        o.addProperty("currTime", now);
        putIfAbsent(o, "submitTime", new JsonPrimitive(now));
        arr(coll).add(o);
        save();
        return o;
    }

    private JsonObject byId(String coll, String id) {
        JsonObject o = find(coll, id);
        if (o == null) {
            throw new Fail("", "数据不存在");
        }
        return o;
    }

    /** 语音搜索: 说出的文字去掉末尾的数量和单位后, 名称含这段文字的商品; 只有一个时为匹配结果, 价格按说出的单位 */
    private JsonObject voiceSearch(Req r) {
        String text = r.s("voiceText").trim();
        Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(\\D*)$").matcher(text);
        boolean hasQty = m.find();
        String key = hasQty ? text.substring(0, m.start()).trim() : text;
        String unit = hasQty ? m.group(2).trim() : "";
        JsonArray stocks = stock();
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (key.isEmpty() || !str(g, "name").contains(key)) {
                continue;
            }
            boolean pkg = !unit.isEmpty() && unit.equals(str(g, "pkgUnitName"));
            JsonObject o = new JsonObject();
            o.add("id", g.get("id"));
            o.addProperty("name", str(g, "name"));
            o.addProperty("barcode", str(g, "baseBarcode"));
            o.addProperty("pkgUnitName", str(g, "pkgUnitName"));
            o.addProperty("baseUnitName", str(g, "baseUnitName"));
            o.addProperty("midUnitName", str(g, "midUnitName"));
            o.add("unitFactor", money(num(g, "unitFactor")));
            o.add("guidePrice", money(num(g, pkg ? "pkgWholesale" : "baseWholesale")));
            o.add("realPrice", money(num(g, pkg ? "pkgWholesale" : "baseWholesale")));
            o.addProperty("unitName", pkg ? str(g, "pkgUnitName") : str(g, "baseUnitName"));
            o.addProperty("parentsId", str(g, "parentId"));
            o.addProperty("parentsState", (int) num(g, "state"));
            if (hasQty) {
                o.addProperty("quantity", Double.parseDouble(m.group(1)));
            }
            double qty = 0;
            for (JsonElement s : stocks) {
                JsonObject st = s.getAsJsonObject();
                if (str(st, "goodsId").equals(str(g, "id")) && str(st, "warehouseId").equals(r.s("warehouseId"))) {
                    qty += num(st, "availableQuantity");
                }
            }
            o.add("stockQuantity", money(qty));
            o.add("availableQuantity", money(qty));
            o.addProperty("autoAddToBill", false);
            list.add(o);
        }
        JsonObject voice = new JsonObject();
        voice.addProperty("formatQuantity", hasQty);
        if (hasQty) {
            voice.addProperty("quantity", Double.parseDouble(m.group(1)));
        }
        voice.addProperty("unit", unit);
        JsonObject res = new JsonObject();
        res.addProperty("mappingResult", list.size() == 1);
        res.add("voiceGoodsResultList", list);
        res.add("voiceText", voice);
        return res;
    }

    /** 商品id -> {pkg/mid/baseGoodsPrice, 仓库的 availableQuantity (基本单位) 及显示文字} */
    private JsonObject goodsPrices(String goodsIds, String warehouseId) {
        JsonObject out = new JsonObject();
        JsonArray stocks = stock();
        for (String id : goodsIds.split(",")) {
            JsonObject g = find("goods", id.trim());
            if (g == null) {
                continue;
            }
            JsonObject p = new JsonObject();
            for (String unit : new String[]{"pkg", "mid", "base"}) {
                if (!str(g, unit + "Wholesale").isEmpty()) {
                    p.add(unit + "GoodsPrice", g.get(unit + "Wholesale"));
                }
            }
            if (!warehouseId.isEmpty()) {
                double qty = 0;
                for (JsonElement e : stocks) {
                    JsonObject st = e.getAsJsonObject();
                    if (str(st, "goodsId").equals(str(g, "id")) && str(st, "warehouseId").equals(warehouseId)) {
                        qty += num(st, "availableQuantity");
                    }
                }
                p.addProperty("availableQuantity", plain(qty));
                p.addProperty("displayAvailableQuantity", unitText(g, qty));
                p.addProperty("inQuantity", qty);
                p.addProperty("displayInQuantity", unitText(g, qty));
            }
            out.add(str(g, "id"), p);
        }
        return out;
    }

    /** 库存 = 种子 stocks + 采购/退货入库 - 销售出库, 调拨从出库仓移到入库仓 (基本单位) */
    private JsonArray stock() {
        Map<String, Double> q = new LinkedHashMap<>();
        for (JsonElement e : arr("stocks")) {
            JsonObject s = e.getAsJsonObject();
            q.merge(str(s, "goodsId") + "|" + str(s, "warehouseId"), num(s, "quantity"), Double::sum);
        }
        for (JsonElement e : arr("bills")) {
            JsonObject b = e.getAsJsonObject();
            int type = num(b, "redFlag") == 1 ? -1 : (int) num(b, "type");
            for (JsonObject d : details(b)) {
                String wh = str(d, "warehouseId").isEmpty() ? str(b, "warehouseId") : str(d, "warehouseId");
                double qty = baseQty(d);
                if (type == 0 || type == 1 || type == 11) {
                    boolean in = type != 0 || back(d);
                    q.merge(str(d, "goodsId") + "|" + wh, in ? qty : -qty, Double::sum);
                } else if (type == 4) {
                    q.merge(str(d, "goodsId") + "|" + first(b, "outWarehouseId", "outWareHouseId"), -qty, Double::sum);
                    q.merge(str(d, "goodsId") + "|" + first(b, "inWarehouseId", "inWareHouseId"), qty, Double::sum);
                }
            }
        }
        for (JsonElement e : arr("stockChecks")) {
            for (JsonObject d : num(e.getAsJsonObject(), "approveFlag") == 1 ? details(e.getAsJsonObject()) : new ArrayList<JsonObject>()) {
                q.merge(str(d, "goodsId") + "|" + str(e.getAsJsonObject(), "warehouseId"), num(d, "realQuantity") - num(d, "origQuantity"), Double::sum);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Double> e : q.entrySet()) {
            String[] k = e.getKey().split("\\|", -1);
            JsonObject s = new JsonObject();
            s.addProperty("goodsId", k[0]);
            s.addProperty("warehouseId", k[1]);
            s.add("quantity", money(e.getValue()));
            s.add("availableQuantity", money(e.getValue()));
            s.addProperty("productionDate", "");
            s.addProperty("productionDateState", 0);
            out.add(s);
        }
        return out;
    }

    /** 库存查询: 按商品类别分组, 每个商品一格 (数量写成 "2箱4瓶") */
    private JsonObject stockList(Req r) {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        double totalQty = 0, totalCost = 0;
        for (JsonElement e : stock()) {
            JsonObject s = e.getAsJsonObject();
            JsonObject g = find("goods", str(s, "goodsId"));
            double qty = num(s, "availableQuantity");
            if (g == null || !match(s, "warehouseId", r.s("warehouseId")) || !str(g, "name").contains(r.s("queryText"))
                    || ("NonZero".equals(r.s("stockType")) && qty == 0)) {
                continue;
            }
            JsonObject type = g.has("type") && g.get("type").isJsonObject() ? g.getAsJsonObject("type") : new JsonObject();
            String typeId = str(type, "id").isEmpty() ? "0" : str(type, "id");
            JsonObject row = types.computeIfAbsent(typeId, k -> {
                JsonObject o = one("stockGrids", new JsonArray());
                o.addProperty("typeId", k);
                o.addProperty("typeName", str(type, "name").isEmpty() ? "未分类" : str(type, "name"));
                return o;
            });
            double cost = qty * num(g, "basePurchase");
            JsonObject grid = new JsonObject();
            grid.addProperty("name", str(g, "name"));
            grid.add("quantity", money(qty));
            grid.addProperty("quantityName", unitText(g, qty));
            grid.addProperty("availableQuantityName", unitText(g, qty));
            grid.addProperty("typeId", typeId);
            grid.add("costAmount", money(cost));
            grid.add("baseCostPrice", money(num(g, "basePurchase")));
            grid.add("productionDateStock", new JsonObject());
            row.getAsJsonArray("stockGrids").add(grid);
            row.add("typeCostAmount", money(num(row, "typeCostAmount") + cost));
            totalQty += qty;
            totalCost += cost;
        }
        for (JsonObject row : types.values()) {
            row.addProperty("typeQuantityName", row.getAsJsonArray("stockGrids").size() + "种");
            row.addProperty("typeAvailableQuantityName", row.getAsJsonArray("stockGrids").size() + "种");
        }
        int size = r.i("rows", types.size());
        JsonObject o = page(toArray(new ArrayList<>(types.values())), (r.i("page", 1) - 1) * size, size);
        o.add("totalCostAmount", money(totalCost));
        o.addProperty("totalQuantityName", plain(totalQty));
        o.addProperty("totalAvailableQuantityName", plain(totalQty));
        o.addProperty("showProductionDate", false);
        return o;
    }

    /** 基本单位数量写成大单位加基本单位 */
    private static String unitText(JsonObject g, double qty) {
        double factor = num(g, "unitFactor");
        String base = plain(qty % (factor > 1 ? factor : Double.MAX_VALUE)) + str(g, "baseUnitName");
        if (factor <= 1 || Math.abs(qty) < factor) {
            return base;
        }
        return (long) (qty / factor) + str(g, "pkgUnitName") + (qty % factor == 0 ? "" : base);
    }

    /** 保存 app 只上报、不再读回的数据 (定位, 埋点) */
    private JsonObject keep(String coll, Req r) {
        JsonObject o = r.entry != null && r.entry.isJsonObject() ? r.entry() : r.p.deepCopy();
        o.remove("safetoken");
        return upsert(coll, o);
    }

    // ---------------- 单据筛选与报表 ----------------

    /** 预收款单收进预收账户的钱 */
    private static double prepay(JsonObject b) {
        return num(b, b.has("prepayAmount") ? "prepayAmount" : "totalAmount");
    }

    /** 上传文件的下载地址; 没有这个 imgId 的文件时原样返回 */
    private String fileUrl(String imgId) {
        for (JsonElement e : arr("files")) {
            if (imgId.equals(str(e.getAsJsonObject(), "imgId"))) {
                return str(e.getAsJsonObject(), "downloadUrl");
            }
        }
        return imgId;
    }

    /** 单据的单据汇总代码 (按 type) */
    private static String code(JsonObject b) {
        return CODES.getOrDefault((int) num(b, "type"), "");
    }

    /** 单据的业务日期 yyyy-MM-dd */
    private static String billDay(JsonObject b) {
        return day(first(b, "workTime", "operTime", "submitTime", "createTime"));
    }

    /** 请求的期间 (不给日期时为今天) 往前移 days 天 */
    private static Req period(Req r, int days) {
        Req p = new Req();
        p.p = r.p.deepCopy();
        boolean none = r.s("dateStart").isEmpty() && r.s("dateEnd").isEmpty();
        for (String k : new String[]{"dateStart", "dateEnd"}) {
            String d = none ? day(now()) : day(r.s(k));
            p.p.addProperty(k, d.isEmpty() ? "" : java.time.LocalDate.parse(d).minusDays(days).toString());
        }
        return p;
    }

    /** 日期筛选: dateStart/dateEnd, 否则 type=day 今天, month 本月, weekday 近七天 */
    private static boolean inRange(String day, Req r) {
        String start = day(r.s("dateStart")), end = day(r.s("dateEnd"));
        if (start.isEmpty() && end.isEmpty()) {
            String today = day(now());
            switch (r.s("type")) {
                case "day":
                    return day.equals(today);
                case "month":
                    return day.startsWith(today.substring(0, 7));
                case "weekday":
                    return day.compareTo(day(fmt(new Date(System.currentTimeMillis() - 6 * 86400000L)))) >= 0;
                case "yesterday":
                    return day.equals(day(fmt(new Date(System.currentTimeMillis() - 86400000L))));
                case "beforeYesterday":
                    return day.equals(day(fmt(new Date(System.currentTimeMillis() - 2 * 86400000L))));
                case "currentMonth":
                    return day.startsWith(today.substring(0, 7));
                default:
                    return true;
            }
        }
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private List<JsonObject> bills(Req r, Predicate<JsonObject> also) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("bills")) {
            JsonObject b = e.getAsJsonObject();
            if (inRange(billDay(b), r) && match(b, "workOperId", r.s("workOperId"))
                    && match(b, "consumerId", r.s("consumerId")) && also.test(b)) {
                out.add(b);
            }
        }
        return out;
    }

    /**
     * 销售汇总: 销售单(0)和退货单(1)按客户/业务员/商品/品牌/日期分组;
     * 每行 amount(净额)=saleTotalAmount-rejectedTotalAmount, quantity/count=单据数, saleQuantity/rejectedQuantity=基本单位数量
     */
    private JsonObject report(Req r, String dim) {
        return report(r, dim, 0, 1);
    }

    /** 同上, 销售类型 sale 与退货类型 back 的单据 */
    private JsonObject report(Req r, String dim, int sale, int backType) {
        Map<String, double[]> sums = new LinkedHashMap<>(); // 0 销售额 1 退货额 2 销量 3 退量
        Map<String, Set<String>> billIds = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        for (JsonObject b : bills(r, b -> num(b, "type") == sale || num(b, "type") == backType)) {
            List<JsonObject> lines = details(b);
            if (lines.isEmpty()) {
                JsonObject whole = new JsonObject();
                whole.add("subAmount", b.get("totalAmount"));
                lines = java.util.Collections.singletonList(whole);
            }
            for (JsonObject d : lines) {
                String key, name;
                if ("consumer".equals(dim)) {
                    key = str(b, "consumerId");
                    name = str(b, "consumerName");
                } else if ("salesman".equals(dim)) {
                    key = str(b, "workOperId");
                    name = str(b, "workOperName");
                } else if ("goods".equals(dim)) {
                    key = str(d, "goodsId");
                    name = str(d, "goodsName");
                } else if ("brand".equals(dim)) {
                    JsonObject g = find("goods", str(d, "goodsId"));
                    JsonObject brand = g != null && g.has("brand") && g.get("brand").isJsonObject() ? g.getAsJsonObject("brand") : new JsonObject();
                    key = str(brand, "id");
                    name = str(brand, "name").isEmpty() ? "无品牌" : str(brand, "name");
                } else {
                    key = name = billDay(b);
                }
                boolean back = num(b, "type") == backType || back(d);
                double[] s = sums.computeIfAbsent(key, k -> new double[4]);
                s[back ? 1 : 0] += Math.abs(num(d, "subAmount"));
                s[back ? 3 : 2] += baseQty(d);
                billIds.computeIfAbsent(key, k -> new HashSet<>()).add(str(b, "id"));
                names.put(key, name);
            }
        }
        double total = 0;
        for (double[] s : sums.values()) {
            total += s[0] - s[1];
        }
        List<JsonObject> rows = new ArrayList<>();
        double[] all = new double[5];
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            String name = names.get(e.getKey());
            if (!name.contains(r.s("queryText"))) {
                continue;
            }
            double[] s = e.getValue();
            int count = billIds.get(e.getKey()).size();
            rows.add(row("day".equals(dim) ? e.getKey().replace("-", "") : e.getKey(), name, s, count, total));
            for (int i = 0; i < 4; i++) {
                all[i] += s[i];
            }
            all[4] += count;
        }
        Comparator<JsonObject> order = "day".equals(dim) ? Comparator.comparing((JsonObject o) -> str(o, "name"))
                : Comparator.comparing((JsonObject o) -> num(o, "amount")).reversed();
        rows.sort(order);
        int tops = r.i("tops", rows.size());
        JsonObject o = page(toArray(rows), r.i("offsets", 0), tops);
        JsonObject foot = row("", "合计", all, (int) all[4], total);
        o.add("footer", toArray(foot));
        o.add("head", toArray(foot));
        return o;
    }

    private static JsonObject row(String id, String name, double[] s, int count, double total) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.add("amount", money(s[0] - s[1]));
        o.add("saleTotalAmount", money(s[0]));
        o.add("rejectedTotalAmount", money(s[1]));
        o.addProperty("quantity", count);
        o.addProperty("count", count);
        o.add("saleQuantity", money(s[2]));
        o.add("rejectedQuantity", money(s[3]));
        o.add("pkgCount", money(s[2] - s[3]));
        o.add("percent", money(total == 0 ? 0 : (s[0] - s[1]) * 100 / total));
        o.add("rejectedProfitRate", money(s[0] == 0 ? 0 : s[1] * 100 / s[0]));
        return o;
    }

    /** 首页今日/昨日数据: 销售净额, 拜访客户数, 新增客户数 */
    private JsonObject todayYesterday() {
        JsonArray rows = new JsonArray();
        String today = day(now()), yesterday = day(fmt(new Date(System.currentTimeMillis() - 86400000L)));
        for (String[] d : new String[][]{{"today", today}, {"yesterday", yesterday}}) {
            double amount = 0;
            for (JsonElement e : arr("bills")) {
                JsonObject b = e.getAsJsonObject();
                if ((num(b, "type") == 0 || num(b, "type") == 1) && billDay(b).equals(d[1])) {
                    amount += (num(b, "type") == 1 ? -1 : 1) * num(b, "totalAmount");
                }
            }
            Set<String> visited = new HashSet<>();
            for (JsonElement e : arr("visits")) {
                JsonObject v = e.getAsJsonObject();
                if (day(first(v, "signinTime", "arriveTime", "createTime")).equals(d[1])) {
                    visited.add(str(v, "consumerId"));
                }
            }
            int added = 0;
            for (JsonElement e : arr("customers")) {
                if (day(str(e.getAsJsonObject(), "createTime")).equals(d[1])) {
                    added++;
                }
            }
            rows.add(nameQty(d[0] + "Amount", money(amount)));
            rows.add(nameQty(d[0] + "VisitConsumers", new JsonPrimitive(visited.size())));
            rows.add(nameQty(d[0] + "NewConsumers", new JsonPrimitive(added)));
        }
        return one("rows", rows);
    }

    private static JsonObject nameQty(String name, JsonElement quantity) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.add("quantity", quantity);
        return o;
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] in = readAll(ex.getRequestBody());
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.contains("/files/")) {
                out = fileData.get(path.substring(path.lastIndexOf('/') + 1));
                type = "application/octet-stream";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else if (path.contains("/api/")) {
                out = message(path.substring(path.indexOf("/api/") + 1), ex, in).getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("/saas/i/")) {
                out = qrLogin(path.substring(path.lastIndexOf('/') + 1), form(new String(in, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/OpenApi")) {
                out = openApi(form(ex.getRequestURI().getRawQuery()).get("action"), in).getBytes(StandardCharsets.UTF_8);
            } else {
                out = upload(path.substring(path.lastIndexOf('/') + 1), ex.getRequestHeaders().getFirst("Content-Type"), in, host)
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** 扫码登录网页端: 二维码里的地址 {地址}/saas/i/{码}; 记下各码由哪个用户走到哪一步 (1 已扫码, 2 已确认), 存在 qrLogins */
    private synchronized String qrLogin(String code, Map<String, String> p) {
        if (!str(user(), "uid").equals(p.get("uid")) || !str(user(), "cid").equals(p.get("cid"))) {
            return envelope(false, null, "登录已失效,请重新登录", "");
        }
        // 签名: sign 以外的参数按名排序, 名和值连起来, 以登录时给的 token 做 HmacSHA1 (Base64)
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            signed.append("sign".equals(e.getKey()) ? "" : e.getKey() + e.getValue());
        }
        if (!hmacSha1(signed.toString(), token("token")).equals(p.get("sign"))) {
            return envelope(false, null, "签名错误", "");
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", p.get("uid"));
        o.addProperty("step", p.get("step"));
        o.addProperty("time", now());
        obj("qrLogins").add(code, o);
        save();
        return envelope(true, null, "操作成功", "");
    }

    private synchronized String openApi(String action, byte[] in) {
        JsonObject body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Req r = new Req();
        r.action = action != null ? action : str(body, "action");
        if (body.has("params") && body.get("params").isJsonObject()) {
            r.p = body.getAsJsonObject("params");
        }
        r.entry = body.get("reqEntry");
        try {
            // 带 reqEntry 的请求按全部参数签名 (顺序取决于 app 的 Map), 只核对不带 reqEntry 的默认签名
            if ((r.entry == null || r.entry.isJsonNull()) && !defaultSign(r.p).equals(str(body, "sign"))) {
                throw new Fail("", "签名错误");
            }
            // 强制升级: 种子 app 的最新版强制升级 (forceUpdate "1") 时, 版本号 (appVersion "400" 或 "400_补丁") 比它低的 app 不能登录
            JsonObject app = db.has("app") ? db.getAsJsonObject("app") : null;
            if (r.action.matches("login|loginByVerCode|afterLogin") && "1".equals(str(app, "forceUpdate"))
                    && Long.parseLong(str(body, "appVersion").split("_")[0]) < Long.parseLong(str(app, "versioncode"))) {
                throw new Fail("100003", "当前版本过低, 请升级到" + str(app, "versionname"));
            }
            if (!NO_TOKEN.contains(r.action) && !token("safetoken").equals(r.s("safetoken"))) {
                throw new Fail("100000", "登录已失效,请重新登录");
            }
            Action a = actions.get(r.action);
            if (a == null) {
                throw new Fail("", "替身服务器不支持该接口: " + r.action);
            }
            return envelope(true, a.run(r), "操作成功", "");
        } catch (Fail f) {
            return envelope(false, f.data, f.getMessage(), f.code);
        } catch (Exception e) {
            return envelope(false, null, "服务器错误: " + e, "");
        }
    }

    private String envelope(boolean ok, JsonElement ret, String info, String errCode) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        o.add("retData", ret == null ? JsonNull.INSTANCE : ret);
        o.addProperty("info", info);
        o.addProperty("repDate", now());
        o.addProperty("errCode", errCode);
        return gson.toJson(o);
    }

    private static String defaultSign(JsonObject p) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"cid", "timer", "uid"}) {
            if (p.has(k)) {
                sb.append(k).append(str(p, k));
            }
        }
        return md5(sb + SALT);
    }

    /** 上传: uploadHead 回地址; uploadGoodsImage 回 {picture1..}; uploadFiles 回 {文件名: 地址}; 其它回 {文件名: {imgId, downloadUrl}} */
    private synchronized String upload(String action, String contentType, byte[] in, String host) {
        Req r = multipart(contentType, in);
        try {
            if (!defaultSign(r.p).equals(r.s("sign")) || !r.s("uid").equals(str(user(), "uid"))) {
                throw new Fail("", "签名错误");
            }
            if (r.files.isEmpty()) {
                throw new Fail("", "没有上传文件");
            }
            JsonObject o = new JsonObject();
            int n = 0;
            String url = null;
            for (Part f : r.files) {
                String id = String.valueOf(++nextId);
                fileData.put(id, f.data);
                url = host + "/files/" + id;
                JsonObject meta = new JsonObject();
                meta.addProperty("imgId", id);
                meta.addProperty("downloadUrl", url);
                meta.addProperty("downloadThumbnailUrl", url); // 不做缩略图, 缩略图即原图
                meta.addProperty("fileName", f.fileName);
                meta.addProperty("action", action);
                meta.addProperty("size", f.data.length);
                if (r.p.has("imageData")) {
                    meta.add("imageData", r.p.get("imageData")); // 随图提交的水印信息
                }
                arr("files").add(meta);
                if ("uploadGoodsImage".equals(action)) {
                    o.addProperty("picture" + (++n), url);
                } else if ("uploadFiles".equals(action)) {
                    o.addProperty(f.fileName, url);
                } else {
                    o.add(f.fileName, meta);
                }
            }
            if ("uploadHead".equals(action)) {
                user().addProperty("headUrl", url);
            }
            save();
            return envelope(true, "uploadHead".equals(action) ? new JsonPrimitive(url) : o, "上传成功", "");
        } catch (Fail f) {
            return envelope(false, null, f.getMessage(), f.code);
        }
    }

    private static Req multipart(String contentType, byte[] in) {
        Req r = new Req();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!m.find()) {
            return r;
        }
        String body = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = utf8(part.substring(0, split));
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                Part f = new Part();
                f.name = name.group(1);
                f.fileName = file.group(1);
                f.data = content.getBytes(StandardCharsets.ISO_8859_1);
                r.files.add(f);
            } else {
                r.p.addProperty(name.group(1), utf8(content));
            }
        }
        return r;
    }

    // ---------------- 消息中心 api/... ----------------

    private synchronized String message(String path, HttpExchange ex, byte[] in) {
        Map<String, String> form = form(ex.getRequestURI().getRawQuery());
        form.putAll(form(new String(in, StandardCharsets.UTF_8)));
        JsonObject p = form.containsKey("params") ? JsonParser.parseString(form.get("params")).getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!p.has(e.getKey())) {
                p.addProperty(e.getKey(), e.getValue());
            }
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!auth.equals("Bearer " + token("accessToken")) && !auth.equals("Bearer " + token("globalToken"))) {
            return msgReply(401, "未登录", null);
        }
        // msgPost 的签名: sha256(md5(producerId + params) + msgToken)
        if (form.containsKey("producerId") && !digest("SHA-256", md5(form.get("producerId") + form.get("params")) + MSG_TOKEN)
                .equals(form.get("sign"))) {
            return msgReply(403, "签名错误", null);
        }
        JsonArray msgs = arr("messages");
        switch (path) {
            case "api/message/count": {
                JsonArray detail = new JsonArray();
                int total = 0;
                for (JsonElement c : arr("messageCategories")) {
                    JsonObject item = categoryItem(c.getAsJsonObject());
                    int unread = item.get("unreadCount").getAsInt();
                    JsonObject d = new JsonObject();
                    d.add("id", item.get("id"));
                    d.addProperty("msgCount", unread);
                    d.add("lastMessage", item.get("lastMessage"));
                    d.add("lastMessageSendTime", item.get("lastMessageSendTime"));
                    detail.add(d);
                    total += unread;
                }
                JsonObject o = one("detail", detail);
                o.addProperty("totalCount", total);
                return msgReply(0, "成功", o);
            }
            case "api/message/listbycategory": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : msgs) {
                    if (str(e.getAsJsonObject(), "categoryId").equals(str(p, "categoryId"))) {
                        list.add(e.getAsJsonObject());
                    }
                }
                list.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime")).reversed());
                int limit = (int) Math.max(1, num(p, "limit") == 0 ? 20 : num(p, "limit"));
                int page = (int) Math.max(1, num(p, "page"));
                return msgReply(0, "成功", page(toArray(list), (page - 1) * limit, limit).get("rows"));
            }
            case "api/message/markread":
            case "api/message/markcategoryread":
            case "api/message/hit":
                for (JsonElement e : msgs) {
                    JsonObject m = e.getAsJsonObject();
                    if (str(m, "id").equals(str(p, "msgId")) || str(m, "categoryId").equals(str(p, "categoryId"))) {
                        if (path.endsWith("hit")) {
                            m.addProperty("hits", num(m, "hits") + 1);
                        } else {
                            m.addProperty("readFlag", true);
                        }
                    }
                }
                save();
                return msgReply(0, "成功", null);
            case "api/consumer/listcategory":
            case "api/consumer/listsubscribecategory": {
                Map<String, JsonArray> groups = new LinkedHashMap<>();
                for (JsonElement c : arr("messageCategories")) {
                    JsonObject item = categoryItem(c.getAsJsonObject());
                    JsonArray list = groups.computeIfAbsent(str(c.getAsJsonObject(), "groupId"), k -> new JsonArray());
                    if (path.endsWith("listcategory") || item.get("subscribed").getAsBoolean()) {
                        list.add(item);
                    }
                }
                JsonArray out = new JsonArray();
                for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                    JsonObject o = one("categoryList", g.getValue());
                    o.addProperty("id", g.getKey());
                    out.add(o);
                }
                return msgReply(0, "成功", out);
            }
            case "api/consumer/subscribecategory":
            case "api/consumer/unsubscribecategory": {
                List<String> ids = Arrays.asList(str(p, "categoryIds").split(","));
                for (JsonElement c : arr("messageCategories")) {
                    if (ids.contains(str(c.getAsJsonObject(), "id"))) {
                        c.getAsJsonObject().addProperty("subscribed", path.endsWith("/subscribecategory"));
                    }
                }
                save();
                return msgReply(0, "成功", null);
            }
            case "api/ad/list": {
                // 广告接口 (msgNewUrl) 的列表在 data 中
                JsonObject o = new JsonObject();
                o.addProperty("code", 0);
                o.add("data", arr("ads"));
                return gson.toJson(o);
            }
            case "api/ad/uninterested":
                // 广告以 adId 标识 (HomeAdModel)
                for (JsonElement e : arr("ads")) {
                    if (str(e.getAsJsonObject(), "adId").equals(str(p, "adId"))) {
                        arr("ads").remove(e);
                        break;
                    }
                }
                save();
                return msgReply(0, "成功", null);
            case "api/instruction/query": {
                // 待下发的指令 (种子 instructions: [{instruction, extendData}]), 一次取走最早的一条, 没有时 obj 为 null
                JsonArray cmds = arr("instructions");
                JsonElement cmd = cmds.size() > 0 ? cmds.remove(0) : null;
                save();
                return msgReply(0, "成功", cmd);
            }
            case "api/account/xinge/loginNew":
            case "api/account/xinge/logout": {
                // 信鸽设备: 登录时按 xingeToken 记下 (一个 token 一条), 退出登录时删掉
                JsonArray devices = arr("xingeDevices");
                for (int i = devices.size() - 1; i >= 0; i--) {
                    if (str(devices.get(i).getAsJsonObject(), "xingeToken").equals(str(p, "xingeToken"))) {
                        devices.remove(i);
                    }
                }
                if (path.endsWith("/loginNew")) {
                    JsonObject d = new JsonObject();
                    for (String k : new String[]{"xingeToken", "deviceNo", "consumerId"}) {
                        d.addProperty(k, str(p, k));
                    }
                    d.addProperty("createTime", now());
                    devices.add(d);
                }
                save();
                return msgReply(0, "成功", null);
            }
            default:
                return msgReply(404, "替身服务器不支持该接口: " + path, null);
        }
    }

    /** 频道: 种子中的 messageCategories 加上未读数和最后一条消息 */
    private JsonObject categoryItem(JsonObject c) {
        JsonObject item = c.deepCopy();
        putIfAbsent(item, "subscribed", new JsonPrimitive(true));
        int unread = 0;
        JsonObject last = null;
        for (JsonElement e : arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "categoryId").equals(str(c, "id"))) {
                unread += m.has("readFlag") && m.get("readFlag").getAsBoolean() ? 0 : 1;
                if (last == null || str(m, "createTime").compareTo(str(last, "createTime")) > 0) {
                    last = m;
                }
            }
        }
        item.addProperty("unreadCount", unread);
        item.addProperty("lastMessage", last == null ? "" : str(last, "title"));
        item.addProperty("lastMessageSendTime", last == null ? "" : str(last, "createTime"));
        return item;
    }

    private String msgReply(int code, String message, JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("obj", obj == null ? JsonNull.INSTANCE : obj);
        return gson.toJson(o);
    }

    // ---------------- 数据与工具 ----------------

    private JsonArray arr(String name) {
        if (!db.has(name) || !db.get(name).isJsonArray()) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    private JsonObject obj(String name) {
        if (!db.has(name) || !db.get(name).isJsonObject()) {
            db.add(name, new JsonObject());
        }
        return db.getAsJsonObject(name);
    }

    private JsonObject find(String coll, String id) {
        for (JsonElement e : arr(coll)) {
            if (e.isJsonObject() && !id.isEmpty() && id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void save() {
        if (dataFile == null) {
            return;
        }
        try {
            Files.write(dataFile.toPath(), gson.toJson(db).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("保存数据失败: " + e);
        }
    }

    private static List<JsonObject> details(JsonObject b) {
        List<JsonObject> list = new ArrayList<>();
        for (String k : new String[]{"details", "detail"}) {
            if (b.has(k) && b.get(k).isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray(k)) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** 记录中的商品行 (数组 k), 补上商品名、条码、所用单位的名称和换算、指导价 */
    private List<JsonObject> lines(JsonObject o, String k) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : o.has(k) ? o.getAsJsonArray(k) : new JsonArray()) {
            JsonObject d = e.getAsJsonObject(), g = find("goods", str(d, "goodsId"));
            String u = g == null ? "" : str(d, "currUnitId").equals(str(g, "pkgUnitId")) ? "pkg" : str(d, "currUnitId").equals(str(g, "midUnitId")) ? "mid" : "base";
            putIfAbsent(d, "goodsName", new JsonPrimitive(str(g, "name")));
            putIfAbsent(d, "barcode", new JsonPrimitive(str(g, "baseBarcode")));
            putIfAbsent(d, "currUnitName", new JsonPrimitive(str(g, u + "UnitName")));
            putIfAbsent(d, "currUnitFactor", new JsonPrimitive(u.equals("pkg") ? num(g, "unitFactor") : u.equals("mid") ? num(g, "midUnitFactor") : 1));
            for (String p : new String[]{"pkg", "mid", "base"}) {
                putIfAbsent(d, p + "GuidePrice", g == null || !g.has(p + "Wholesale") ? null : g.get(p + "Wholesale"));
            }
            list.add(d);
        }
        return list;
    }

    /** 销售单中退回的行: 商品状态退回 (goodState 1) 或数量为负; isBack 1 是按订货交付的行, 与销售一样出库 */
    private static boolean back(JsonObject d) {
        return num(d, "goodState") == 1 || num(d, "quantity") < 0;
    }

    /** 明细数量换成基本单位 */
    private static double baseQty(JsonObject d) {
        double factor = num(d, "currUnitFactor");
        return Math.abs(num(d, "quantity")) * (factor == 0 ? 1 : factor);
    }

    /** 列表参数 (JSON 数组或它的文本, 或逗号分隔) 的各值 */
    private static List<String> ids(Req r, String k) {
        JsonElement v = r.p.get(k);
        if (v != null && v.isJsonPrimitive() && r.s(k).trim().startsWith("[")) {
            v = JsonParser.parseString(r.s(k));
        }
        List<String> out = new ArrayList<>();
        for (JsonElement e : v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray()) {
            out.add(str(one("v", e), "v"));
        }
        if (v != null && v.isJsonPrimitive() && out.isEmpty() && !r.s(k).isEmpty()) {
            out.addAll(Arrays.asList(r.s(k).split(",")));
        }
        return out;
    }

    /** 参数为空时不筛选 */
    private static boolean match(JsonObject o, String key, String want) {
        return want.isEmpty() || "null".equals(want) || want.equals(str(o, key));
    }

    /** 推单用的客户信息: 区域 id, 重点客户标识 */
    private static JsonObject bigConsumer(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.add("areaId", c.getAsJsonObject("area").get("id"));
        o.remove("area");
        o.remove("group");
        o.addProperty("bigConsumerFlag", (int) num(c, "bigConsumerFlag"));
        return o;
    }

    private static JsonObject page(JsonArray all, int offset, int size) {
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, offset); i < all.size() && rows.size() < size; i++) {
            rows.add(all.get(i));
        }
        JsonObject o = one("rows", rows);
        o.addProperty("total", all.size());
        return o;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static JsonArray toArray(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static void putIfAbsent(JsonObject o, String key, JsonElement value) {
        if (!o.has(key) || o.get(key).isJsonNull() || (value != null && str(o, key).isEmpty())) {
            o.add(key, value);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            BigDecimal n = e.getAsBigDecimal();
            return n.stripTrailingZeros().scale() <= 0 ? n.toBigInteger().toString() : e.getAsString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            if (!str(o, k).isEmpty()) {
                return str(o, k);
            }
        }
        return "";
    }

    private static JsonPrimitive money(double v) {
        return new JsonPrimitive(BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP));
    }

    private static String plain(double v) {
        return money(v).getAsBigDecimal().stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return fmt(new Date());
    }

    private static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static String day(String time) {
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                m.put(kv, "");
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String hmacSha1(String s, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        return digest("MD5", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
