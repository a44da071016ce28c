/*
 * Plays a PC against the phone's server: the static pair drives the top screen's PC button and the
 * three setup steps as Robolectric activities, reads the address step 3 shows, and registers the
 * PC with UpdateDeviceId, returning a JhpTestClient that PcBackupRestoreTest also reuses. Each
 * test first pairs, storing the client in the pc field that push, pull and serverAnswers all call
 * through, so those helpers only work after pair. The tests then cover UDP discovery, pushing and
 * pulling files, StopServer, and requests the server refuses while it keeps running.
 */
package jp.co.milarix.backup.pc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.structs.BaseRequestHeader;
import jp.co.milarix.backup.pc.structs.PullFileParam;
import jp.co.milarix.backup.pc.structs.PullFileResult;
import jp.co.milarix.backup.pc.structs.PushFileParam;
import jp.co.milarix.backup.pc.structs.PushFileResult;
import jp.co.milarix.backup.pc.structs.UpdateInfo;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.pc.InitialSettingStep1Activity;
import jp.co.milarix.backup.ui.activities.pc.InitialSettingStep2Activity;
import jp.co.milarix.backup.ui.activities.pc.InitialSettingStep3Activity;
import jp.co.milarix.backup.ui.activities.pc.PcSyncMainActivity;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JhpHeader;
import jp.co.milarix.jhp.core.JhpProtocol;
import jp.co.milarix.jhp.core.JhpTestClient;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * A PC (played with the jhp.core classes over loopback) pairs with the phone through the PC
 * button of the top screen and the three setup steps, then sends the server its commands.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBackupPcServerTest {

	/**
	 * Granted to the application in setUp here and in PcBackupRestoreTest.
	 */
	public static final String[] PERMISSIONS = {
			"android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.WRITE_SMS",
			"android.permission.CAMERA", "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
			"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
			"android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_CALL_LOG",
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

	/**
	 * The paired PC's id: each request carries it and the server's results are decrypted with it,
	 * while datagram answers are decrypted with PC_UUID.
	 */
	static final String PC_DEVICE_ID = "pc-device-0001";
	static final String PC_UUID = "pc-uuid-0001";

	private final Application app = RuntimeEnvironment.getApplication();
	private PcTestPhone phone;
	private JhpTestClient pc;

	@Before
	public void setUp() {
		phone = new PcTestPhone(app);
		// The consent version is stored before any screen is built.
		AgreementVersion.CONSENT.saveVersion(app);
		shadowOf(app).grantPermissions(PERMISSIONS);
	}

	@After
	public void tearDown() throws Exception {
		// A fresh PcTestPhone per test, shut down here so the next test starts with a new one.
		phone.shutdown();
	}

	/**
	 * The top screen's PC button, the three setup steps, and the PC's pairing on the address shown,
	 * after which the phone opens its PC sync screen.
	 */
	static JhpTestClient pair(Application app, PcTestPhone phone) throws Exception {
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		top.findViewById(R.id.button_pc_sync).performClick();
		// Robolectric records the started intent without launching it, so each step's activity is
		// built from that intent by hand.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(InitialSettingStep1Activity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(InitialSettingStep1Activity.class, next).setup().get()
				.findViewById(R.id.btn_next).performClick();
		next = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(InitialSettingStep2Activity.class, next).setup().get()
				.findViewById(R.id.btn_next).performClick();
		next = shadowOf(app).getNextStartedActivity();
		final InitialSettingStep3Activity step3 = Robolectric.buildActivity(InitialSettingStep3Activity.class, next)
				.setup().get();
		final TextView address = (TextView) step3.findViewById(R.id.txt_ip_address);
		phone.await("the address on step 3", new Callable<Boolean>() {
			public Boolean call() {
				return address.getText().toString().contains(" : ");
			}
		});
		String[] hostPort = address.getText().toString().split(" : ");
		JhpTestClient pc = new JhpTestClient(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));

		UpdateInfo pairing = new UpdateInfo();
		// The unpaired PC sends an empty id; updateDeviceId is the id the later requests carry.
		pairing.deviceId = "";
		pairing.updateDeviceId = PC_DEVICE_ID;
		pairing.uuid = PC_UUID;
		assertEquals(ResponseStatus.OK, pc.call("UpdateDeviceId", pairing, null).header.status);
		// Step 3 finishing is the sign that the pairing was taken and the next screen started.
		phone.await("step 3 to open the PC sync screen", new Callable<Boolean>() {
			public Boolean call() {
				return step3.isFinishing();
			}
		});
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(PcSyncMainActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(PcSyncMainActivity.class, next).setup();
		return pc;
	}

	/**
	 * Writes the text as UTF-8 and closes the stream even when the write fails; returns the file
	 * so callers can chain it.
	 */
	private static File write(File f, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return f;
	}

	private PushFileResult push(File source, String path, int ordinal, int total, String conflictAction) throws Exception {
		PushFileParam param = new PushFileParam();
		param.deviceId = PC_DEVICE_ID;
		param.path = path;
		param.ordinal = ordinal;
		param.total = total;
		param.fileSize = source.length();
		param.conflictAction = conflictAction;
		JhpTestClient.Response<ResponseHeader> r = pc.call("PushFile", param, ChannelBody.ofFile(source));
		try {
			// The body is read as the assertion message only on failure, so on OK it stays unread
			// for the decryption below.
			assertEquals(r.header.status == ResponseStatus.OK ? "" : r.body.readString(), ResponseStatus.OK, r.header.status);
			return JhpProtocol.fromEncryptedJson(r.body.readBytes(), PushFileResult.class, PC_DEVICE_ID);
		} finally {
			r.close();
		}
	}

	/**
	 * Asserts the phone echoes the requested path in its metadata and returns the file's raw
	 * bytes.
	 */
	private byte[] pull(String path, int ordinal, int total) throws Exception {
		PullFileParam param = new PullFileParam();
		param.deviceId = PC_DEVICE_ID;
		param.path = path;
		param.ordinal = ordinal;
		param.total = total;
		JhpTestClient.Response<PullFileResult> r = pc.call("PullFile", param, null, PullFileResult.class);
		try {
			assertEquals(ResponseStatus.OK, r.header.status);
			assertEquals(path, r.header.metadata.path);
			return r.body.readBytes();
		} finally {
			r.close();
		}
	}

	/**
	 * A refused connection counts as not answering; any other IOException reaches the caller,
	 * which the StopServer test relies on.
	 */
	private boolean serverAnswers() throws IOException {
		BaseRequestHeader header = new BaseRequestHeader();
		header.deviceId = PC_DEVICE_ID;
		try {
			JhpTestClient.Response<ResponseHeader> r = pc.call("GetDeviceInfo", header, null);
			r.close();
			// The header was already read by call, so it is still usable after close.
			return r.header.status == ResponseStatus.OK;
		} catch (ConnectException e) {
			return false;
		}
	}

	/** Waits (pumping the phone) for the next datagram on the PC's socket. */
	private DatagramData.Send receiveAck(final DatagramChannel udp) throws Exception {
		final ByteBuffer b = ByteBuffer.allocate(2048);
		phone.await("an answer on UDP", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return udp.receive(b) != null;
			}
		});
		// receive leaves the buffer's position at the datagram's length, so only those bytes are
		// copied; a datagram over 2048 bytes would lose its tail.
		byte[] data = Arrays.copyOf(b.array(), b.position());
		return JhpProtocol.fromEncryptedJson(data, DatagramData.Send.class, PC_UUID);
	}

	@Test
	public void aPcFindsThePhoneByDiscoveryAndGetsItsAddress() throws Exception {
		DatagramChannel udp = PcTestPhone.SharedUdpPort.openPcSocket(44000);
		try {
			// Non-blocking, so receive returns null when nothing is waiting and the await loops
			// keep pumping the phone.
			udp.configureBlocking(false);
			pc = pair(app, phone);
			// the phone announces its server when it starts (once per start request of the screen)
			assertEquals(pc.server.getPort(), receiveAck(udp).ack.port);
			// Drains further beacons until 1.5 s pass with none; each datagram resets the
			// deadline, so one arriving at 1.0 s moves the end to 2.5 s.
			ByteBuffer rest = ByteBuffer.allocate(2048);
			for (long quiet = System.currentTimeMillis() + 1500L; System.currentTimeMillis() < quiet; Thread.sleep(20)) {
				phone.pump();
				if (udp.receive(rest) != null) {
					rest.clear();
					quiet = System.currentTimeMillis() + 1500L;
				}
			}

			// the PC's SYNC (a 48-byte packet) is answered with the server's address
			String sync = "{\"sync\":{\"sendKbn\":2,\"uuid\":\"" + PC_UUID + "\"}}";
			byte[] packet = JhpProtocol.encrypt(sync, PC_DEVICE_ID);
			assertEquals(48, packet.length);
			udp.send(ByteBuffer.wrap(packet), new InetSocketAddress(InetAddress.getLoopbackAddress(), 44000));
			DatagramData.BroadcastParam ack = receiveAck(udp).ack;

			assertEquals(3, ack.sendKbn);
			assertEquals(PC_DEVICE_ID, ack.deviceId);
			assertEquals("127.0.0.1", ack.ipAddress);
			assertEquals(pc.server.getPort(), ack.port);
			// Replaces the paired client with one built only from the ACK, proving the announced
			// address reaches the server.
			pc = new JhpTestClient(new InetSocketAddress(ack.ipAddress, ack.port));
			assertTrue(serverAnswers());
		} finally {
			udp.close();
		}
	}

	@Test
	public void twoFilesPushedFromThePcComeBackEqual() throws Exception {
		pc = pair(app, phone);
		// Paths on the phone's external storage; the sources live in a host temporary directory.
		File dir = new File(Environment.getExternalStorageDirectory(), "FromPc");
		File tmp = Files.createTempDirectory("pc").toFile();
		File a = write(new File(tmp, "a.txt"), "first file \u3042");
		File b = write(new File(tmp, "b.txt"), "second, longer file: 0123456789abcdef0123456789");

		// Ordinals 1 and 2 of a total of 2 send both files as one batch.
		PushFileResult first = push(a, new File(dir, "a.txt").getPath(), 1, 2, "overwrite");
		PushFileResult second = push(b, new File(dir, "b.txt").getPath(), 2, 2, "overwrite");

		assertFalse(first.conflicted);
		assertEquals(new File(dir, "b.txt").getAbsolutePath(), second.storedPath);
		assertArrayEquals(Files.readAllBytes(a.toPath()), pull(first.storedPath, 1, 2));
		assertArrayEquals(Files.readAllBytes(b.toPath()), pull(second.storedPath, 2, 2));
		// a file pushed again beside the first is kept under a new name
		PushFileResult renamed = push(b, first.storedPath, 1, 1, "rename_new");
		assertTrue(renamed.conflicted);
		assertFalse(first.storedPath.equals(renamed.storedPath));
		assertArrayEquals(Files.readAllBytes(a.toPath()), pull(first.storedPath, 1, 1));
	}

	@Test
	public void stopServerIsAnsweredAndStopsTheServer() throws Exception {
		pc = pair(app, phone);
		assertTrue(serverAnswers());
		BaseRequestHeader header = new BaseRequestHeader();
		header.deviceId = PC_DEVICE_ID;

		// Closed before the status is checked, since the header is already in hand.
		JhpTestClient.Response<ResponseHeader> r = pc.call("StopServer", header, null);
		r.close();

		assertEquals(ResponseStatus.OK, r.header.status);
		// The shutdown broadcast can come before the socket stops accepting, hence the second
		// wait.
		phone.await("the server to shut down", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return lastBroadcast(JsBackupPcServer.ACTION_SERVER_SHUTDOWNED);
			}
		});
		// the notice goes out as the server closes its socket
		phone.await("the server to stop answering", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					return !serverAnswers();
				} catch (IOException e) {
					return true; // the connection broke as the server closed
				}
			}
		});
		// A requested stop must not also count as an error shutdown.
		assertFalse(lastBroadcast(JsBackupPcServer.ACTION_ERROR_SHUTDOWN));
	}

	/**
	 * Scans every broadcast recorded since the application started, not only the latest, and
	 * reports whether any had this action.
	 */
	private boolean lastBroadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aBadConnectionIsRefusedAndTheServerRunsOn() throws Exception {
		pc = pair(app, phone);
		File source = write(Files.createTempFile("pc", ".txt").toFile(), "payload");
		String path = new File(Environment.getExternalStorageDirectory(), "x.txt").getPath();
		// Creates x.txt first so the later PushFile with an unknown conflict action meets an
		// existing file.
		push(source, path, 1, 1, "overwrite");

		// no command at all
		assertEquals(-1, pc.sendNothing());
		// an unknown protocol version
		BaseRequestHeader old = new BaseRequestHeader();
		old.deviceId = PC_DEVICE_ID;
		// Any other field of this header stays as set here; the same header is reused for the
		// unknown command below.
		old.protocolVersion = 4;
		assertEquals(ResponseStatus.SERVER_ERROR, pc.call("GetDeviceInfo", old, null).header.status);
		// an unknown conflict action on a file that is there
		PushFileParam param = new PushFileParam();
		param.deviceId = PC_DEVICE_ID;
		param.path = path;
		param.ordinal = 1;
		param.total = 1;
		param.conflictAction = "merge";
		assertEquals(ResponseStatus.SERVER_ERROR, pc.call("PushFile", param, ChannelBody.ofFile(source)).header.status);
		// a command the phone does not know
		assertEquals(ResponseStatus.UNKNOWN_COMMAND, pc.call("FormatPhone", old, null).header.status);
		// a PC that is not paired
		BaseRequestHeader stranger = new BaseRequestHeader();
		stranger.deviceId = "someone-else";
		assertEquals(ResponseStatus.AUTH_FAILED, pc.call("ListDir", stranger, null).header.status);

		// Lets the phone's main thread handle whatever the refused requests posted before checking
		// the server still runs and sent neither shutdown broadcast.
		phone.pump();
		assertTrue(serverAnswers());
		assertFalse(lastBroadcast(JsBackupPcServer.ACTION_ERROR_SHUTDOWN));
		assertFalse(lastBroadcast(JsBackupPcServer.ACTION_SERVER_SHUTDOWNED));
	}
}
