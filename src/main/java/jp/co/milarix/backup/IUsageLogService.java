/*
 * Defines a Binder interface for a service with three calls: one returns a list of
 * UsageInformation parcelables, and two take no arguments and return nothing. Stub is the
 * receiving side: a service subclasses it and implements the three methods, and onTransact unpacks
 * incoming transactions by code and calls them. Proxy is the calling side: each of its methods
 * writes the interface token, sends a synchronous transaction with the matching code, and reads
 * back any exception and result. asInterface chooses between the two, so callers work only through
 * the IUsageLogService type.
 */
package jp.co.milarix.backup;

import android.os.RemoteException;

import java.util.List;

/**
 * インターフェース
 */
public interface IUsageLogService extends android.os.IInterface {

	public static abstract class Stub extends android.os.Binder implements IUsageLogService {
		
		/**
		 * This string must be identical for caller and service. Every Proxy call writes it as the
		 * interface token, and onTransact checks it with enforceInterface, so a mismatch makes the
		 * call fail.
		 */
		private static final java.lang.String DESCRIPTOR = "jp.co.milarix.backup.IUsageLogService";
		/**
		 * Codes start at 1, the first call code the framework allows. Each Proxy method and its
		 * onTransact case must use the same number for the same method.
		 */
		static final int TRANSACTION_getSystemInfo = 1;
		static final int TRANSACTION_pollLaunchTime = 2;
		static final int TRANSACTION_clearAppStats = 3;

		/**
		 * Construct the stub at attach it to the interface. 
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		
		/**
		 * Cast an IBinder object into an IUsageLogService interface,
		 * generating a proxy if needed.
		 */
		public static IUsageLogService asInterface(android.os.IBinder obj) {
			// A null binder yields null. A binder living in this process returns the Stub itself,
			// so calls become direct Java calls. Any other binder is wrapped in a Proxy that goes
			// through transact.
			IUsageLogService retval = null;
			if(obj != null) {
				android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if((iin != null) && iin instanceof IUsageLogService) {
					retval = (IUsageLogService)iin;
				} else {
					retval = new Proxy(obj);
				}
			}
			return retval;
		}
		
		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(
				int code,
				android.os.Parcel data,
				android.os.Parcel reply,
				int flags) throws RemoteException {
			
			switch(code) {
			// This is the framework's descriptor query, and it is answered without enforcing a
			// token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getSystemInfo: {
				data.enforceInterface(DESCRIPTOR);
				List<UsageInformation> result = this.getSystemInfo();
				// The no-exception header must come before the payload, because Proxy calls
				// readException before it reads the list. A null list is written as a marker and
				// comes back as null.
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_pollLaunchTime: {
				data.enforceInterface(DESCRIPTOR);
				this.pollLaunchTime();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearAppStats: {
				data.enforceInterface(DESCRIPTOR);
				this.clearAppStats();
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder, which handles the framework's own codes and returns
			// false for the rest.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IUsageLogService {
			
			private android.os.IBinder mRemote;
			
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}
			
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public List<UsageInformation> getSystemInfo() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				List<UsageInformation> result;
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call synchronous: the calling thread blocks until the
					// service has replied.
					mRemote.transact(Stub.TRANSACTION_getSystemInfo, _data, _reply, 0);
					// This rethrows an exception that the service reported in its reply header,
					// before any result is read.
					_reply.readException();
					result = _reply.createTypedArrayList(UsageInformation.CREATOR);
				} finally {
					// The finally block runs even when transact or readException throws, so both
					// pooled parcels always go back to the pool.
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}
			
			@Override
			public void pollLaunchTime() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_pollLaunchTime, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void clearAppStats() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_clearAppStats, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}	// private class Proxy End
		
	}	// static class Stub End
		
	public List<UsageInformation> getSystemInfo() throws android.os.RemoteException;
	public void pollLaunchTime() throws android.os.RemoteException;
	public void clearAppStats() throws android.os.RemoteException;
	
}	// interface IUsageLogService End
