/*
 * Checks that a Parameters set for a proxy builds an HttpConnection that keeps the target host and
 * port but opens its socket to the proxy.
 */
package solsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.apache.commons.httpclient.HttpConnection;
import org.junit.Test;

public class ParametersTest
{
  @Test
  public void conexionPorProxy() throws Exception
  {
    ServerSocket miProxy = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    try
    {
      Parameters miParametros = new Parameters();
      miParametros.setProxied(true);
      miParametros.setProxy("127.0.0.1");
      miParametros.setProxyPort(miProxy.getLocalPort());
      // The .invalid host cannot resolve, so open only succeeds by reaching the local
      // ServerSocket, which completes the connection into its backlog without any accept call.
      HttpConnection miConexion = miParametros.generateConnection("http://servicio.invalid:8080/eco.do", 2000);
      assertEquals("servicio.invalid", miConexion.getHost());
      assertEquals(8080, miConexion.getPort());
      miConexion.open();
      assertTrue(miConexion.isOpen());
      miConexion.close();
    }
    finally
    {
      miProxy.close();
    }
  }
}
