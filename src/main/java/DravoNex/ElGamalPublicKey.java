package DravoNex;

// ElGamal public key p, g, y (unsigned big-endian).
class ElGamalPublicKey
{
	byte[] prime;
	byte[] generator;
	byte[] publicValue;

	ElGamalPublicKey(byte[] prime, byte[] generator, byte[] publicValue)
	{
		this.prime = prime;
		this.generator = generator;
		this.publicValue = publicValue;
	}
}
