package DravoNex;

// RSA public key: the modulus n (unsigned big-endian).
class RawKeyData
{
	byte[] modulus;

	RawKeyData(byte[] modulus)
	{
		this.modulus = modulus;
	}
}
