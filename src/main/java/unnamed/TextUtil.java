package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Static helpers to split text and to read text over HTTP or from an encrypted resource.
 */
public class TextUtil{

	/**
	 * Splits on every delimiter and keeps empty pieces; for example, "a::b" gives {"a", "", "b"},
	 * and text without the delimiter gives a one-element array.
	 */
	public static final String[] split(String aSource, char aDelim)
	{
		// An empty source also takes this path, giving {""}.
		if (aSource.indexOf(aDelim) == -1) return new String[] {aSource};
		String tmp = aSource;
		Vector v = new Vector();
		while(tmp.indexOf(aDelim) != -1)
		{
			String element = tmp.substring(0,tmp.indexOf(aDelim));
			tmp = tmp.substring(tmp.indexOf(aDelim)+1);
			v.addElement(element);
		}
		// The text after the last delimiter is always added, even when it is empty.
		v.addElement(tmp);
		return vectorToArray(v);
	}

	private static String[] vectorToArray(Vector v){
		String[] array = new String[v.size()];
		for(int i=0; i<v.size(); i++){
			array[i] = (String)v.elementAt(i);
		}
		return array;
	}



	/**
	 * Reads the whole HTTP response one byte at a time, turning each byte into one char without
	 * decoding a charset.
	 */
	public static String fetchText(String uri) {
		try {
			// The URI must give an HttpConnection; any other kind fails this cast, and the failure
			// reaches the caller.
			HttpConnection conn=(HttpConnection)Connector.open(uri); //connect to URL 
			InputStream is = conn.openInputStream();//open InputStream 
			StringBuffer sb = new StringBuffer();
			int ch; //char
			// Any failure, including IOException, reaches the caller even though the method
			// declares no checked exceptions.
			while ((ch = is.read()) != -1) {//while the char isn't at the end
				sb.append((char)ch);//add the current char
			}
			is.close();//close the InputStream
			conn.close();//close the HttpConnection
			return sb.toString(); //convert the StringBuffer to a String
		} catch (Throwable t) {
			// rethrown unchanged, checked exceptions included
			throw sneakyThrow(t);
		}
	}
                        
	/**
	 * Reads the whole resource into memory, decrypts it with a fixed key, and builds the text with
	 * the default charset.
	 */
	public static String readDecryptedResource(String path) throws IOException {
		// A missing resource leaves is null, and the first read throws.
		InputStream is = TextUtil.class.getResourceAsStream(path);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ch; 
		while ((ch = is.read()) != -1){//while the char isn't at the end
			baos.write(ch);//add the current char
		}
		is.close();//close the InputStream
		baos.close();//close the output stream
		
		// Must match the key the resource was encrypted with, since decrypt applies the same key
		// stream.
		KeyedCipher kc = new KeyedCipher("CIPHER_KEY_PLACEHOLDER".getBytes());
		return new String(kc.decrypt(baos.toByteArray()));
	}	

	/**
	 * The cast compiles to nothing, so the original Throwable is thrown as it is; the return type
	 * only lets callers write "throw".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
