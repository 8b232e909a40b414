package DravoNex;

import java.util.Arrays;

// Elliptic-curve public key: curve OID and point as OpenPGP stores them.
class PgpPublicKey
{
	private static final String CURVE25519 = "1.3.6.1.4.1.3029.1.5.1";
	private static final String ED25519 = "1.3.6.1.4.1.11591.15.1";
	private final String curveOid;
	// Native point: without the 0x40 prefix for the 25519 curves, else 04 || x || y.
	byte[] e;

	PgpPublicKey(String curveOid, byte[] q)
	{
		this.curveOid = curveOid;
		this.e = j() || m() ? Arrays.copyOfRange(q, 1, q.length) : q;
	}

	KeyParams f()
	{
		return new KeyParams(curveOid, j() || m());
	}

	// Curve25519 (ECDH).
	boolean j()
	{
		return CURVE25519.equals(curveOid);
	}

	// Ed25519 (EdDSA).
	boolean m()
	{
		return ED25519.equals(curveOid);
	}

	// The point is an EdDSA native point.
	boolean o()
	{
		return m();
	}

	// The point is an X25519 native point.
	boolean p()
	{
		return j();
	}

	// SEC1 encoding of the point.
	byte[] a(boolean compressed)
	{
		int length = (e.length - 1) / 2;
		return KeyParams.a(Arrays.copyOfRange(e, 1, 1 + length), Arrays.copyOfRange(e, 1 + length, e.length), f(), compressed, false);
	}
}
