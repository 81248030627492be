/*
 * Declares a Binder interface with six calls, together with both of its sides. The stub decodes
 * incoming transactions and calls the abstract methods; the proxy encodes calls into Parcels for a
 * remote binder. Both sides share the transaction codes and the interface descriptor, so codes and
 * argument order must match the other process exactly. Booleans travel as ints, 1 for true and 0
 * for false, and strings are read back in the order they were written.
 */
package app.analysis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PermissionService extends IInterface {
    /**
     * Server side: subclasses implement the six methods, and the inherited onTransact routes each
     * known code to them.
     */
    public static abstract class PermissionServiceStub extends Binder implements PermissionService {

        /**
         * Returns true when the code was handled. Unknown codes fall through to Binder.onTransact,
         * which handles framework codes and otherwise returns false.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION asks for the descriptor, so it is answered without
                // checking a caller token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from the descriptor, so a call meant for another interface is rejected
                    // before any argument is read.
                    data.enforceInterface("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    boolean _arg0;
                    // Any nonzero int reads as true, which matches the proxy writing 1 or 0.
                    _arg0 = (0 != data.readInt());
                    boolean _result = this.setEnabled(_arg0);
                    // The no-exception header is written before the result, so the proxy's
                    // readException finds it first.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getValue: {
                    data.enforceInterface("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    java.lang.String _arg0;
                    // Arguments are read in the order the proxy writes them: package name first,
                    // then permission.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _result = this.getValue(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_grant: {
                    data.enforceInterface("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // Void calls reply with only the no-exception header.
                    this.grant(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_revoke: {
                    data.enforceInterface("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.revoke(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isGranted: {
                    // Takes no arguments but still checks the token.
                    data.enforceInterface("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    boolean _result = this.isGranted();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    // The status int is sent back as is; what its values mean is set by the
                    // implementation.
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: turns each method call into a synchronous transaction on the held binder.
         */
        public static class PermissionServiceProxy implements PermissionService {
            private IBinder binder;

            public PermissionServiceProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public boolean setEnabled(boolean enabled) throws RemoteException {
                // Parcels come from a shared pool and are returned in finally, also when transact
                // or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    // The token lets the remote enforceInterface check that this call is meant for
                    // this interface.
                    data.writeInterfaceToken("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    data.writeInt(((enabled) ? (1) : (0)));
                    // Flags 0 make a blocking two-way call; the thread waits until the remote side
                    // replies.
                    binder.transact(TRANSACTION_setEnabled, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getValue(java.lang.String packageName, java.lang.String permission) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    data.writeString(packageName);
                    data.writeString(permission);
                    binder.transact(TRANSACTION_getValue, data, reply, 0);
                    reply.readException();
                    // Can be null, because writeString on the other side carries null values
                    // through.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void grant(java.lang.String packageName, java.lang.String permission) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    data.writeString(packageName);
                    data.writeString(permission);
                    binder.transact(TRANSACTION_grant, data, reply, 0);
                    // There is no result to read, only a possible exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void revoke(java.lang.String packageName, java.lang.String permission) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    data.writeString(packageName);
                    data.writeString(permission);
                    binder.transact(TRANSACTION_revoke, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isGranted() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    // Only the interface token is sent; no arguments follow it.
                    binder.transact(TRANSACTION_isGranted, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getStatus() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.pelvorix.android.permmgrservice.service.IESPermMgrService");
                    binder.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and count up in declaration order. Both processes
         * must agree on this numbering for each call to reach the right method.
         */
        static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getValue = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_grant = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_revoke = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isGranted = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * Each call can throw RemoteException when the remote process dies or the transaction fails.
     */
    boolean setEnabled(boolean enabled) throws RemoteException;

    String getValue(String packageName, String permission) throws RemoteException;

    void grant(String packageName, String permission) throws RemoteException;

    void revoke(String packageName, String permission) throws RemoteException;

    boolean isGranted() throws RemoteException;

    int getStatus() throws RemoteException;
}
