package standin;

import static org.robolectric.Shadows.shadowOf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.gallalia.gk.BattleClientService;
import com.gallalia.gk.IBattleClient;
import com.gallalia.gk.IDataReceiver;

/**
 * Stand-in for a game app that plays its battle through this platform (real games are other
 * apps): it serves IDataReceiver as GAME_PACKAGE/com.gallalia.gk.DataReceiverService, binds
 * BattleClientService through IBattleClient, registers, sends the ready marker (int 628 and 28
 * zero bytes), exchanges game frames and submits its score.
 */
public class StandInGame extends IDataReceiver.Stub {

	public static final byte[] READY = ByteBuffer.allocate(32).putInt(628).array();

	/** frames the platform handed on, with their senders' uids */
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	public final List<String> senders = Collections.synchronizedList(new ArrayList<String>());
	public boolean connected;
	public boolean closed;
	public IBattleClient platform;

	/** what the game does once the platform has started it: bind the relay service and register */
	public void start(Application app, String gamePackage) throws RemoteException {
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(gamePackage, "com.gallalia.gk.DataReceiverService"), this);
		Intent intent = new Intent().setClassName(app, BattleClientService.class.getName());
		BattleClientService service = Robolectric.buildService(BattleClientService.class, intent).create().get();
		platform = IBattleClient.Stub.asInterface(service.onBind(intent));
		platform.registerGameInfo(new String[] { gamePackage });
	}

	public void ready() throws RemoteException {
		platform.sendMyScore(READY, platform.getRoomID(), null);
	}

	public void send(byte[] data) throws RemoteException {
		platform.sendMyScore(data, platform.getRoomID(), null);
	}

	public void submit(String score) throws RemoteException {
		platform.submitBattleScore(score);
	}

	@Override
	public void sendMessage(byte[] data, String senderUid) {
		received.add(data);
		senders.add(senderUid);
	}

	@Override
	public void connected(boolean isConnected) {
		connected = isConnected;
	}

	@Override
	public boolean heartBit() {
		return !closed;
	}

	@Override
	public void close() {
		closed = true;
	}
}
