/*
 * Binder IPC contract for the backup service. A stub subclass receives transactions in onTransact
 * and dispatches them to its own implementations. asInterface hands callers either that local
 * object or a proxy that marshals each call into a Parcel. Both sides agree on DESCRIPTOR and the
 * four transaction codes. The proxy writes the interface token first, the stub enforces it, and
 * every reply starts with an exception header before any result.
 */
package jp.co.milarix.backup.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackupService extends IInterface {

	public static abstract class BackupServiceStub extends Binder
			implements IBackupService {
		public BackupServiceStub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it inside the same process and marshalling is skipped.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when the binder lives in this process,
		 * and otherwise a new proxy wrapping the remote binder.
		 */
		public static IBackupService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface i = binder.queryLocalInterface(DESCRIPTOR);
			if ((i != null) && ((i instanceof IBackupService))) {
				return (IBackupService) i;
			}
			return new BackupServiceProxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with DESCRIPTOR, so callers can check which
			// interface this binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startBackup: {
				// Checks the token the proxy wrote with writeInterfaceToken; on a mismatch the
				// call is rejected before anything else is read.
				data.enforceInterface(DESCRIPTOR);
				this.startBackup();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getBackupStatus: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getBackupStatus();
				// The header must precede the result, because the proxy calls readException before
				// readInt.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_registerObserver: {
				data.enforceInterface(DESCRIPTOR);
				// A null binder becomes a null observer here and is passed on to registerObserver
				// unchanged.
				IBackupServiceObserver observer = IBackupServiceObserver.BackupServiceObserverStub.asInterface(data.readStrongBinder());
				this.registerObserver(observer);

				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterObserver:
				data.enforceInterface(DESCRIPTOR);
				IBackupServiceObserver observer = IBackupServiceObserver.BackupServiceObserverStub.asInterface(data.readStrongBinder());
				this.unregisterObserver(observer);

				reply.writeNoException();
				return true;
			}

			// Codes not listed above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class BackupServiceProxy implements IBackupService {
			private IBinder remote;

			BackupServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void startBackup() throws RemoteException {
				// Parcels come from a pool and are recycled in finally, even when transact or
				// readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_startBackup, data, reply, 0);
					// Rethrows on this side any exception that the stub reported in the reply
					// header.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getBackupStatus() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getBackupStatus, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerObserver(IBackupServiceObserver observer) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null observer is sent as a null binder, which asInterface on the receiving
					// side turns back into null.
					data.writeStrongBinder((observer != null) ? observer.asBinder() : null);
					remote.transact(TRANSACTION_registerObserver, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterObserver(IBackupServiceObserver observer) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((observer != null) ? observer.asBinder() : null);
					remote.transact(TRANSACTION_unregisterObserver, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

	}

	void startBackup() throws RemoteException;

	int getBackupStatus() throws RemoteException;

	void registerObserver(IBackupServiceObserver observer)
			throws RemoteException;

	void unregisterObserver(IBackupServiceObserver observer)
			throws RemoteException;

	static final String DESCRIPTOR = "jp.co.milarix.backup.service.IBackupService";

	/**
	 * Each code is an offset from FIRST_CALL_TRANSACTION. Changing an offset changes which method
	 * a given incoming code reaches.
	 */
	static final int TRANSACTION_startBackup = (Binder.FIRST_CALL_TRANSACTION + 0);

	static final int TRANSACTION_getBackupStatus = (Binder.FIRST_CALL_TRANSACTION + 1);

	static final int TRANSACTION_registerObserver = (Binder.FIRST_CALL_TRANSACTION + 2);

	static final int TRANSACTION_unregisterObserver = (Binder.FIRST_CALL_TRANSACTION + 3);

}
