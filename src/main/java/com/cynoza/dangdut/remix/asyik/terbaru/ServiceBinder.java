package com.cynoza.dangdut.remix.asyik.terbaru;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * In-process binder that hands the bound service back to its clients.
 */
public class ServiceBinder<T> extends Binder {

	/**
	 * Weak, so clients holding the binder do not keep the service alive.
	 */
	public final WeakReference<T> serviceReference;

	public ServiceBinder(T service) {
		serviceReference = new WeakReference<>(service);
	}
}
