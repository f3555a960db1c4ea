package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

	/** a copy of stubs/data with the given replies (method, json, method, json...) */
	public static File dataWith(String... replies) throws IOException {
		File data = Files.createTempDirectory("data").toFile();
		new File(data, "api").mkdir();
		for (File f : new File("stubs/data/api").listFiles()) {
			Files.copy(f.toPath(), new File(data, "api/" + f.getName()).toPath());
		}
		Files.copy(new File("stubs/data/placeholder.png").toPath(), new File(data, "placeholder.png").toPath());
		for (int i = 0; i < replies.length; i += 2) {
			Files.write(new File(data, "api/" + replies[i] + ".json").toPath(), replies[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return data;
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
