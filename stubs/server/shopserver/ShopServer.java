// Stand-in for the shop's backend, which can't be had here (see README.md).
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's backend, which can't be had here. It answers the form fields that the
 * app POSTs to its URLs' paths with JSON worked out from shop-data.json beside it, and keeps its
 * changes in memory while it runs. start() listens on a free port of 127.0.0.1 and sets the system
 * property "server" that the app's SubmitTask reads. It also serves each product's picture at the
 * product's ImageUrl, and is the JVM's HTTP proxy while it runs, so the app's picture requests to
 * the shop's host come here.
 */
public class ShopServer {
	private static final int PAGE_SIZE = 5;
	/** The width and height of a product's picture. */
	public static final int PICTURE_SIZE = 64;

	/** The data as loaded from shop-data.json; changes stay in memory. */
	public final JsonObject data;
	private final HttpServer http;
	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final Random random = new Random();
	/** Login tokens (PasswordString) to user IDs. */
	private final Map<String, String> tokens = new HashMap<>();
	/** Sent text-message codes to user names (phones). */
	private final Map<String, String> codes = new HashMap<>();
	/** The last code sent to each phone, as the text message would carry it. */
	private final Map<String, String> lastCodes = new HashMap<>();

	private ShopServer() throws IOException {
		data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/shop-data.json")),
				StandardCharsets.UTF_8), JsonObject.class);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static ShopServer start() throws IOException {
		ShopServer server = new ShopServer();
		System.setProperty("server", "http://127.0.0.1:" + server.http.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	public void stop() {
		System.clearProperty("server");
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop(0);
	}

	/** The last code texted to this phone, or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** The colour of a product's picture, worked out from its ID. */
	public static int color(String productId) {
		return productId.hashCode() * 0x9E3779B1 & 0xFFFFFF;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] picture = "GET".equals(exchange.getRequestMethod()) ? picture(path) : null;
		if (picture != null) {
			System.out.println("[shop server] picture " + path);
			exchange.sendResponseHeaders(200, picture.length);
			exchange.getResponseBody().write(picture);
			exchange.close();
			return;
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		JsonObject answer = answer(path, form);
		System.out.println("[shop server] " + path + " " + form + " -> " + answer);
		byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A solid picture of the product whose ImageUrl is this path, in the format of its extension, or null. */
	private byte[] picture(String path) throws IOException {
		for (JsonElement order : data.getAsJsonArray("Orders")) {
			for (JsonElement element : order.getAsJsonObject().getAsJsonArray("OrderProductList")) {
				JsonObject product = element.getAsJsonObject();
				if (path.equals(str(product, "ImageUrl"))) {
					BufferedImage image = new BufferedImage(PICTURE_SIZE, PICTURE_SIZE, BufferedImage.TYPE_INT_RGB);
					Graphics graphics = image.getGraphics();
					graphics.setColor(new Color(color(str(product, "ProductID"))));
					graphics.fillRect(0, 0, PICTURE_SIZE, PICTURE_SIZE);
					graphics.dispose();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					return ImageIO.write(image, path.substring(path.lastIndexOf('.') + 1), out) ? out.toByteArray() : null;
				}
			}
		}
		return null;
	}

	private JsonObject answer(String path, Map<String, String> form) {
		switch (path) {
		case "/webapp/account/login.aspx":
			return login(form);
		case "/webapp/shop/userinshop.aspx":
			return userShops(form);
		case "/webapp/shop/branchList.aspx":
			return branches(form);
		case "/sms_validcode/post.aspx":
			return sendCode(form);
		case "/webapp/account/password_reset.aspx":
			return resetPassword(form);
		case "/webapp/versions/info.aspx": {
			JsonObject version = new JsonObject();
			version.add("Version", data.get("Version"));
			return version;
		}
		case "/webapp/order/list.aspx":
			return orderList(form);
		case "/webapp/order/info.aspx":
			return orderInfo(form);
		case "/webapp/order/update_orderstatus.aspx":
			return updateStatus(form);
		case "/webapp/order/send_goods.aspx":
			return sendGoods(form);
		default:
			return null;
		}
	}

	private JsonObject login(Map<String, String> form) {
		JsonObject user = find("Users", "UserName", form.get("UserName"));
		if (user == null || !str(user, "Password").equals(form.get("Password"))) {
			return status("UserNameOrPasswordError");
		}
		String token = Long.toHexString(random.nextLong());
		tokens.put(token, str(user, "UserID"));
		JsonObject answer = status("StatusSuccess");
		answer.addProperty("UserID", str(user, "UserID"));
		answer.addProperty("PasswordString", token);
		return answer;
	}

	private JsonObject userShops(Map<String, String> form) {
		JsonObject user = find("Users", "UserName", form.get("UserName"));
		if (user == null || !str(user, "UserID").equals(tokens.get(form.get("Password")))) {
			return status("UserNameOrPasswordError");
		}
		JsonArray shops = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("Shops")) {
			JsonObject shop = element.getAsJsonObject();
			if (str(shop, "OwnerID").equals(str(user, "UserID")) || str(shop, "ShopID").equals(str(user, "ShopID"))) {
				JsonObject item = new JsonObject();
				item.add("ShopID", shop.get("ShopID"));
				item.add("ShopName", shop.get("ShopName"));
				shops.add(item);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("ShopList", shops);
		return answer;
	}

	private JsonObject branches(Map<String, String> form) {
		JsonObject shop = find("Shops", "ShopID", form.get("ShopID"));
		if (shop == null) {
			return status("ShopNotExist");
		}
		JsonArray list = shop.getAsJsonArray("BranchList");
		if (list.size() == 0) {
			return status("BranchNotExist");
		}
		JsonObject user = find("Users", "UserID", form.get("UserID"));
		JsonObject myBranch = new JsonObject();
		myBranch.addProperty("MyBranchID", "");
		myBranch.addProperty("MyBranchName", "");
		for (JsonElement element : list) {
			JsonObject branch = element.getAsJsonObject();
			if (user != null && str(shop, "ShopID").equals(str(user, "ShopID"))
					&& str(branch, "BranchID").equals(str(user, "BranchID"))) {
				myBranch.add("MyBranchID", branch.get("BranchID"));
				myBranch.add("MyBranchName", branch.get("BranchName"));
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("BranchList", list);
		answer.add("MyBranch", myBranch);
		return answer;
	}

	private JsonObject sendCode(Map<String, String> form) {
		String phone = form.get("PhoneNumber");
		if (find("Users", "UserName", phone) == null) {
			return status("UserNotExist");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(code, phone);
		lastCodes.put(phone, code);
		System.out.println("[shop server] text message to " + phone + ": 您的验证码是" + code);
		return status("StatusSuccess");
	}

	private JsonObject resetPassword(Map<String, String> form) {
		String phone = codes.remove(form.get("ValidCode"));
		if (phone == null) {
			return status("ValidCodeError");
		}
		find("Users", "UserName", phone).addProperty("Password", form.get("NewPassword"));
		return status("StatusSuccess");
	}

	private JsonObject orderList(Map<String, String> form) {
		if (find("Shops", "ShopID", form.get("ShopID")) == null) {
			return status("ShopNotExist");
		}
		List<JsonObject> orders = new ArrayList<>();
		for (JsonElement element : data.getAsJsonArray("Orders")) {
			JsonObject order = element.getAsJsonObject();
			if (str(order, "ShopID").equals(form.get("ShopID")) && matches(order, "OrderStatus", form.get("OrderStatus"))
					&& matches(order, "ProductType", form.get("ProductType"))
					&& matches(order, "BranchID", form.get("attrID"))) {
				orders.add(order);
			}
		}
		orders.sort((a, b) -> str(b, "OrderDate").compareTo(str(a, "OrderDate")));
		String pageText = form.getOrDefault("Page", "");
		int page = pageText.isEmpty() ? 1 : Integer.parseInt(pageText);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(orders.size(), page * PAGE_SIZE); i++) {
			list.add(visible(orders.get(i)));
		}
		JsonObject pageData = new JsonObject();
		pageData.addProperty("PageTotal", String.valueOf((orders.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		JsonArray pages = new JsonArray();
		pages.add(pageData);
		JsonObject answer = new JsonObject();
		answer.add("OrderList", list);
		answer.add("Data", pages);
		return answer;
	}

	private JsonObject orderInfo(Map<String, String> form) {
		JsonObject order = "0".equals(form.get("OrderID")) ? find("Orders", "QrCodeID", form.get("QrCodeID"))
				: find("Orders", "OrderID", form.get("OrderID"));
		JsonArray list = new JsonArray();
		if (order == null) {
			JsonObject answer = status("OrderNotExist");
			answer.add("OrderInfo", list);
			return answer;
		}
		list.add(visible(order));
		JsonObject answer = new JsonObject();
		answer.add("OrderInfo", list);
		return answer;
	}

	private JsonObject updateStatus(Map<String, String> form) {
		String qrCodeId = form.getOrDefault("QrCodeID", "");
		if (qrCodeId.isEmpty()) {
			JsonObject order = find("Orders", "OrderID", form.get("OrderID"));
			if (order == null) {
				return status("OrderNotExist");
			}
			if (!sendable(order)) {
				return status("OrderStatusError");
			}
			order.addProperty("OrderStatus", form.get("OrderStatus"));
			return status("StatusSuccess");
		}
		JsonObject order = find("Orders", "QrCodeID", qrCodeId);
		if (order == null) {
			return status("OrderNotExist");
		}
		if (!str(order, "ValidCode").equals(form.get("ValidCode"))) {
			return status("ValidCodeError");
		}
		if (!sendable(order)) {
			return status("OrderStatusError");
		}
		JsonObject product = null;
		int remaining = 0;
		for (JsonElement element : order.getAsJsonArray("OrderProductList")) {
			JsonObject item = element.getAsJsonObject();
			if (str(item, "ProductID").equals(form.get("ProductID"))) {
				product = item;
			}
			remaining += Integer.parseInt(str(item, "Quantity")) - Integer.parseInt(str(item, "SendGoodsQuantity"));
		}
		int used;
		try {
			used = Integer.parseInt(form.getOrDefault("SendGoodsQuantity", ""));
		} catch (NumberFormatException e) {
			return status("QuantityError");
		}
		if (product == null || used < 1
				|| used > Integer.parseInt(str(product, "Quantity")) - Integer.parseInt(str(product, "SendGoodsQuantity"))) {
			return status("QuantityError");
		}
		product.addProperty("SendGoodsQuantity",
				String.valueOf(Integer.parseInt(str(product, "SendGoodsQuantity")) + used));
		if (remaining == used) {
			order.addProperty("OrderStatus", "WaitBuyerConfirmGoods");
		}
		return status("StatusSuccess");
	}

	private JsonObject sendGoods(Map<String, String> form) {
		JsonObject order = find("Orders", "OrderID", form.get("OrderID"));
		if (order == null) {
			return status("OrderNotExist");
		}
		if (!sendable(order)) {
			return status("OrderStatusError");
		}
		if (form.getOrDefault("ExpressCompany", "").isEmpty() || form.getOrDefault("ExpressNumber", "").isEmpty()) {
			return status("ExpressInfoError");
		}
		order.addProperty("OrderStatus", "WaitBuyerConfirmGoods");
		order.addProperty("ExpressCompany", form.get("ExpressCompany"));
		order.addProperty("ExpressNumber", form.get("ExpressNumber"));
		return status("StatusSuccess");
	}

	private static boolean sendable(JsonObject order) {
		return "WaitSellerSendGoods".equals(str(order, "OrderStatus"));
	}

	/** An empty or missing filter matches every order. */
	private static boolean matches(JsonObject order, String key, String filter) {
		return filter == null || filter.isEmpty() || filter.equals(str(order, key));
	}

	/** The order as the app sees it: a ticket's code stays on the server. */
	private static JsonObject visible(JsonObject order) {
		JsonObject copy = order.deepCopy();
		copy.remove("ValidCode");
		return copy;
	}

	private JsonObject find(String table, String key, String value) {
		for (JsonElement element : data.getAsJsonArray(table)) {
			if (value != null && value.equals(str(element.getAsJsonObject(), key))) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static JsonObject status(String code) {
		JsonObject answer = new JsonObject();
		answer.addProperty("ServerReturn", code);
		return answer;
	}
}
