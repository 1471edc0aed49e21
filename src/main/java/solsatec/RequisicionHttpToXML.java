/*
 * Sends form parameters by HTTP POST and turns the serialized reply into a stream or string.
 * enviaRequisicao builds the parameters from "name=value" strings, and reenviaRequisicao builds
 * them from a servlet request's parameters and String attributes. Both pass a Hashtable and a
 * fresh Parameters to executeRequest. executeRequest posts through the calling thread's client,
 * adds usuarioAuditId, requires status 200 and decodes the body with Serializador. enviaRespuesta
 * writes replies in the form that executeRequest reads, and a null reply travels as the "#NULL#"
 * marker.
 */
package solsatec;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.PostMethod;

public abstract class RequisicionHttpToXML
{
    /**
     * Used by executeRequest as the TCP connect timeout of the per-thread client.
     */
    public static int TIME_OUT = 30*1000;//30.000 milisegundos = 30 segundos
    public static int RETRY_COUNT = 1;
    public static int TIME_OUT_RESPUESTA = 40*1000; //40.000 milisegundos = 40 segundos;
    /**
     * Static, so one value is shared by all threads and sent with every POST; it stays -1 until
     * assigned.
     */
    public static Long usuarioAuditId=-1L;

    /**
     * Nota: los parametros deben estar en son es[0]+"="+es[1], ej:
     * misParametros[i] = "nomCampo=txt_" + (i+1);
     */
    public static InputStream enviaRequisicao(String unoHostWebService,String[] misParametros) throws Exception
    {
      Parameters parameters = new Parameters();
      parameters.setHttpSite(unoHostWebService);
      Hashtable misParametrosHash = new Hashtable();
      for(int miI=0;miI<misParametros.length;miI++)
      {
        // A limit of 2 keeps later '=' in the value, so "a=b=c" gives key "a" and value "b=c".
        // Both "a" and "a=" store the text "null". For a repeated key, the last entry wins.
        String[] miString = misParametros[miI].split("=", 2);
        if(miString.length > 1 && miString[1].length() > 0)
          misParametrosHash.put(miString[0],miString[1]);
        else
          misParametrosHash.put(miString[0],"null");
      }
      return executeRequest(unoHostWebService,misParametrosHash,parameters);
    }

    public static String enviaRequisicaoToStr(String unoHostWebService,String[] misParametros) throws Exception
    {
      InputStream miIS = enviaRequisicao(unoHostWebService, misParametros);
      BufferedReader miBr = new BufferedReader(new InputStreamReader(miIS));
      StringBuffer miResponse = new StringBuffer("");
      String miStrIS = "";
      while ((miStrIS=miBr.readLine())!=null)
        miResponse.append(miStrIS);
      miBr.close();
      // Lines are joined without separators. A reply containing "#NULL#" anywhere becomes null.
      return ((miResponse.toString().indexOf("#NULL#")!=-1)?null:miResponse.toString());
    }

    public static String reenviaRequisicaoToStr(String unoHostWebService,HttpServletRequest request) throws Exception
    {
      InputStream miIS = reenviaRequisicao(unoHostWebService, request);
      BufferedReader miBr = new BufferedReader(new InputStreamReader(miIS));
      StringBuffer miResponse = new StringBuffer("");
      String miStrIS = "";
      while ((miStrIS=miBr.readLine())!=null)
        miResponse.append(miStrIS);
      miBr.close();
      // Unlike enviaRequisicaoToStr, this method does not check for "#NULL#", so that marker comes
      // back as text.
      return miResponse.toString();
    }

    public static InputStream reenviaRequisicao(String unoHostWebService,HttpServletRequest request) throws Exception
    {
      String requisicion = unoHostWebService.substring(0,unoHostWebService.indexOf(".do"))+".do";
      Parameters parameters = new Parameters();
      parameters.setHttpSite(requisicion);
      Hashtable misParametros = new Hashtable();
      Enumeration misDatos = request.getParameterNames();
      while (misDatos.hasMoreElements())
      {
        Object miDato = misDatos.nextElement();
        // getParameter returns only the first value of a multi-valued parameter.
        misParametros.put(miDato.toString(),(request.getParameter(miDato.toString())==null?"null":request.getParameter(miDato.toString())));
      }

      
      // Attributes are added after parameters, so a String attribute with the same name replaces
      // that parameter's value. Non-String attributes are skipped.
      Enumeration misDatosAtributos = request.getAttributeNames();
      while (misDatosAtributos.hasMoreElements())
      {
        Object miDato = misDatosAtributos.nextElement();
        if(request.getAttribute(miDato.toString()) instanceof String)
          misParametros.put(miDato.toString(),request.getAttribute(miDato.toString()));
      }
      
      return executeRequest(requisicion,misParametros,parameters);
    }
    /**
     * Sendo o tipo de dado não definido o ideal seria mandar uma string com o conteudo sem tab e enter ou seja '\n' para válidar
     */
    public static void enviaRespuesta(HttpServletResponse unoResponse,Serializable unObjetoResponse) throws Exception
    {
      unoResponse.setContentType("application/octet-stream");
      if(unObjetoResponse != null)
      {
        if (unObjetoResponse instanceof StringBuffer)
          unObjetoResponse = ((StringBuffer) unObjetoResponse).toString();
        
        if (unObjetoResponse instanceof String)
        {
          // Only the platform line separator is replaced by a space: on a "\n" platform, "a\nb"
          // becomes "a b", and any "\r" remains.
          String miNewLine = System.getProperty("line.separator");
          String responseStrToXML = (String) unObjetoResponse;
          unObjetoResponse = responseStrToXML.replaceAll(miNewLine, " ");
        }
      }
      else
      {
        // enviaRequisicaoToStr turns this marker back into null.
        unObjetoResponse = "#NULL#";
      }
      byte[] deflated = Serializador.ObjToByteArr(unObjetoResponse);
      // The content length is the exact size of the serialized bytes, which are written in one
      // block.
      unoResponse.setContentLength(deflated.length);
      BufferedOutputStream bos = new BufferedOutputStream(unoResponse.getOutputStream());
      bos.write(deflated);
      bos.flush();
      bos.close();
    }

    private void estadistica(String cadena) throws Exception
    {
      try
      {
          File miEstadistica = new File(new URI(RequisicionHttpToXML.class.getResource("/") + "estadistica.txt"));
          if(miEstadistica.exists() || miEstadistica.createNewFile())
          {
              FileWriter out = new FileWriter(miEstadistica);
              out.close();
          }
          else
          {
              throw new Exception("No se pudo crear la estadistica : estadistica.txt");
          }
      }
      catch (Exception ex)
      {
      }
    }

    private static InputStream executeRequest(String unoHostWebService,Hashtable misParametros,Parameters parameters) throws Exception
    {
      int status = 0;
      // The URL comes from parameters.getHttpSite(), not from unoHostWebService; both callers set
      // the two to the same value.
      PostMethod post = new PostMethod(parameters.getHttpSite());
      HttpClient cliente = null;
      try
      {
        cliente = ClienteRequisicionHttp.getInstancia();
        // Both timeouts stay on the shared per-thread client, so later requests on this thread
        // keep them.
        cliente.setConnectionTimeout(TIME_OUT); //Tempo de abertura da conexao TCP
        cliente.setTimeout(0); //Tempo de espera para a resposta do servidor; 0 = sem limite
        UsernamePasswordCredentials miCred = parameters.getCredentials();
        // Both callers pass a fresh Parameters with no credentials set, so this branch is skipped
        // on those paths.
        if(miCred != null)
        {
          if(parameters.isProxied())
          {
            HostConfiguration hc = new HostConfiguration();
            hc.setProxy(parameters.getProxy(),parameters.getProxyPort());
            cliente.setHostConfiguration(hc);
            // Null realm and host give the credentials to any scope. When a proxy is used, they go
            // to the proxy rather than to the target.
            cliente.getState().setProxyCredentials(null,null,miCred);
          }
          else
            cliente.getState().setCredentials(null,null,miCred);
        }

        Enumeration misDatos = misParametros.keys();
        while(misDatos.hasMoreElements())
        {
          Object miDato = misDatos.nextElement();
          // Hashtable order is unspecified, so the order of parameters in the body is not fixed.
          post.addParameter(miDato.toString(),misParametros.get(miDato).toString());
        }
        //Adiciona o usuario para auditoria
        try{
          // This throws only if usuarioAuditId is null, and the POST then goes out without it. A
          // caller parameter with the same name would be sent as a second value.
          post.addParameter("usuarioAuditId", usuarioAuditId.toString());
        }catch(Exception e){
          System.err.println("Erro ao definir o ID do usuario para auditoria.");
        }
        // The body is read into memory before the connection returns to the pool. The status check
        // comes after the release, so a non-200 reply still frees the connection.
        status = cliente.executeMethod( post );
        //Recupera la respuesta
        byte[] res = post.getResponseBody();
        //Libera la conexion
        post.releaseConnection();

        // Any status other than 200, including other 2xx codes, fails.
        if(status != 200)
          throw new Exception("Existió una Excepción en Servidor. Favor de verificar el log.");

        Serializable objeto = null;
        try
        {
          objeto = (Serializable)Serializador.byteArrToObj(res);
        }
        catch(Exception e)
        {
          throw new Exception("Existió una Excepción en Servidor. Favor de verificar el log. "+e.getMessage());
        }
        byte[] data = null;
        // A String reply loses its tab, line feed, vertical tab, form feed and carriage return
        // characters, and its bytes use the platform default charset. Any other reply is cast to
        // byte[] and throws ClassCastException otherwise.
        if(objeto instanceof String)
        {
          String texto = (String) objeto;
          data = texto.replaceAll("[\\t\\n\\x0B\\f\\r]", "").getBytes();
        }
        else
          data = (byte[])objeto;
        return new ByteArrayInputStream(data);
      }
      catch(Exception e)
      {
        post.getRequestBody();
        // The original exception is rethrown unchanged.
        throw e;
      }
    }
    
    public static void setTIME_OUT_RESPUESTA(int time_out_respuesta) {
        TIME_OUT_RESPUESTA = time_out_respuesta;
    }
}
