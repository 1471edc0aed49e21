/*
 * Keeps one Commons HttpClient per thread in a ThreadLocal. getInstancia creates it lazily through
 * init, which gives each client its own multi-threaded connection manager capped at 100
 * connections in total and per host. destroy empties the calling thread's slot, so that thread's
 * next getInstancia builds a fresh client.
 */
package solsatec;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class ClienteRequisicionHttp
{
  static public ThreadLocal threadCliente = new ThreadLocal();
  
  public ClienteRequisicionHttp()
  {
  }
    
  public static HttpClient init()
  {
    try
    {
      MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
      manager.setMaxTotalConnections(100);
      manager.setMaxConnectionsPerHost(100);
      HttpClient cliente = new HttpClient(manager);
      threadCliente.set(cliente);
      return cliente;
    }
    catch (Exception ex1)
    {
      throw new RuntimeException(ex1);
    }   
  }
  
  public static HttpClient getInstancia()
  {
    try
    {
      HttpClient cliente = (HttpClient)threadCliente.get();
      // Only a null slot triggers init, which happens on a thread's first call or after destroy.
      if(cliente == null)
        cliente = init();
      return cliente;
    }
    catch(Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  //Este método debe ser llamado si el thread va a morir
  public static void destroy()
  {
    threadCliente.set(null);
  }
}
