/*
 * Abstract holder for connection settings: endpoint URL, optional properties, quality of service,
 * transport, session and security flags, and a security context built from basic or SSL
 * credentials. The transport and QOS setters reject values outside the constants below with
 * CommException. Subclasses supply the link parameters and the endpoint setters.
 */
package com.wm.driver.comm.b2b;

import com.wm.io.comm.CommException;
import com.wm.security.TrustManager;
import com.wm.util.comm.LinkParameters;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.util.Properties;

public abstract class WmConnectionParms
{

    public WmConnectionParms(String url)
    {
        this(url, null);
    }

    /**
     * Defaults are volatile QOS, HTTP transport, no session and not secure; the properties may be
     * null, which getArg handles.
     */
    public WmConnectionParms(String url, Properties connectionProperties)
    {
        qosType = QOS_VOLATILE;
        transportType = TRANSPORT_HTTP;
        useSession = false;
        isSecure = false;
        this.url = url;
        mainArgs = connectionProperties;
    }

    public abstract LinkParameters getLinkParameters();

    public void setRPCType(int rpcType)
    {
        this.rpcType = rpcType;
    }

    public void setRPCVer(int rpcVer)
    {
        this.rpcVer = rpcVer;
    }

    public abstract void setEndPoint(String s);

    /**
     * Accepts only the three TRANSPORT_ constants; any other value throws and leaves the current
     * transport unchanged.
     */
    public void setTransport(int transport)
        throws CommException
    {
        switch(transport)
        {
        case TRANSPORT_HTTP:
            transportType = transport;
            break;

        case TRANSPORT_HTTPS:
            transportType = transport;
            break;

        case TRANSPORT_SOCK:
            transportType = transport;
            break;

        default:
            throw new CommException((new StringBuffer()).append("Unsupported TRANSPORT type:").append(transport).toString());
        }
    }

    public int getTransportType()
    {
        return transportType;
    }

    /**
     * Creates the security context on first use; later calls set basic credentials on the existing
     * context instead of replacing it, so SSL credentials set earlier are applied to that same
     * object.
     */
    public void setUserCredentials(String userName, String password)
    {
        if(secCtx == null)
            secCtx = new WmSecurityContext(userName, password);
        else
            secCtx.setBasicCredentials(userName, password);
    }

    /**
     * The key and chain are loaded before anything changes, so a null result throws
     * InvalidKeyException without touching secCtx; on success they are also passed to
     * TrustManager.setKeyAndChain.
     */
    public void setUserCredentials(String privKey, String certChain[])
        throws CertificateException, IOException, InvalidKeyException
    {
        Object kac = TrustManager.loadKeyAndChain(privKey, certChain);
        if(kac == null)
            throw new InvalidKeyException("Invalid key chain specified");
        TrustManager.setKeyAndChain(kac);
        if(secCtx == null)
            secCtx = new WmSecurityContext(kac);
        else
            secCtx.setSSLCredentials(kac);
    }

    public void setUseSession(boolean useSession)
    {
        this.useSession = useSession;
    }

    public boolean getUseSession()
    {
        return useSession;
    }

    /**
     * Only QOS_GD or QOS_VOLATILE is stored; any other value throws CommException and keeps the
     * previous setting.
     */
    public void setQOS(int qosType)
        throws CommException
    {
        switch(qosType)
        {
        case QOS_GD:
            this.qosType = qosType;
            break;

        case QOS_VOLATILE:
            this.qosType = qosType;
            break;

        default:
            throw new CommException((new StringBuffer()).append("Unsupported QOS type:").append(qosType).toString());
        }
    }

    public int getQOS()
    {
        return qosType;
    }

    public void setSecure(boolean isSecure)
    {
        this.isSecure = isSecure;
    }

    public boolean isSecure()
    {
        return isSecure;
    }

    public String getEndPoint()
    {
        return url;
    }

    public abstract void setSecondaryEndPoint(String s);

    public Properties getArgs()
    {
        return mainArgs;
    }

    /**
     * Falls back to def when there are no properties or no value for the key; a value that is
     * present is returned through toString.
     */
    public String getArg(String arg, String def)
    {
        if(mainArgs == null)
            return def;
        Object ret = mainArgs.get(arg);
        if(ret != null)
            return ret.toString();
        else
            return def;
    }

    /**
     * Example: url host:5555 with the defaults prints host:5555:qos=2:transport=1:session=false.
     */
    public String toString()
    {
        return (new StringBuffer()).append(url).append(":qos=").append(qosType).append(":transport=").append(transportType).append(":session=").append(useSession).toString();
    }

    public static final boolean log = false;
    /**
     * The QOS and transport constants reuse the values 1 and 2, so a value is only meaningful next
     * to the setter that checked it.
     */
    public static final int QOS_GD = 1;
    public static final int QOS_VOLATILE = 2;
    public static final int TRANSPORT_HTTP = 1;
    public static final int TRANSPORT_HTTPS = 2;
    public static final int TRANSPORT_SOCK = 3;
    public static final int RPC_XML = 2;
    public static final int RPC_IDAT = 3;
    protected String url;
    protected Properties mainArgs;
    protected LinkParameters linkParms;
    protected String proxyServer;
    protected String userName;
    protected String password;
    protected String proxyUser;
    protected String proxyPass;
    protected String privKey;
    protected String certChain[];
    protected int qosType;
    protected int transportType;
    protected int rpcType;
    protected int rpcVer;
    protected String encoding;
    protected boolean useSession;
    protected boolean isSecure;
    protected WmSecurityContext secCtx;
}
