/*
 * Starts the example Jetty server once for the class, adding /casos.do and /atributos beside
 * /eco.do and /reenvio, and uses real HTTP posts to check how RequisicionHttpToXML sends
 * parameters, decodes replies, reports server failures and forwards requests. All tests share the
 * static server, started in inicia and stopped in para.
 */
package solsatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequisicionHttpToXMLTest
{
  private static Server servidor;
  /**
   * Holds zero, line feed, carriage return, 127 and -1, so a byte array reply must come back
   * unchanged, with no line break or sign handling.
   */
  private static final byte[] BYTES = {0, 10, 13, 127, -1};

  //Responde segun el parametro "caso"
  public static class CasosServlet extends HttpServlet
  {
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
      // A missing or unknown caso, such as "nulo", falls to the last branch and replies a
      // serialized null.
      String miCaso = request.getParameter("caso");
      if ("error".equals(miCaso))
      {
        response.setStatus(500);
        EjemploRequisicion.responde(response, "objeto con estado 500");
      }
      else if ("texto".equals(miCaso))
        response.getWriter().write("no es un objeto");
      else
        EjemploRequisicion.responde(response, "bytes".equals(miCaso) ? BYTES : null);
    }
  }

  //Agrega atributos antes de reenviar a un .do seguido de una consulta
  public static class AtributosServlet extends EjemploRequisicion.ReenvioServlet
  {
    public AtributosServlet()
    {
      // The query in the target is not expected in the echo; the test only expects atributo,
      // nombre and usuarioAuditId.
      super("/eco.do?consulta=no");
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
      request.setAttribute("atributo", "si");
      // This Integer attribute is absent from the expected echo, while the String one arrives like
      // a parameter.
      request.setAttribute("numero", Integer.valueOf(7));
      super.doPost(request, response);
    }
  }

  @BeforeClass
  public static void inicia() throws Exception
  {
    ServletContextHandler miContexto = EjemploRequisicion.contexto();
    miContexto.addServlet(CasosServlet.class, "/casos.do");
    miContexto.addServlet(new ServletHolder(new AtributosServlet()), "/atributos");
    servidor = EjemploRequisicion.inicia(miContexto);
  }

  @AfterClass
  public static void para() throws Exception
  {
    servidor.stop();
  }

  private static String url(String unaRuta)
  {
    return EjemploRequisicion.base(servidor) + unaRuta;
  }

  @Test
  public void enviaParametrosYRecibeRespuestaSinSaltos() throws Exception
  {
    String miRespuesta = RequisicionHttpToXML.enviaRequisicaoToStr(url("/eco.do"), new String[] {"nombre=Ana", "vacio", "filtro=a=b"});
    // The echo's lines arrive joined by spaces and sorted by name: "vacio" with no "=" comes back
    // as the text null, "filtro=a=b" keeps everything after its first "=", and usuarioAuditId=-1
    // appears though it was never sent.
    assertEquals("filtro=a=b nombre=Ana usuarioAuditId=-1 vacio=null", miRespuesta);
  }

  @Test
  public void reglasYErroresDelEnvio() throws Exception
  {
    assertNull(RequisicionHttpToXML.enviaRequisicaoToStr(url("/casos.do"), new String[] {"caso=nulo"}));

    // Here the raw stream is read instead of the String form, and it must yield the bytes of the
    // array itself.
    InputStream miIS = RequisicionHttpToXML.enviaRequisicao(url("/casos.do"), new String[] {"caso=bytes"});
    ByteArrayOutputStream miLeido = new ByteArrayOutputStream();
    for (int miB; (miB = miIS.read()) != -1;)
      miLeido.write(miB);
    assertArrayEquals(BYTES, miLeido.toByteArray());

    // A 500 status carrying a valid object and a normal reply of plain text must both throw.
    String[] misCasos = {"caso=error", "caso=texto"};
    for (int miI = 0; miI < misCasos.length; miI++)
    {
      try
      {
        RequisicionHttpToXML.enviaRequisicaoToStr(url("/casos.do"), new String[] {misCasos[miI]});
        fail("Sin excepcion para " + misCasos[miI]);
      }
      catch (Exception ex)
      {
        assertTrue(ex.getMessage().startsWith("Existió una Excepción en Servidor"));
      }
    }
  }

  @Test
  public void reenviaParametrosYAtributosString() throws Exception
  {
    String miRespuesta = RequisicionHttpToXML.enviaRequisicaoToStr(url("/atributos"), new String[] {"nombre=Ana"});
    assertEquals("atributo=si nombre=Ana usuarioAuditId=-1", miRespuesta);
  }
}
