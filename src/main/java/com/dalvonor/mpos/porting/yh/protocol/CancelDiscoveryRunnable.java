/*
 * Cancels Bluetooth discovery on the given ProtocolUtil's adapter if a scan is running; startScan
 * posts it to end a scan after the requested delay.
 */
package com.dalvonor.mpos.porting.yh.protocol;

public final class CancelDiscoveryRunnable implements Runnable
{
	private ProtocolUtil manager;

	public CancelDiscoveryRunnable(ProtocolUtil manager)
	{
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		if (ProtocolUtil.getAdapter(manager).isDiscovering())
		{
			ProtocolUtil.getAdapter(manager).cancelDiscovery();
		}
	}
}
