package DravoNex;

// DSA public key p, q, g, y (unsigned big-endian).
class DsaPublicKey
{
	byte[] prime;
	byte[] subprime;
	byte[] generator;
	byte[] publicValue;

	DsaPublicKey(byte[] prime, byte[] subprime, byte[] generator, byte[] publicValue)
	{
		this.prime = prime;
		this.subprime = subprime;
		this.generator = generator;
		this.publicValue = publicValue;
	}
}
