// Stand-in for the game's promo-code server (promo.example can't be had here), on loopback,
// speaking PromoConnect's protocol (little-endian): it reads the handshake, the command and the
// code, answers the command and true with the code's amount for a code it was started with, or
// false for any other, then closes the connection.
package servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PromoServer extends Thread {
	final ServerSocket socket;
	final Map<String, String> amounts = new HashMap<String, String>();

	/**
	 * Takes codes as CODE=AMOUNT, listens on a free loopback port and points PromoConnect at it
	 * (promo.host, promo.port).
	 */
	public PromoServer(String... codes) throws IOException {
		for(String code : codes) {
			amounts.put(code.substring(0, code.indexOf('=')), code.substring(code.indexOf('=') + 1));
		}
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("promo.host", "127.0.0.1");
		System.setProperty("promo.port", "" + socket.getLocalPort());
		setDaemon(true);
		start();
	}

	public void run() {
		while(!socket.isClosed()) {
			try(Socket s = socket.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				ByteBuffer head = ByteBuffer.wrap(in.readNBytes(12)).order(ByteOrder.LITTLE_ENDIAN);
				head.getInt(); // handshake
				int command = head.getInt();
				String amount = amounts.get(new String(in.readNBytes(head.getInt()), StandardCharsets.ISO_8859_1));
				ByteBuffer out = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
				out.putInt(command).put((byte)(amount != null ? 1 : 0));
				if(amount != null) {
					out.putInt(amount.length()).put(amount.getBytes(StandardCharsets.ISO_8859_1));
				}
				s.getOutputStream().write(out.array(), 0, out.position());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
