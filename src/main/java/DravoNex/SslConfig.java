package DravoNex;

// The SSL configuration a socket factory was made for; compared by identity.
class SslConfig
{
}
