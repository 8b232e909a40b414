package DravoNex;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Class for generating SPNEGO token.
 *
 */
class SpnegoTokenGenerator extends GssTokenProvider
{
	private byte[] token = null;
	private StringBuffer log = null;


	/**
	 * SPNEGO OID
	 */
	private static Oid SPNEGO_OID = null;
	static
	{
		try
		{
			SPNEGO_OID = new Oid("1.3.6.1.5.5.2");
		}
		catch (GSSException e)
		{
		}
	}

	@Override
	public Oid getMechanismOid()
	{
		return SPNEGO_OID;
	}

	@Override
	public Oid getCredentialMechanismOid()
	{
		return SPNEGO_OID;
	}

	@Override
	public byte[] acceptToken(byte[] token)
	{
		this.token = CommonUtil.copy(token);
		return null;
	}

	@Override
	public void addLog(String message)
	{
		if (log != null)
		{
			log.append(message).append("\r\n");
		}
	}

	/**
	 * Generates SPNEGO token based on the input user credentials.
	 *
	 * @param host				Host.
	 * @param port				Port.
	 * @param userName			User name.
	 * @param userPassword		User password.
	 * @param kdcAddress		KDC address.
	 * @param realm				Realm.
	 * @param spn				Service principal name.
	 * @param delegate			Flag passed to the negotiation.
	 * @param log				Optional log buffer.
	 * @return Authentication token.
	 * @throws KeyException Thrown if no token is received.
	 */
	public static byte[] generateToken(final String host, final String port, final String userName, final String userPassword, final String kdcAddress, final String realm, final String spn, final boolean delegate, StringBuffer log)
	{
		SpnegoTokenGenerator generator = new SpnegoTokenGenerator();
		generator.log = log;

		GssTokenProvider.negotiate(generator, host, port, userName, userPassword, kdcAddress, realm, spn, delegate);

		// return the token if one was received.
		if (generator.token != null
		&& generator.token.length > 0)
		{
			return generator.token;
		}
		else
		{
			throw new KeyException(0, "Cannot get SPNEGO/Kerberos authentication token.");
		}
	}

}
