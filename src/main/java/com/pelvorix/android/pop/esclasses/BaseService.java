package com.pelvorix.android.pop.esclasses;

import android.app.Service;

/**
 * Base of the app's services; each subclass gives its own binding and start handling.
 */
public abstract class BaseService extends Service {
}
