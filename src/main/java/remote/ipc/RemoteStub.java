package remote.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base stub class for binder interfaces.
 */
public class RemoteStub extends Binder implements IInterface
{
  /**
   * By default this returns false, so every code counts as unhandled.
   */
  protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException
  {
    return false;
  }

  protected RemoteStub(String descriptor)
  {
    this.attachInterface(this, descriptor);
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
  {
    // Codes above LAST_CALL_TRANSACTION go to Binder's own handling first. Lower codes must
    // carry this stub's interface token, or enforceInterface throws.
    if (code > LAST_CALL_TRANSACTION)
    {
      if (super.onTransact(code, data, reply, flags)) return true;
    }
    else
    {
      data.enforceInterface(this.getInterfaceDescriptor());
    }
    return handleTransaction(code, data, reply, flags);
  }

  @Override
  public final IBinder asBinder()
  {
    return this;
  }
}
