/*
 * Extends Cling's control point so searches run on the asynchronous protocol executor inside a
 * catch-all, and both execute overloads print any Throwable instead of throwing it.
 */
package com.pelvorix.dlna.core;

import java.util.logging.Logger;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;

public class SearchControlPoint extends ControlPointImpl {
 
	final private static Logger LOG = Logger.getLogger(SearchControlPoint.class.getName());

	public SearchControlPoint(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Registry registry) {
		super(configuration, protocolFactory, registry);
	}

	/**
	 * Performs the search asynchronously; any error thrown while sending is caught and printed.
	 */
	public void search(UpnpHeader searchType, int msearchTime) {
		LOG.fine("Sending asynchronous search for: " + searchType.getString());

		// The sending protocol is created on the calling thread and only its run is deferred, so
		// errors while creating it still reach the caller, while errors during sending are printed
		// on the executor thread.
		final Runnable sending = getProtocolFactory().createSendingSearch(searchType, msearchTime);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					sending.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		// The method returns as soon as the task is queued.
		getConfiguration().getAsyncProtocolExecutor().execute(task);
	}

	@Override
	public void execute(ActionCallback callback) {
		try {
			super.execute(callback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute(SubscriptionCallback callback) {
		try {
			super.execute(callback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
