/*
 * Stand-in for the app's servers, which can't be had here: m.dictionary.example (version check,
 * banners), m.dictapp.example (dictionary_version.xml, images), m.school.example,
 * m.studyapp.example and m.service-host.example (accounts, SMS codes, third-party bindings).
 * One small HTTP server that answers every path the app calls, computing each answer from the
 * request and from what it keeps while it runs: the accounts seeded from accounts.tsv, the codes
 * it "sends" (the SMS is this server's log; the app only gets "1", and sends the typed code back
 * with the register, reset or bind request, where it is checked), the bindings and the versions
 * it serves.
 *
 * Start: java -cp target/test-classes cn.belnefen.stub.StubServer [port] (80 by default, on
 * 127.0.0.1); a hosts file such as stubs/hosts points the app's host names at it. It answers the
 * same on HTTPS, port 443, with the key in the store that -Djavax.net.ssl.keyStore and
 * -Djavax.net.ssl.keyStorePassword name (the build makes target/stub-tls.p12, self-signed for
 * the hosts that take passwords, and the tests and the start command trust it).
 */
package cn.belnefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
	static final String[] RECORD_FIELDS = { "S_ID", "S_Name", "S_PassWord", "S_NickName",
			"S_RealName", "S_Sex", "S_Email", "S_Telephone", "S_Address", "S_MailCode",
			"S_RegDate", "S_LastLogin", "S_Type", "S_State", "S_Money", "S_Head" };
	static final String DOWNLOAD_URL = "http://m.dictapp.example/download/dictionary.apk";
	private static final Pattern PARAM = Pattern.compile("'(\\w+)'\\s*:\\s*'((?:[^'\\\\]|\\\\.)*)'");

	static class Account {
		String id, name, password, realName, telephone, head;
		boolean banned;
	}

	/** The key both sides sign SMS requests with: md5(mobile + key). */
	public volatile String signKey = "YOUR_API_SECRET_KEY";
	/** The version this server offers, and every version it still serves. */
	public volatile String currentVersion = "V1.0.1";
	public final Set<String> servedVersions = ConcurrentHashMap.newKeySet();

	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, Account> bindings = new ConcurrentHashMap<String, Account>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private HttpsServer https;

	public StubServer() throws IOException {
		servedVersions.add("V1.0.0");
		servedVersions.add(currentVersion);
		BufferedReader seed = new BufferedReader(new InputStreamReader(
				StubServer.class.getResourceAsStream("accounts.tsv"), StandardCharsets.UTF_8));
		for (String line; (line = seed.readLine()) != null;) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t", -1);
			Account a = new Account();
			a.id = f[0];
			a.name = f[1];
			a.password = f[2];
			a.realName = f[3];
			a.telephone = f[4];
			a.banned = "1".equals(f[5]);
			a.head = f[6];
			accounts.add(a);
			for (String binding : f[7].split(",")) {
				if (!binding.isEmpty()) {
					bindings.put(binding, a);
				}
			}
		}
		seed.close();
	}

	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this);
		https.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext tls() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The last code sent to that phone, as its owner reads it from the SMS. */
	public String codeFor(String phone) {
		return codes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("server stand-in listening");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Map<String, String> student = params(query.get("Student"));
		String method = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (path.startsWith("/images/")) {
			InputStream image = StubServer.class.getResourceAsStream("images/" + method);
			if (image == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = image.readAllBytes();
			type = "image/png";
		} else {
			String text = answer(method, query, student);
			if (text == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	synchronized String answer(String method, Map<String, String> query, Map<String, String> s) {
		switch (method) {
		case "CheckDictionaryVersion": {
			String version = query.get("strVersion");
			if (currentVersion.equals(version)) {
				return "0";
			}
			return (servedVersions.contains(version) ? "2|" : "1|") + DOWNLOAD_URL;
		}
		case "GetDictionaryBanner": {
			StringBuilder sb = new StringBuilder("[");
			String[] links = { "class/", "Live/", "store/" };
			for (int i = 0; i < links.length; i++) {
				Map<String, String> banner = new LinkedHashMap<String, String>();
				banner.put("BannerImg", "http://m.dictapp.example/images/banner" + (i + 1) + ".png");
				banner.put("BannerUrl", "http://www.school.example/" + links[i]);
				sb.append(i > 0 ? "," : "").append(json(banner));
			}
			return sb.append("]").toString();
		}
		case "dictionary_version.xml":
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<versions>\n  <update>\n"
					+ "    <version>" + currentVersion + "</version>\n"
					+ "    <versionCode>" + currentVersion.replaceAll("\\D", "") + "</versionCode>\n"
					+ "    <apkName>dictionary.apk</apkName>\n"
					+ "    <updateTime>2026-08-01</updateTime>\n"
					+ "    <downloadURL>" + DOWNLOAD_URL + "</downloadURL>\n"
					+ "    <displayMessage>词典 " + currentVersion + "</displayMessage>\n"
					+ "  </update>\n</versions>\n";
		case "CheckLoginTwo": {
			Account a = find(s.get("SName"));
			String state = a == null ? "-4" : a.banned ? "-2"
					: !a.password.equals(s.get("SPassword")) ? "-3" : null;
			return "[" + json(state == null ? record(a) : failedRecord(state)) + "]";
		}
		case "SendRegCheckMsg":
		case "SendCheckMsg": {
			String mobile = query.get("Mobile");
			if (mobile == null || !md5(mobile + signKey).equals(query.get("MD5code"))) {
				return "0";
			}
			if (!isMobile(mobile)) {
				return "-2";
			}
			if (find(mobile) != null) {
				return "-1";
			}
			sendCode(mobile);
			return "1";
		}
		case "CheckRegister": {
			String tel = s.get("STelephone"), pass = s.get("SPassword");
			String state = !isMobile(tel) ? "-1" : !codeMatches(tel, s) ? "-8"
					: empty(s.get("SRealName")) ? "-2"
					: !validPassword(pass) ? "-3" : find(tel) != null ? "-4" : "1";
			if ("1".equals(state)) {
				register(s.get("SRealName"), tel, pass);
			}
			return state;
		}
		case "SNameOrSTelephoneExistence": {
			Account a = find(s.get("Code"));
			Map<String, String> reply = new LinkedHashMap<String, String>();
			reply.put("Type", a == null ? "-1" : "1");
			if (a != null) {
				sendCode(a.telephone);
			}
			reply.put("Msg", "");
			reply.put("SName", a == null ? "" : a.name);
			return json(reply);
		}
		case "ChangeUserPass": {
			Account a = find(s.get("Code"));
			if (!validPassword(s.get("SPassword"))) {
				return "-1";
			}
			if (a == null) {
				return "-2";
			}
			if (!codeMatches(a.telephone, s)) {
				return "-3";
			}
			a.password = s.get("SPassword");
			return "1";
		}
		case "CheckThirdAccountLogin": {
			Account a = bindings.get(s.get("ThirdType") + ":" + s.get("OpenID"));
			if (a == null) {
				return result("0", "未绑定网校账号", null);
			}
			return a.banned ? result("-2", "用户已经被禁止登陆", null) : result("1", "登录成功", a);
		}
		case "BindNewUserThirdAccount": {
			String tel = s.get("UserName"), pass = s.get("UserPwd");
			if (!isMobile(tel) || find(tel) != null || !validPassword(pass)
					|| empty(s.get("UserRealName")) || !codeMatches(tel, s)) {
				return result("0", "绑定失败", null);
			}
			Account a = register(s.get("UserRealName"), tel, pass);
			bindings.put(s.get("ThirdType") + ":" + s.get("OpenID"), a);
			return result("1", "绑定成功", a);
		}
		case "BindUserThirdAccount": {
			Account a = find(s.get("UserName"));
			if (a == null || a.banned || !a.password.equals(s.get("UserPwd"))) {
				return result("0", "用户名或密码错误", null);
			}
			bindings.put(s.get("ThirdType") + ":" + s.get("OpenID"), a);
			return result("1", "绑定成功", a);
		}
		default:
			return null;
		}
	}

	private Account find(String nameOrPhone) {
		for (Account a : accounts) {
			if (a.name.equals(nameOrPhone) || a.telephone.equals(nameOrPhone)) {
				return a;
			}
		}
		return null;
	}

	private Account register(String realName, String telephone, String password) {
		Account a = new Account();
		a.id = String.valueOf(1001 + accounts.size());
		a.name = telephone;
		a.telephone = telephone;
		a.realName = realName;
		a.password = password;
		a.head = "";
		accounts.add(a);
		return a;
	}

	private String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** Whether the request's 'Msg' is the last code sent to that phone. */
	private boolean codeMatches(String phone, Map<String, String> s) {
		return codes.get(phone) != null && codes.get(phone).equals(s.get("Msg"));
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1[3578]\\d{9}");
	}

	private static boolean validPassword(String s) {
		return s != null && s.length() >= 6 && s.length() <= 20;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, String> record(Account a) {
		Map<String, String> r = failedRecord(a.id);
		r.put("S_Name", a.name);
		r.put("S_PassWord", md5(a.password));
		r.put("S_RealName", a.realName);
		r.put("S_Telephone", a.telephone);
		r.put("S_State", "1");
		r.put("S_Head", a.head);
		return r;
	}

	/** A record with every field the app reads, all empty but S_ID. */
	private static Map<String, String> failedRecord(String id) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (String field : RECORD_FIELDS) {
			r.put(field, "");
		}
		r.put("S_ID", id);
		return r;
	}

	private static String result(String state, String text, Account a) {
		return "{\"ResultState\":\"" + state + "\",\"ResultStr\":\"" + text + "\",\"ResultData\":"
				+ json(a == null ? failedRecord("") : record(a)) + "}";
	}

	/** The app's parameters: single-quoted JSON, {'Key':'value',...}, \' and \\ escaped. */
	static Map<String, String> params(String student) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (student != null) {
			Matcher m = PARAM.matcher(student);
			while (m.find()) {
				map.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
			}
		}
		return map;
	}

	static String json(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : map.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"")
					.append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
