/*
 * Caches one SSL socket factory with the client-auth flag and configuration it was built for.
 * matches reports a hit only when a factory is stored, the flag is equal and the very same
 * SslConfig instance is given, compared by reference rather than equals; setConfig replaces all
 * three together.
 */
package DravoNex;

import javax.net.ssl.SSLSocketFactory;

class SslFactoryHolder
{
    private SSLSocketFactory socketFactory = null;
    private SslConfig configKey = null;
    private boolean needAuth = false;

    public SSLSocketFactory getSocketFactory()
    {
        return this.socketFactory;
    }

    public boolean matches(boolean needAuth, SslConfig configKey)
    {
        return this.socketFactory != null
            && this.needAuth == needAuth
            && this.configKey == configKey;
    }

    public void setConfig(SSLSocketFactory socketFactory, boolean needAuth, SslConfig configKey)
        throws CloneNotSupportedException
    {
        this.socketFactory = socketFactory;
        this.needAuth = needAuth;
        this.configKey = configKey;
    }

}
