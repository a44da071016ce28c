/*
 * Defines a Binder interface through which a client starts a restore, asks whether one is running,
 * and adds or removes observers of its progress. asInterface gives the caller the service object
 * itself when it lives in the same process; otherwise it gives a proxy that writes each call into
 * a Parcel and sends it through transact. On the receiving side onTransact reads the code, checks
 * the token, calls the matching abstract method and writes the reply. Proxy and stub agree only
 * through the descriptor, the transaction codes and the order of values, so these must change
 * together.
 */
package jp.co.milarix.backup.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RestoreService2 extends IInterface {

	void startRestore() throws RemoteException;

	boolean isRestoring() throws RemoteException;

	void registerObserver(RestoreServiceObserver observer) throws RemoteException;

	void unregisterObserver(RestoreServiceObserver observer) throws RemoteException;

	public abstract static class RestoreServiceStub extends Binder implements RestoreService2 {
		/**
		 * Both sides use this token, and enforceInterface throws if an incoming call carries a
		 * different one.
		 */
		private static final String DESCRIPTOR = "jp.co.milarix.backup.service.IRestoreService";

		public RestoreServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null in, null out. A binder registered in this process is cast back without marshalling,
		 * and any other binder is wrapped in a new proxy on every call.
		 */
		public static RestoreService2 asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof RestoreService2))) {
				return ((RestoreService2) iin);
			}
			return new RestoreService2.RestoreServiceStub.RestoreServiceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case checks the token before reading arguments. It then writes writeNoException
		 * before any return value, so the proxy's readException finds the status first. Unknown
		 * codes fall through to Binder's own handling.
		 */
		@Override
		public boolean onTransact(final int com, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
			switch (com) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startRestore: {
				data.enforceInterface(DESCRIPTOR);

				startRestore();

				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isRestoring: {
				data.enforceInterface(DESCRIPTOR);

				boolean _ret_ = isRestoring();

				reply.writeNoException();
				// Booleans travel as ints, 1 or 0, and the proxy turns them back with != 0.
				reply.writeInt(_ret_ ? 1 : 0);
				return true;
			}
			case TRANSACTION_registerObserver: {
				data.enforceInterface(DESCRIPTOR);

				// The observer arrives as a binder and is turned back into an interface. That is a
				// proxy when the observer lives in another process, and null when the binder is
				// null.
				final jp.co.milarix.backup.service.RestoreServiceObserver arg_observer = jp.co.milarix.backup.service.RestoreServiceObserver.RestoreServiceObserverStub.asInterface(data.readStrongBinder());

				registerObserver(arg_observer);

				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterObserver: {
				data.enforceInterface(DESCRIPTOR);

				final jp.co.milarix.backup.service.RestoreServiceObserver arg_observer = jp.co.milarix.backup.service.RestoreServiceObserver.RestoreServiceObserverStub.asInterface(data.readStrongBinder());

				unregisterObserver(arg_observer);

				reply.writeNoException();
				return true;
			}
			default: {
				return super.onTransact(com, data, reply, flags);
			}
			}
		}

		/**
		 * Client-side implementation that forwards each method to the remote binder; asBinder
		 * returns that remote binder rather than a local object.
		 */
		private static class RestoreServiceProxy implements RestoreService2 {
			private IBinder remote;

			RestoreServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			final public void startRestore() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					// Flags 0 make this a blocking two-way call. readException rethrows any
					// exception the service wrote, and the finally block recycles both parcels
					// even then.
					remote.transact(TRANSACTION_startRestore, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			final public boolean isRestoring() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					remote.transact(TRANSACTION_isRestoring, data, reply, 0);
					reply.readException();

					final boolean _ret_ = reply.readInt() != 0;
					return _ret_;
					
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			final public void registerObserver(final RestoreServiceObserver observer) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					// A null observer is sent as a null binder, which the stub turns back into
					// null.
					data.writeStrongBinder(observer != null ? observer.asBinder() : null);

					remote.transact(TRANSACTION_registerObserver, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			final public void unregisterObserver(final RestoreServiceObserver observer) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeStrongBinder(observer != null ? observer.asBinder() : null);

					remote.transact(TRANSACTION_unregisterObserver, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * These codes must stay identical for proxy and stub; renumbering one would route calls to
		 * the wrong method.
		 */
		static final int TRANSACTION_startRestore = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_isRestoring = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_registerObserver = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_unregisterObserver = (IBinder.FIRST_CALL_TRANSACTION + 3);

	}
}
