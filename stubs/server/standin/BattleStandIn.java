package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's battle socket server, which is not available. Frames: 4-byte total
 * length, appid (2), version (1), type (1: 0 system JSON, 1 game bytes), room (2), dest (2),
 * sender seat (2), signature (5), payload; big-endian; a bare 4-byte frame is a keep-alive.
 * Each client that logs in and creates a room gets room 101, seat 1, and a bot at seat 2 joins
 * it; "getready" is answered at once (the bot is always ready) and every game frame is answered
 * by the bot with the same bytes from seat 2.
 */
public class BattleStandIn {

	private static final String ROOM = "101";

	private final ServerSocket server;
	private final String botAvatar;
	/** system actions received, in order, for tests and the start's report */
	public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
	/** game frames received from clients */
	public final List<byte[]> gameFrames = Collections.synchronizedList(new ArrayList<byte[]>());

	public BattleStandIn(int port, String botAvatar) throws IOException {
		this.botAvatar = botAvatar;
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						socket.setTcpNoDelay(true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, "battle-stand-in-client").start();
					}
				} catch (IOException closed) {
				}
			}
		}, "battle-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String uid = "";
			while (true) {
				int length = in.readInt();
				if (length < 19) {
					in.skipBytes(Math.max(0, length - 4));
					continue;
				}
				byte[] header = new byte[15];
				in.readFully(header);
				byte[] payload = new byte[length - 19];
				in.readFully(payload);
				short appid = ByteBuffer.wrap(header, 0, 2).getShort();
				if (header[3] != 0) {
					gameFrames.add(payload);
					send(out, appid, 1, ROOM, "2", payload);
					continue;
				}
				JSONObject message = new JSONObject(new String(payload, StandardCharsets.UTF_8));
				String action = message.getString("action");
				actions.add(action);
				if (action.equals("login")) {
					uid = message.getJSONObject("data").optString("rk_uid");
					send(out, appid, 0, "1", "1", json("{\"action\":\"login\",\"rc\":0}"));
				} else if (action.equals("roomcreate")) {
					send(out, appid, 0, ROOM, "1", json(new JSONObject().put("action", "roomcreate").put("rc", 0)
							.put("data", new JSONObject().put("roomid", ROOM).put("seat_id", "1").put("owner", uid))
							.toString()));
					Thread.sleep(200);
					JSONObject bot = new JSONObject().put("seat_id", "2").put("rk_uid", "bot1").put("nickname", "机器人")
							.put("avatar", botAvatar);
					send(out, appid, 0, ROOM, "1", json(new JSONObject().put("action", "roomupdate")
							.put("data", new JSONObject().put("roomid", ROOM).put("leavepeers", new JSONArray())
									.put("joinpeers", new JSONArray().put(bot))).toString()));
				} else if (action.equals("getready")) {
					send(out, appid, 0, ROOM, "1", json("{\"action\":\"getready\",\"rc\":0}"));
				}
			}
		} catch (Exception closed) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static byte[] json(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** one frame per write, paced so that the client never holds more than one unread frame */
	private static void send(OutputStream out, short appid, int type, String room, String sender, byte[] payload)
			throws IOException, InterruptedException {
		ByteBuffer frame = ByteBuffer.allocate(payload.length + 19);
		frame.putInt(payload.length + 19).putShort(appid).put((byte) 3).put((byte) type)
				.putShort(Short.parseShort(room)).putShort((short) 0xffff).putShort(Short.parseShort(sender))
				.put(new byte[5]).put(payload);
		out.write(frame.array());
		out.flush();
		Thread.sleep(50);
	}
}
