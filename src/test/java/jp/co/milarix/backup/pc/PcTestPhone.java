package jp.co.milarix.backup.pc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.DatagramSocketImplFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

/**
 * The phone of the PC sync tests: its Wi-Fi is up with this machine's loopback address, it has its
 * battery and Google Play services, and the PC sync's services that its screens and handlers start
 * run as Android runs them (one instance a class, created on its first start or bind, destroyed once
 * it stops itself, its binder handed to bindService).
 */
public final class PcTestPhone {

	final Application app;
	private final Map<String, ServiceController<? extends Service>> services =
			new HashMap<String, ServiceController<? extends Service>>();
	private final Set<String> others = new HashSet<String>();
	private final Map<String, Intent> started = new HashMap<String, Intent>();

	public PcTestPhone(Application app, Class<?>... otherServices) {
		this.app = app;
		for (Class<?> c : otherServices) {
			others.add(c.getName());
		}
		wifi(app);
		jp.co.milarix.backup.AppStarter.battery(app);
		jp.co.milarix.backup.AppStarter.playServices(app);
		// FileProvider keeps the storage roots it read first in a static cache; each test has its own storage
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// bindService creates a service that is not running yet
		bound(JsBackupPcServer.class.getName(), new Intent(app, JsBackupPcServer.class));
		for (String name : others) {
			bound(name, new Intent().setClassName(app, name));
		}
	}

	/** The phone's Wi-Fi, up with this machine's loopback address; its UDP sockets share their port with the PC's. */
	public static void wifi(Application app) {
		jp.co.milarix.backup.AppStarter.wifi(app);
		SharedUdpPort.install();
	}

	/**
	 * Runs the main looper and every start of the PC sync's services (and of those named) asked
	 * for since, until nothing is left. Robolectric records a bindService like a start: a bind
	 * (the very intent the service was started with, or one with neither action nor extras)
	 * starts nothing.
	 */
	public void pump() {
		pump(true);
	}

	/**
	 * Runs the starts asked for since as pump does, without running the main looper: the screen
	 * that asked for them in onCreate resumes before anything it posted runs.
	 */
	public void startServices() {
		pump(false);
	}

	private void pump(boolean looper) {
		Intent intent;
		do {
			if (looper) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				String name = intent.getComponent().getClassName();
				boolean bind = intent == started.get(name) || (intent.getAction() == null && intent.getExtras() == null);
				if (!bind && (name.startsWith(JsBackupPcServer.class.getPackage().getName() + ".") || others.contains(name))) {
					started.put(name, intent);
					bound(name, intent).withIntent(intent).startCommand(0, 1);
				}
			}
			List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
			for (String name : new ArrayList<String>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					services.remove(name).destroy();
					started.remove(name);
				} else if (started.containsKey(name)) {
					ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
					info.service = new ComponentName(app, name);
					running.add(info);
				}
			}
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		} while (intent != null);
	}

	/** The running instance of a service, created (and its binder given to bindService) if there is none. */
	ServiceController<? extends Service> bound(String name, Intent intent) {
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, controller);
			// its binder (a field of the service) answers the binds from the start: those that its creation leads to
			// (a status query from another thread) are delivered while create() runs the looper, after onCreate, as on a phone
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClassName(app, name),
					new ComponentName(app, name), controller.get().onBind(intent));
			controller.create();
		}
		return controller;
	}

	/** Whether a service is started and has not stopped itself yet. */
	boolean running(Class<? extends Service> service) {
		return started.containsKey(service.getName());
	}

	/** Pumps until the condition holds (60 s at most). */
	void await(String what, Callable<Boolean> condition) throws Exception {
		long until = System.currentTimeMillis() + 60000L;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < until);
			pump();
			Thread.sleep(20);
		}
	}

	/** Shuts down what the screens left running (as the system does when the process ends). */
	public void shutdown() throws InterruptedException {
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		started.clear();
		settle();
	}

	private static final Runnable NOTHING = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Runs the main looper until the status queries handed to JsBackupPcServerManager's single
	 * thread and to AsyncTask's (by the screens, and by the server's broadcasts as it shuts down)
	 * are answered. On a phone those threads end with the app's process; here they outlive the
	 * test, and a query left over would bind in the next test before its phone's server is bound.
	 */
	private void settle() throws InterruptedException {
		ExecutorService statusThread;
		try {
			Field pool = JsBackupPcServerManager.class.getDeclaredField("sSinglePool");
			pool.setAccessible(true);
			statusThread = (ExecutorService) pool.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		long until = System.currentTimeMillis() + 60000L;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			FutureTask<Void> statusQueries = new FutureTask<Void>(NOTHING, null);
			FutureTask<Void> tasks = new FutureTask<Void>(NOTHING, null);
			statusThread.execute(statusQueries);
			AsyncTask.SERIAL_EXECUTOR.execute(tasks);
			while (!statusQueries.isDone() || !tasks.isDone()) {
				assertTrue("timed out waiting for the status queries", System.currentTimeMillis() < until);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} while (!shadowOf(Looper.getMainLooper()).isIdle());
	}

	/**
	 * The phone's and the PC's UDP sockets share port 44000 on this one machine; on a phone and a
	 * PC, each has its own. The phone's sockets are IPv4 sockets that let the port be shared (a
	 * datagram sent to the phone's address goes to them first), the PC's is an IPv6 one.
	 */
	static final class SharedUdpPort extends DatagramSocketImpl {
		private static boolean installed;
		private DatagramChannel channel;

		static synchronized void install() {
			if (!installed) {
				try {
					DatagramSocket.setDatagramSocketImplFactory(new DatagramSocketImplFactory() {
						public DatagramSocketImpl createDatagramSocketImpl() {
							return new SharedUdpPort();
						}
					});
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				installed = true;
			}
		}

		/** The PC's socket on the port of the phone. */
		static DatagramChannel openPcSocket(int port) throws IOException {
			DatagramChannel pc = DatagramChannel.open(StandardProtocolFamily.INET6);
			pc.setOption(StandardSocketOptions.SO_REUSEADDR, true);
			pc.bind(new InetSocketAddress(port));
			return pc;
		}

		@Override
		protected void create() throws SocketException {
			try {
				channel = DatagramChannel.open(StandardProtocolFamily.INET);
				channel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
				channel.setOption(StandardSocketOptions.SO_BROADCAST, true);
			} catch (IOException e) {
				throw new SocketException(e.toString());
			}
		}

		@Override
		protected void bind(int lport, InetAddress laddr) throws SocketException {
			try {
				channel.bind(new InetSocketAddress(laddr.isAnyLocalAddress()
						? InetAddress.getByName("0.0.0.0") : laddr, lport));
				localPort = ((InetSocketAddress) channel.getLocalAddress()).getPort();
			} catch (IOException e) {
				throw new SocketException(e.toString());
			}
		}

		@Override
		protected void send(DatagramPacket p) throws IOException {
			channel.send(ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength()), p.getSocketAddress());
		}

		@Override
		protected void receive(DatagramPacket p) throws IOException {
			ByteBuffer b = ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength());
			SocketAddress from = channel.receive(b);
			p.setSocketAddress(from);
			p.setLength(b.position() - p.getOffset());
		}

		@Override
		protected void close() {
			try {
				channel.close();
			} catch (IOException ignore) {
			}
		}

		@Override
		public Object getOption(int optID) throws SocketException {
			switch (optID) {
			case SocketOptions.SO_BROADCAST:
			case SocketOptions.SO_REUSEADDR:
				return Boolean.TRUE;
			case SocketOptions.SO_TIMEOUT:
				return 0;
			default:
				return null;
			}
		}

		@Override
		public void setOption(int optID, Object value) {
		}

		@Override
		protected int peek(InetAddress i) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int peekData(DatagramPacket p) {
			throw new UnsupportedOperationException();
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void setTTL(byte ttl) {
		}

		@Override
		@SuppressWarnings("deprecation")
		protected byte getTTL() {
			return 1;
		}

		@Override
		protected void setTimeToLive(int ttl) {
		}

		@Override
		protected int getTimeToLive() {
			return 1;
		}

		@Override
		protected void join(InetAddress inetaddr) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void leave(InetAddress inetaddr) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void joinGroup(SocketAddress mcastaddr, NetworkInterface netIf) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void leaveGroup(SocketAddress mcastaddr, NetworkInterface netIf) {
			throw new UnsupportedOperationException();
		}
	}
}
