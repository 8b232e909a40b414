package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpnegoTokenGeneratorTest
{
	@Test
	void generatesTokenAcceptedByService(@TempDir Path dir) throws Exception
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		SimpleKdcServer kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir.toFile());
		kdc.setKdcHost("127.0.0.1");
		kdc.setKdcRealm("EXAMPLE.COM");
		kdc.setKdcTcpPort(port);
		kdc.setAllowUdp(false);
		kdc.init();
		kdc.start();
		try
		{
			kdc.createPrincipal("alice@EXAMPLE.COM", "secret");
			kdc.createPrincipal("HTTP/localhost@EXAMPLE.COM", "service");
			File keytab = dir.resolve("http.keytab").toFile();
			kdc.exportPrincipal("HTTP/localhost@EXAMPLE.COM", keytab);
			// Kerby points the JDK at its own krb5.conf: the KDC must come from the argument alone
			System.clearProperty("java.security.krb5.conf");

			StringBuffer log = new StringBuffer();
			byte[] token = SpnegoTokenGenerator.generateToken("localhost", "80", "alice", "secret", "127.0.0.1:" + port, "EXAMPLE.COM", "", false, log);
			assertEquals(0x60, token[0]);
			assertTrue(log.toString().startsWith("Logged in as alice@EXAMPLE.COM\r\nToken of " + token.length + " bytes"), log.toString());

			KerberosPrincipal service = new KerberosPrincipal("HTTP/localhost@EXAMPLE.COM");
			Subject subject = new Subject();
			subject.getPrincipals().add(service);
			subject.getPrivateCredentials().add(KeyTab.getInstance(service, keytab));
			String source = Subject.doAs(subject, (PrivilegedExceptionAction<String>)() ->
			{
				GSSManager manager = GSSManager.getInstance();
				GSSContext context = manager.createContext(manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, new Oid("1.3.6.1.5.5.2"), GSSCredential.ACCEPT_ONLY));
				context.acceptSecContext(token, 0, token.length);
				return context.getSrcName().toString();
			});
			assertEquals("alice@EXAMPLE.COM", source);

			StringBuffer failed = new StringBuffer();
			assertThrows(KeyException.class, () -> SpnegoTokenGenerator.generateToken("localhost", "80", "alice", "wrong", "127.0.0.1:" + port, "EXAMPLE.COM", "HTTP/localhost@EXAMPLE.COM", false, failed));
			assertTrue(failed.toString().contains("LoginException"), failed.toString());
		}
		finally
		{
			kdc.stop();
		}
	}
}
