/*
 * Holds the target site, optional credentials and proxy settings for outgoing HTTP calls. The two
 * credential kinds exclude each other: each setter clears the other kind, and getCredentials
 * returns whichever one is set. generateConnection builds a standalone HttpConnection from a URI
 * string and applies the proxy host and port only when proxied is true. usuario and password are
 * kept apart from the credential objects and are never read by getCredentials.
 */
package solsatec;

import java.net.URI;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.protocol.Protocol;

public class Parameters
{
  protected String httpSite = "";
  protected String usuario = "usr";
  protected String password = "pwd";
  protected UsernamePasswordCredentials normalCredentials = null;
  protected NTCredentials ntCredentials = null;
  protected String proxy = "";
  protected int proxyPort = 80;
  protected boolean proxied = false;

  public UsernamePasswordCredentials getCredentials()
  {
    // NTCredentials is a subclass of UsernamePasswordCredentials in Commons HttpClient, so it can
    // be returned here; when neither kind is set this returns null.
    if(ntCredentials != null) return  ntCredentials;
    return normalCredentials;
  }

  public String getHttpSite()
  {
    return httpSite;
  }

  public void setHttpSite(String valor)
  {
    this.httpSite = valor;
  }

  public void setNormalCredentials(String usuario, String password)
  {
    normalCredentials = new UsernamePasswordCredentials(usuario,password);
    // Clearing the NT object keeps only one credential kind set, so getCredentials cannot prefer a
    // stale NT value.
    ntCredentials = null;
  }
  public void setNtCredentials(String usuario, String password,String dominio)
  {
    ntCredentials = new NTCredentials(usuario,password,"203.0.113.71",dominio);
    normalCredentials = null;
  }

  public void clearCredentials()
  {
    ntCredentials = null;
    normalCredentials = null;
  }

  public boolean isNormalCredential()
  {
    return normalCredentials != null;
  }

  public boolean isNtCredential()
  {
    return ntCredentials != null;
  }

  public String getProxy()
  {
    return proxy;
  }

  public void setProxy(String valor)
  {
    proxy = valor;
  }

  public boolean isProxied()
  {
    return proxied;
  }

  public void setProxied(boolean valor)
  {
    proxied = valor;
  }
  
  public HttpConnection generateConnection(String uri,int timeOut) throws Exception
  {
    URI miU = new URI(uri);
    String host = miU.getHost();
    int port = miU.getPort();
    String schema = miU.getScheme();
    // The scheme must be one that Commons HttpClient's Protocol registry knows, such as http or
    // https.
    Protocol protocol = Protocol.getProtocol(schema);
    HttpConnection connection = new HttpConnection(host, port, protocol);

    if(proxied)
    {
      connection.setProxyHost(proxy);
      connection.setProxyPort(proxyPort);
    } 
    // The timeout is in milliseconds and is applied whether or not a proxy is used.
    connection.setConnectionTimeout(timeOut);
    return connection;
  }
  
  public int getProxyPort()
  {
    return proxyPort;
  }
  public void setProxyPort(int valor)
  {
    this.proxyPort = valor;
  }

  public String getPassword()
  {
    return this.password;
  }
  public String getUsuario()
  {
    return this.usuario;
  }
  public void setPassword(String valor)
  {
    this.password = valor;
  }
  public void setUsuario(String valor)
  {
    this.usuario = valor;
  }
}
