package DravoNex;

// Crypto settings.
class CryptoConfig
{
	// HKDF salt of the v6 session key packets (none).
	static final byte[] KDF_SALT = new byte[0];
	// Hashed after the keygrip fields (nothing).
	static final byte[] KEYGRIP_SUFFIX = new byte[0];
	// FIPS mode.
	static boolean fipsMode = false;
}
