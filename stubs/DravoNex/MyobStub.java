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
	// "file/resource path" -> entities in insertion order; documents (reports) are stored by PUT
	private final Map<String, List<JSONObject>> collections = new LinkedHashMap<>();
	private final Map<String, JSONObject> documents = new LinkedHashMap<>();
	private final Map<String, Integer> requestCounts = new LinkedHashMap<>();
	private final JSONArray log = new JSONArray();

	// An answer of MYOB's error shape.
	private static class Refusal extends RuntimeException
	{
		final int status;
		final String name;

		Refusal(int status, String name, String message)
		{
			super(message);
			this.status = status;
			this.name = name;
		}
	}

	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/accountright", exchange -> answer(exchange));
		server.createContext("/__log", exchange -> send(exchange, 200, log.toString(), null));
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/accountright";
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println("MYOB stand-in at http://127.0.0.1:" + new MyobStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 0) + "/accountright");
	}

	private synchronized void answer(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
		JSONObject headers = new JSONObject();
		exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), String.join(",", values)));
		log.put(new JSONObject().put("method", method).put("path", exchange.getRequestURI().getRawPath()).put("query", query).put("headers", headers).put("body", body));
		String path = exchange.getRequestURI().getPath().substring("/accountright".length()).replaceAll("^/+|/+$", "");
		try
		{
			if (path.isEmpty() && method.equals("POST"))
			{
				JSONObject file = new JSONObject(body);
				companyFiles.put(file.getString("Id"), file);
				send(exchange, 201, "", baseUrl + "/" + file.getString("Id"));
				return;
			}
			if (!"v2".equals(headers.optString("x-myobapi-version")))
			{
				throw new Refusal(400, "MissingApiVersion", "The x-myobapi-version header must be v2");
			}
			if (path.isEmpty())
			{
				JSONArray list = new JSONArray();
				companyFiles.values().forEach(file -> list.put(new JSONObject().put("Id", file.getString("Id")).put("Name", file.optString("Name"))
					.put("Uri", baseUrl + "/" + file.getString("Id"))));
				send(exchange, 200, list.toString(), null);
				return;
			}
			JSONObject file = companyFiles.get(path.split("/")[0]);
			if (file == null)
			{
				throw new Refusal(404, "InvalidCompanyFile", "Invalid identifier for a company file");
			}
			String token = Base64.getEncoder().encodeToString((file.optString("User") + ":" + file.optString("Password")).getBytes(StandardCharsets.UTF_8));
			if (file.has("User") && !token.equals(headers.optString("x-myobapi-cftoken")))
			{
				throw new Refusal(401, "Unauthorized", "The supplied business credentials are invalid");
			}
			if (requestCounts.merge(file.getString("Id"), 1, Integer::sum) > file.optInt("RequestLimit", Integer.MAX_VALUE))
			{
				throw new Refusal(403, "RateLimitError", "RateLimitError: API key has exceeded the rate limit of " + file.getInt("RequestLimit") + " requests");
			}
			answerResource(exchange, method, path, body, query);
		}
		catch (Refusal refusal)
		{
			sendError(exchange, refusal.status, refusal.name, refusal.getMessage());
		}
		catch (RuntimeException ex)
		{
			sendError(exchange, 400, "ValidationError", String.valueOf(ex.getMessage()));
		}
	}

	// path = "file/resource[/UID]"
	private void answerResource(HttpExchange exchange, String method, String path, String body, String query) throws IOException
	{
		String parent = path.substring(0, Math.max(0, path.lastIndexOf('/')));
		String uid = path.substring(path.lastIndexOf('/') + 1);
		List<JSONObject> siblings = collections.getOrDefault(parent, new ArrayList<>());
		JSONObject entity = siblings.stream().filter(item -> uid.equals(item.optString("UID"))).findFirst().orElse(null);
		if (method.equals("POST"))
		{
			JSONObject created = new JSONObject(body).put("UID", UUID.randomUUID().toString());
			collections.computeIfAbsent(path, key -> new ArrayList<>()).add(created);
			send(exchange, 201, "", baseUrl + "/" + path + "/" + created.getString("UID"));
			return;
		}
		if (method.equals("PUT") && entity != null)
		{
			siblings.set(siblings.indexOf(entity), new JSONObject(body).put("UID", uid));
		}
		else if (method.equals("PUT") && path.contains("/Report/"))
		{
			documents.put(path, new JSONObject(body));
		}
		else if (!method.equals("GET") && !siblings.remove(entity))
		{
			throw new Refusal(404, "NotFound", "No entity with UID " + uid + " in " + parent);
		}
		if (!method.equals("GET"))
		{
			send(exchange, 200, "", null);
			return;
		}
		if (entity != null || documents.containsKey(path))
		{
			send(exchange, 200, (entity != null ? entity : documents.get(path)).toString(), null);
			return;
		}
		Map<String, String> values = new LinkedHashMap<>();
		for (String pair : query.split("&"))
		{
			String[] parts = pair.split("=", 2);
			values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		// the collection at the path and below it (so Sale/Invoice lists every invoice type)
		List<JSONObject> matched = new ArrayList<>();
		collections.forEach((key, items) -> items.stream().filter(item -> (key.equals(path) || key.startsWith(path + "/")) && matches(item, values.get("$filter")))
			.forEach(matched::add));
		int skip = Integer.parseInt(values.getOrDefault("$skip", "0"));
		int top = Integer.parseInt(values.getOrDefault("$top", "400"));
		Object next = skip + top < matched.size() ? baseUrl + "/" + path + "?$skip=" + (skip + top) + "&$top=" + top : JSONObject.NULL;
		JSONArray items = new JSONArray(matched.subList(Math.min(skip, matched.size()), Math.min(matched.size(), skip + top)));
		send(exchange, 200, new JSONObject().put("Items", items).put("NextPageLink", next).put("Count", matched.size()).toString(), null);
	}

	// $filter: "<path> eq|ne|gt|ge|lt|le <'text'|number|true|false>" terms joined by " and ".
	private static boolean matches(JSONObject item, String filter)
	{
		for (String term : filter == null || filter.isBlank() ? new String[0] : filter.split("(?i) and "))
		{
			String[] parts = term.trim().split(" ", 3);
			if (parts.length < 3 || !List.of("eq", "ne", "gt", "ge", "lt", "le").contains(parts[1]))
			{
				throw new IllegalArgumentException("The query specified in the URI is not valid: " + term);
			}
			Object actual = item.optQuery("/" + parts[0]);
			String literal = parts[2].trim();
			int order;
			if (literal.startsWith("'") && literal.endsWith("'") && literal.length() > 1)
			{
				order = actual == null ? -1 : String.valueOf(actual).compareTo(literal.substring(1, literal.length() - 1).replace("''", "'"));
			}
			else if (literal.equals("true") || literal.equals("false"))
			{
				order = literal.equals(String.valueOf(actual)) ? 0 : 1;
			}
			else
			{
				order = actual instanceof Number ? Double.compare(((Number)actual).doubleValue(), Double.parseDouble(literal)) : -1;
			}
			boolean kept = parts[1].equals("eq") ? order == 0 : parts[1].equals("ne") ? order != 0 : parts[1].equals("gt") ? order > 0
				: parts[1].equals("ge") ? order >= 0 : parts[1].equals("lt") ? order < 0 : order <= 0;
			if (!kept)
			{
				return false;
			}
		}
		return true;
	}

	private static void sendError(HttpExchange exchange, int status, String name, String message) throws IOException
	{
		JSONObject error = new JSONObject().put("Name", name).put("Message", message).put("AdditionalDetails", message).put("ErrorCode", status * 10).put("Severity", "Error");
		send(exchange, status, new JSONObject().put("Errors", new JSONArray().put(error)).toString(), null);
	}

	private static void send(HttpExchange exchange, int status, String body, String location) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (location != null)
		{
			exchange.getResponseHeaders().set("Location", location);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream output = exchange.getResponseBody())
		{
			output.write(bytes);
		}
	}
}
