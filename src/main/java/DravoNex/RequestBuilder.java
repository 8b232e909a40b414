package DravoNex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

// Fills a request's parameters from the connection properties and the queried table's properties.
public class RequestBuilder
{
	private static final String[] TABLE_PROPERTIES = { "resourcepath", "xpath", "extraPathColumn", "extraPathValues", "subRepeatElement" };
	private ExecContext context;
	private ResultContext results;

	public void init(ExecContext context, DataSource settings, ResultContext results)
	{
		this.context = context;
		this.results = results;
	}

	public void bind(DataSource settings, ResultContext results)
	{
		results.setValue("base_url", SettingsUtil.toText(settings.getProperty("URL")));
		String user = settings.getProperty("User");
		if (!SettingsUtil.isNullOrEmpty(user))
		{
			String password = SettingsUtil.toText(settings.getProperty("Password"));
			results.setValue("companyFileCredentials", Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		}
		results.setValue("client_id", settings.getProperty("OAuthClientId"));
		results.setValue("oauthaccesstoken", settings.getProperty("OAuthAccessToken"));
		results.setValue("companyfileid", settings.getProperty("CompanyFileId"));
		results.setValue("IncludeCFToken", settings.getProperty("IncludeCFToken"));
	}

	public void build() throws QueryException
	{
		QueryContext query = (QueryContext)context.getAttribute("query");
		TableInfo table = ConfigParser.loadTableInfo(context, query.getTable().getEntityName(), true);
		for (String property : TABLE_PROPERTIES)
		{
			results.setValue(property, table.getProperty(property));
		}
	}
}
