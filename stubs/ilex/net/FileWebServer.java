// Stand-in for ilex.net.FileWebServer: a tiny local HTTP server serving the files of one folder (the update web server).
package ilex.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files under a folder over HTTP on the loopback address.
 * Requests may carry a full URL, as a proxy receives them when the JVM's
 * http.proxyHost / ftp.proxyHost settings name this server; only the path
 * is used, so http://any.host/dcstool/latest-rev.txt is answered from
 * &lt;folder&gt;/dcstool/latest-rev.txt.
 */
public class FileWebServer
{
	private HttpServer server;
	private File root;

	/**
	 * Starts serving at once.
	 * @param port the port to listen on, 0 for any free port
	 * @param root the folder whose files are served
	 * @throws IOException if the port cannot be opened
	 */
	public FileWebServer(int port, File root)
		throws IOException
	{
		this.root = root.getCanonicalFile();
		server = HttpServer.create(
			new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> serve(ex));
		server.start();
	}

	/** @return the port the server listens on */
	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** Stops the server. */
	public void stop()
	{
		server.stop(0);
	}

	private void serve(HttpExchange ex)
		throws IOException
	{
		File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
		if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator))
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, f.length());
		try (OutputStream os = ex.getResponseBody())
		{
			Files.copy(f.toPath(), os);
		}
	}

	/**
	 * Usage: FileWebServer port folder
	 * @param args the port and the folder to serve
	 * @throws IOException if the port cannot be opened
	 */
	public static void main(String[] args)
		throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("Usage: FileWebServer port folder");
			System.exit(1);
		}
		FileWebServer fws = new FileWebServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving '" + fws.root.getPath() + "' on 127.0.0.1:" + fws.getPort());
	}
}
