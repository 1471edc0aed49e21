package solsatec;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Ejemplo: levanta Jetty en 127.0.0.1 con un servlet .do que responde con los parametros
 * recibidos y otro que le reenvia su requisicion; luego, como cliente, envia a ambos
 * los pares nombre=valor de la linea de comandos e imprime las respuestas.
 */
public class EjemploRequisicion
{
  //Responde una linea "nombre=valor" por cada parametro recibido, en orden
  public static class EcoServlet extends HttpServlet
  {
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
      StringBuffer miTexto = new StringBuffer();
      // TreeMap sorts by name so the output does not depend on the container's map order; the
      // tests compare exact strings.
      Iterator miNombres = new TreeMap(request.getParameterMap()).entrySet().iterator();
      while (miNombres.hasNext())
      {
        Map.Entry miPar = (Map.Entry) miNombres.next();
        // Only the first value of a repeated name is returned.
        miTexto.append(miPar.getKey()).append("=").append(((String[]) miPar.getValue())[0]);
        // The separator goes only between lines, never after the last.
        if (miNombres.hasNext())
          miTexto.append(System.getProperty("line.separator"));
      }
      responde(response, miTexto);
    }
  }

  //Reenvia su requisicion al destino (ruta en este mismo servidor) y responde lo que vuelve
  public static class ReenvioServlet extends HttpServlet
  {
    private final String destino;

    public ReenvioServlet(String unDestino)
    {
      destino = unDestino;
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
      try
      {
        // Built from the port this request arrived on, so it follows the free port chosen in
        // inicia.
        String miUrl = "http://127.0.0.1:" + request.getLocalPort() + destino;
        responde(response, RequisicionHttpToXML.reenviaRequisicaoToStr(miUrl, request));
      }
      catch (Exception ex)
      {
        throw new ServletException(ex);
      }
    }
  }

  static void responde(HttpServletResponse unoResponse, Serializable unObjeto) throws ServletException
  {
    try
    {
      RequisicionHttpToXML.enviaRespuesta(unoResponse, unObjeto);
    }
    catch (Exception ex)
    {
      throw new ServletException(ex);
    }
  }

  //Contexto con /eco.do y /reenvio; quien lo usa puede agregar otros servlets antes de iniciar
  public static ServletContextHandler contexto()
  {
    ServletContextHandler miContexto = new ServletContextHandler();
    miContexto.addServlet(EcoServlet.class, "/eco.do");
    // Registered as an instance because ReenvioServlet has no no-arg constructor for the container
    // to call.
    miContexto.addServlet(new ServletHolder(new ReenvioServlet("/eco.do")), "/reenvio");
    return miContexto;
  }

  //Inicia Jetty en 127.0.0.1, en un puerto libre
  public static Server inicia(ServletContextHandler unContexto) throws Exception
  {
    Server miServidor = new Server();
    ServerConnector miConector = new ServerConnector(miServidor);
    miConector.setHost("127.0.0.1");
    // Port 0 lets the system choose a free port; base reads the actual one.
    miConector.setPort(0);
    miServidor.addConnector(miConector);
    miServidor.setHandler(unContexto);
    miServidor.start();
    return miServidor;
  }

  public static String base(Server unServidor)
  {
    // Valid only after start, and only while the first connector is the ServerConnector added in
    // inicia.
    return "http://127.0.0.1:" + ((ServerConnector) unServidor.getConnectors()[0]).getLocalPort();
  }

  public static void main(String[] args) throws Exception
  {
    Server miServidor = inicia(contexto());
    try
    {
      System.out.println("eco.do  : " + RequisicionHttpToXML.enviaRequisicaoToStr(base(miServidor) + "/eco.do", args));
      System.out.println("reenvio : " + RequisicionHttpToXML.enviaRequisicaoToStr(base(miServidor) + "/reenvio", args));
    }
    finally
    {
      // Stopped in finally so a failed request does not leave the server running.
      miServidor.stop();
    }
  }
}
