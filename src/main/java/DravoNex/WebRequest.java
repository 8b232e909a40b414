package DravoNex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// One HTTP request of a JSON service; its answer becomes rows. Paths are "/json/A/[n]/B" (n from 1) over the answer.
public class WebRequest
{
	private String method = "GET";
	private ContentFormat format = ContentFormat.JSON;
	private String resourceUri;
	private String rootPath = "/json";
	private String body;
	private final List<String[]> elements = new ArrayList<String[]>();

	public void setMethod(String method)
	{
		this.method = method;
	}

	public void setFormat(ContentFormat format)
	{
		this.format = format;
	}

	public String getResourceUri()
	{
		return resourceUri;
	}

	public void setResourceUri(String resourceUri)
	{
		this.resourceUri = resourceUri;
	}

	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}

	// A value taken from the whole answer into every row.
	public void addElement(String name, String path)
	{
		elements.add(new String[] { name, path });
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getOperationName()
	{
		return method + " " + resourceUri;
	}

	public List<String> getCacheKeys()
	{
		List<String> keys = new ArrayList<String>();
		keys.add(resourceUri);
		return keys;
	}

	public List<ResultContext> execute(ResultContext params, ResultFetcher fetcher) throws QueryException
	{
		int status;
		String text;
		String location;
		String reason;
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(resourceUri).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			for (int i = 0; i < params.count("header:name"); i++)
			{
				connection.setRequestProperty(params.getAt("header:name", i), params.getAt("header:value", i));
			}
			String token = params.getValue("token");
			if (SettingsUtil.isNullOrEmpty(token))
			{
				token = params.getValue("oauthaccesstoken");
			}
			if (!SettingsUtil.isNullOrEmpty(token))
			{
				connection.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (body != null)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream output = connection.getOutputStream())
				{
					output.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			status = connection.getResponseCode();
			reason = connection.getResponseMessage();
			location = connection.getHeaderField("Location");
			InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			text = input == null ? "" : new String(input.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new QueryException(KeyException.describe(e), e);
		}
		Object document = null;
		try
		{
			document = text.isBlank() ? null : new JSONTokener(text).nextValue();
		}
		catch (JSONException e)
		{
			if (status < 400)
			{
				throw new QueryException(KeyException.describe(e), e);
			}
		}
		if (status >= 400)
		{
			String message = firstValue(document, params, "errormessagepath");
			String code = firstValue(document, params, "errorcodepath");
			throw new QueryException(SettingsUtil.toInt(code, status), message != null ? message : "HTTP " + status + " " + reason);
		}
		List<ResultContext> rows = new ArrayList<ResultContext>();
		if (document == null)
		{
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			values.put("location", location);
			values.put("uid", location == null ? null : location.substring(location.lastIndexOf('/') + 1));
			rows.add(toRow(values, fetcher.indexMap));
			return rows;
		}
		Object root = select(document, rootPath);
		List<Object> items = new ArrayList<Object>();
		if (root instanceof JSONArray)
		{
			((JSONArray)root).forEach(items::add);
		}
		else if (root != null)
		{
			items.add(root);
		}
		fetcher.itemCount = items.size();
		String subRepeat = params.getValue("subrepeatxpaths");
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		for (Object item : items)
		{
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			flatten(item, "", values);
			if (SettingsUtil.isNullOrEmpty(subRepeat))
			{
				records.add(values);
				continue;
			}
			Object children = select(item, "/json" + subRepeat);
			String prefix = subRepeat.substring(1).replace('/', '_').toLowerCase() + "_";
			for (int i = 0; children instanceof JSONArray && i < ((JSONArray)children).length(); i++)
			{
				Map<String, Object> child = new LinkedHashMap<String, Object>(values);
				flatten(((JSONArray)children).get(i), prefix, child);
				records.add(child);
			}
		}
		if (records.isEmpty() && !elements.isEmpty())
		{
			records.add(new LinkedHashMap<String, Object>());
		}
		for (Map<String, Object> values : records)
		{
			for (String[] element : elements)
			{
				values.put(element[0], plain(select(document, "/json/" + element[1])));
			}
			rows.add(toRow(values, fetcher.indexMap));
		}
		return rows;
	}

	// Nested objects give names joined by '_' (lower case); arrays stay JSON text.
	private static void flatten(Object item, String prefix, Map<String, Object> values)
	{
		if (!(item instanceof JSONObject))
		{
			values.put(prefix.isEmpty() ? "value" : prefix.substring(0, prefix.length() - 1), plain(item));
			return;
		}
		JSONObject object = (JSONObject)item;
		for (String key : object.keySet())
		{
			Object value = object.get(key);
			if (value instanceof JSONObject)
			{
				flatten(value, prefix + key.toLowerCase() + "_", values);
			}
			else
			{
				values.put(prefix + key.toLowerCase(), plain(value));
			}
		}
	}

	private static Object plain(Object value)
	{
		if (value == null || value == JSONObject.NULL)
		{
			return null;
		}
		return value instanceof JSONArray || value instanceof JSONObject ? value.toString() : value;
	}

	private static ResultContext toRow(Map<String, Object> values, HashMap<String, Integer> indexMap)
	{
		List<Object> row = new ArrayList<Object>();
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			Integer index = indexMap.get(entry.getKey());
			if (index == null)
			{
				index = indexMap.isEmpty() ? 0 : java.util.Collections.max(indexMap.values()) + 1;
				indexMap.put(entry.getKey(), index);
			}
			while (row.size() <= index)
			{
				row.add(null);
			}
			row.set(index, entry.getValue());
		}
		return new ResultContext(indexMap, row);
	}

	// The first non-empty value at the paths the parameters list under name#.
	private static String firstValue(Object document, ResultContext params, String name)
	{
		for (int i = 0; i < params.count(name); i++)
		{
			Object value = plain(select(document, params.getAt(name, i)));
			if (value != null && !value.toString().isEmpty())
			{
				return value.toString();
			}
		}
		return null;
	}

	private static Object select(Object document, String path)
	{
		Object node = document;
		String[] parts = path.split("/");
		for (int i = 2; i < parts.length && node != null; i++)
		{
			String part = parts[i];
			if (part.isEmpty())
			{
				continue;
			}
			if (part.startsWith("[") && node instanceof JSONArray)
			{
				node = ((JSONArray)node).opt(Integer.parseInt(part.substring(1, part.length() - 1)) - 1);
			}
			else
			{
				node = node instanceof JSONObject ? ((JSONObject)node).opt(part) : null;
			}
		}
		return node;
	}
}
