package DravoNex;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.util.BigIntegers;

// Curve parameters p, a, b, Gx, Gy, n (unsigned big-endian).
class KeyParams
{
	byte[] prime;
	byte[] coefficientA;
	byte[] coefficientB;
	byte[] generatorX;
	byte[] generatorY;
	byte[] order;

	KeyParams(String curveOid, boolean curve25519)
	{
		X9ECParameters curve = curve25519 ? CustomNamedCurves.getByName("curve25519") : ECNamedCurveTable.getByOID(new ASN1ObjectIdentifier(curveOid));
		if (curve == null)
		{
			throw new KeyException(109, "Unknown curve " + curveOid + ".");
		}
		prime = BigIntegers.asUnsignedByteArray(curve.getCurve().getField().getCharacteristic());
		coefficientA = BigIntegers.asUnsignedByteArray(curve.getCurve().getA().toBigInteger());
		coefficientB = BigIntegers.asUnsignedByteArray(curve.getCurve().getB().toBigInteger());
		generatorX = BigIntegers.asUnsignedByteArray(curve.getG().getAffineXCoord().toBigInteger());
		generatorY = BigIntegers.asUnsignedByteArray(curve.getG().getAffineYCoord().toBigInteger());
		order = BigIntegers.asUnsignedByteArray(curve.getN());
	}

	// 04 || x || y (02/03 || x when compressed), each padded to the field length; noPrefix drops the first octet.
	static byte[] encodePoint(byte[] x, byte[] y, KeyParams params, boolean compressed, boolean noPrefix)
	{
		int length = (new BigInteger(1, params.prime).bitLength() + 7) / 8;
		OutputSink point = new OutputSink();
		if (!noPrefix)
		{
			point.append((char)(compressed ? 2 + (y[y.length - 1] & 1) : 4));
		}
		point.append(BigIntegers.asUnsignedByteArray(length, new BigInteger(1, x)), length);
		if (!compressed)
		{
			point.append(BigIntegers.asUnsignedByteArray(length, new BigInteger(1, y)), length);
		}
		return point.toByteArray();
	}
}
