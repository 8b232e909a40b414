package DravoNex;

// RSA public key: the modulus n (unsigned big-endian).
class RawKeyData
{
	byte[] b;

	RawKeyData(byte[] b)
	{
		this.b = b;
	}
}
