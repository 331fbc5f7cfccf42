/*
 * Client-side base for binder interfaces. A subclass gets a request parcel from
 * obtainRequestParcel with the interface token already written, fills it, then passes it with a
 * transaction code to transactAndRead, which returns the reply.
 */
package remote.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base proxy class for binder interfaces.
 */
public class RemoteProxy implements IInterface
{
  private final IBinder binder;
  private final String descriptor;

  @Override
  public final IBinder asBinder()
  {
    return binder;
  }

  protected final Parcel obtainRequestParcel()
  {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  /**
   * The data parcel is recycled on every path. On success the caller owns the returned reply and
   * must recycle it. If transact or readException throws, the reply is recycled before the
   * exception is rethrown.
   */
  protected final Parcel transactAndRead(int type, Parcel data) throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    try
    {
      binder.transact(type, data, reply, 0);
      reply.readException();
      return reply;
    }
    catch (RuntimeException | RemoteException e)
    {
      reply.recycle();
      throw e;
    }
    finally
    {
      data.recycle();
    }
  }

  protected RemoteProxy(IBinder binder, String descriptor)
  {
    this.binder = binder;
    this.descriptor = descriptor;
  }
}
