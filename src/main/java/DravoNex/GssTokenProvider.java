package DravoNex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Kerberos login with a password (JAAS Krb5LoginModule) and a GSS-API context
 * whose tokens go to the provider.
 */
abstract class GssTokenProvider
{
	public abstract Oid getMechanismOid();

	public abstract Oid getCredentialMechanismOid();

	/**
	 * @return the peer's reply, or null to stop
	 */
	public abstract byte[] acceptToken(byte[] token);

	public abstract void addLog(String message);

	// one at a time: the krb5.conf is a setting of the whole JVM
	public static synchronized void negotiate(final GssTokenProvider provider, final String host, final String port, final String user, final String password, final String kdc, final String realm, final String spn, final boolean delegate)
	{
		File config = null;
		try
		{
			// the KDC of the realm comes from a krb5.conf of our own
			config = File.createTempFile("krb5", ".conf");
			Files.write(config.toPath(), ("[libdefaults]\n default_realm = " + realm + "\n udp_preference_limit = 1\n[realms]\n " + realm + " = {\n  kdc = " + kdc + "\n }\n").getBytes(StandardCharsets.UTF_8));
			System.setProperty("java.security.krb5.conf", config.getPath());

			final Map<String, String> options = new HashMap<>();
			options.put("refreshKrb5Config", "true");
			options.put("useTicketCache", "false");
			Configuration configuration = new Configuration()
			{
				@Override
				public AppConfigurationEntry[] getAppConfigurationEntry(String name)
				{
					return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
				}
			};
			LoginContext login = new LoginContext("DravoNex", new Subject(), (Callback[] callbacks) ->
			{
				for (Callback callback : callbacks)
				{
					if (callback instanceof NameCallback)
						((NameCallback)callback).setName(user);
					else if (callback instanceof PasswordCallback)
						((PasswordCallback)callback).setPassword(password.toCharArray());
				}
			}, configuration);
			login.login();
			provider.addLog("Logged in as " + user + "@" + realm);

			Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<Void>)() ->
			{
				GSSManager manager = GSSManager.getInstance();
				GSSName target = spn == null || spn.isEmpty()
					? manager.createName("HTTP@" + host, GSSName.NT_HOSTBASED_SERVICE)
					: manager.createName(spn, null);
				GSSCredential credential = manager.createCredential(null, GSSCredential.DEFAULT_LIFETIME, provider.getCredentialMechanismOid(), GSSCredential.INITIATE_ONLY);
				GSSContext context = manager.createContext(target, provider.getMechanismOid(), credential, GSSContext.DEFAULT_LIFETIME);
				context.requestCredDeleg(delegate);
				byte[] input = new byte[0];
				while (true)
				{
					byte[] output = context.initSecContext(input, 0, input.length);
					if (output == null)
						break;
					provider.addLog("Token of " + output.length + " bytes for " + target + " at " + host + ":" + port);
					input = provider.acceptToken(output);
					if (input == null || context.isEstablished())
						break;
				}
				context.dispose();
				return null;
			});
			login.logout();
		}
		catch (Exception e)
		{
			provider.addLog(e.toString());
			throw new KeyException(e, 0, "SPNEGO negotiation failed: " + KeyException.describe(e));
		}
		finally
		{
			if (config != null)
				config.delete();
		}
	}
}
