// Stand-in for the company backend that can't be had: what each path answers. Everything comes
// from stubs/data.json plus what the app posted during the run, kept here in memory. Each image
// that the data file names is answered with one plain picture (stubs/photo.jpg) until the run
// uploads one under that name.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend {

	private static final String JSON = "application/json; charset=utf-8";
	private static final String TOKEN_ERROR = "登录信息已失效，请重新登录";

	/** Path tails the app calls; anything before them (host prefixes like /app, /ckc3, /res) is ignored. */
	private static final String[] TAILS = {
		"Login/getValidateCode", "Login/login", "Login/getPersenalInfo", "Login/submitPersonalInfo",
		"Index/getMainData", "Index/getSomePath", "Index/punchIn", "Index/getMyAttenceRecord",
		"Index/getMySalaryData", "Index/getArea",
		"Invoice/getMyExpensesData", "Invoice/addExpense", "Invoice/updateExpenseInfo", "Invoice/cancelExpense",
		"Message/getSortMsgList", "Message/getMessages", "Message/JoinMeeting",
		"structure/getMemberList", "structure/getProvince", "structure/getTopList",
		"toprecord/getPerfermance", "toprecord/getSaleData", "toprecord/getRechargeData",
		"Resource/Basic/uploadPhoto",
		"pay/oa_pay/alipay/app.php", "pay/oa_pay/unionpay/pages/app.php", "pay/oa_pay/jdpay/action/app.php"
	};

	private final SecureRandom random = new SecureRandom();

	private final Map<String, Object> pay;
	private final List<Object> positions;
	private final Map<String, Object> msgSorts;
	private final List<Map<String, Object>> messages;
	private final List<Map<String, Object>> areas;
	private final List<Map<String, Object>> sales;
	private final List<Map<String, Object>> restock;
	private final Map<String, Map<String, Object>> employees = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> members = new LinkedHashMap<String, Map<String, Object>>();
	private final Set<String> dataImages = new HashSet<String>();
	private final byte[] photo;

	// what the run adds
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, List<Map<String, Object>>> claims = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, TreeMap<String, String[]>> attendance = new HashMap<String, TreeMap<String, String[]>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Map<String, String>> signups = new LinkedHashMap<String, Map<String, String>>();
	private int nextInvoiceId = 1001;
	private int nextUploadId = 1;
	private int nextSignupId = 5001;

	@SuppressWarnings("unchecked")
	Backend(String dataJson, byte[] photo) {
		Map<String, Object> data = (Map<String, Object>) Json.parse(dataJson);
		this.photo = photo;
		Matcher image = Pattern.compile("/uploads/([^\"/]+)").matcher(dataJson);
		while (image.find()) {
			dataImages.add(image.group(1));
		}
		pay = (Map<String, Object>) data.get("pay");
		positions = (List<Object>) data.get("positions");
		msgSorts = (Map<String, Object>) data.get("msgSorts");
		messages = maps(data.get("messages"));
		areas = maps(data.get("areas"));
		sales = maps(data.get("sales"));
		restock = maps(data.get("restock"));
		for (Map<String, Object> m : maps(data.get("members"))) {
			members.put(str(m, "mobile"), m);
		}
		for (Map<String, Object> e : maps(data.get("employees"))) {
			String mobile = str(e, "mobile");
			employees.put(mobile, e);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : maps(e.get("claims"))) {
				list.add(c);
				nextInvoiceId = Math.max(nextInvoiceId, Integer.parseInt(str(c, "invoiceId")) + 1);
			}
			claims.put(mobile, list);
			TreeMap<String, String[]> days = new TreeMap<String, String[]>();
			for (Map<String, Object> a : maps(e.get("attendance"))) {
				days.put(str(a, "day"), new String[] {str(a, "starttime"), str(a, "endtime")});
			}
			attendance.put(mobile, days);
		}
	}

	synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	synchronized StubServer.Reply handle(String path, Map<String, String> p, Map<String, byte[]> files, boolean secure) {
		for (String tail : TAILS) {
			if (path.endsWith("/" + tail)) {
				return json(secure ? route(tail, p, files) : err(403, "请使用 https"));
			}
		}
		int up = path.indexOf("/uploads/");
		if (up >= 0) {
			String name = path.substring(up + "/uploads/".length());
			byte[] bytes = uploads.get(name);
			if (bytes == null && dataImages.contains(name)) {
				bytes = photo;
			}
			if (bytes == null) {
				return new StubServer.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
			return new StubServer.Reply(200, "image/jpeg", bytes);
		}
		int html = path.lastIndexOf("/html/");
		if (html >= 0 && path.endsWith(".html")) {
			return page(path.substring(html + "/html/".length()), p.get("msgid"));
		}
		return json(err(404, "没有这个接口: " + path));
	}

	private Map<String, Object> route(String tail, Map<String, String> p, Map<String, byte[]> files) {
		if (tail.equals("Login/getValidateCode")) {
			return getValidateCode(p);
		} else if (tail.equals("Login/login")) {
			return login(p);
		} else if (tail.startsWith("pay/")) {
			return payOrder(tail, p);
		} else if (tail.equals("Resource/Basic/uploadPhoto")) {
			return uploadPhoto(p, files);
		}
		Map<String, Object> e = authed(p.get("mobile"), p.get("token"));
		if (e == null) {
			Map<String, Object> r = err(300, TOKEN_ERROR);
			if (tail.equals("Login/getPersenalInfo")) {
				r.put("msg", TOKEN_ERROR);
			}
			return r;
		}
		String me = str(e, "mobile");
		if (tail.equals("Login/getPersenalInfo")) {
			return personalInfo(e);
		} else if (tail.equals("Login/submitPersonalInfo")) {
			return submitPersonalInfo(e, p);
		} else if (tail.equals("Index/getMainData")) {
			return mainData(e);
		} else if (tail.equals("Index/getSomePath")) {
			Map<String, Object> r = ok("获取成功");
			for (String k : new String[] {"oaWxPayAndroid", "oaAliPayAndroid", "oaUnionPayAndroid", "oaJDPayAndroid", "isPushin"}) {
				r.put(k, str(pay, k));
			}
			return r;
		} else if (tail.equals("Index/punchIn")) {
			return punchIn(e);
		} else if (tail.equals("Index/getMyAttenceRecord")) {
			return attendance(me, p);
		} else if (tail.equals("Index/getMySalaryData")) {
			return salary(e, p);
		} else if (tail.equals("Index/getArea")) {
			return area(p.get("areaCode"));
		} else if (tail.equals("Invoice/getMyExpensesData")) {
			return expenses(e, p);
		} else if (tail.equals("Invoice/addExpense")) {
			return saveExpense(e, p, null);
		} else if (tail.equals("Invoice/updateExpenseInfo")) {
			Map<String, Object> c = claim(me, p.get("itemid"));
			return c == null ? err(400, "报销记录不存在") : saveExpense(e, p, c);
		} else if (tail.equals("Invoice/cancelExpense")) {
			Map<String, Object> c = claim(me, p.get("itemid"));
			if (c == null) {
				return err(400, "报销记录不存在");
			}
			claims.get(me).remove(c);
			return ok("撤销成功");
		} else if (tail.equals("Message/getSortMsgList")) {
			return sortMsgList();
		} else if (tail.equals("Message/getMessages")) {
			return messageList(p);
		} else if (tail.equals("Message/JoinMeeting")) {
			return joinMeeting(p);
		} else if (tail.equals("structure/getMemberList")) {
			return memberList(p);
		} else if (tail.equals("structure/getProvince")) {
			Set<String> provinces = new LinkedHashSet<String>();
			for (Map<String, Object> m : members.values()) {
				provinces.add(str(m, "province"));
			}
			List<Object> list = new ArrayList<Object>();
			for (String s : provinces) {
				list.add(obj("province", s));
			}
			return ok("获取成功", "list", list);
		} else if (tail.equals("structure/getTopList")) {
			return topList(p.get("province"));
		} else if (tail.equals("toprecord/getPerfermance")) {
			Map<String, Object> m = members.get(me);
			Map<String, Object> r = ok("获取成功");
			r.put("total", money(m == null ? BigDecimal.ZERO : teamTotal(me)));
			r.put("percapita", money(m == null ? BigDecimal.ZERO : perCapita(me)));
			int direct = children(me).size();
			r.put("notdirectnum", String.valueOf(team(me).size() - direct));
			r.put("directnum", String.valueOf(direct));
			return r;
		} else if (tail.equals("toprecord/getSaleData")) {
			return records(sales, "num", p);
		} else if (tail.equals("toprecord/getRechargeData")) {
			return records(restock, "money", p);
		}
		return err(404, "没有这个接口");
	}

	// ---- login and personal info ----

	private Map<String, Object> getValidateCode(Map<String, String> p) {
		String mobile = nz(p.get("mobile"));
		if (!employees.containsKey(mobile)) {
			return err(400, "该手机号不是公司员工");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		lastCodes.put(mobile, code);
		System.out.println("[stub SMS] to " + mobile + ": 您的验证码是 " + code);
		return ok("验证码已发送");
	}

	private Map<String, Object> login(Map<String, String> p) {
		String mobile = nz(p.get("mobile"));
		Map<String, Object> e = employees.get(mobile);
		if (e == null) {
			return err(400, "该手机号不是公司员工");
		}
		String code = codes.get(mobile);
		if (code == null || !code.equals(p.get("validateCode"))) {
			return err(400, "验证码错误");
		}
		codes.remove(mobile);
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) {
			token.append(String.format("%02x", x));
		}
		tokens.put(mobile, token.toString());
		Map<String, Object> r = ok("登录成功");
		r.put("token", token.toString());
		r.put("headimg", str(e, "headimg"));
		r.put("realname", name(mobile));
		r.put("IDCardNo", str(e, "IDCardNo"));
		r.put("bankAccountName", str(e, "bankAccountName"));
		r.put("issubmit", Boolean.TRUE.equals(e.get("submitted")) ? "1" : "0");
		return r;
	}

	private Map<String, Object> authed(String mobile, String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		if (mobile != null && !mobile.isEmpty()) {
			return token.equals(tokens.get(mobile)) ? employees.get(mobile) : null;
		}
		for (Map.Entry<String, String> t : tokens.entrySet()) {
			if (t.getValue().equals(token)) {
				return employees.get(t.getKey());
			}
		}
		return null;
	}

	private Map<String, Object> personalInfo(Map<String, Object> e) {
		Map<String, Object> r = ok("获取成功");
		r.put("msg", "获取成功");
		r.put("headimg", str(e, "headimg"));
		r.put("IDCardNo", str(e, "IDCardNo"));
		r.put("BankCardNo", str(e, "bankCardNo"));
		r.put("BankName", str(e, "bankName"));
		r.put("bankAccountName", str(e, "bankAccountName"));
		r.put("frontPhoto", str(e, "frontPhoto"));
		r.put("backPhoto", str(e, "backPhoto"));
		r.put("ifmodify", str(e, "ifmodify"));
		r.put("isupload", underReview(str(e, "mobile")) ? "1" : "0");
		return r;
	}

	private Map<String, Object> submitPersonalInfo(Map<String, Object> e, Map<String, String> p) {
		String[][] fields = {{"IDCardNo", "IDCardNo"}, {"IDCardFront", "frontPhoto"}, {"IDCardBack", "backPhoto"},
				{"bankAccountName", "bankAccountName"}, {"bankName", "bankName"}, {"bankCardNo", "bankCardNo"}};
		for (String[] f : fields) {
			if (p.containsKey(f[0])) {
				e.put(f[1], p.get(f[0]));
			}
		}
		e.put("submitted", Boolean.TRUE);
		return ok("500".equals(p.get("type")) ? "信息提交成功" : "信息修改成功");
	}

	// ---- home, punch, attendance, salary, areas ----

	private Map<String, Object> mainData(Map<String, Object> e) {
		String me = str(e, "mobile");
		Map<String, Object> r = ok("获取成功");
		r.put("position", str(members.get(me), "position"));
		r.put("active", str(e, "active"));
		Map<String, Object> latest = null;
		for (Map<String, Object> row : maps(e.get("pay"))) {
			if (latest == null || str(row, "time").compareTo(str(latest, "time")) > 0) {
				latest = row;
			}
		}
		r.put("basicPay", money(latest == null ? BigDecimal.ZERO : dec(latest, "basicPay")));
		r.put("meritPay", money(latest == null ? BigDecimal.ZERO : dec(latest, "meritPay")));
		r.put("expenseProcessing", money(remaining(e)));
		r.put("expenseProcessed", money(approved(me)));
		return r;
	}

	private Map<String, Object> punchIn(Map<String, Object> e) {
		String refused = str(e, "punchRefused");
		if (!refused.isEmpty()) {
			return err(3001, refused);
		}
		Date now = new Date();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(now);
		String time = new SimpleDateFormat("HH:mm").format(now);
		TreeMap<String, String[]> days = attendance.get(str(e, "mobile"));
		String[] rec = days.get(day);
		if (rec == null || rec[0].isEmpty()) {
			days.put(day, new String[] {time, ""});
			return ok("上班打卡成功 " + time);
		}
		rec[1] = time;
		return ok("下班打卡成功 " + time);
	}

	private Map<String, Object> attendance(String me, Map<String, String> p) {
		String prefix = nz(p.get("year")) + "-" + pad2(p.get("month")) + "-";
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String[]> d : attendance.get(me).entrySet()) {
			if (d.getKey().startsWith(prefix)) {
				list.add(obj("day", d.getKey(), "starttime", d.getValue()[0], "endtime", d.getValue()[1]));
			}
		}
		return ok("获取成功", "records", list);
	}

	private Map<String, Object> salary(Map<String, Object> e, Map<String, String> p) {
		String prefix = nz(p.get("year")) + "-";
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : maps(e.get("pay"))) {
			if (str(row, "time").startsWith(prefix)) {
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return str(b, "time").compareTo(str(a, "time"));
			}
		});
		BigDecimal total = BigDecimal.ZERO;
		BigDecimal tax = BigDecimal.ZERO;
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			total = total.add(dec(row, "basicPay")).add(dec(row, "meritPay"));
			tax = tax.add(dec(row, "tax"));
			list.add(obj("time", str(row, "time"), "basicPay", money(dec(row, "basicPay")),
					"meritPay", money(dec(row, "meritPay")), "tax", money(dec(row, "tax"))));
		}
		Map<String, Object> r = ok("获取成功");
		r.put("name", name(str(e, "mobile")));
		r.put("IDCardNo", str(e, "IDCardNo"));
		r.put("totalMoney", money(total));
		r.put("totalTax", money(tax));
		r.put("list", list);
		return r;
	}

	private Map<String, Object> area(String code) {
		List<Map<String, Object>> found = null;
		if (code == null || code.isEmpty()) {
			found = areas;
		} else {
			found = findArea(areas, code);
		}
		List<Object> list = new ArrayList<Object>();
		if (found != null) {
			for (Map<String, Object> a : found) {
				list.add(obj("code", str(a, "code"), "name", str(a, "name")));
			}
		}
		return ok("获取成功", "arealist", list);
	}

	private List<Map<String, Object>> findArea(List<Map<String, Object>> level, String code) {
		for (Map<String, Object> a : level) {
			if (code.equals(str(a, "code"))) {
				return maps(a.get("children"));
			}
			List<Map<String, Object>> deeper = findArea(maps(a.get("children")), code);
			if (deeper != null) {
				return deeper;
			}
		}
		return null;
	}

	// ---- expense claims ----

	private boolean counts(Map<String, Object> c) {
		int s = dec(c, "status").intValue();
		return s == 0 || s == 1 || s == 2;
	}

	private BigDecimal remaining(Map<String, Object> e) {
		BigDecimal left = dec(e, "quota");
		for (Map<String, Object> c : claims.get(str(e, "mobile"))) {
			if (counts(c)) {
				left = left.subtract(dec(c, "money"));
			}
		}
		return left;
	}

	private BigDecimal approved(String me) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, Object> c : claims.get(me)) {
			if (dec(c, "status").intValue() == 2) {
				sum = sum.add(dec(c, "money"));
			}
		}
		return sum;
	}

	private boolean underReview(String me) {
		for (Map<String, Object> c : claims.get(me)) {
			if (dec(c, "status").intValue() == 1) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> claim(String me, String id) {
		for (Map<String, Object> c : claims.get(me)) {
			if (str(c, "invoiceId").equals(id)) {
				return c;
			}
		}
		return null;
	}

	private Map<String, Object> expenses(Map<String, Object> e, Map<String, String> p) {
		String me = str(e, "mobile");
		String prefix = nz(p.get("year")) + "-" + pad2(p.get("month")) + "-";
		List<Map<String, Object>> month = new ArrayList<Map<String, Object>>();
		BigDecimal filed = BigDecimal.ZERO;
		for (Map<String, Object> c : claims.get(me)) {
			// a claim belongs to the month its expense starts in
			if (str(c, "starttime").startsWith(prefix)) {
				month.add(c);
				if (counts(c)) {
					filed = filed.add(dec(c, "money"));
				}
			}
		}
		Collections.sort(month, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return str(b, "time").compareTo(str(a, "time"));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> c : month) {
			Map<String, Object> row = obj("type", str(c, "type"), "money", money(dec(c, "money")),
					"status", Integer.valueOf(dec(c, "status").intValue()), "time", str(c, "time"), "name", str(c, "name"),
					"invoiceId", str(c, "invoiceId"), "receipturl", Json.write(c.get("photos")));
			row.put("starttime", str(c, "starttime"));
			row.put("endtime", str(c, "endtime"));
			row.put("reason", str(c, "reason"));
			row.put("explain", str(c, "explain"));
			list.add(row);
		}
		Map<String, Object> r = ok("获取成功");
		r.put("expenseProcessing", money(remaining(e)));
		r.put("expenseProcessed", money(approved(me)));
		r.put("expenseUpload", money(filed));
		r.put("isupload", underReview(me) ? "1" : "0");
		r.put("list", list);
		return r;
	}

	/** addExpense when old is null, else updateExpenseInfo of that claim. */
	private Map<String, Object> saveExpense(Map<String, Object> e, Map<String, String> p, Map<String, Object> old) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(nz(p.get("money")).trim());
		} catch (NumberFormatException x) {
			return err(400, "请输入正确的报销金额");
		}
		if (amount.signum() <= 0) {
			return err(400, "报销金额不能为0");
		}
		BigDecimal limit = remaining(e);
		if (old != null && counts(old)) {
			limit = limit.add(dec(old, "money"));
		}
		if (amount.compareTo(limit) > 0) {
			return err(400, "您输入的金额超过您可报销额度，请重新输入");
		}
		Map<String, Object> c = old != null ? old : new LinkedHashMap<String, Object>();
		if (old == null) {
			c.put("invoiceId", String.valueOf(nextInvoiceId++));
			c.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			claims.get(str(e, "mobile")).add(c);
		}
		c.put("type", nz(p.get("receiptType")));
		c.put("money", amount);
		c.put("status", BigDecimal.ZERO);
		c.put("name", nz(p.get("name")));
		c.put("starttime", nz(p.get("starttime")));
		c.put("endtime", nz(p.get("endtime")));
		c.put("explain", nz(p.get("reason")));
		c.put("reason", "");
		c.put("photos", photos(p.get("photo")));
		Map<String, Object> r = ok(old == null ? "提交成功" : "修改成功");
		r.put("invoiceId", str(c, "invoiceId"));
		return r;
	}

	@SuppressWarnings("unchecked")
	private List<Object> photos(String photoJson) {
		List<Object> list = new ArrayList<Object>();
		Object parsed;
		try {
			parsed = Json.parse(nz(photoJson));
		} catch (RuntimeException x) {
			return list;
		}
		if (parsed instanceof Map) {
			for (Map.Entry<String, Object> en : ((Map<String, Object>) parsed).entrySet()) {
				for (String url : String.valueOf(en.getValue()).split(",")) {
					if (!url.trim().isEmpty() && !"null".equals(url.trim())) {
						list.add(obj("type", en.getKey(), "img", url.trim()));
					}
				}
			}
		}
		return list;
	}

	// ---- messages and meetings ----

	private List<Map<String, Object>> messagesOf(int type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : messages) {
			if (dec(m, "type").intValue() == type) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return str(b, "time").compareTo(str(a, "time"));
			}
		});
		return list;
	}

	private Map<String, Object> sortMsgList() {
		List<Object> list = new ArrayList<Object>();
		for (int type = 1; type <= 5; type++) {
			List<Map<String, Object>> ms = messagesOf(type);
			if (ms.isEmpty()) {
				continue;
			}
			Map<String, Object> newest = ms.get(0);
			list.add(obj("type", Integer.valueOf(type), "sortName", str(msgSorts, String.valueOf(type)),
					"lastmsg", str(newest, "title"), "time", str(newest, "time"), "imgurl", str(newest, "imgurl")));
		}
		return ok("获取成功", "list", list);
	}

	private Map<String, Object> messageList(Map<String, String> p) {
		int type = num(p.get("type"), 1);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> m : page(messagesOf(type), p)) {
			String pageName = type == 1 ? "c_policy" : type == 2 ? "rp_notice" : type == 3 ? "m_report" : null;
			Map<String, Object> row = obj("content", str(m, "content"), "msgid", str(m, "msgid"),
					"time", str(m, "time"), "title", str(m, "title"), "imgurl", str(m, "imgurl"));
			row.put("url", pageName == null ? "" : "http://oa.example/html/" + pageName + ".html?msgid=" + str(m, "msgid"));
			row.put("money", str(m, "money"));
			row.put("desc", str(m, "desc"));
			row.put("starttime", str(m, "starttime"));
			row.put("endtime", str(m, "endtime"));
			list.add(row);
		}
		return ok("获取成功", "list", list);
	}

	private Map<String, Object> message(String msgid) {
		for (Map<String, Object> m : messages) {
			if (str(m, "msgid").equals(msgid)) {
				return m;
			}
		}
		return null;
	}

	private Map<String, Object> joinMeeting(Map<String, String> p) {
		Map<String, Object> m = message(p.get("msgid"));
		if (m == null || dec(m, "type").intValue() != 3) {
			return err(400, "会议不存在");
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		try {
			if (now < f.parse(str(m, "starttime")).getTime()) {
				return err(400, "会议报名还未开始");
			}
			if (now > f.parse(str(m, "endtime")).getTime()) {
				return err(400, "会议报名已经结束");
			}
		} catch (ParseException x) {
			return err(400, "会议报名时间有误");
		}
		String id = String.valueOf(nextSignupId++);
		Map<String, String> s = new LinkedHashMap<String, String>(p);
		s.remove("token");
		s.put("title", str(m, "title"));
		s.put("fee", str(m, "money").isEmpty() ? "0" : str(m, "money"));
		signups.put(id, s);
		Map<String, Object> r = ok("报名成功");
		r.put("signupid", id);
		return r;
	}

	private Map<String, Object> payOrder(String tail, Map<String, String> p) {
		Map<String, String> s = signups.get(p.get("oid"));
		if (s == null) {
			return err(400, "订单不存在");
		}
		String oid = p.get("oid");
		String amount = money(new BigDecimal(s.get("fee")));
		Map<String, Object> r = ok("下单成功");
		if (tail.startsWith("pay/oa_pay/alipay/")) {
			String biz = Json.write(obj("out_trade_no", oid, "total_amount", amount, "subject", s.get("title"),
					"body", nz(s.get("name")) + " " + nz(s.get("joinmobile"))));
			// Alipay's app payment accepts only an order string signed with the merchant's key,
			// but this stub builds it unsigned, with no sign or sign_type parameter, so it does
			// not stand for a real Alipay order.
			r.put("res", "app_id=" + str(pay, "alipayAppId") + "&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
					+ "&out_trade_no=" + oid + "&total_amount=" + amount
					+ "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8));
		} else if (tail.startsWith("pay/oa_pay/unionpay/")) {
			// UnionPay issues tn values itself when it takes an order request, but this stub
			// builds the tn locally from the current time followed by the sign-up id, so UnionPay
			// has no order behind it.
			r.put("tn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + oid);
		} else {
			String orderId = "JD" + oid;
			r.put("res", obj("orderId", orderId, "signdata", sha256(orderId + "|" + amount + "|" + str(pay, "jdMerchant")),
					"merchant", str(pay, "jdMerchant")));
		}
		return r;
	}

	// ---- organisation and performance ----

	private List<String> children(String mobile) {
		List<String> list = new ArrayList<String>();
		for (Map<String, Object> m : members.values()) {
			if (str(m, "super").equals(mobile)) {
				list.add(str(m, "mobile"));
			}
		}
		return list;
	}

	private List<String> team(String mobile) {
		List<String> all = new ArrayList<String>();
		for (String c : children(mobile)) {
			all.add(c);
			all.addAll(team(c));
		}
		return all;
	}

	private BigDecimal teamTotal(String mobile) {
		BigDecimal sum = dec(members.get(mobile), "money");
		for (String t : team(mobile)) {
			sum = sum.add(dec(members.get(t), "money"));
		}
		return sum;
	}

	private BigDecimal perCapita(String mobile) {
		return teamTotal(mobile).divide(BigDecimal.valueOf(team(mobile).size() + 1), 2, RoundingMode.HALF_UP);
	}

	private Map<String, Object> memberList(Map<String, String> p) {
		String kw = nz(p.get("keywords")).trim();
		final int order = num(p.get("ordertype"), 0);
		final Map<String, BigDecimal> total = new HashMap<String, BigDecimal>();
		final Map<String, BigDecimal> capita = new HashMap<String, BigDecimal>();
		BigDecimal company = BigDecimal.ZERO;
		for (Map<String, Object> m : members.values()) {
			String mobile = str(m, "mobile");
			total.put(mobile, teamTotal(mobile));
			capita.put(mobile, perCapita(mobile));
			company = company.add(dec(m, "money"));
		}
		BigDecimal average = company.divide(BigDecimal.valueOf(members.size()), 2, RoundingMode.HALF_UP);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : members.values()) {
			if (kw.isEmpty() || str(m, "name").contains(kw) || str(m, "mobile").contains(kw)) {
				found.add(m);
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				String ma = str(a, "mobile");
				String mb = str(b, "mobile");
				int c;
				if (order <= 1) {
					c = Integer.compare(positions.indexOf(str(a, "position")), positions.indexOf(str(b, "position")));
				} else if (order <= 3) {
					c = total.get(mb).compareTo(total.get(ma));
				} else {
					c = capita.get(mb).compareTo(capita.get(ma));
				}
				if (order % 2 == 1) {
					c = -c;
				}
				return c != 0 ? c : ma.compareTo(mb);
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> m : page(found, p)) {
			String mobile = str(m, "mobile");
			Map<String, Object> row = obj("mobile", mobile, "name", str(m, "name"), "supername", name(str(m, "super")),
					"position", str(m, "position"));
			row.put("moneytotal", money(total.get(mobile)));
			row.put("totalrate", percent(total.get(mobile), company));
			row.put("moneypercapital", money(capita.get(mobile)));
			row.put("percapitalrate", percent(capita.get(mobile), average));
			list.add(row);
		}
		return ok("获取成功", "list", list);
	}

	private Map<String, Object> topList(String province) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : members.values()) {
			if (str(m, "province").equals(province)) {
				found.add(m);
			}
		}
		final Map<String, BigDecimal> total = new HashMap<String, BigDecimal>();
		for (Map<String, Object> m : found) {
			total.put(str(m, "mobile"), teamTotal(str(m, "mobile")));
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = total.get(str(b, "mobile")).compareTo(total.get(str(a, "mobile")));
				return c != 0 ? c : str(a, "mobile").compareTo(str(b, "mobile"));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> m : found) {
			list.add(obj("mobile", str(m, "mobile"), "name", str(m, "name"), "totalmoney", money(total.get(str(m, "mobile")))));
		}
		return ok("获取成功", "list", list);
	}

	/** Sales (num) or restock (money) records, largest first, paged. */
	private Map<String, Object> records(List<Map<String, Object>> source, final String key, Map<String, String> p) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(source);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = dec(b, key).compareTo(dec(a, key));
				return c != 0 ? c : str(a, "mobile").compareTo(str(b, "mobile"));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> rec : page(sorted, p)) {
			String mobile = str(rec, "mobile");
			Map<String, Object> m = members.get(mobile);
			Object value = key.equals("num") ? String.valueOf(dec(rec, key).intValue()) : money(dec(rec, key));
			list.add(obj("mobile", mobile, "name", name(mobile), key, value,
					"supername", m == null ? "" : name(str(m, "super"))));
		}
		return ok("获取成功", "list", list);
	}

	// ---- uploads and pages ----

	private Map<String, Object> uploadPhoto(Map<String, String> p, Map<String, byte[]> files) {
		String name = nz(p.get("name"));
		int us = name.lastIndexOf('_');
		if (authed(null, us < 0 ? name : name.substring(0, us)) == null) {
			return err(300, TOKEN_ERROR);
		}
		byte[] bytes = files.get("file");
		if (bytes == null || bytes.length == 0) {
			return err(400, "没有收到图片");
		}
		String file = (nextUploadId++) + ".jpg";
		uploads.put(file, bytes);
		Map<String, Object> r = ok("上传成功");
		r.put("path", "http://res.example/uploads/" + file);
		return r;
	}

	private StubServer.Reply page(String file, String msgid) {
		Map<String, Object> m = message(msgid);
		String[][] names = {{"c_policy.html", "公司政策"}, {"rp_notice.html", "奖惩通知"}, {"m_report.html", "会议报名"},
				{"wm_report.html", "会议报名"}, {"community.html", "社群"}, {"invoice.html", "发票说明"}};
		String title = file;
		for (String[] n : names) {
			if (n[0].equals(file)) {
				title = n[1];
			}
		}
		if (m != null) {
			title = str(m, "title");
		}
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title)).append("</title></head><body>");
		b.append("<h3>").append(esc(title)).append("</h3><p>msgid: ").append(esc(nz(msgid))).append("</p>");
		if (m != null) {
			b.append("<p>").append(esc(str(m, "content"))).append("</p>");
			if (dec(m, "type").intValue() == 3) {
				b.append("<p>报名时间：").append(esc(str(m, "starttime"))).append(" 至 ").append(esc(str(m, "endtime"))).append("</p>");
				b.append("<button onclick=\"app.operation('").append(esc(str(m, "money"))).append("')\">我要报名</button>");
			}
		}
		b.append("</body></html>");
		return new StubServer.Reply(200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers ----

	private String name(String mobile) {
		Map<String, Object> m = members.get(mobile);
		return m == null ? "" : str(m, "name");
	}

	private <T> List<T> page(List<T> all, Map<String, String> p) {
		int no = Math.max(1, num(p.get("pageNo"), 1));
		int size = Math.max(1, num(p.get("pageSize"), 20));
		int from = (no - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static StubServer.Reply json(Map<String, Object> body) {
		return new StubServer.Reply(200, JSON, Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> ok(String info) {
		return err(200, info);
	}

	private static Map<String, Object> ok(String info, String key, Object value) {
		Map<String, Object> r = ok(info);
		r.put(key, value);
		return r;
	}

	private static Map<String, Object> err(int code, String info) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", Integer.valueOf(code));
		r.put("codeinfo", info);
		return r;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Object list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (list instanceof List) {
			for (Object o : (List<Object>) list) {
				out.add((Map<String, Object>) o);
			}
		}
		return out;
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		if (v == null) {
			return "";
		}
		return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
	}

	private static BigDecimal dec(Map<String, Object> m, String key) {
		String s = str(m, key);
		return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String percent(BigDecimal part, BigDecimal whole) {
		if (whole.signum() == 0) {
			return "0.00%";
		}
		return part.multiply(BigDecimal.valueOf(100)).divide(whole, 2, RoundingMode.HALF_UP).toPlainString() + "%";
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(nz(s).trim());
		} catch (NumberFormatException x) {
			return def;
		}
	}

	private static String pad2(String s) {
		String t = nz(s).trim();
		return t.length() == 1 ? "0" + t : t;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String sha256(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException x) {
			throw new IllegalStateException(x);
		}
	}
}
