package DravoNex;

// Stand-in for the MYOB AccountRight API (on-premise style, base URL .../accountright): company files and their
// JSON collections, kept in memory and served on 127.0.0.1 only. Every answer is computed from what it stores.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyobStub
{
	private HttpServer server;
	private String baseUrl;
	// company file id -> {"Id","Name","User","Password","RequestLimit"}
	private final Map<String, JSONObject> companyFiles = new LinkedHashMap<>();
	// company file id -> resource path -> entities (in insertion order)
	private final Map<String, Map<String, List<JSONObject>>> collections = new LinkedHashMap<>();
	// company file id -> resource path -> stored document (reports)
	private final Map<String, Map<String, JSONObject>> documents = new LinkedHashMap<>();
	private final Map<String, Integer> requestCounts = new LinkedHashMap<>();
	private final JSONArray log = new JSONArray();

	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/accountright", exchange -> answer(exchange));
		server.createContext("/__log", exchange ->
		{
			synchronized (this)
			{
				send(exchange, 200, log.toString(), null);
			}
		});
		server.start();
		int boundPort = server.getAddress().getPort();
		baseUrl = "http://127.0.0.1:" + boundPort + "/accountright";
		return boundPort;
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		MyobStub stub = new MyobStub();
		int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("MYOB stand-in at http://127.0.0.1:" + port + "/accountright");
	}

	private synchronized void answer(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String rawQuery = exchange.getRequestURI().getRawQuery();
		JSONObject headers = new JSONObject();
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
		{
			headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
		}
		log.put(new JSONObject().put("method", method).put("path", exchange.getRequestURI().getRawPath())
			.put("query", rawQuery == null ? "" : rawQuery).put("headers", headers).put("body", body));
		String path = exchange.getRequestURI().getPath().substring("/accountright".length());
		path = path.replaceAll("^/+|/+$", "");
		try
		{
			if (path.isEmpty())
			{
				answerCompanyFiles(exchange, method, body, headers);
				return;
			}
			if (!"v2".equals(headers.optString("x-myobapi-version")))
			{
				sendError(exchange, 400, "MissingApiVersion", "The x-myobapi-version header must be v2");
				return;
			}
			int slash = path.indexOf('/');
			String fileId = slash < 0 ? path : path.substring(0, slash);
			String resource = slash < 0 ? "" : path.substring(slash + 1);
			JSONObject file = companyFiles.get(fileId);
			if (file == null)
			{
				sendError(exchange, 404, "InvalidCompanyFile", "Invalid identifier for a company file");
				return;
			}
			if (file.has("User"))
			{
				String token = Base64.getEncoder().encodeToString((file.getString("User") + ":" + file.optString("Password"))
					.getBytes(StandardCharsets.UTF_8));
				if (!token.equals(headers.optString("x-myobapi-cftoken")))
				{
					sendError(exchange, 401, "Unauthorized", "The supplied business credentials are invalid");
					return;
				}
			}
			int count = requestCounts.merge(fileId, 1, Integer::sum);
			if (file.has("RequestLimit") && count > file.getInt("RequestLimit"))
			{
				sendError(exchange, 403, "RateLimitError", "RateLimitError: API key has exceeded the rate limit of "
					+ file.getInt("RequestLimit") + " requests");
				return;
			}
			answerResource(exchange, method, fileId, resource, body, parseQuery(rawQuery));
		}
		catch (RuntimeException ex)
		{
			sendError(exchange, 400, "ValidationError", String.valueOf(ex.getMessage()));
		}
	}

	private void answerCompanyFiles(HttpExchange exchange, String method, String body, JSONObject headers) throws IOException
	{
		if ("POST".equals(method))
		{
			JSONObject file = new JSONObject(body);
			companyFiles.put(file.getString("Id"), file);
			collections.put(file.getString("Id"), new LinkedHashMap<>());
			documents.put(file.getString("Id"), new LinkedHashMap<>());
			send(exchange, 201, "", baseUrl + "/" + file.getString("Id"));
			return;
		}
		if (!"v2".equals(headers.optString("x-myobapi-version")))
		{
			sendError(exchange, 400, "MissingApiVersion", "The x-myobapi-version header must be v2");
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject file : companyFiles.values())
		{
			list.put(new JSONObject().put("Id", file.getString("Id")).put("Name", file.optString("Name"))
				.put("Uri", baseUrl + "/" + file.getString("Id")));
		}
		send(exchange, 200, list.toString(), null);
	}

	private void answerResource(HttpExchange exchange, String method, String fileId, String resource, String body,
		Map<String, String> query) throws IOException
	{
		Map<String, List<JSONObject>> fileCollections = collections.get(fileId);
		int slash = resource.lastIndexOf('/');
		String parent = slash < 0 ? "" : resource.substring(0, slash);
		String uid = resource.substring(slash + 1);
		JSONObject entity = find(fileCollections.get(parent), uid);
		switch (method)
		{
			case "POST":
			{
				JSONObject created = new JSONObject(body);
				created.put("UID", UUID.randomUUID().toString());
				fileCollections.computeIfAbsent(resource, key -> new ArrayList<>()).add(created);
				send(exchange, 201, "", baseUrl + "/" + fileId + "/" + resource + "/" + created.getString("UID"));
				return;
			}
			case "PUT":
			{
				JSONObject replacement = new JSONObject(body);
				if (entity != null)
				{
					replacement.put("UID", uid);
					List<JSONObject> items = fileCollections.get(parent);
					items.set(items.indexOf(entity), replacement);
				}
				else
				{
					documents.get(fileId).put(resource, replacement);
				}
				send(exchange, 200, "", null);
				return;
			}
			case "DELETE":
			{
				if (entity == null)
				{
					sendError(exchange, 404, "NotFound", "No entity with UID " + uid + " in " + parent);
					return;
				}
				fileCollections.get(parent).remove(entity);
				send(exchange, 200, "", null);
				return;
			}
			default:
				break;
		}
		if (entity != null)
		{
			send(exchange, 200, entity.toString(), null);
			return;
		}
		JSONObject document = documents.get(fileId).get(resource);
		if (document != null)
		{
			send(exchange, 200, document.toString(), null);
			return;
		}
		List<JSONObject> matched = new ArrayList<>();
		for (Map.Entry<String, List<JSONObject>> collection : fileCollections.entrySet())
		{
			if (collection.getKey().equals(resource) || collection.getKey().startsWith(resource + "/"))
			{
				for (JSONObject item : collection.getValue())
				{
					if (matches(item, query.get("$filter")))
					{
						matched.add(item);
					}
				}
			}
		}
		int skip = Integer.parseInt(query.getOrDefault("$skip", "0"));
		int top = Integer.parseInt(query.getOrDefault("$top", "400"));
		JSONArray items = new JSONArray();
		for (int i = skip; i < Math.min(matched.size(), skip + top); i++)
		{
			items.put(matched.get(i));
		}
		Object next = JSONObject.NULL;
		if (skip + top < matched.size())
		{
			next = baseUrl + "/" + fileId + "/" + resource + "?$skip=" + (skip + top) + "&$top=" + top;
		}
		send(exchange, 200, new JSONObject().put("Items", items).put("NextPageLink", next).put("Count", matched.size()).toString(), null);
	}

	private static JSONObject find(List<JSONObject> items, String uid)
	{
		if (items != null)
		{
			for (JSONObject item : items)
			{
				if (uid.equals(item.optString("UID")))
				{
					return item;
				}
			}
		}
		return null;
	}

	// $filter: "<path> eq|ne|gt|ge|lt|le <'text'|number|true|false>" terms joined by " and ".
	private static boolean matches(JSONObject item, String filter)
	{
		if (filter == null || filter.isBlank())
		{
			return true;
		}
		for (String term : filter.split("(?i) and "))
		{
			String[] parts = term.trim().split(" ", 3);
			if (parts.length < 3)
			{
				throw new IllegalArgumentException("The query specified in the URI is not valid: " + term);
			}
			Object actual = item.optQuery("/" + parts[0]);
			String literal = parts[2].trim();
			int order;
			if (literal.startsWith("'") && literal.endsWith("'") && literal.length() > 1)
			{
				String text = literal.substring(1, literal.length() - 1).replace("''", "'");
				order = actual == null ? -1 : String.valueOf(actual).compareTo(text);
			}
			else if (literal.equals("true") || literal.equals("false"))
			{
				order = literal.equals(String.valueOf(actual)) ? 0 : 1;
			}
			else
			{
				double number = Double.parseDouble(literal);
				order = actual instanceof Number ? Double.compare(((Number)actual).doubleValue(), number) : -1;
			}
			boolean kept;
			switch (parts[1].toLowerCase())
			{
				case "eq": kept = order == 0; break;
				case "ne": kept = order != 0; break;
				case "gt": kept = order > 0; break;
				case "ge": kept = order >= 0; break;
				case "lt": kept = order < 0; break;
				case "le": kept = order <= 0; break;
				default: throw new IllegalArgumentException("The query specified in the URI is not valid: " + term);
			}
			if (!kept)
			{
				return false;
			}
		}
		return true;
	}

	private static Map<String, String> parseQuery(String rawQuery)
	{
		Map<String, String> values = new LinkedHashMap<>();
		if (rawQuery != null)
		{
			for (String pair : rawQuery.split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
				{
					values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static void sendError(HttpExchange exchange, int status, String name, String message) throws IOException
	{
		JSONObject error = new JSONObject().put("Name", name).put("Message", message).put("AdditionalDetails", message)
			.put("ErrorCode", status * 10).put("Severity", "Error");
		send(exchange, status, new JSONObject().put("Errors", new JSONArray().put(error)).toString(), null);
	}

	private static void send(HttpExchange exchange, int status, String body, String location) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (location != null)
		{
			exchange.getResponseHeaders().set("Location", location);
		}
		if (bytes.length > 0)
		{
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream output = exchange.getResponseBody())
		{
			output.write(bytes);
		}
	}
}
