package DravoNex;

// ElGamal public key p, g, y (unsigned big-endian).
class ElGamalPublicKey
{
	byte[] a;
	byte[] b;
	byte[] c;

	ElGamalPublicKey(byte[] a, byte[] b, byte[] c)
	{
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
