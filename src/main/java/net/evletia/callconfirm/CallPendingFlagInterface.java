/*
 * Binder interface to a service that holds one boolean flag. Stub is the service side: onTransact
 * decodes each transaction code and calls the abstract setFlag or getFlag. Proxy is the client
 * side: it writes each call into a Parcel and sends it over the remote IBinder. asInterface
 * chooses between the two, so a caller in the service's own process calls the Stub directly.
 */
package net.evletia.callconfirm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface for communication with remote CallPendingFlagService Stub.
 * @see CallPendingFlagService
 */
public interface CallPendingFlagInterface extends IInterface {
	public static abstract class Stub extends Binder implements
			CallPendingFlagInterface {
		private static final String DESCRIPTOR = "net.evletia.callconfirm.CallPendingFlagInterface";

		/**
		 * Stub and Proxy must use the same codes; setFlag is the first user transaction code and
		 * getFlag the next.
		 */
		static final int TRANSACTION_setFlag = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getFlag = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static CallPendingFlagInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder lives in this process, so no Proxy or parceling
			// is needed.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof CallPendingFlagInterface))) {
				return ((CallPendingFlagInterface) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_setFlag: {
				// Checks the interface token that the Proxy wrote with writeInterfaceToken.
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Booleans travel as ints: Proxy writes 1 or 0, and any non-zero value reads as
				// true.
				_arg0 = (0 != data.readInt());
				this.setFlag(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getFlag: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.getFlag();
				reply.writeNoException();
				reply.writeInt((_result ? 1 : 0));
				return true;
			}
			}
			// Codes not handled here fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements CallPendingFlagInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void setFlag(boolean flag_on) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((flag_on) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_setFlag, _data, _reply, 0);
					// Rethrows an exception the Stub side recorded; writeNoException on that side
					// marks success.
					_reply.readException();
				} finally {
					// The pooled Parcels are recycled in finally, even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean getFlag() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getFlag, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	public void setFlag(boolean flag_on) throws RemoteException;

	public boolean getFlag() throws RemoteException;
}
