package DravoNex;

// DSA public key p, q, g, y (unsigned big-endian).
class DsaPublicKey
{
	byte[] a;
	byte[] b;
	byte[] c;
	byte[] d;

	DsaPublicKey(byte[] a, byte[] b, byte[] c, byte[] d)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}
}
