package solsatec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class Serializador
{
  //Serializa el objeto y lo comprime (deflate)
  public static byte[] ObjToByteArr(Serializable unObjeto) throws Exception
  {
    ByteArrayOutputStream miBytes = new ByteArrayOutputStream();
    ObjectOutputStream miSalida = new ObjectOutputStream(new DeflaterOutputStream(miBytes));
    miSalida.writeObject(unObjeto);
    // Closing finishes the deflater; reading the bytes before this would return an incomplete
    // compressed stream.
    miSalida.close();
    return miBytes.toByteArray();
  }

  //Descomprime (inflate) los bytes y lee el objeto; lanza excepción si no son un objeto serializado
  public static Object byteArrToObj(byte[] unosBytes) throws Exception
  {
    // The constructor reads the stream header at once, so bytes that are not deflated serialized
    // data fail here, before the try.
    ObjectInputStream miEntrada = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(unosBytes)));
    try
    {
      return miEntrada.readObject();
    }
    finally
    {
      miEntrada.close();
    }
  }
}
