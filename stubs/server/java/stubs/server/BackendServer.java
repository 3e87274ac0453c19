// Stands in for the app's backend server (test-side code): a JDK HttpServer on 127.0.0.1:9999
// that answers every path in cn.peldalin.util.Constants from one merchant's state, loaded from
// backend-seed.json and changed by the requests (form POST, multipart POST, GET pages).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

	public static final String HOST = "http://localhost:9999";
	// Robolectric loads this class once per sandbox: the running server is kept in the JVM-wide
	// system properties (as JDK types only) so every copy of the class finds the same one.
	private static final String RUNNING = "stubs.server.BackendServer.running";
	private static final List<String> SESSION_PATHS = Arrays.asList("createpay", "queryPayList", "queryMsgList");
	private static final Map<String, String> PAGES = new HashMap<String, String>();
	static {
		String[] p = {"dopay", "收银台", "doReg", "注册", "createtgqrcode", "推广二维码", "doMerUpgrade", "会员升级",
				"doRecvQrCode", "收款二维码", "extSysLogin", "第三方服务", "manual", "操作手册", "manual2", "操作手册",
				"about.html", "关于我们", "xieyi.html", "用户协议", "mall", "商城",
				"queryFriendArticle", "卡友圈", "alipayVerify", "实名认证", "version", "版本下载"};
		for (int i = 0; i < p.length; i += 2) PAGES.put(p[i], p[i + 1]);
	}

	private HttpServer http;
	private Runnable resetter;

	private JSONObject mer, bal, version;
	private JSONArray gates, cards, orders, msgs, rebates, images, articles;
	private final Set<String> sessions = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int seq;

	/** Starts the server unless it already runs in this JVM; either way returns a handle on it. */
	public static synchronized BackendServer start() throws Exception {
		Object[] running = (Object[]) System.getProperties().get(RUNNING);
		if (running == null) {
			BackendServer backend = new BackendServer();
			backend.load();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9999), 0);
			http.createContext("/", backend);
			http.start();
			running = new Object[] {http, (Runnable) backend::load};
			System.getProperties().put(RUNNING, running);
		}
		BackendServer handle = new BackendServer();
		handle.http = (HttpServer) running[0];
		handle.resetter = (Runnable) running[1];
		return handle;
	}

	/** Back to the seed state: orders, messages, uploads and sessions made since are gone. */
	public void reset() {
		resetter.run();
	}

	public void stop() {
		http.stop(0);
		System.getProperties().remove(RUNNING);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend stand-in on " + HOST);
		Thread.currentThread().join();
	}

	// ---------------- state ----------------

	private synchronized void load() {
		try {
			InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
			byte[] raw = in != null ? readAll(in) : Files.readAllBytes(Paths.get("stubs/server/resources/backend-seed.json"));
			JSONObject seed = JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
			mer = seed.getJSONObject("merchant");
			bal = seed.getJSONObject("balances");
			version = seed.getJSONObject("version");
			gates = seed.getJSONArray("gates");
			cards = seed.getJSONArray("liqCards");
			images = seed.getJSONArray("images");
			articles = seed.getJSONArray("articles");
			msgs = dated(seed.getJSONArray("messages"), "msgDate");
			rebates = dated(seed.getJSONArray("rebates"), "transDate");
			orders = new JSONArray();
			seq = 0;
			for (Object o : dated(seed.getJSONArray("orders"), "transDate")) {
				JSONObject s = (JSONObject) o;
				JSONObject order = newOrder(s.getString("transDate"), s.getString("transTime"), s.getString("credNo"),
						new BigDecimal(s.getString("transAmt")), gate(s.getString("gateId")), s.getString("liqType"), s.getString("ordRemark"));
				order.put("transStat", s.getString("transStat"));
			}
			sessions.clear();
			files.clear();
		} catch (Exception e) {
			throw new RuntimeException("backend seed", e);
		}
	}

	/** Turns each item's daysAgo into a yyyyMMdd date under the given key. */
	private static JSONArray dated(JSONArray items, String key) {
		for (Object o : items) {
			JSONObject item = (JSONObject) o;
			item.put(key, daysAgo(item.getIntValue("daysAgo")));
			item.remove("daysAgo");
		}
		return items;
	}

	private static String daysAgo(int n) {
		return LocalDate.now().minusDays(n).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	private JSONObject gate(String gateId) {
		for (Object g : gates) if (((JSONObject) g).getString("gateId").equals(gateId)) return (JSONObject) g;
		return null;
	}

	/** Stores an unpaid order; its fee is the amount times the gate's rate (in %) for liqType. */
	private JSONObject newOrder(String date, String time, String credNo, BigDecimal amt, JSONObject gate, String liqType, String remark) {
		BigDecimal rate = new BigDecimal(gate.getString("T1".equals(liqType) ? "feeRateT1" : "feeRateT0"));
		JSONObject o = new JSONObject(true);
		o.put("transSeqId", date + time + String.format("%04d", ++seq));
		o.put("credNo", credNo != null ? credNo : date + time);
		o.put("transDate", date);
		o.put("transTime", time);
		o.put("transAmt", money(amt));
		o.put("transFee", money(amt.multiply(rate).divide(new BigDecimal(100))));
		o.put("gateId", gate.getString("gateId"));
		o.put("gateName", gate.getString("gateName"));
		o.put("liqType", liqType);
		o.put("transStat", "I");
		o.put("ordRemark", remark == null ? "" : remark);
		orders.add(o);
		return o;
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal num(JSONObject o, String key) {
		return new BigDecimal(o.getString(key));
	}

	// ---------------- HTTP ----------------

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> q = new LinkedHashMap<String, String>();
			Map<String, byte[]> upload = new HashMap<String, byte[]>();
			parseForm(ex.getRequestURI().getRawQuery(), q);
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) parseMultipart(body, type, q, upload);
			else parseForm(new String(body, StandardCharsets.UTF_8), q);
			synchronized (this) {
				if (path.startsWith("img/") || path.startsWith("file/")) {
					byte[] img = path.startsWith("file/") ? files.get(path) : png(path);
					send(ex, img == null ? 404 : 200, path.startsWith("img/") ? "image/png" : "image/jpeg", img == null ? new byte[0] : img);
				} else if (PAGES.containsKey(path) && ("GET".equals(ex.getRequestMethod()) || !path.matches("queryFriendArticle|alipayVerify|version"))) {
					send(ex, 200, "text/html;charset=UTF-8", page(path, q).getBytes(StandardCharsets.UTF_8));
				} else {
					JSONObject answer = api(path, q, upload, ex);
					if (answer == null) send(ex, 404, "text/plain", ("no such path: /" + path).getBytes(StandardCharsets.UTF_8));
					else send(ex, 200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].isEmpty()) continue;
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	/** Splits a multipart body at its boundary: file parts go to files, the others to params. */
	private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) files.put(name.group(1), bytes);
			else params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static JSONObject answer(String code, String desc) {
		JSONObject o = new JSONObject(true);
		o.put("respCode", code);
		o.put("respDesc", desc);
		return o;
	}

	/** The JSON API; null for an unknown path. */
	private JSONObject api(String path, Map<String, String> q, Map<String, byte[]> upload, HttpExchange ex) throws Exception {
		if (path.equals("login")) return login(q, ex);
		JSONObject err = null;
		if ((SESSION_PATHS.contains(path) || q.containsKey("sessionId")) && !sessions.contains(q.get("sessionId")))
			err = answer("008", "登录已超时，请重新登录");
		else if (q.containsKey("merId") && !mer.getString("merId").equals(q.get("merId")))
			err = answer("008", "商户未登录，请重新登录");
		if (err != null) {
			if (path.equals("queryRebateInList")) {
				err.put("totalNum", "0");
				err.put("totalRebateAmt", "0.00");
			}
			return err;
		}
		JSONObject a = answer("000", "成功");
		String today = daysAgo(0);
		switch (path) {
		case "queryMerInfo":
			for (String k : mer.keySet()) if (!k.equals("loginPwd")) a.put(k, mer.getString(k));
			return a;
		case "queryMerBal": {
			String acctType = q.containsKey("acctType") ? q.get("acctType") : "PAY0";
			JSONObject b = bal.getJSONObject(acctType);
			if (b == null) return answer("001", "账户类型不存在");
			a.put("acctType", acctType);
			a.put("acctBal", b.getString("acctBal"));
			a.put("frzBal", b.getString("frzBal"));
			a.put("avlBal", money(num(b, "acctBal").subtract(num(b, "frzBal"))));
			return a;
		}
		case "queryMerFeeInfo":
			a.put("totalNum", String.valueOf(gates.size()));
			a.put("merFeeInfo", gates);
			return a;
		case "queryMerLiqCard": {
			JSONArray list = new JSONArray();
			for (Object c : cards) if (!q.containsKey("cardType") || q.get("cardType").equals(((JSONObject) c).getString("cardType"))) list.add(c);
			a.put("totalNum", String.valueOf(list.size()));
			a.put("liqCardInfo", list);
			return a;
		}
		case "queryMerTotRebate": {
			BigDecimal tot = BigDecimal.ZERO, now = BigDecimal.ZERO, yest = BigDecimal.ZERO;
			for (Object o : rebates) {
				JSONObject r = (JSONObject) o;
				tot = tot.add(num(r, "rebateAmt"));
				if (r.getString("transDate").equals(today)) now = now.add(num(r, "rebateAmt"));
				if (r.getString("transDate").equals(daysAgo(1))) yest = yest.add(num(r, "rebateAmt"));
			}
			a.put("totRebateAmt", money(tot));
			a.put("nowRebateAmt", money(now));
			a.put("yestdayRebateAmt", money(yest));
			return a;
		}
		case "queryRebateInList": {
			JSONArray hits = filter(window(rebates, "transDate", q), q, "rebateLevel");
			a.put("totalNum", String.valueOf(hits.size()));
			a.put("totalRebateAmt", money(sum(hits, "rebateAmt")));
			a.put("ordersInfo", page(hits, q));
			return a;
		}
		case "queryMsgList": {
			JSONArray hits = window(msgs, "msgDate", q);
			a.put("totalNum", String.valueOf(hits.size()));
			a.put("ordersInfo", page(hits, q));
			return a;
		}
		case "queryPayList": {
			JSONArray hits = filter(window(orders, "transDate", q), q, "transStat", "gateId");
			a.put("totalNum", String.valueOf(hits.size()));
			a.put("totalTransAmt", money(sum(hits, "transAmt")));
			a.put("ordersInfo", page(hits, q));
			return a;
		}
		case "queryHisPayAmt": {
			BigDecimal tot = BigDecimal.ZERO, day = BigDecimal.ZERO, month = BigDecimal.ZERO;
			for (Object x : orders) {
				JSONObject o = (JSONObject) x;
				if (!"S".equals(o.getString("transStat"))) continue;
				tot = tot.add(num(o, "transAmt"));
				if (o.getString("transDate").equals(today)) day = day.add(num(o, "transAmt"));
				if (o.getString("transDate").startsWith(today.substring(0, 6))) month = month.add(num(o, "transAmt"));
			}
			a.put("totTransAmt", money(tot));
			a.put("dayTransAmt", money(day));
			a.put("monthTransAmt", money(month));
			return a;
		}
		case "createpay": {
			JSONObject gate = gate(q.get("gateId"));
			String liqType = "T1".equals(q.get("liqType")) ? "T1" : "T0";
			if (gate == null) return answer("001", "交易通道不存在");
			if (!"Y".equals(gate.getString("T1".equals(liqType) ? "t1Stat" : "t0Stat"))) return answer("001", "该通道暂不支持" + liqType + "结算");
			BigDecimal amt;
			try {
				amt = new BigDecimal(q.get("transAmt"));
			} catch (Exception e) {
				return answer("001", "交易金额格式错误");
			}
			if (amt.signum() <= 0) return answer("001", "交易金额必须大于0");
			if (amt.compareTo(num(gate, "maxAmt")) > 0) return answer("001", "超过单笔限额" + gate.getString("maxAmt") + "元");
			String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
			JSONObject o = newOrder(today, now, q.get("credNo"), amt, gate, liqType, q.get("ordRemark"));
			for (String k : new String[] {"transSeqId", "credNo", "transAmt", "transFee"}) a.put(k, o.getString(k));
			return a;
		}
		case "doQrCode": {
			JSONObject o = order(q);
			if (o == null) return answer("001", "订单不存在");
			a.put("qrCodeUrl", HOST + "/dopay?merId=" + mer.getString("merId") + "&transSeqId=" + o.getString("transSeqId")
					+ "&credNo=" + o.getString("credNo") + "&paySrc=qr");
			return a;
		}
		case "queryClientImg":
			a.put("totalNum", String.valueOf(images.size()));
			a.put("imageInfo", images);
			return a;
		case "queryFriendArticle": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < articles.size(); i++) {
				JSONObject item = new JSONObject(true);
				item.putAll(articles.getJSONObject(i));
				item.put("url", HOST + "/queryFriendArticle?articleId=" + (i + 1));
				item.put("imgUrl", HOST + "/img/article" + (i + 1) + ".png");
				list.add(item);
			}
			a.put("articleList", list);
			return a;
		}
		case "version":
			a.putAll(version);
			return a;
		case "uploadFaceImg":
		case "uploadAttach": {
			byte[] file = upload.get("attachPath");
			if (file == null) return answer("001", "请选择上传的文件");
			String key = "file/" + (++seq);
			files.put(key, file);
			a.put("attachUrl", HOST + "/" + key);
			if (path.equals("uploadFaceImg")) mer.put("faceImgUrl", HOST + "/" + key);
			return a;
		}
		case "bankCardBind": {
			if (isEmpty(q.get("openAcctId")) || isEmpty(q.get("openAcctName"))) return answer("001", "卡号和户名不能为空");
			String cardType = isEmpty(q.get("cardType")) ? "J" : q.get("cardType");
			for (int i = cards.size() - 1; i >= 0; i--) if (cardType.equals(cards.getJSONObject(i).getString("cardType"))) cards.remove(i);
			JSONObject card = new JSONObject(true);
			card.put("cardType", cardType);
			card.put("openBankId", q.get("openBankId"));
			card.put("openAcctId", q.get("openAcctId"));
			card.put("openAcctName", q.get("openAcctName"));
			cards.add(card);
			return a;
		}
		case "applyAuthentication":
			if (isEmpty(q.get("certId"))) return answer("001", "证件号不能为空");
			mer.put("certId", q.get("certId"));
			mer.put("isAuthentication", "I");
			return a;
		case "alipayVerify": {
			// The app sends certName GBK-URL-encoded inside the form value.
			String certName = URLDecoder.decode(String.valueOf(q.get("certName")), "GBK");
			if (isEmpty(q.get("certNo")) || isEmpty(q.get("certName"))) return answer("001", "姓名和身份证号不能为空");
			mer.put("isVerify", "N");
			JSONObject data = new JSONObject(true);
			data.put("url", HOST + "/alipayVerify?merId=" + mer.getString("merId") + "&certNo=" + q.get("certNo")
					+ "&certName=" + URLEncoder.encode(certName, "UTF-8"));
			a.put("data", data);
			return a;
		}
		case "queryAlipayVerify":
			a.put("isVerify", mer.getString("isVerify"));
			return a;
		default:
			return null;
		}
	}

	private JSONObject login(Map<String, String> q, HttpExchange ex) {
		if (!mer.getString("agentId").equals(q.get("agentId")) || !mer.getString("loginId").equals(q.get("loginId")))
			return answer("001", "用户不存在");
		if (!mer.getString("loginPwd").equals(q.get("loginPwd"))) return answer("002", "密码错误");
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.add(sessionId);
		ex.getResponseHeaders().add("Set-Cookie", "sessionId=" + sessionId + "; Path=/");
		JSONObject a = answer("000", "登录成功");
		a.put("sessionId", sessionId);
		for (String k : new String[] {"loginId", "merId", "merName", "merType", "merTypeName", "isAuthentication", "popupStat", "popupPath"})
			a.put(k, mer.getString(k));
		return a;
	}

	/** The items whose date lies in beginDate..endDate (either may be absent), newest first. */
	private static JSONArray window(JSONArray items, String dateKey, Map<String, String> q) {
		String from = q.get("beginDate"), to = q.get("endDate");
		JSONArray hits = new JSONArray();
		for (Object o : items) {
			String d = ((JSONObject) o).getString(dateKey);
			if ((isEmpty(from) || d.compareTo(from) >= 0) && (isEmpty(to) || d.compareTo(to) <= 0)) hits.add(o);
		}
		hits.sort((x, y) -> key((JSONObject) y, dateKey).compareTo(key((JSONObject) x, dateKey)));
		return hits;
	}

	/** The items that match each of the given request params that is set. */
	private static JSONArray filter(JSONArray items, Map<String, String> q, String... keys) {
		JSONArray hits = new JSONArray();
		for (Object x : items) {
			boolean match = true;
			for (String k : keys) match &= isEmpty(q.get(k)) || q.get(k).equals(((JSONObject) x).getString(k));
			if (match) hits.add(x);
		}
		return hits;
	}

	private static BigDecimal sum(JSONArray items, String key) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object x : items) sum = sum.add(num((JSONObject) x, key));
		return sum;
	}

	private static String key(JSONObject o, String dateKey) {
		return o.getString(dateKey) + o.getString(o.containsKey("msgTime") ? "msgTime" : "transTime");
	}

	/** Page pageNum (from 1) of pageSize items (10 when absent). */
	private static JSONArray page(JSONArray hits, Map<String, String> q) {
		int num = isEmpty(q.get("pageNum")) ? 1 : Integer.parseInt(q.get("pageNum"));
		int size = isEmpty(q.get("pageSize")) ? 10 : Integer.parseInt(q.get("pageSize"));
		JSONArray out = new JSONArray();
		for (int i = (num - 1) * size; i >= 0 && i < hits.size() && i < num * size; i++) out.add(hits.get(i));
		return out;
	}

	private JSONObject order(Map<String, String> q) {
		for (Object x : orders) {
			JSONObject o = (JSONObject) x;
			if (o.getString("transSeqId").equals(q.get("transSeqId")) && (isEmpty(q.get("credNo")) || o.getString("credNo").equals(q.get("credNo"))))
				return o;
		}
		return null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	// ---------------- pages ----------------

	/** A small HTML page built from the request; dopay can pay an order, alipayVerify can pass or fail. */
	private String page(String path, Map<String, String> q) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(PAGES.get(path))
				.append("</title></head><body><h3>").append(PAGES.get(path)).append("</h3>");
		if (mer.getString("merId").equals(q.get("merId"))) b.append("<p>商户：").append(esc(mer.getString("merName"))).append("</p>");
		if (path.equals("dopay")) {
			JSONObject o = order(q);
			if (o == null) b.append("<p>订单不存在</p>");
			else {
				if ("Y".equals(q.get("pay")) && "I".equals(o.getString("transStat"))) pay(o);
				b.append("<p>订单号：").append(o.getString("transSeqId")).append("</p><p>金额：").append(o.getString("transAmt"))
						.append("元，手续费：").append(o.getString("transFee")).append("元，通道：").append(esc(o.getString("gateName")))
						.append("</p><p>状态：").append("S".equals(o.getString("transStat")) ? "支付成功" : "I".equals(o.getString("transStat"))
						? "<a href=\"/dopay?merId=" + mer.getString("merId") + "&transSeqId=" + o.getString("transSeqId") + "&pay=Y\">确认支付</a>" : "支付失败")
						.append("</p>");
			}
		} else if (path.equals("alipayVerify") && !isEmpty(q.get("pass"))) {
			mer.put("isVerify", "Y".equals(q.get("pass")) ? "Y" : "N");
			b.append("<p>").append("Y".equals(q.get("pass")) ? "认证通过" : "认证失败").append("</p>");
		} else if (path.equals("queryFriendArticle") && !isEmpty(q.get("articleId"))) {
			JSONObject art = articles.getJSONObject(Integer.parseInt(q.get("articleId")) - 1);
			b.append("<h4>").append(esc(art.getString("title"))).append("</h4><p>").append(esc(art.getString("content"))).append("</p>");
		} else if (path.equals("queryFriendArticle")) {
			for (int i = 0; i < articles.size(); i++)
				b.append("<p><a href=\"/queryFriendArticle?articleId=").append(i + 1).append("\">")
						.append(esc(articles.getJSONObject(i).getString("title"))).append("</a></p>");
		} else if (path.equals("createtgqrcode")) {
			b.append("<p>注册链接：").append(HOST).append("/doReg?agentId=").append(esc(q.get("agentId"))).append("&amp;mobile=")
					.append(esc(q.get("loginId"))).append("</p>");
		}
		for (Map.Entry<String, String> e : q.entrySet())
			b.append("<p>").append(esc(e.getKey())).append("：").append(esc(e.getValue())).append("</p>");
		return b.append("</body></html>").toString();
	}

	/** Pays an unpaid order: the net amount goes to the PAY0 balance, frozen until settled for T1. */
	private void pay(JSONObject o) {
		o.put("transStat", "S");
		BigDecimal net = num(o, "transAmt").subtract(num(o, "transFee"));
		JSONObject b = bal.getJSONObject("PAY0");
		b.put("acctBal", money(num(b, "acctBal").add(net)));
		if ("T1".equals(o.getString("liqType"))) b.put("frzBal", money(num(b, "frzBal").add(net)));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A solid placeholder picture whose colour comes from its name. */
	private static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(0x404040 | (name.hashCode() & 0xBFBFBF));
		for (int x = 0; x < 240; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
