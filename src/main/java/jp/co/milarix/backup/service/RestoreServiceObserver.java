/*
 * Defines the callback interface a restore reports through: overall progress per table, counts for
 * the current table, and a final result with an exception object. asInterface returns the local
 * object or a proxy. The proxy marshals arguments into a Parcel and blocks on transact, and
 * onTransact unpacks them in the same order and invokes the concrete subclass. onRestoreFinished
 * also carries data back, because its exception argument is filled from the reply.
 */
package jp.co.milarix.backup.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface RestoreServiceObserver extends IInterface {

	void onRestoreProgress(String message, int level, int tableCount, int tableIndex, String tableName) throws RemoteException;

	void onTableProgress(String title, int max, String message, int progress, int restored, int duplicated, int failed, boolean completed) throws RemoteException;

	void onRestoreFinished(String message, boolean successful, final ParcelableException e) throws RemoteException;

	public abstract static class RestoreServiceObserverStub extends Binder implements RestoreServiceObserver {
		/**
		 * Checked by enforceInterface on every incoming call, so a sender using another token is
		 * rejected.
		 */
		private static final String DESCRIPTOR = "jp.co.milarix.backup.service.IRestoreServiceObserver";

		public RestoreServiceObserverStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null stays null, a binder registered in this process is cast directly, and any other
		 * binder gets a new proxy.
		 */
		public static RestoreServiceObserver asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof RestoreServiceObserver))) {
				return ((RestoreServiceObserver) iin);
			}
			return new RestoreServiceObserver.RestoreServiceObserverStub.RestoreServiceObserverProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int com, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
			switch (com) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onRestoreProgress: {
				data.enforceInterface(DESCRIPTOR);

				// Arguments are read in exactly the order the proxy writes them: message, level,
				// tableCount, tableIndex, tableName. Two swapped ints would be silently
				// mis-assigned rather than rejected.
				final String arg_message = data.readString();
				final int arg_level = data.readInt();
				final int arg_tableCount = data.readInt();
				final int arg_tableIndex = data.readInt();
				final String arg_tableName = data.readString();

				onRestoreProgress(arg_message, arg_level, arg_tableCount, arg_tableIndex, arg_tableName);

				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onTableProgress: {
				data.enforceInterface(DESCRIPTOR);

				final String arg_title = data.readString();
				final int arg_max = data.readInt();
				final String arg_message = data.readString();
				final int arg_progress = data.readInt();
				final int arg_restored = data.readInt();
				final int arg_duplicated = data.readInt();
				final int arg_failed = data.readInt();
				// completed travels as 1 or 0 and is decoded with != 0.
				final boolean arg_completed = data.readInt() != 0;

				onTableProgress(arg_title, arg_max, arg_message, arg_progress, arg_restored, arg_duplicated, arg_failed, arg_completed);

				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onRestoreFinished: {
				data.enforceInterface(DESCRIPTOR);

				final String arg_message = data.readString();
				final boolean arg_successful = data.readInt() != 0;
				// The exception parameter acts as an out value. The implementation gets a fresh
				// instance to fill, and after writeNoException a presence flag followed by the
				// object's parcel form goes into the reply.
				final ParcelableException arg_e = new ParcelableException();

				onRestoreFinished(arg_message, arg_successful, arg_e);

				reply.writeNoException();

				if (arg_e != null) {
					reply.writeInt(1);
					arg_e.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}

				return true;
			}
			default: {
				return super.onTransact(com, data, reply, flags);
			}
			}
		}

		private static class RestoreServiceObserverProxy implements RestoreServiceObserver {
			private IBinder remote;

			RestoreServiceObserverProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			final public void onRestoreProgress(final String message, final int level, final int tableCount, final int tableIndex, final String tableName) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeString(message);
					data.writeInt(level);
					data.writeInt(tableCount);
					data.writeInt(tableIndex);
					data.writeString(tableName);

					remote.transact(TRANSACTION_onRestoreProgress, data, reply, 0);
					// readException rethrows anything the callback wrote instead of
					// writeNoException, and both parcels are recycled in finally either way.
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			final public void onTableProgress(final String title, final int max, final String message, final int progress, final int restored, final int duplicated, final int failed, final boolean completed) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeString(title);
					data.writeInt(max);
					data.writeString(message);
					data.writeInt(progress);
					data.writeInt(restored);
					data.writeInt(duplicated);
					data.writeInt(failed);
					data.writeInt(completed ? 1 : 0);

					remote.transact(TRANSACTION_onTableProgress, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * The caller's e receives whatever the receiving side wrote after the flag. e must be
			 * non-null whenever that flag is set, since readFromParcel is called on it.
			 */
			@Override
			final public void onRestoreFinished(final String message, final boolean successful, final ParcelableException e) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeString(message);
					data.writeInt(successful ? 1 : 0);

					remote.transact(TRANSACTION_onRestoreFinished, data, reply, 0);
					reply.readException();

					// Reads the presence flag written after writeNoException; 0 leaves e
					// untouched.
					if (0 != reply.readInt()) {
						e.readFromParcel(reply);
					}

				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Both ends agree on these numbers, not on declaration order: onRestoreFinished is code 0
		 * here although it is declared last.
		 */
		static final int TRANSACTION_onRestoreFinished = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onRestoreProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onTableProgress = (IBinder.FIRST_CALL_TRANSACTION + 2);

	}
}
