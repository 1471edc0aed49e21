/*
 * Checks that ClienteRequisicionHttp.getInstancia hands out one HttpClient per thread: repeated
 * calls in the same thread return the same object, another thread gets a different one, and after
 * destroy the calling thread receives a new client.
 */
package solsatec;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.apache.commons.httpclient.HttpClient;
import org.junit.Test;

public class ClienteRequisicionHttpTest
{
  @Test
  public void unClientePorThread() throws Exception
  {
    HttpClient miCliente = ClienteRequisicionHttp.getInstancia();
    assertSame(miCliente, ClienteRequisicionHttp.getInstancia());

    final HttpClient[] miOtro = new HttpClient[1];
    Thread miThread = new Thread()
    {
      public void run()
      {
        miOtro[0] = ClienteRequisicionHttp.getInstancia();
      }
    };
    miThread.start();
    miThread.join();
    assertNotSame(miCliente, miOtro[0]);

    ClienteRequisicionHttp.destroy();
    assertNotSame(miCliente, ClienteRequisicionHttp.getInstancia());
  }
}
