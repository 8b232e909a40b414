package DravoNex;

import java.util.Arrays;

// Elliptic-curve public key: curve OID and point as OpenPGP stores them.
class PgpPublicKey
{
	private static final String CURVE25519 = "1.3.6.1.4.1.3029.1.5.1";
	private static final String ED25519 = "1.3.6.1.4.1.11591.15.1";
	private final String curveOid;
	// Native point: without the 0x40 prefix for the 25519 curves, else 04 || x || y.
	byte[] point;

	PgpPublicKey(String curveOid, byte[] encodedPoint)
	{
		this.curveOid = curveOid;
		this.point = isCurve25519() || isEd25519() ? Arrays.copyOfRange(encodedPoint, 1, encodedPoint.length) : encodedPoint;
	}

	KeyParams getCurveParams()
	{
		return new KeyParams(curveOid, isCurve25519() || isEd25519());
	}

	// Curve25519 (ECDH).
	boolean isCurve25519()
	{
		return CURVE25519.equals(curveOid);
	}

	// Ed25519 (EdDSA).
	boolean isEd25519()
	{
		return ED25519.equals(curveOid);
	}

	// The point is an EdDSA native point.
	boolean hasEdDsaNativePoint()
	{
		return isEd25519();
	}

	// The point is an X25519 native point.
	boolean hasX25519NativePoint()
	{
		return isCurve25519();
	}

	// SEC1 encoding of the point.
	byte[] encodePoint(boolean compressed)
	{
		int length = (point.length - 1) / 2;
		return KeyParams.encodePoint(Arrays.copyOfRange(point, 1, 1 + length), Arrays.copyOfRange(point, 1 + length, point.length), getCurveParams(), compressed, false);
	}
}
