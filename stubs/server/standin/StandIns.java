package standin;

import java.io.File;
import java.io.IOException;

/**
 * Starts the HTTP and battle stand-ins on loopback: `main [port]` (or -Dstandin.port) serves HTTP
 * on port and the battle socket on port + 1 until stopped; tests call start(0, dataDir).
 */
public class StandIns {

	public final HttpStandIn http;
	public final BattleStandIn battle;

	private StandIns(int port, File dataDir) throws IOException {
		http = new HttpStandIn(port, dataDir);
		battle = new BattleStandIn(port == 0 ? 0 : port + 1, http.getBaseUrl() + "avatar/bot.png");
		http.socketPort = battle.getPort();
	}

	public static StandIns start(int port, File dataDir) throws IOException {
		return new StandIns(port, dataDir);
	}

	public void stop() throws IOException {
		http.stop();
		battle.stop();
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8080"));
		StandIns standIns = start(port, new File(System.getProperty("standin.data", "stubs/data")));
		System.out.println("HTTP stand-in at " + standIns.http.getBaseUrl() + ", battle socket at 127.0.0.1:"
				+ standIns.battle.getPort());
		Thread.currentThread().join();
	}
}
